/*
 * A single page of a form: the page id under "pageid" and its strokes under "strokes", each kept
 * as both a Java list and a JSON array.
 */
package com.lordevo.router.neopen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeoPage extends JSONObject {
    private int pageId;
    private ArrayList<NeoStroke> strokes = new ArrayList<>();

    public NeoPage(int pageId){
        setPageId(pageId);
    }

    /**
     * Strokes are rebuilt through NeoStroke's JSON constructor and addStroke, so their order
     * follows the saved array.
     */
    public NeoPage(JSONObject jsonObject) {
        try {
            setPageId(jsonObject.getInt("pageid"));
            JSONArray strokeArray = jsonObject.getJSONArray("strokes");
            for (int j=0;j<strokeArray.length();j++){
                JSONObject strokeObject = strokeArray.getJSONObject(j);
                NeoStroke toAdd = new NeoStroke(strokeObject);
                addStroke(toAdd);
            }
        } catch (Exception e){

        }
    }

    public int getPageId() {
        return (pageId);
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
        try {
            put("pageid", getPageId());
        } catch (Exception e){

        }
    }

    public ArrayList<NeoStroke> getStrokes() {
        return (strokes);
    }

    /**
     * Appends in call order with no sorting or duplicate check, then replaces the "strokes" array
     * with one built from the whole list.
     */
    public void addStroke(NeoStroke strokeToAdd){
        strokes.add(strokeToAdd);
        try {
            put("strokes", new JSONArray(getStrokes()));
        } catch (Exception e){

        }
    }

}
