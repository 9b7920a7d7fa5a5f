package com.lordevo.router.milador.mad;

import com.lordevo.router.milador.fields.FieldBase;
import com.lordevo.router.milador.fields.ISOField;

/**
 * A field of character boxes (uppercase, alpha, digit and their mixes): charCount boxes across
 * the rectangle.
 */
public class ISOFieldDescriptor extends FieldDescriptor {

    private final int charCount;

    public ISOFieldDescriptor(String fieldName, float posX, float posY, float width, float height,
                              String fieldType, int charCount, int pageNumber, boolean mandatory) {
        super(fieldName, posX, posY, width, height, fieldType, pageNumber, mandatory);
        this.charCount = charCount;
    }

    public int getCharCount() {
        return charCount;
    }

    @Override
    public FieldBase createField() {
        return new ISOField(this);
    }
}
