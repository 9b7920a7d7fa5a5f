package com.lordevo.router.milador.fields;

import com.lordevo.router.milador.mad.FieldDescriptor;
import com.milador.javame.PenSample;
import com.milador.javame.PenStroke;
import com.milador.javame.SampleIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a filled-in form page: its descriptor and the pen strokes written in its rectangle.
 * Its value is the ink itself (see getValue); no handwriting is recognised here.
 */
public abstract class FieldBase {

    private final FieldDescriptor fieldDesc;
    private final List<PenStroke> penStrokes = new ArrayList<>();

    protected FieldBase(FieldDescriptor fieldDesc) {
        this.fieldDesc = fieldDesc;
    }

    public FieldDescriptor getFieldDesc() {
        return fieldDesc;
    }

    public String getFieldName() {
        return fieldDesc.getFieldName();
    }

    /** Whether the form needs this field filled in. */
    public boolean isInputRequired() {
        return fieldDesc.isMandatory();
    }

    public void addPenStroke(PenStroke penStroke) {
        penStrokes.add(penStroke);
    }

    public List<PenStroke> getPenStrokes() {
        return penStrokes;
    }

    public boolean hasPenStrokes() {
        return !penStrokes.isEmpty();
    }

    /**
     * The value stored for the field: its strokes in writing order, separated by ";", each as its
     * samples "x,y" (pen units) separated by spaces, e.g. "10,12 11,14;20,12". "" when empty.
     */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (PenStroke penStroke : penStrokes) {
            if (value.length() > 0) {
                value.append(';');
            }
            SampleIterator samples = penStroke.getSampleIterator();
            boolean first = true;
            while (samples.hasMoreSamples()) {
                PenSample sample = samples.nextSample();
                if (!first) {
                    value.append(' ');
                }
                value.append(sample.getX()).append(',').append(sample.getY());
                first = false;
            }
        }
        return value.toString();
    }
}
