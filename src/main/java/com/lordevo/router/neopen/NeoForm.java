/*
 * Holds one note's pen data as a JSON object whose keys mirror its fields. Each setter stores its
 * value in a field and puts it under "penid", "owner", "note" or "section", and "pages" holds the
 * page list. The NeoPage, NeoStroke and NeoPoint children are JSON objects too, so the whole tree
 * can be serialised as it stands. The list getters return the live lists, so after changing them
 * directly, call updateAllArrays to rebuild the JSON arrays.
 */
package com.lordevo.router.neopen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeoForm extends JSONObject {
    private int sectionId;
    private int ownerId;
    private int noteId;
    private String deviceId;
    private ArrayList<NeoPage> pages = new ArrayList<>();

    public NeoForm(String deviceId, int sectionId, int ownerId, int noteId){
        setDeviceId(deviceId);
        setSectionId(sectionId);
        setOwnerId(ownerId);
        setNoteId(noteId);
    }

    /**
     * A missing or mistyped key throws into the empty catch. The form then keeps the values set
     * before the failure and skips the rest, including the final array rebuild.
     */
    public NeoForm(JSONObject jsonObject) {
        try {
            setDeviceId(jsonObject.getString("penid"));
            setOwnerId(jsonObject.getInt("owner"));
            setNoteId(jsonObject.getInt("note"));
            setSectionId(jsonObject.getInt("section"));
            JSONArray pageArray = jsonObject.getJSONArray("pages");
            for (int i=0;i<pageArray.length();i++){
                JSONObject pageObject = pageArray.getJSONObject(i);
                NeoPage toAdd = new NeoPage(pageObject);
                addPage(toAdd);
            }
            updateAllArrays();
        } catch (Exception e){

        }
    }

    public int getSectionId() {
        return (sectionId);
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
        try {
            put("section", getSectionId());
        } catch (Exception e){

        }
    }

    public int getOwnerId() {
        return (ownerId);
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
        try {
            put("owner", getOwnerId());
        } catch (Exception e){

        }
    }

    public int getNoteId() {
        return (noteId);
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
        try {
            put("note", getNoteId());
        } catch (Exception e){

        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        try {
            put("penid", getDeviceId());
        } catch (Exception e){

        }
    }

    public ArrayList<NeoPage> getPages() {
        return pages;
    }

    /**
     * Keeps pages sorted by ascending page id and unique by id. It returns the page now stored for
     * that id, which for a duplicate id is the existing page, not the argument.
     */
    public NeoPage addPage(NeoPage pageToAdd){
        if (getPages().size()==0){
            pages.add(pageToAdd);
            try {
                put("pages", new JSONArray(getPages()));
            } catch (Exception e){

            }
            return (pageToAdd);
        }

        for(NeoPage aPage : getPages()){
            if (aPage.getPageId() == pageToAdd.getPageId()){
                return (aPage);
            }
        }

        // Example: with ids 2, 5 and 9, adding 1 goes to the front here and adding 12 is appended
        // below. Adding 7 reaches the loop, which inserts it before 9 at index 2.
        if (pageToAdd.getPageId()<pages.get(0).getPageId()){
            pages.add(0, pageToAdd);
            try {
                put("pages", new JSONArray(getPages()));
            } catch (Exception e){

            }
            return (pageToAdd);
        }

        if (pageToAdd.getPageId()>pages.get(pages.size()-1).getPageId()){
            pages.add(pageToAdd);
            try {
                put("pages", new JSONArray(getPages()));
            } catch (Exception e){

            }
        }

        // After an append the new page is the largest, so this loop finds no larger id and inserts
        // nothing more.
        for(int i=0;i<getPages().size();i++){
            if (pageToAdd.getPageId()<pages.get(i).getPageId()){
                pages.add(i, pageToAdd);
                try {
                    put("pages", new JSONArray(getPages()));
                } catch (Exception e){

                }
                break;
            }
        }

        return (pageToAdd);

    }

    /**
     * Rebuilds bottom up, dots then strokes then pages, so each parent array is built from
     * children that are already refreshed.
     */
    public void updateAllArrays(){
        try {
            for (NeoPage aPage : getPages()){
                for (NeoStroke aStroke : aPage.getStrokes()){
                    aStroke.put("dots", new JSONArray(aStroke.getDots()));
                }
                aPage.put("strokes", new JSONArray(aPage.getStrokes()));
            }
            put("pages", new JSONArray(getPages()));
        }catch (Exception e){

        }
    }

}
