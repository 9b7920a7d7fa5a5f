/*
 * Clips pen-stroke segments to a rectangular Bounds and tests whether a segment touches one. The
 * segment form of intersectStroke turns two points into a two-sample PenStroke whose ends lie on
 * the box edges, with force and timestamp interpolated along the segment. The stroke form keeps a
 * stroke's first sample and adds clipped points toward one or two outside points, as the ADD_*
 * flag selects. Both forms use getPos to pick the box edge that faces each outside point.
 * strokeIntersectsBounds packs the endpoint positions into an 8-bit code, reads sir_lookup, and
 * runs cross-product tests for the uncertain codes. The display methods and runTests print results
 * to standard output.
 */
package com.milador.api.core;

/**
 *
 *
 * Static utility methods for intersection math
 * 
 */
public class Intersection {

    /**
     * Result codes of strokeIntersectsRectangle; sir_lookup entries are read as these codes, and
     * intersects treats every code except SIR_EXTERNAL as a hit.
     */
    private static short SIR_INTERNAL = 1;
    private static short SIR_CLIP = 2;
    private static short SIR_POSSIBLE_CLIP = 3;
    private static short SIR_EXTERNAL = 0;
    private static short SIR_IMPOSSIBLE = 8;

    /**
     * Region codes returned by getPos. y grows downward here: NORTH means at or above the top edge
     * y0, SOUTH at or below y0 + h, and the four diagonal codes cover the corner regions.
     */
    private static final byte NORTH = 0;
    private static final byte WEST = 1;
    private static final byte EAST = 2;
    private static final byte SOUTH = 3;
    private static final byte NORTHWEST = 4;
    private static final byte NORTHEAST = 5;
    private static final byte SOUTHWEST = 6;
    private static final byte SOUTHEAST = 7;

    /**
     * Indexed by the 8-bit position code built in strokeIntersectsRectangle, so it holds one entry
     * for each of the 256 codes; each entry is read as a SIR_* code, and SIR_POSSIBLE_CLIP sends
     * the caller to the exact cross-product test.
     */
    static private short [] sir_lookup = {
        0, 0, 8, 0, 0, 2, 8, 3, 8, 8, 8, 8, 0, 3, 8, 3, 
        0, 0, 8, 0, 3, 2, 8, 3, 8, 8, 8, 8, 3, 2, 8, 3, 
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 
        0, 0, 8, 0, 3, 2, 8, 0, 8, 8, 8, 8, 3, 3, 8, 0, 
        0, 3, 8, 3, 0, 2, 8, 2, 8, 8, 8, 8, 0, 3, 8, 3, 
        2, 2, 8, 2, 2, 1, 8, 2, 8, 8, 8, 8, 2, 2, 8, 2, 
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 
        3, 3, 8, 0, 2, 2, 8, 0, 8, 8, 8, 8, 3, 3, 8, 0, 
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 
        0, 3, 8, 3, 0, 2, 8, 3, 8, 8, 8, 8, 0, 0, 8, 0, 
        3, 2, 8, 3, 3, 2, 8, 3, 8, 8, 8, 8, 0, 0, 8, 0, 
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 
        3, 3, 8, 0, 3, 2, 8, 0, 8, 8, 8, 8, 0, 0, 8, 0
    };

    /**
     * Flags for the stroke form of intersectStroke: ADD_HEAD puts a clipped point from tail 1
     * before the stroke's first sample, ADD_TAIL puts one from tail 2 after it, and ADD_BOTH (1 |
     * 2) does both.
     */
    public static byte ADD_TAIL = 1;
    public static byte ADD_HEAD = 2;
    public static byte ADD_BOTH = 3;

    /**
     * Sentinel for a missing expected coordinate; displayEndPoints skips the comparison only when
     * all four expected values equal it.
     */
    private static float NO_EXPECT = -10000;

    /**
     * No instances; every member is static.
     */
    private Intersection() {
    }

    // Classifies the position of (x, y) relative to the rectangle
    static byte getPos(float x0, float y0, float w, float h,
                             float x, float y) {

        // Inside the column x0..x0+w: a point at or above the top is NORTH, at or below the bottom
        // is SOUTH. Because this test runs first, a corner point such as (x0, y0) is reported as
        // NORTH or SOUTH, never as a diagonal.
        if ((x >= x0) && (x <= (x0 + w))) {
            if (y <= y0) {
                // y above rectangle
                return NORTH;
            } else if (y >= (y0 + h)) {
                // y below rectangle
                return SOUTH;
            }
        }

        // Inside the row y0..y0+h: left or right side. A point that is strictly inside the box
        // passes neither side test and falls through every check.
        if ((y >= y0) && (y <= (y0 + h))) {
            if (x <= x0) {
                // x on the left of rectangle
                return WEST;
            } else if (x >= (x0 + w)) {
                // x on the right of rectangle
                return EAST;
            }
        }

        // Only the corner regions remain, for points outside both the column and the row.
        if (x <= x0) {

            if (y <= y0) {
                return NORTHWEST;
            } else if (y >= (y0 + h)) {
                return SOUTHWEST;
            }
        }

        if (x >= (x0 + w)) {

            if (y <= y0) {
                return NORTHEAST;
            } else if (y >= (y0 + h)) {
                 return SOUTHEAST;
            }
        }

        // Reached by points strictly inside the rectangle, which are therefore reported as NORTH.
        return NORTH;
    }

    // Used by test harness only
    private static PenStroke intersectStroke(Bounds b, float x0, float y0, 
                                            float x1, float y1) {
         // Uses fixed forces 10 to 20 and timestamps 100 to 200, so runTests only has to pass
         // coordinates.
         return intersectStroke(b, x0, y0, x1, y1, 
                (byte)10, (byte)20, (long)100, (long)200);
    }

   /**
    * Clips the segment (x0, y0)-(x1, y1) to b and returns a new stroke holding the clipped start,
    * then the clipped end. The force and timestamp of each new point are interpolated linearly
    * between (f0, t0) and (f1, t1), according to how far the point lies along the segment. The
    * math expects both endpoints to lie outside b. A nearly vertical or nearly horizontal segment
    * is snapped to the full box height or width.
    */
   static PenStroke intersectStroke(Bounds b, float x0, float y0, 
                                            float x1, float y1,
                                            byte f0, byte f1,
                                            long t0, long t1) {


        // Each of the three paths below adds exactly two samples to this stroke and returns it.
        PenStroke stroke = PenStrokeFactory.create();

        // The stroke tails:  (x0,y0) to (x1,y1)
        // The box: (x, y, x + w, y + h)

        float xX = b.getX();
        float yY = b.getY();
        float w = b.getWidth();
        float h = b.getHeight();

        // Deltas from start to end; their signs give the direction of travel that orders the
        // clipped points.
        float x0x1 = x1 - x0;
        float y0y1 = y1 - y0;
        long t0t1 = t1 - t0;
        int f0f1 = f1 - f0;

        // Test for (nearly) vertical line

        final int DIV = 20;

        // A segment counts as nearly vertical when |dx| * 20 < |dy|; for example dx = 1, dy = 30
        // gives 20 < 30. The clipped ys then become the box's top and bottom, whatever the
        // endpoints' ys are. Each x stays at its endpoint's own x, because x moves by less than
        // 1/20 of the y travel.
        if (Math.abs(x0x1*DIV) < Math.abs(y0y1)) {

            float newx0 = x0;
            float newy0;
            float newx1 = x1;
            float newy1;

            // Moving down (y0 < y1), the segment enters through the top edge yY and leaves through
            // the bottom; moving up, the order is reversed.
            if (y0 < y1) {

                newy0 = yY;
                newy1 = yY + h;

            } else {

                newy0 = yY + h;
                newy1 = yY;
            }

            // The y distance from the start to its edge, and from the exit edge to the end;
            // divided by y0y1, each gives the fraction of the segment cut off at that end.
            float yValue1 = newy0 - y0;
            float yValue2 = y1 - newy1;


            // Example (Test 2): y runs from -50 to 150 in box 0..100, with t 100..200 and force
            // 10..20. yValue1 and yValue2 are both 50, so the timestamps are 125 and 175. The sum
            // is computed in double, so timestamps in epoch milliseconds keep their precision
            // before the cast back to long.
            long newTimestamp1 = (long)(t0 + (double)t0t1*yValue1/y0y1);
            long newTimestamp2 = (long)(t1 - (double)t0t1*yValue2/y0y1);

            // Force is interpolated in float and truncated by the byte cast. In Test 2, 10 + 10 *
            // 50 / 200 = 12.5 becomes 12, and 20 - 2.5 = 17.5 becomes 17.
            byte newForce1 = (byte)(f0 + f0f1*yValue1/y0y1);
            byte newForce2 = (byte)(f1 - f0f1*yValue2/y0y1);

            stroke.addSample(newx0, newy0, newForce1, newTimestamp1);
            stroke.addSample(newx1, newy1, newForce2, newTimestamp2);

            return stroke;
        }

        // Nearly horizontal by the same 20:1 rule: the clipped xs become the left and right box
        // edges in travel order, and each y is kept. Test 1, (-50, 50) to (150, 50), has dy = 0,
        // so the ends become (0, 50) and (100, 50) at timestamps 100 + 100 * 50 / 200 = 125 and
        // 200 - 25 = 175.
        if (Math.abs(y0y1*DIV) < Math.abs(x0x1)) {

            float newx0;
            float newy0 = y0;
            float newx1;
            float newy1 = y1;

            if (x0 < x1) {

                newx0 = xX;
                newx1 = xX + w;

            } else {

                newx0 = xX + w;
                newx1 = xX;
            }

            float xValue1 = newx0 - x0;
            float xValue2 = x1 - newx1;


            long newTimestamp1 = (long)(t0 + (double)t0t1*xValue1/x0x1);
            long newTimestamp2 = (long)(t1 - (double)t0t1*xValue2/x0x1);

            byte newForce1 = (byte)(f0 + f0f1*xValue1/x0x1);
            byte newForce2 = (byte)(f1 - f0f1*xValue2/x0x1);

            stroke.addSample(newx0, newy0, newForce1, newTimestamp1);
            stroke.addSample(newx1, newy1, newForce2, newTimestamp2);

            return stroke;
        }

        // General case: each endpoint is classified on its own, then projected along the line onto
        // the box edge that faces it. In the corner regions, the slope dx/dy is compared with the
        // slope from the point to a box corner to choose between the horizontal and the vertical
        // edge.
        byte x0Pos =  getPos(xX, yY, w, h, x0, y0);
        byte x1Pos = getPos(xX, yY, w, h, x1, y1);

        // OK, no tricks, do the real intersection math, starting with (x0, y0)

        float newx0 = 0;
        float newy0 = 0;

        switch (x0Pos) {

        case NORTH:
            // Follow the line from (x0, y0) until y reaches the top edge: the fraction is (yY -
            // y0) / dy, so x = x0 + fraction * dx. Test 3 from (80, -10) with dx = dy = 30 gives x
            // = 80 + 10 / 30 * 30 = 90.
            newx0 = x0 + ((yY - y0)/(y1 - y0))*x0x1;
            newy0 = yY;
            break;

        case WEST:
             newy0 = y0 + ((xX - x0)/(x1 - x0))*y0y1;
             newx0 = xX;
             break;

        case EAST:
            newx0 = xX + w;
            newy0 = y0 + ((newx0 - x0)/(x1 - x0))*y0y1;
            break;

        case SOUTH:
            newy0 = yY + h;
            newx0 = x0 + ((newy0 - y0)/(y1 - y0))*x0x1;
            break;

        case NORTHWEST:

            // From above-left, the line meets y = yY at x0 + (yY - y0) * dx / dy. For a line
            // heading down, that x is at or right of the left edge when dx/dy is at least the
            // slope to the corner (xX, yY), so the top edge is hit; otherwise the left edge is.
            // Test 9 from (-40, -20): dx/dy = 1 is below 40/20 = 2, so the left edge gives (0, -20
            // + 40 / 150 * 150) = (0, 20).
            boolean intersectSouth = (x1 - x0)/(y1 - y0) >=
                                     (xX - x0)/(yY - y0);

            if (intersectSouth) {

                newx0 = x0 + ((yY - y0)/(y1 - y0))*x0x1;
                newy0 = yY;

            } else {
                newy0 = y0 + ((xX - x0)/(x1 - x0))*y0y1;
                newx0 = xX;
            }
            break;

        case NORTHEAST:

            // Preset to the right edge: the else branch keeps this x and computes only y, while
            // the if branch overwrites it with the top-edge crossing.
            newx0 = xX + w;

            // For a point right of the box, the corner slope (newx0 - x0)/(yY - y0) is negative or
            // zero, so the comparison runs the other way from NORTHWEST.
            intersectSouth = (x1 - x0)/(y1 - y0) <=
                             (newx0 - x0)/(yY - y0);

            if (intersectSouth) {

                newx0 = x0 + ((yY - y0)/(y1 - y0))*x0x1;
                newy0 = yY;

            } else {
                newy0 = y0 + ((newx0 - x0)/(x1 - x0))*y0y1;
            }
            break;

        case SOUTHWEST:

            // The left edge is preset for the else branch; newy1, declared next as the bottom-edge
            // y, belongs to the whole switch block.
            newx0 = xX;

            float newy1 = yY + h;

            intersectSouth = (x1 - x0)/(y1 - y0) <=
                                     (newx0 - x0)/(newy1 - y0);

            if (intersectSouth) {

                newx0 = x0 + ((newy1 - y0)/(y1 - y0))*x0x1;
                newy0 = newy1;

            } else {
                newy0 = y0 + ((xX - x0)/(x1 - x0))*y0y1;
            }
            break;

        case SOUTHEAST:

            newx0 = xX + w;

            // This assigns the newy1 declared under SOUTHWEST, because the switch is one scope;
            // intersectSouth is shared the same way from NORTHWEST.
            newy1 = yY + h;

            intersectSouth = (x1 - x0)/(y1 - y0) >=
                                     (newx0 - x0)/(newy1 - y0);

            if (intersectSouth) {

                newx0 = x0 + ((newy1 - y0)/(y1 - y0))*x0x1;
                newy0 = newy1;

            } else {
                newy0 =  y0 + ((newx0 - x0)/(x1 - x0))*y0y1;
            }
            break;


        // Should *not* happen

        default:

            // getPos returns only the eight handled codes, so this branch is not reached; if it
            // were, the point would stay at (0, 0).
            newx0 = 0;
            newy0 = 0;
        }

        // Then same game with (x1, y1)

        float newx1 = 0;
        float newy1 = 0;

        switch (x1Pos) {

        case NORTH:
            // The end point follows the same line, measured from (x1, y1); the fractions still
            // divide by the full start-to-end deltas.
            newx1 = x1 + ((yY - y1)/(y1 - y0))*x0x1;
            newy1 = yY;
            break;

        case WEST:
            newy1 = y1 + ((xX - x1)/(x1 - x0))*y0y1;
            newx1 = xX;
            break;

        // Test 3's end (110, 20) is EAST: y = 20 + (100 - 110) / 30 * 30 = 10.
        case EAST:
            newx1 = xX + w;
            newy1 = y1 + ((newx1 - x1)/(x1 - x0))*y0y1;
           break;

        case SOUTH:
            newy1 = yY + h;
            newx1 = x1 + ((newy1 - y1)/(y1 - y0))*x0x1;
            break;

        case NORTHWEST:

            boolean intersectSouth = (x1 - x0)/(y1 - y0) >=
                                     (xX - x1)/(yY - y1);

            if (intersectSouth) {

                newx1 = x1 + ((yY - y1)/(y1 - y0))*x0x1;
                newy1 = yY;

            } else {
                newy1 = y1 + ((xX - x1)/(x1 - x0))*y0y1;
                newx1 = xX;
            }
            break;

        case NORTHEAST:

            newx1 = xX + w;

            intersectSouth = (x1 - x0)/(y1 - y0) <=
                                (newx1 - x1)/(yY - y1);

            if (intersectSouth) {

                newx1 = x1 + ((yY - y1)/(y1 - y0))*x0x1;
                newy1 = yY;

            } else {

                newy1 = y1 + ((newx1 - x1)/(x1 - x0))*y0y1;
            }
            break;

        case SOUTHWEST:

            newx1 = xX;

            // Both coordinates are preset to the bottom-left corner; each branch then overwrites
            // only one of them.
            newy1 = yY + h;

            intersectSouth = (x1 - x0)/(y1 - y0) <=
                                (newx1 - x1)/(newy1 - y1);

            if (intersectSouth) {

                newx1 = x1 + ((newy1 - y1)/(y1 - y0))*x0x1;

            } else {
                newy1 = y1 + ((xX - x1)/(x1 - x0))*y0y1;
            }
            break;

        case SOUTHEAST:

            // Preset to the bottom-right corner, with one coordinate replaced by the branch below.
            newx1 = xX + w;

            newy1 = yY + h;

            intersectSouth = (x1 - x0)/(y1 - y0) >=
                                     (newx1 - x1)/(newy1 - y1);

            if (intersectSouth) {

                newx1 = x1 + ((newy1 - y1)/(y1 - y0))*x0x1;

            } else {
                newy1 = y1 + ((newx1 - x1)/(x1 - x0))*y0y1;
            }
            break;

        // Should *not* happen

        default:

            newx1 = 0;
            newy1 = 0;
       }

       // Force and timestamp use the x fraction. x0x1 is zero here only for a zero-length segment,
       // because a zero dx with a non-zero dy takes the vertical branch. In Test 9, xValue1 = 40
       // of 150, so t = 100 + 100 * 40 / 150 truncates to 126 and force 10 + 10 * 40 / 150
       // truncates to 12.
       float xValue1 = newx0 - x0;
       float xValue2 = x1 - newx1;

       long newTimestamp1 = (long)(t0 + (double)t0t1*xValue1/x0x1);
       long newTimestamp2 = (long)(t1 - (double)t0t1*xValue2/x0x1);

       byte newForce1 = (byte)(f0 + f0f1*xValue1/x0x1);
       byte newForce2 = (byte)(f1 - f0f1*xValue2/x0x1);

       stroke.addSample(newx0, newy0, newForce1, newTimestamp1);
       stroke.addSample(newx1, newy1, newForce2, newTimestamp2);

       return stroke;
   }

    // Used by test harness only
    private static PenStroke intersectStroke(Bounds b, int x0, int y0,
                                                             int x1, int y1) {

         // Test helper that widens int coordinates to float.
         return intersectStroke(b, (float)x0, (float)y0, (float)x1, (float)y1);
    }


/**
 *
 * Compare stroke end points against expected values and print the result.
 * An empty string as name prints no header line.
 *
 */
    public static void displayEndPoints(PenStroke stroke) {
        // Passing the sentinel for all four coordinates makes it print "No expected values!"
        // instead of comparing.
        displayEndPoints(stroke, NO_EXPECT, NO_EXPECT, NO_EXPECT, NO_EXPECT, "");
    }

    /**
     * Reads the first sample as the start and walks to the last sample for the end. It prints OK
     * only when both points equal the expected ones exactly; otherwise it prints the four
     * differences, each expected minus actual.
     */
    public static void displayEndPoints(PenStroke stroke, float x0, float y0,
                                                     float x1, float y1, String name) {


        SampleIterator samples = stroke.getSampleIterator();

        samples.next();

        float xStart = samples.getX();
        float yStart = samples.getY();

        // These stay 0 when the stroke has a single sample.
        float xEnd = 0;
        float yEnd = 0;

        while (samples.hasNext()) {

                samples.next();

                xEnd = samples.getX();
                yEnd = samples.getY();
        }

        if(!name.equalsIgnoreCase("")) {
            System.out.println(name);
        }

        // All four must be NO_EXPECT to skip the check; a mixed set is compared against the
        // sentinel like any other value.
        if (x0 == NO_EXPECT && y0 == NO_EXPECT && x1 == NO_EXPECT && y1 == NO_EXPECT) {
            System.out.println("No expected values!");   // No expected values
        } else if (xStart == x0 && yStart == y0 && xEnd == x1 && yEnd == y1) {
            System.out.println("OK");
        }
        else {

            System.out.println("xStart diff == " + Float.toString(x0 - xStart));
            System.out.println("yStart diff == " + Float.toString(y0 - yStart));
            System.out.println("xEnd diff ==   " + Float.toString(x1 - xEnd));
            System.out.println("yEnd diff == " + Float.toString(y1 - yEnd));
        }
    }


    public static void displayEndPoints(PenStroke stroke,
                                                    int x0,
                                                    int y0,
                                                    int x1,
                                                    int y1,
                                                    String name) {
        displayEndPoints(stroke, (float)x0, (float)y0, (float)x1, (float)y1, name);
    }

    /**
     * Prints with no offset and no name.
     */
    static public void displayStroke(PenStroke s) {
        displayStroke(s, 0f, 0f, "");
    }

/**
 *
 * Print stroke under xml form.
 *
 */
    public static void displayStroke(PenStroke s, float deltaX, float deltaY, String name) {

        // Emits an XML-like element: the stroke attributes first, then every sample on one line.
        System.out.print("<stroke");
        if (!name.equals(""))
            System.out.print(" name=\"" + name + "\"");

        System.out.print(" transactionId=\"" + s.getTransactionId() + "\"");
        System.out.print(" penId=\"" + s.getPenId() + "\"");
        System.out.print(" capCounter=\"" + s.getCapCounter() + "\"");
        System.out.print(" color=\"" + s.getColor() + "\"");
        System.out.print(" linewidth=\"" + s.getLineWidth() + "\"");
        System.out.println(">");
        SampleIterator samples = s.getSampleIterator();

        while (samples.hasNext()) {
            samples.next();
            // With a zero offset, the raw points are printed in parentheses; any non-zero offset
            // prints the shifted points in square brackets, so the two forms can be told apart.
            if (deltaX == 0 && deltaY == 0) {
                System.out.print("(" + samples.getX() + "," + samples.getY() + ");");
            } else {
                System.out.print("[" + (samples.getX()+deltaX) + "," + (samples.getY()+deltaY) + "];");
            }
        }

        System.out.println();
        System.out.println("</stroke>");
    }

 /**
  * Int offsets are widened to float.
  */
 public static void displayStroke(PenStroke s, int deltaX, int deltaY) {
        displayStroke(s,(float)deltaX,(float)deltaY,"");
 }

public static void displayStroke(PenStroke s, int deltaX, int deltaY, String name) {
  displayStroke(s,(float)deltaX,(float)deltaY,name);
 }
public static void displayStroke(PenStroke s, String name) {
        displayStroke(s, 0f,0f,name);
 }

    /**
     * Defaults to ADD_BOTH, which adds a clipped point on each side of the start.
     */
    static PenStroke intersectStroke(Bounds bounds, PenStroke stroke,
                                                 float xTail1, float yTail1,
                                                 float xTail2, float yTail2,
                                                 byte forceTail1, byte forceTail2,
                                                 long timeStampTail1, long timeStampTail2) {

       return intersectStroke(bounds, stroke, xTail1, yTail1, xTail2, yTail2,
                              forceTail1, forceTail2, timeStampTail1, timeStampTail2, ADD_BOTH);

    }

    /**
     * Builds a new stroke that carries the source stroke's attributes and only its first sample,
     * the start. Toward tail 1 and/or tail 2, as flag selects, it projects the line from the start
     * to that tail onto the box edge, and interpolates force and timestamp between the start
     * sample and that tail. Samples are added as tail-1 point, start, tail-2 point; any other flag
     * value adds the start alone.
     */
    static PenStroke intersectStroke(Bounds bounds, PenStroke stroke,
                                                 float xTail1, float yTail1,
                                                 float xTail2, float yTail2,
                                                 byte forceTail1, byte forceTail2,
                                                 long timeStampTail1, long timeStampTail2,
                                                 byte flag) {

      PenStroke result = PenStrokeFactory.create();

      result.setPenId(stroke.getPenId());
      result.setTransactionId(stroke.getTransactionId());
      result.setColor(stroke.getColor());
      result.setLineWidth(stroke.getLineWidth());
      result.setCapCounter(stroke.getCapCounter());

     float xX = bounds.getX();
     float yY = bounds.getY();
     float w = bounds.getWidth();
     float h = bounds.getHeight();

     SampleIterator samples = stroke.getSampleIterator();

     // Only this first sample is read; later samples of stroke do not reach the result.
     samples.next();

     float xStart = samples.getX();
     float yStart = samples.getY();
     long timeStamp1 = samples.getTimestamp();
     byte force1 = samples.getForce();

     // Deltas from tail 1 to the start, and from the start to tail 2, used for coordinates here
     // and for force and time below.
     float xTail1xStart = xStart - xTail1;
     float yTail1yStart = yStart - yTail1;

     long timeStampTail1TimeStamp1 = timeStamp1  - timeStampTail1;
     long timeStamp1TimeStampTail2 = timeStampTail2 - timeStamp1;
     int forceTail1Force1 = force1 - forceTail1;
     int force1Force2 = forceTail2 - force1;

     float newxTail1 = 0, newyTail1 = 0, newxTail2 = 0, newyTail2 = 0;
     long newTimeStampTail1 = 0, newTimeStampTail2 = 0;
     byte newForceTail1 = 0, newForceTail2 = 0;

    // Extrapolate clip at Tail1

         float x0x1 = xTail1xStart;
         float y0y1 = yTail1yStart;

         final int DIV = 20;

         if (flag == ADD_HEAD || flag == ADD_BOTH) {

             // Same 20:1 near-vertical test as the segment form: y becomes the edge on tail 1's
             // side (the top when tail 1 is above the start), and x stays at xTail1.
             if (Math.abs(x0x1*DIV) < Math.abs(y0y1)) {

                 if (yTail1 < yStart)
                       newyTail1 = yY;
                 else
                       newyTail1 = yY + h;

                 float yValue1 = newyTail1 - yTail1;

                 // mid4 has tail 1 at (50, -20), t 500, force 0, and the start at (50, 50), t
                 // 1000, force 10. The edge is y = 0 and yValue1 = 20 of 70, so t = 500 + 500 * 20
                 // / 70 truncates to 642 and force 10 * 20 / 70 truncates to 2.
                 newTimeStampTail1 = (long)(timeStampTail1 + (double)timeStampTail1TimeStamp1*yValue1/y0y1);
                 newForceTail1 = (byte)(forceTail1 + forceTail1Force1*yValue1/y0y1);
                 newxTail1 = xTail1;

             } else if (Math.abs(y0y1*DIV) < Math.abs(x0x1)) {

                 // Near-horizontal: x becomes the left edge when tail 1 is left of the start, else
                 // the right edge, and y stays at yTail1.
                 if (xTail1 < xStart)
                         newxTail1 = xX;
                 else
                         newxTail1 = xX + w;

                 float xValue1 = newxTail1 - xTail1;

                 newTimeStampTail1 = (long)(timeStampTail1 + (double)timeStampTail1TimeStamp1*xValue1/x0x1);
                 newForceTail1 = (byte)(forceTail1 + forceTail1Force1*xValue1/x0x1);
                 newyTail1 = yTail1;

             } else {

                 // General case: tail 1 is projected onto the edge facing it, with the same region
                 // rules as the segment form.
                 byte x0Pos =  getPos(xX, yY, w, h, xTail1, yTail1);

             // OK, no tricks, do the real intersection math, starting with (x0, y0)

             float newx0 = 0;
             float newy0 = 0;

             switch (x0Pos) {

             case NORTH:
                 newx0 = xTail1 + ((yY - yTail1)/y0y1)*x0x1;
                 newy0 = yY;
                 break;

             case WEST:
                  newy0 = yTail1 + ((xX - xTail1)/x0x1)*y0y1;
                  newx0 = xX;
                  break;

             case EAST:
                 newx0 = xX + w;
                 newy0 = yTail1 + ((newx0 - xTail1)/x0x1)*y0y1;
                 break;

             case SOUTH:
                 newy0 = yY + h;
                 newx0 = xTail1 + ((newy0 - yTail1)/y0y1)*x0x1;
                 break;

             case NORTHWEST:

                 // mid7 has tail 1 at (-20, -20) heading for (50, 50): the slope 1 equals the
                 // corner slope 20/20, so >= picks the top edge and gives (0, 0).
                 boolean intersectSouth = x0x1/y0y1 >=
                                          (xX - xTail1)/(yY - yTail1);

                 if (intersectSouth) {

                     newx0 = xTail1 + ((yY - yTail1)/y0y1)*x0x1;
                     newy0 = yY;

                 } else {
                     newy0 = yTail1 + ((xX - xTail1)/x0x1)*y0y1;
                     newx0 = xX;
                 }
                 break;

             case NORTHEAST:

                 newx0 = xX + w;

                 intersectSouth = x0x1/y0y1 <=
                                  (newx0 - xTail1)/(yY - yTail1);

                 if (intersectSouth) {

                     newx0 = xTail1 + ((yY - yTail1)/y0y1)*x0x1;
                     newy0 = yY;

                 } else {
                     newy0 = yTail1 + ((newx0 - xTail1)/x0x1)*y0y1;
                 }
                 break;

             case SOUTHWEST:

                 newx0 = xX;

                 // This newy1 is local to the switch block and is reused by SOUTHEAST; the tail-2
                 // code below declares its own.
                 float newy1 = yY + h;

                 intersectSouth = x0x1/y0y1 <=
                                          (newx0 - xTail1)/(newy1 - yTail1);

                 if (intersectSouth) {

                     newx0 = xTail1 + ((newy1 - yTail1)/y0y1)*x0x1;
                     newy0 = newy1;

                 } else {
                     newy0 = yTail1 + ((xX - xTail1)/x0x1)*y0y1;
                 }
                 break;

             case SOUTHEAST:

                 newx0 = xX + w;

                 newy1 = yY + h;

                 intersectSouth = x0x1/y0y1 >=
                                          (newx0 - xTail1)/(newy1 - yTail1);

                 if (intersectSouth) {

                     newx0 = xTail1 + ((newy1 - yTail1)/y0y1)*x0x1;
                     newy0 = newy1;

                 } else {
                     newy0 =  yTail1 + ((newx0 - xTail1)/x0x1)*y0y1;
                 }
                 break;


             // Should *not* happen

             default:

                 newx0 = 0;
                 newy0 = 0;
             }

             newxTail1 = newx0;
             newyTail1 = newy0;

             // Force and time use the x fraction from tail 1, as in the segment form; x0x1 is zero
             // here only if tail 1 equals the start.
             float xValue1 = newx0 - xTail1;

             newForceTail1 = (byte)(forceTail1 + forceTail1Force1*xValue1/x0x1);
             newTimeStampTail1 = (long)(timeStampTail1 + (double)timeStampTail1TimeStamp1*xValue1/x0x1);
           }
         }

         // Tail 2 reuses the DIV rule, with the deltas recomputed from the start to tail 2.
         if (flag == ADD_TAIL || flag == ADD_BOTH) {

             x0x1 =  xTail2 - xStart;

             y0y1 = yTail2 - yStart;

             if (Math.abs(x0x1*DIV) < Math.abs(y0y1)) {

                 // The edge on tail 2's side: the top when tail 2 is above the start.
                 if (yTail2 < yStart)
                       newyTail2 = yY;
                 else
                       newyTail2 = yY + h;

                 float yValue2 = newyTail2 - yStart;

                 // Interpolated from the start sample toward tail 2. mid3 has tail 2 at (50, -20),
                 // t 1500, force 0: y0y1 = -70 and yValue2 = -50, so t = 1000 + 500 * 50 / 70
                 // truncates to 1357 and force 10 - 10 * 50 / 70 truncates to 2.
                 newTimeStampTail2 = (long)(timeStamp1 + (double)timeStamp1TimeStampTail2*yValue2/y0y1);
                 newForceTail2 = (byte)(force1 + force1Force2*yValue2/y0y1);
                 newxTail2 = xTail2;

             } else if (Math.abs(y0y1*DIV) < Math.abs(x0x1)) {

                 // Near-horizontal: x becomes the edge on tail 2's side, and y stays at yTail2.
                 if (xTail2 < xStart)
                         newxTail2 = xX;
                 else
                         newxTail2 = xX + w;

                 float xValue2 = newxTail2 - xStart;

                 newTimeStampTail2 = (long)(timeStamp1 + (double)timeStamp1TimeStampTail2*xValue2/x0x1);
                 newForceTail2 = (byte)(force1 + force1Force2*xValue2/x0x1);
                 newyTail2 = yTail2;

             } else {

                // General case for tail 2: the line runs from the start to tail 2, and each
                // formula starts at tail 2 and moves back toward the box.
                byte x1Pos = getPos(xX, yY, w, h, xTail2, yTail2);

            // Now the same math with (x1, y1)

            float newx1 = 0;
            float newy1 = 0;

            switch (x1Pos) {

            case NORTH:
                newx1 = xTail2 + ((yY - yTail2)/y0y1)*x0x1;
                newy1 = yY;
                break;

            case WEST:
                newy1 = yTail2 + ((xX - xTail2)/x0x1)*y0y1;
                newx1 = xX;
                break;

            case EAST:
                newx1 = xX + w;
                newy1 = yTail2 + ((newx1 - xTail2)/x0x1)*y0y1;
               break;

            case SOUTH:
                newy1 = yY + h;
                newx1 = xTail2 + ((newy1 - yTail2)/y0y1)*x0x1;
                break;

            case NORTHWEST:

                boolean intersectSouth = x0x1/y0y1 >=
                                         (xX - xTail2)/(yY - yTail2);

                if (intersectSouth) {

                    newx1 = xTail2 + ((yY - yTail2)/y0y1)*x0x1;
                    newy1 = yY;

                } else {
                    newy1 = yTail2 + ((xX - xTail2)/x0x1)*y0y1;
                    newx1 = xX;
                }
                break;

            case NORTHEAST:

                // The right edge is preset; the if branch replaces it with the top-edge crossing.
                newx1 = xX + w;

                intersectSouth = x0x1/y0y1 <=
                                    (newx1 - xTail2)/(yY - yTail2);

                if (intersectSouth) {

                    newx1 = xTail2 + ((yY - yTail2)/y0y1)*x0x1;
                    newy1 = yY;

                } else {

                    newy1 = yTail2 + ((newx1 - xTail2)/x0x1)*y0y1;
                }
                break;

            case SOUTHWEST:

                newx1 = xX;

                // With the bottom-left corner preset, each branch replaces only one coordinate.
                newy1 = yY + h;

                intersectSouth = x0x1/y0y1 <=
                                    (newx1 - xTail2)/(newy1 - yTail2);

                if (intersectSouth) {

                    newx1 = xTail2 + ((newy1 - yTail2)/y0y1)*x0x1;

                } else {
                    newy1 = yTail2 + ((xX - xTail2)/x0x1)*y0y1;
                }
                break;

            case SOUTHEAST:

                newx1 = xX + w;

                // With the bottom-right corner preset, each branch replaces only one coordinate.
                newy1 = yY + h;

                intersectSouth = x0x1/y0y1 >=
                                         (newx1 - xTail2)/(newy1 - yTail2);

                if (intersectSouth) {

                    newx1 = xTail2 + ((newy1 - yTail2)/y0y1)*x0x1;

                } else {
                    newy1 = yTail2 + ((newx1 - xTail2)/x0x1)*y0y1;
                }
                break;

            // Should *not* happen

            default:

                newx1 = 0;
                newy1 = 0;
           }

           newxTail2 = newx1;
           newyTail2 = newy1;

           // Unlike the near-axis branches, this fraction is measured back from tail 2, so force
           // and time are taken from the tail-2 end. For mid7, tail 2 at (120, 120) projects to
           // (100, 100) and xValue2 = 20 of 70, so t = 1500 - 500 * 20 / 70 truncates to 1357.
           float xValue2 = xTail2 - newx1;

           newForceTail2 = (byte)(forceTail2 - force1Force2*xValue2/x0x1);
           newTimeStampTail2 = (long)(timeStampTail2 - (double)timeStamp1TimeStampTail2*xValue2/x0x1);
          }
         }

         // Samples are added in travel order: tail-1 point, start, tail-2 point.
         if (flag == ADD_HEAD || flag == ADD_BOTH)
            result.addSample(newxTail1, newyTail1, newForceTail1, newTimeStampTail1);

         result.addSample(xStart, yStart, force1, timeStamp1);

         if (flag == ADD_TAIL || flag == ADD_BOTH)
            result.addSample(newxTail2, newyTail2, newForceTail2, newTimeStampTail2);

         return result;
   }

    /**
     * Clips toward tail 1 only; the zero tail-2 arguments feed differences that the ADD_HEAD path
     * never reads.
     */
    static PenStroke intersectStrokeAddHead(Bounds bounds, PenStroke stroke,
                                                 float xTail1, float yTail1,
                                                 byte forceTail1,
                                                 long timeStampTail1) {

       return intersectStroke(bounds, stroke, xTail1, yTail1, 0, 0,
                              forceTail1, (byte)0, timeStampTail1, (long)0, ADD_HEAD);

    }

    /**
     * Clips toward tail 2 only; the zero tail-1 arguments are never read on the ADD_TAIL path.
     */
    static PenStroke intersectStrokeAddTail(Bounds bounds, PenStroke stroke,
                                                 float xTail2, float yTail2,
                                                 byte forceTail2,
                                                 long timeStampTail2) {

       return intersectStroke(bounds, stroke, 0, 0, xTail2, yTail2,
                              (byte)0, forceTail2, (long)0, timeStampTail2, ADD_TAIL);

    }

    /**
     * Integer test of whether the segment (x0, y0)-(x1, y1) meets b: the bounds become int corners
     * and are classified by strokeIntersectsRectangle.
     */
    public static boolean strokeIntersectsBounds(int x0,
                                                 int y0,
                                                 int x1,
                                                 int y1,
                                                 Bounds b) {

        // The int casts truncate toward zero, so fractional bounds change before the test; for
        // example, 0.7 becomes 0.
        int xx = (int)b.getX();
        int yy = (int)b.getY();

        short result = strokeIntersectsRectangle(xx,
                                                 yy,
                                                 (int)(xx + b.getWidth()),
                                                 (int)(yy + b.getHeight()),
                                                 x0,
                                                 y0,
                                                 x1,
                                                 y1);

        // Any code except SIR_EXTERNAL, including SIR_IMPOSSIBLE, counts as intersecting.
        return intersects(result);
    }

    private static boolean
    intersects(short result_code) {

        if (result_code == SIR_EXTERNAL) {
            return false;
        }
        return true;
    }


    /**
     * Entry point that only runs the printed tests.
     */
    public static void main(String[] args) {
        runTests();
    }

    /**
     * Prints one result per case: OK or coordinate diffs for the segment tests, then the XML-like
     * output of the mid tests, which carry no expected values.
     */
    public static void runTests() {

        Bounds b1 = BoundsFactory.create(0, 0, 100, 100);

        displayEndPoints(intersectStroke(b1, -50, 50, 150, 50), 0, 50, 100, 50, "Test 1");
        displayEndPoints(intersectStroke(b1, 50, -50, 50, 150), 50, 0, 50, 100, "Test 2");
        displayEndPoints(intersectStroke(b1, 80, -10, 110, 20), 90, 0, 100, 10, "Test 3");
        displayEndPoints(intersectStroke(b1, 110, 20, 80, -10), 100, 10, 90, 0, "Test 4");
        displayEndPoints(intersectStroke(b1, 20, 150, 130, 40), 70, 100, 100, 70, "Test 5");
        displayEndPoints(intersectStroke(b1, 130, 40, 20, 150), 100, 70, 70, 100, "Test 6");
        displayEndPoints(intersectStroke(b1, 70, -10, -50, 10), 10, 0, 0, 1.625f, "Test 7");
        displayEndPoints(intersectStroke(b1, -50, 10, 70, -10), 0, 1.625f, 10, 0, "Test 8");
        displayEndPoints(intersectStroke(b1, -40, -20, 110, 130), 0, 20, 80, 100, "Test 9");
        displayEndPoints(intersectStroke(b1, 110, 130, -40, -20), 80, 100, 0, 20, "Test 10");
        displayEndPoints(intersectStroke(b1, -20, 130, 130, -20), 10, 100, 100, 10, "Test 11");
        displayEndPoints(intersectStroke(b1, 130, -20, -20, 130), 100, 10, 10, 100, "Test 12");

        Bounds b2 = BoundsFactory.create(-10, -10, 60, 40);

        displayEndPoints(intersectStroke(b2, 0, -110, 0, 110), 0, -10, 0, 30, "Test 20");
        displayEndPoints(intersectStroke(b2, -25, -20, 65, 40), -10, -10, 50, 30, "Test 21");

     // Test incremental version

        testMidStroke(b1, -20,50, ADD_TAIL, "mid1");
        // Each mid case clips the line between the fixed sample at (50, 50) and one outside point,
        // on the side given by the flag.
        testMidStroke(b1, -20,50, ADD_HEAD, "mid2");
        testMidStroke(b1, 50,-20, ADD_TAIL, "mid3");
        testMidStroke(b1, 50, -20, ADD_HEAD, "mid4");
        testMidStroke(b1, -20, -20, ADD_TAIL, "mid5");
        testMidStroke(b1, -20, -20, ADD_HEAD, "mid6");
        // Both tails at once: one outside point before the sample and one after it.
        testMidStroke(b1, -20, -20, 120, 120, "mid7");
        testMidStroke(b1, 120, 120, -20,  -20, "mid8");
    }

    /**
     * Attempts to find out if the stroke is entirely inside, has
     * an intersection with, or is entirely outside the Bounds.
     *
     */
     private static short strokeIntersectsRectangle(int x,
                                                   int y,
                                                   int xx,
                                                   int yy,
                                                   int x0,
                                                   int y0,
                                                   int x1,
                                                   int y1) {

        // Two bits per coordinate per endpoint: the lower bit is set once the value reaches the
        // low edge, the upper bit once it passes the high edge, so 00 means before, 01 within and
        // 11 beyond. Bits 0 to 3 describe the start, bits 4 to 7 the end.
        short res = 0;


        if (x0 >= x) {

            res = (short) (res | 1);
        }

        if (x0 > xx) {

            res = (short) (res | 2);
        }

        if (y0 >= y) {

            res = (short) (res | 4);
        }

        if (y0 > yy) {

            res = (short) (res | 8);
        }

        // End-point bits, the same pattern shifted left by four.
        if (x1 >= x) {

            res = (short) (res | 16);
        }

        if (x1 > xx) {

            res = (short) (res | 32);
        }

        if (y1 >= y) {

            res = (short) (res | 64);
        }

        if (y1 > yy) {

            res = (short) (res | 128);
        }


        // The table settles most codes; only SIR_POSSIBLE_CLIP needs the exact test. For example,
        // with box 0..100 the segment (-20, 50) to (150, 50) sets 4 for the start and 16 | 32 | 64
        // for the end, giving code 116.
        if (sir_lookup[res] == SIR_POSSIBLE_CLIP) {
            /* Must do real "strokes" check */

            int dx = (x1 - x0);
            // Each case computes (cx - x0) * dy - (cy - y0) * dx for two box corners (cx, cy) seen
            // from the start; the sign tells which side of the line a corner lies on, and a clip
            // is reported when the first value is >= 0 and the second <= 0.
            int dy = (y1 - y0);

            // Low four bits give the position of the start point
            switch (res & 0xf) {

            // Low nibble 0 puts the start before the box on both axes; the corners (xx, y) and (x,
            // yy) bound the box as seen from there.
            case 0 :
                // Start point left of and above the rectangle

                if ((((xx - x0)*dy - (y - y0)*dx) >= 0) &&
                    (((x - x0)*dy - (yy - y0)*dx) <= 0)) {

                    return SIR_CLIP;
                } else {

                    return  SIR_EXTERNAL;
                }

            // Nibble 1 means x within and y before, so the two top corners are tested.
            case 1 :
                // Start point above the rectangle

                if ((((xx - x0)*dy - (y - y0)*dx) >= 0) &&
                    (((x - x0)*dy - (y - y0)*dx) <= 0)) {

                    return SIR_CLIP;
                } else {

                    return  SIR_EXTERNAL;
                }

            case 3 :
                // Start point right of and above the rectangle

                if ((((xx - x0)*dy - (yy - y0)*dx) >= 0) &&
                    (((x - x0)*dy - (y - y0)*dx) <= 0)) {

                    return SIR_CLIP;
                } else {

                    return SIR_EXTERNAL;
                }

            // Nibble 4 means x before and y within, so the two left corners are tested.
            case 4 :
                // Start point left of the rectangle

                if ((((x - x0)*dy - (y - y0)*dx) >= 0) &&
                        (((x-x0)*dy - (yy - y0)*dx) <= 0)) {

                    return SIR_CLIP;
                } else {

                    return  SIR_EXTERNAL;
                }

            case 7 :
                // Start point right of the rectangle

                if ((((xx - x0)*dy - (yy - y0)*dx) >= 0) &&
                    (((xx - x0)*dy - (y - y0)*dx) <= 0)) {

                    return SIR_CLIP;
                } else {

                    return  SIR_EXTERNAL;
                }

            case 12 :
                // Start point left of and below the rectangle

                if ((((x - x0)*dy - (y - y0)*dx) >= 0) &&
                    (((xx - x0)*dy - (yy - y0)*dx) <= 0)) {

                    return SIR_CLIP;
               } else {

                    return SIR_EXTERNAL;
               }

            case 13 :
                // Start point below the rectangle

               if ((((x - x0)*dy - (yy - y0)*dx) >= 0) &&
                   (((xx - x0)*dy - (yy - y0)*dx) <= 0)) {

                     return SIR_CLIP;
                } else {

                    return SIR_EXTERNAL;
               }

            case 15 :
                // Start point right of and below the rectangle

                if ((((x - x0)*dy - (yy - y0)*dx) >= 0) &&
                    (((xx - x0)*dy - (y - y0)*dx) <= 0)) {

                    return SIR_CLIP;
                 } else {

                    return SIR_EXTERNAL;
                 }

            // Any other low nibble, such as 5 for a start inside the box, is not handled here and
            // returns SIR_IMPOSSIBLE.
            default :

                return SIR_IMPOSSIBLE; // Should not happen!
            }
        } else {

            return sir_lookup[res];
        }
     }

     /**
      * Builds a one-sample stroke at (50, 50), force 10, t 1000. It clips toward (x0, y0) as tail
      * 1 at t 500 for ADD_HEAD, or as tail 2 at t 1500 for ADD_TAIL, both with force 0, and prints
      * the result.
      */
     static void testMidStroke(Bounds b1, float x0, float y0, byte direction, String name) {

        PenStroke stroke = PenStrokeFactory.create();

        stroke.addSample((float)50, (float)50, (byte)10, (long)1000);
        PenStroke result = null;


        if (direction == ADD_HEAD)
            result = intersectStrokeAddHead(b1, stroke, x0, y0, (byte)0, (long)500);
        else if (direction == ADD_TAIL)
            result =  intersectStrokeAddTail(b1, stroke, x0, y0, (byte)0, (long)1500);

        displayStroke(result, name);
     }

    /**
     * Same setup with both tails: (xTail1, yTail1) at t 500 before the sample, and (xTail2,
     * yTail2) at t 1500 after it.
     */
    static void testMidStroke(Bounds b1, float xTail1, float yTail1,
                                         float xTail2, float yTail2, String name) {

        PenStroke stroke = PenStrokeFactory.create();

        stroke.addSample((float)50, (float)50, (byte)10, (long)1000);
        PenStroke result;

        result = intersectStroke(b1, stroke, xTail1, yTail1, xTail2, yTail2, (byte)0, (byte)0,(long) 500, (long)1500);
        displayStroke(result, name);
                                         }

    /**
     * int overload that runTests' integer literals select; it widens the point to float.
     */
    static void testMidStroke(Bounds b1, int x0, int y0, byte direction, String name) {
        float xx0 = (float)x0;
        float yy0 = (float)y0;
        testMidStroke(b1, xx0, yy0,direction, name);
    }

    /**
     * Widens both tails to float for the float overload.
     */
    static void testMidStroke(Bounds b,int xTail1, int yTail1, int xTail2, int yTail2, String name) {
        float xxTail1 = (float)xTail1;
        float yyTail1 = (float)yTail1;
        float xxTail2 = (float)xTail2;
        float yyTail2 = (float)yTail2;
        testMidStroke(b, xxTail1, yyTail1, xxTail2, yyTail2, name);
    }
}
