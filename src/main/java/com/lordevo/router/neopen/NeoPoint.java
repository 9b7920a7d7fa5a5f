/*
 * One pen dot: position, force and timestamp, each mirrored into the JSON object under "x", "y",
 * "force" and "timestamp". Two derived coordinate pairs are computed on demand and never stored: a
 * Milador pair from the raw values, and an SVG pair from the Milador pair.
 */
package com.lordevo.router.neopen;

import org.json.JSONObject;

public class NeoPoint extends JSONObject {
    private double x;
    private double y;
    private long timestamp;
    private double force;

    public double getX() {
        return (x);
    }

    public double getMiladorX(){
        return ((x*2.1)/0.3 + 32);
    }

    /**
     * The 32 added in getMiladorX is taken off again, so this depends on x only. For example, x = 10
     * gives 70 * 0.2965 * 2.793525 / 0.7528125 ≈ 77.02.
     */
    public double getSvgX(){
        return (((getMiladorX() - 32) * 0.2965) * 2.793525 / 0.7528125);
    }

    public void setX(double x) {
        this.x = x;
        try {
            put("x", getX());
        } catch (Exception e){

        }
    }

    public double getY() {
        return (y);
    }

    public double getMiladorY(){
        return (((y * 2.1) / 0.3 + 58));
    }

    public double getSvgY(){
        // Subtracting 58 undoes the offset added in getMiladorY, so this depends on y only. For
        // example, y = 10 gives 70 * 0.3 * 2.8 / 0.7528125 ≈ 78.11.
        return (((getMiladorY() - 58) * 0.3) * 2.8 / 0.7528125);
    }

    public void setY(double y) {
        this.y = y;
        try {
            put("y", getY());
        } catch (Exception e){

        }
    }

    public double getForce() {
        return (force);
    }

    public void setForce(double force) {
        this.force = force;
        try {
            put("force", getForce());
        } catch (Exception e){

        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        try {
            put("timestamp", getTimestamp());
        } catch (Exception e){

        }
    }

    public NeoPoint(double x, double y, double force, long timstamp){
        setX(x);
        setY(y);
        setForce(force);
        setTimestamp(timstamp);
    }

    /**
     * Keys are read in the order x, y, force, timestamp. If one is missing, the later fields keep
     * their default 0 and are not put into the JSON.
     */
    public NeoPoint(JSONObject dotObject) {
        try {
            setX(dotObject.getDouble("x"));
            setY(dotObject.getDouble("y"));
            setForce(dotObject.getDouble("force"));
            setTimestamp(dotObject.getLong("timestamp"));
        } catch (Exception e){
            //TODO set default on failure from JSON
        }
    }

}
