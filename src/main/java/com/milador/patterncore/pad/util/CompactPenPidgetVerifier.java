/*
 * Checks and exports the touch layout of a compact pen pidget whose cells come from fixed tables.
 * A constructor scans every pixel of the pidget's area and passes each one to apaCheckBuzz. That
 * method works out which group and pad cell holds the point and widens a bounding rectangle for it
 * in activeAreas, which listOfActiveAreas shares. A point outside every cell that still lands
 * inside a rectangle recorded so far raises PadException. After construction,
 * createCompactPenPidgetXML writes the rectangles as nested pidget and pidgetgroup XML and adds
 * outlines to an SVG list, and markActiveAreas draws the raw rectangles.
 */
package com.milador.patterncore.pad.util;

import com.milador.patterncore.Pidget;
import com.milador.patterncore.pad.PadCompactPenPidget;
import com.milador.patterncore.pad.PadException;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

/*
    In a compact pen pidget, an inhomogeneous pad region is split into groups,
    and these groups are split into pad regions.
*/
public class CompactPenPidgetVerifier {
    private PadCompactPenPidget cppToVerify;
    private short pidgetId;
    
    private final static boolean TRUE = true;
    private final static boolean FALSE = false;

    /**
     * Punctuation keys that cannot stand in a button name are swapped for these words. Any other
     * key is used as it is, with single characters upper-cased.
     */
    private final static HashMap keyNameMap = new HashMap();
    static {
        keyNameMap.put("+", "plus");
        keyNameMap.put("@", "at");
        keyNameMap.put(";", "semicolon");
        keyNameMap.put(".", "fullstop");
        keyNameMap.put("-", "hyphen");
        keyNameMap.put("_", "underline");
    }

    /**
     * The type byte of a pidget id must lie from 10 to 14 inclusive, and subtracting 10 gives a
     * row 0 to 4 in the apaCheckBuzz tables.
     */
    private static final int PT_BUZZ_FIRST = 10;
    private static final int PT_BUZZ_LAST = 14;
    private static final String KEYBOARD_BACKSPACE = "backspace";
    private static final String KEYBOARD_CLEAR = "clearall";
    private static final short COMPACT_KEYBOARD_PIDGET_TYPE = 14;
    /**
     * These bounds size activeAreas. A table column index stays below 18 and a cell index stays
     * below 25, the largest cells_per_axis entry, so registered indices stay in range.
     */
    private static final int MAX_GROUPS = 18;  
    private static final int MAX_PIDGETS = 25;  
    // margin added around each pidget when computing its group's bounds
    private static final int PIDGET_GROUP_MARGIN = 24;
    
    /**
     * MAX_VALUE means no limit in registerPointInActiveArea, and only the three-argument
     * constructor lowers these limits.
     */
    private int groupRows = Integer.MAX_VALUE; // how many rows in group in pidget
    private int groupCols = Integer.MAX_VALUE;

    /**
     * Indexed as [y group][x group][y cell][x cell]. Each slot holds the same Rectangle object as
     * its entry in listOfActiveAreas, so widening one widens the other.
     */
    private Rectangle activeAreas [][][][];
    // store x and y coords that are active for each  group and pads.
   
    private ArrayList listOfActiveAreas = new ArrayList();
    // list of all the active areas for rapid finding of active areas

    //----------------------------------------------------------             
    public CompactPenPidgetVerifier (
        PadCompactPenPidget cppToVerify
    )throws PadException {
        // This allocates 18*18*25*25 = 202,500 slots, all null until registerPointInActiveArea
        // fills them.
        activeAreas = (Rectangle[][][][]) Array.newInstance(Rectangle.class, 
                                        MAX_GROUPS, MAX_GROUPS, MAX_PIDGETS, MAX_PIDGETS); 
        this.cppToVerify = cppToVerify;
        this.pidgetId = (short) cppToVerify.getId();
        // Coordinates are relative to the pidget, with x in the outer loop, so rectangles are only
        // partly grown when findArea checks a point against them.
        for (int i = 0; i < cppToVerify.getWidth(); i++) {
            for (int j = 0; j < cppToVerify.getHeight(); j++) {
                if (!apaCheckBuzz(this.pidgetId, i, j)) {
                    if (findArea(i,j) != null) {
                        throw new PadException("Point " + i + ", " + j + 
                        " reported as being outside of its area (i.e. area is not rectangular).");
                    }//if
                }
            }//for j
        }//for i
    }//method

    public CompactPenPidgetVerifier (
        short pidgetId, int maxRows, int maxCols
    )throws PadException {
        activeAreas = (Rectangle[][][][]) Array.newInstance(Rectangle.class, 
                                        MAX_GROUPS, MAX_GROUPS, MAX_PIDGETS, MAX_PIDGETS); 
        this.pidgetId = pidgetId;
        this.groupRows = maxRows;
        this.groupCols = maxCols;
        // With no pidget to give a size, the scan starts as a 144 by 144 square and grows as cells
        // are hit.
        int maxX = 6 * 24;
        int maxY = 6 * 24;
        for (int i = 0; i < maxX; i++) {
            for (int j = 0; j < maxY; j++) {
                if (!apaCheckBuzz(pidgetId, i, j)) {
                    if (findArea(i,j) != null) {
                        throw new PadException("Point " + i + ", " + j + 
                        " reported as being outside of its area (i.e. area is not rectangular).");
                    }//if
                }else {
                    // Each hit moves the x limit to 144 past the hit column and raises the y limit
                    // to 144 past the hit row if that is further. For example, a hit at (100, 40)
                    // sets maxX to 244. The inner loop rereads maxY, so the change takes effect at
                    // once.
                    maxX = i + 6*24;
                    maxY = Math.max(maxY, j + 6*24);
                }  
            }//for j
        }//for i
    }//method


    //----------------------------------------------------------             
    public void markActiveAreas(SVGViewableList vl) {
        for (int i = 0; i < listOfActiveAreas.size(); i++) {
            Rectangle rect = (Rectangle) listOfActiveAreas.get(i);
            // Rectangles from the pidget constructor are relative to the pidget, so its left and
            // top are added here. Without a pidget they are drawn as stored.
            if (cppToVerify != null) {
                vl.add(new SVGArea(new Rectangle(cppToVerify.getLeft() + rect.x, cppToVerify.getTop() + rect.y, rect.width, rect.height), Color.green, null));
            } else {
                vl.add(new SVGArea(new Rectangle(rect.x, rect.y, rect.width, rect.height), Color.green, null));
            }
        }//for
    }//method

        //----------------------------------------------------------             
    public void createCompactPenPidgetXML(int translateX, int translateY, String buttonNamePrefix, PrintStream ps, SVGViewableList vl) {
        int maxGroups = MAX_GROUPS;
        int maxPidgets = MAX_PIDGETS;
        // Ids up to 0xfff get an extra leading zero. For example, 3616 becomes "0x0e20", since
        // toHexString gives lowercase digits.
        String strId  = ((pidgetId <= 0xfff) ? "0x0" : "0x") + Integer.toHexString(pidgetId);
        StringBuffer strGroups = new StringBuffer();    
        Rectangle cppulr = null;
        // Groups and then pads are visited in row-major index order, so the XML lists pidgets in
        // that order.
        for (int i = 0; i < maxGroups; i++) {
            for (int j = 0; j < maxGroups; j++) {
                StringBuffer strPidgets = new StringBuffer();    
                Rectangle groupulr = null;
                for (int k = 0; k < maxPidgets; k++) {
                    for (int m = 0; m < maxPidgets; m++) {
                        Rectangle activeArea = activeAreas[i][j][k][m];
                        if (activeArea != null) {
                            String name = "Buzz_gr" + i + "gc" + j + "pr" + k + "pc" + m;
                            String keyboardKey = null;   // Only for keyboard pidget, below
                            if (Pidget.getType(pidgetId) == COMPACT_KEYBOARD_PIDGET_TYPE)  { 
                                keyboardKey = kthGetKeyboardKey(i, j, k, m);
                                if (keyboardKey == null) {
                                    // A keyboard cell that has no key gets no pidget element and
                                    // no SVG outline, and it does not count toward its group's
                                    // bounds.
                                    continue;
                                }//if
                                String mapKey = (String) keyNameMap.get(keyboardKey);
                                if (mapKey == null) {
                                    // Only single characters are upper-cased. For example, "q"
                                    // with prefix "SK_" becomes "SK_Q", while "backspace" stays
                                    // lowercase, and "." becomes "SK_fullstop" through keyNameMap.
                                    if (keyboardKey.length() == 1) {
                                        keyboardKey = keyboardKey.toUpperCase();
                                    }// if
                                    name = buttonNamePrefix + keyboardKey;
                                }else{
                                    name = buttonNamePrefix + mapKey;
                                }//else              
                            }//if keyboard
                            // The stored rectangle is cloned so that growing and translating does
                            // not change activeAreas.
                            Rectangle ulr = (Rectangle) activeArea.clone();
                            // A stored rectangle spans from its smallest to its largest recorded
                            // point, so a 7-pixel cell from 25 to 31 has width 6. After grow it
                            // starts at 24 with width 8.
                            ulr.grow(1,1);  // Leave at least 1 pixel between each pidget, else may be joined in SVG Viewer
                            ulr.translate(translateX, translateY);
                            // A clone is passed because SVGArea keeps the reference, and ulr is
                            // grown again below.
                            vl.add(new SVGArea((Rectangle) ulr.clone(), Color.blue, keyboardKey));
                            strPidgets.append("\t\t\t<pidget id=\""+strId+"\" name=\"" + name + "\" "
                                    +"left=\""+(ulr.x)+"\" top=\""+(ulr.y)+"\" "
                                    +"width=\""+(ulr.width)+"\" height=\""+(ulr.height)+"\" "
                                    +"/>\n"
                            );
                            // Now allow for margin around pidget
                            ulr.grow(PIDGET_GROUP_MARGIN, PIDGET_GROUP_MARGIN); 
                            // The group bounds are the union of its pidgets' rectangles, each
                            // widened by the 24-pixel margin.
                            if (groupulr == null) {
                                groupulr = (Rectangle) ulr.clone(); 
                            }else {
                                groupulr.add(ulr);
                            }//else
                        }//if
                    }//for m
                }//for k
                // A group that produced no pidget element is left out of the XML and the SVG.
                if (groupulr != null)  {
                    // Now write
                    if (cppulr == null) {
                        // The whole pidget's bounds are the union of all group bounds. At least
                        // one group must have been written, or cppulr is still null when its
                        // fields are read below.
                        cppulr = (Rectangle) groupulr.clone(); 
                    }else{
                        cppulr.add(groupulr);
                    }//else
                    strGroups.append("\t\t<pidgetgroup name=\"Buzz_gr"+i+"gc"+j+"\" "
                        +"left=\"" + groupulr.x + "\" top=\"" + groupulr.y + "\" "
                        +"width=\"" + groupulr.width + "\" height=\"" + groupulr.height + "\">\n"
                        )
                        .append(strPidgets)
                        .append("\t\t</pidgetgroup>\n\n");

                    vl.add(new SVGArea(groupulr, Color.blue, null));
                }//if
            }//for j groupcols
        }//for i groupRows
     
        // The string literal begins with a tab character. println with a trailing "\n" leaves a
        // blank line before the groups.
        ps.print("	<compactpenpidget xmlns=\"com.milador.pagetemplate.compactpenpidget\" ");
        ps.println(
                  "id=\"" + strId 
                + "\" name=\"" + "Buzz" + "\" "
                + "left=\"" + cppulr.x + "\" top=\"" + cppulr.y + "\" "
                + "width=\"" + cppulr.width + "\" height=\"" + cppulr.height + "\">\n"
        );
        ps.print(strGroups);
        ps.println("\t</compactpenpidget>");
        vl.add(new SVGArea(cppulr, Color.magenta, null));
    }//method
     

    /**
     * The first point in a cell makes a zero-size rectangle at that point, and later points widen
     * it with add. Points in group rows or columns past groupRows or groupCols are dropped. For
     * example, main's limits of 1 and 2 keep only group row 0 and group columns 0 and 1.
     */
    private void registerPointInActiveArea(
        int RowIdx, int ColIdx,
        int PadRow, int PadCol,
        int x, int y
    ) {
        if (RowIdx < groupRows && ColIdx < groupCols) {
            Rectangle activeArea = activeAreas[RowIdx][ColIdx][PadRow][PadCol];
            if (activeArea == null) {
                Rectangle r = new Rectangle(x,y,0,0);
                activeArea = (activeAreas[RowIdx][ColIdx][PadRow][PadCol] = r);
                listOfActiveAreas.add(r);
            } else {
                activeArea.add(x,y);
            }//else
        }//if
    }//method
    
    /**
     * Edges are inclusive, so a point on a rectangle's right or bottom border counts as inside.
     * The first matching rectangle in insertion order is returned.
     */
    private Rectangle findArea(int x, int y) {
        for (int i = 0; i < listOfActiveAreas.size(); i++) {
            Rectangle rect = (Rectangle) listOfActiveAreas.get(i);
            if ( 
                x >= rect.x && x <= rect.x + rect.width
                && y >= rect.y && y <= rect.y + rect.height
            ) {
                return (Rectangle) listOfActiveAreas.get(i);
            }//if
        }//for
        return null;
    }//findArea
    
    public static void main(String[] args) throws Exception {
        // This runs the three-argument constructor for id 3616. That id has type byte 0xE, giving
        // table row 4, and low byte 0x20, giving size index 2 and gap index 0. main then writes
        // the XML and an 8192-square SVG view.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        CompactPenPidgetVerifier cppd = new CompactPenPidgetVerifier(
            (short) 3616, 1,2
        );
         SVGViewableList vl = new SVGViewableList();
        PrintStream ps = new PrintStream(new FileOutputStream("C:/TEMP/GeneratedXML.xml"));
        cppd.createCompactPenPidgetXML(32, 1256, "SK_", ps, vl);
        ps.close();
        PageTemplateViewer.output(vl, new File("C:/TEMP/GenerateTest.svg"), 8192, 8192);
    }//main    

              
    private void strcpy(StringBuffer key, String keyValue) {
        key.setLength(0);
        key.append(keyValue);
    }//func
    /**
     * The bits above the low byte are the pidget type.
     */
    private int P_GET_TYPE(int pidgetID){
          return (pidgetID>>8);      
    }
    /**
     * The low byte gives the table indexes: bits 4 to 5 select the cell size and bits 6 to 7
     * select the gap.
     */
    private int P_GET_ID(int pidgetID){
            return (pidgetID&0xFF);
    }
    //----------------------------------------------------------             
    // Checks whether the point lies on a buzz pidget cell and, if so,
    // records it in the active area of that cell.
    private boolean apaCheckBuzz(int pidgetID, int x, int y)
    {
        // Each row is one buzz subtype, and each entry is the number of cells in one group column
        // along an axis. A zero ends the row.
        int cells_per_axis[][] = { 
            { 1, 1,  1, 1, 1, 1, 1, 1,  0, 0, 0, 0, 0,  0,  0,  0,  0,  0, }, 
            { 1, 2,  3, 4, 5, 6, 7, 8,  9,10, 0, 0, 0,  0,  0,  0,  0,  0, }, 
            { 1, 1,  1, 1, 1, 1, 1, 1,  2, 3, 4, 5, 7, 10, 12, 13, 15, 25, }, 
            { 1, 1,  1, 1, 1, 2, 2, 3,  0, 0, 0, 0, 0,  0,  0,  0,  0,  0, }, 
            { 4, 11, 0, 0, 0, 0, 0, 0,  0, 0, 0, 0, 0,  0,  0,  0,  0,  0, }
        };
              
        /** Offset in cells within matrix. */
        int offset[][] =  { 
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, }, 
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, }, 
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, }, 
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, }, 
            { 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, }
        };
              
        /** Cell size all buzz types. */
        int cellSize[][] = { 
            { 7, 14, 14, 28},  // X
            { 7,  7, 14, 28}  // Y
        };
        
        /** Cell gap all buzz types. */
        int cellGap[] = { 3, 7, 14, 28} ;
         
        // This check also returns false for ids whose type byte is out of range, so the
        // constructors treat those points as outside every cell.
        int subType = P_GET_TYPE(pidgetID) - PT_BUZZ_FIRST;
        
        if (subType < 0 || subType > (PT_BUZZ_LAST - PT_BUZZ_FIRST)) {
            return false;
        }/* if */
        
        int xy[] = new int[2];
        int sizeTableIndex;
        int cellGapIndex;
        int prevCol = -1;
        int prevRow = 0;
        
        /* Cell size index. */
        sizeTableIndex = (P_GET_ID(pidgetID) >> 4) & 0x03;
        /* Cell gap index. */
        cellGapIndex = ((P_GET_ID(pidgetID) >> 6)) & 0x03;

        xy[0] = x;
        xy[1] = y;

        // The y axis (1) is searched first and leaves the group index in prevCol and the cell
        // index in prevRow. The x pass needs both to register the point and to compute its offset.
        // Only a hit on both axes returns true.
        for (int axis = 1; axis >= 0; axis--) {
            /* Start at margin */
            /* Hit indicator.  */
            boolean hit = false;
             
            // The first group starts at 24. After a group's cells, the loop adds 72 minus the gap.
            // For example, with row 4, size 14 and gap 3, four cells move pos from 24 to 92, and
            // the next group starts at 161.
            for (int col = 0, pos =24; pos <= xy[axis] && col < 18 && 
                    cells_per_axis[subType][col] != 0;
                    col += 1, pos += 72 - cellGap[cellGapIndex]) {
                // A group column with a nonzero offset entry is shifted by offset times prevRow,
                // scaled by cellSize/7. For row 4 column 1 with size 14, that is 6 pixels for each
                // y cell index. prevRow is still 0 during the y pass until a hit.
                int offset_plus = offset[subType][col] * prevRow;
                pos += (offset_plus * cellSize[axis][sizeTableIndex])/7;
                int k = 0;
                // The test pos < coordinate is strict, so a point exactly on a cell's first pixel
                // misses. A cell starting at 24 with size 14 covers 25 to 37.
                while ((pos < xy[axis]) && 
                    (k < cells_per_axis[subType][col])) {
                    if ((xy[axis] < pos + cellSize[axis][sizeTableIndex])) {
                        if (axis == 0) {
                            registerPointInActiveArea(prevCol, col, prevRow, k, x, y);
                            return TRUE;
                        }
                        else {
                            // The loop keeps going after a y hit, but pos has already passed the
                            // point, so no later cell matches.
                            prevRow = k;
                            prevCol = col;
                            hit = TRUE;
                        }/*  if */
                    }/* if */
                    pos += cellSize[axis][sizeTableIndex] + cellGap[cellGapIndex];
                    k++;
                }/* while */
            }/* for */

            // If no cell along this axis holds the point, the search stops. The x pass either
            // returns on a hit or ends here.
            if (! hit) {
                return FALSE;
            }/* if */
        }/* axis for */
            
        return FALSE;
    }//method
    
    //----------------------------------------------------------             
    // Maps a position in the compact keyboard pidget to its key, or null if none.
    String kthGetKeyboardKey(int groupRow, int groupCol, int padRow, int padCol) {
        StringBuffer key = new StringBuffer();

        if  (groupRow == 0) {
            if  (groupCol == 0) {
                if (padRow == 0) {
                    if (padCol == 0) {
                        strcpy(key, "1");
                    }else if (padCol == 1) {
                        strcpy(key, "2");
                    }else if (padCol == 2) {
                        strcpy(key, "3");
                    }//else if
                }else if (padRow == 1) {
                    if (padCol == 0) {
                        strcpy(key, "4");
                    }else if (padCol == 1) {
                        strcpy(key, "5");
                    }else if (padCol == 2) {
                        strcpy(key, "6");
                    }//else if
                }else if (padRow == 2) {
                    if (padCol == 0) {
                        strcpy(key, "7");
                    }else if (padCol == 1) {
                        strcpy(key, "8");
                    }else if (padCol == 2) {
                        strcpy(key, "9");
                    }//else if
                }else if (padRow == 3) {
                    if (padCol == 0) {
                        strcpy(key, "+");
                    }else if (padCol == 1) {
                        strcpy(key, "0");
                    }//else if
                }//else if
            }else if  (groupCol == 1) {
                if (padRow == 0) {
                    if (padCol == 0) {
                        strcpy(key, "q");
                    }else if (padCol == 1) {
                        strcpy(key, "w");
                    }else if (padCol == 2) {
                        strcpy(key, "e");
                    }else if (padCol == 3) {
                        strcpy(key, "r");
                    }else if (padCol == 4) {
                        strcpy(key, "t");
                    }else if (padCol == 5) {
                        strcpy(key, "y");
                    }else if (padCol == 6) {
                        strcpy(key, "u");
                    }else if (padCol == 7) {
                        strcpy(key, "i");
                    }else if (padCol == 8) {
                        strcpy(key, "o");
                    }else if (padCol == 9) {
                        strcpy(key, "p");
                    }else if (padCol == 10) {
                        strcpy(key, KEYBOARD_BACKSPACE);
                    }//else if
                }else if (padRow == 1) {
                    if  (padCol == 0) {
                        strcpy(key, "a");
                    }else if (padCol == 1) {
                        strcpy(key, "s");
                    }else if (padCol == 2) {
                        strcpy(key, "d");
                    }else if (padCol == 3) {
                        strcpy(key, "f");
                    }else if (padCol == 4) {
                        strcpy(key, "g");
                    }else if (padCol == 5) {
                        strcpy(key, "h");
                    }else if (padCol == 6) {
                        strcpy(key, "j");
                    }else if (padCol == 7) {
                        strcpy(key, "k");
                    }else if (padCol == 8) {
                        strcpy(key, "l");
                    }else if (padCol == 9) {
                        strcpy(key, "@");
                    }else if (padCol == 10) {
                        strcpy(key, ";");
                    }//else if
                }else if (padRow == 2) {
                    if (padCol == 0) {
                        strcpy(key, "z");
                    }else if (padCol == 1) {
                        strcpy(key, "x");
                    }else if (padCol == 2) {
                        strcpy(key, "c");
                    }else if (padCol == 3) {
                        strcpy(key, "v");
                    }else if (padCol == 4) {
                        strcpy(key, "b");
                    }else if (padCol == 5) {
                        strcpy(key, "n");
                    }else if (padCol == 6) {
                        strcpy(key, "m");
                    }else if (padCol == 7) {
                        strcpy(key, ".");
                    }else if (padCol == 8) {
                        strcpy(key, "-");
                    }else if (padCol == 9) {
                        strcpy(key, "_");
                    }//else if
                }else if (padRow == 3) {
                    if (padCol == 9) {    
                        strcpy(key, KEYBOARD_CLEAR);
                    }//if
                }//else if
            }//else if
        }//if
        // An empty buffer means no branch matched, so the caller skips that cell.
        return (key.length() == 0)  ? null : key.toString();
    }//kthGetKeyboardKey
    
    //----------------------------------------------------------             
    private class SVGArea extends SVGViewable {
        private Rectangle rect;
        private String text;

        public SVGArea(
            Rectangle r, 
            Color col,
            String text
        ) {
            rect = r;
            setLineColor(col);
            this.text = text;
        }//constructor

        @Override
        public String toSVG(SVGRenderingDirective srd) {
            StringBuffer s = new StringBuffer();
            // 0.3 transparent
            s.append("<path id='")
                .append(getId())
                .append("' style='stroke-opacity: 0.3; stroke:")
                .append("#").append(getLineColorAsRGB())
                .append("; stroke-width:")
                .append(getLineWidth())
                .append("'");

            // The path moves to the top-left corner, draws lines clockwise through the other three
            // corners and closes with Z.
            s.append(" d='M ")
                .append(rect.x)
                .append(" ").append(rect.y)
                .append(" L ")
                .append(rect.x + rect.width)
                .append(" ").append(rect.y)
                .append(" L ")
                .append(rect.x + rect.width)
                .append(" ").append(rect.y + rect.height)
                .append(" L ")
                .append(rect.x)
                .append(" ").append(rect.y + rect.height)
                .append(" Z ");
             
            s.append(" '/> \r\n ");

            // The label starts one pixel inside the left edge, at half the rectangle's height.
            if (text != null) {
                s.append(new SVGText(text,rect.x + 1, rect.y + rect.height/2)
                   .toSVG());
            }
            return s.toString();
        }//toSVG
    }//class
}//class
