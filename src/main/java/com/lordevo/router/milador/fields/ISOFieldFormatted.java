package com.lordevo.router.milador.fields;

import com.lordevo.router.milador.mad.ISOFieldFormattedDescriptor;

/**
 * A date, time or number field of character box groups.
 */
public class ISOFieldFormatted extends FieldBase {

    public ISOFieldFormatted(ISOFieldFormattedDescriptor fieldDesc) {
        super(fieldDesc);
    }
}
