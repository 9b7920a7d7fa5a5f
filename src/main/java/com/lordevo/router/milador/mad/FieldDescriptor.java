package com.lordevo.router.milador.mad;

import com.lordevo.router.milador.fields.FieldBase;

import java.util.HashMap;
import java.util.List;

/**
 * One field of a form descriptor: its name, its rectangle on the page (in pen units, the
 * coordinates of the pen samples), its type and page, and its lookup values. Each kind of
 * descriptor makes its own kind of field (createField).
 */
public abstract class FieldDescriptor {

    private final String fieldName;
    private final float posX;
    private final float posY;
    private final float width;
    private final float height;
    private final String fieldType;
    private final int pageNumber;
    private final boolean mandatory;

    /** -1: no custom field data type. */
    private int customFDT = -1;
    /** -1: no lookup. */
    private int lookupKey = -1;
    private List<String> lookupValues;
    private HashMap<String, String> lookupValuesLinked;

    protected FieldDescriptor(String fieldName, float posX, float posY, float width, float height,
                              String fieldType, int pageNumber, boolean mandatory) {
        this.fieldName = fieldName;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.fieldType = fieldType;
        this.pageNumber = pageNumber;
        this.mandatory = mandatory;
    }

    /**
     * A new, empty field of this descriptor.
     */
    public abstract FieldBase createField();

    /**
     * Whether the point lies in the field's rectangle, edges included. A field without a
     * rectangle (width or height 0) contains no point.
     */
    public boolean contains(double x, double y) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        return x >= posX && x <= posX + width && y >= posY && y <= posY + height;
    }

    public String getFieldName() {
        return fieldName;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getFieldType() {
        return fieldType;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public int getCustomFDT() {
        return customFDT;
    }

    public void setCustomFDT(int customFDT) {
        this.customFDT = customFDT;
    }

    public int getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(int lookupKey) {
        this.lookupKey = lookupKey;
    }

    public List<String> getLookupValues() {
        return lookupValues;
    }

    public void setLookupValues(List<String> lookupValues) {
        this.lookupValues = lookupValues;
    }

    /** Lookup entries of the form VAL=VAR: the written value and the value it stands for. */
    public HashMap<String, String> getLookupValuesLinked() {
        return lookupValuesLinked;
    }

    public void setLookupValuesLinked(HashMap<String, String> lookupValuesLinked) {
        this.lookupValuesLinked = lookupValuesLinked;
    }
}
