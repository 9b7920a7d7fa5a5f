package com.lordevo.router.milador.fields;

import com.lordevo.router.milador.mad.ISOFieldDescriptor;

/**
 * A field of character boxes.
 */
public class ISOField extends FieldBase {

    public ISOField(ISOFieldDescriptor fieldDesc) {
        super(fieldDesc);
    }
}
