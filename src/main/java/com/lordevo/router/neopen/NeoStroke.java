/*
 * One pen stroke: a start time, an end time derived from the dots, and the dot list, mirrored
 * under "start", "end" and "dots".
 */
package com.lordevo.router.neopen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeoStroke extends JSONObject {
    private long starttime;
    private long endtime;
    private ArrayList<NeoPoint> dots = new ArrayList<>();

    public NeoStroke(long starttime){
        setStarttime(starttime);
    }

    /**
     * The start time is set before any dot is added because addDot reads it. "end" is not read
     * here but recomputed from the dots.
     */
    public NeoStroke(JSONObject jsonObject) {
        try {
            setStarttime(jsonObject.getLong("start"));
            JSONArray dotArray = jsonObject.getJSONArray("dots");
            for (int k=0;k<dotArray.length();k++){
                JSONObject dotObject = dotArray.getJSONObject(k);
                NeoPoint toAdd = new NeoPoint(dotObject);
                addDot(toAdd);
            }
        } catch (Exception e){

        }
    }

    public long getStarttime() {
        return (starttime);
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
        try {
            put("start", getStarttime());
        } catch (Exception e){

        }
    }

    public long getEndtime() {
        return (endtime);
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
        try {
            put("end", getEndtime());
        } catch (Exception e){

        }
    }

    public ArrayList<NeoPoint> getDots() {
        return (dots);
    }

    public void addDot(NeoPoint dotToAdd){
        // A timestamp at or after starttime becomes an offset from it, and the dot's own JSON is
        // updated too. A smaller one is kept unchanged as an offset, which is how dots read back
        // from JSON arrive.
        if (dotToAdd.getTimestamp()>=getStarttime()){
            dotToAdd.setTimestamp(dotToAdd.getTimestamp()-getStarttime());
        }
        dots.add(dotToAdd);
        try {
            put("dots", new JSONArray(getDots()));
        } catch (Exception e){

        }
        // Example: start 1000 and a dot stamped 1250 store 250 and set end to 1250. Reading that
        // stroke back keeps 250 and gives the same end.
        setEndtime(getStarttime()+dotToAdd.getTimestamp());
    }
}
