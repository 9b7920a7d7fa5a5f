/*
 * Stand-in for the Neo pen SDK (kr.neolab.sdk), which no registry here serves and which drives a
 * device: one pen dot, with the members the app reads.
 */
package kr.neolab.sdk.ink.structure;

public class Dot {

    public final double x;
    public final double y;
    public final double pressure;
    /** Milliseconds since the epoch. */
    public final long timestamp;

    public Dot(double x, double y, double pressure, long timestamp) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.timestamp = timestamp;
    }
}
