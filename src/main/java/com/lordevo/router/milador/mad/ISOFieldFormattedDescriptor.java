package com.lordevo.router.milador.mad;

import com.lordevo.router.milador.fields.FieldBase;
import com.lordevo.router.milador.fields.ISOFieldFormatted;

/**
 * A field of character box groups with separators between them: a date or time (fieldType
 * "date" or "time", charStyle e.g. "ddmmyy") or a number ("numbers", "decimal"). charCounts holds
 * the boxes of each group, e.g. {2,2,4}; sepChar (may be null) is printed between groups.
 */
public class ISOFieldFormattedDescriptor extends FieldDescriptor {

    private final int[] charCounts;
    private final String charStyle;
    private final Character sepChar;
    /** Width of a separator, in pen units; 0 until set. */
    private float separatorWidth = 0;

    public ISOFieldFormattedDescriptor(String fieldName, float posX, float posY, float width, float height,
                                       String fieldType, int[] charCounts, int pageNumber, String charStyle,
                                       Character sepChar, boolean mandatory) {
        super(fieldName, posX, posY, width, height, fieldType, pageNumber, mandatory);
        this.charCounts = charCounts;
        this.charStyle = charStyle;
        this.sepChar = sepChar;
    }

    public int[] getCharCounts() {
        return charCounts;
    }

    public String getCharStyle() {
        return charStyle;
    }

    public Character getSepChar() {
        return sepChar;
    }

    public float getSeparatorWidth() {
        return separatorWidth;
    }

    public void setSeparatorWidth(float separatorWidth) {
        this.separatorWidth = separatorWidth;
    }

    @Override
    public FieldBase createField() {
        return new ISOFieldFormatted(this);
    }
}
