package com.lordevo.router.milador;

import com.lordevo.router.milador.fields.FieldBase;
import com.lordevo.router.milador.mad.FieldDescriptor;
import com.lordevo.router.milador.mad.PageDescriptor;
import com.lordevo.router.milador.mad.PidgetDescriptor;
import com.milador.javame.Page;
import com.milador.javame.PenSample;
import com.milador.javame.PenStroke;
import com.milador.javame.SampleIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * A written page matched with its page descriptor: the descriptor's fields, each with the strokes
 * written in it. A stroke belongs to the first field whose rectangle holds the centre of the
 * stroke's bounding box; strokes on a pidget or outside every field belong to no field.
 */
public class CustomPage {

    private final String pageAddress;
    private final PenStroke[] penStrokes;
    private final PageDescriptor pageDescriptor;
    private final List<FieldBase> fields = new ArrayList<>();

    public CustomPage(Page page, PageDescriptor pageDescriptor) {
        this(page.getPageAddressAsString(), page.getPenStrokes(), pageDescriptor);
    }

    /**
     * A page given by its raw address ("a.b.c.d") and strokes, e.g. a Neo pen page.
     */
    public CustomPage(String pageAddress, PenStroke[] penStrokes, PageDescriptor pageDescriptor) {
        this.pageAddress = pageAddress;
        this.penStrokes = penStrokes;
        this.pageDescriptor = pageDescriptor;
        for (FieldDescriptor fieldDescriptor : pageDescriptor.getFieldDescriptors()) {
            fields.add(fieldDescriptor.createField());
        }
        for (PenStroke penStroke : penStrokes) {
            assignStroke(penStroke);
        }
    }

    private void assignStroke(PenStroke penStroke) {
        long minX = Long.MAX_VALUE, minY = Long.MAX_VALUE, maxX = Long.MIN_VALUE, maxY = Long.MIN_VALUE;
        SampleIterator samples = penStroke.getSampleIterator();
        while (samples.hasMoreSamples()) {
            PenSample sample = samples.nextSample();
            minX = Math.min(minX, sample.getX());
            maxX = Math.max(maxX, sample.getX());
            minY = Math.min(minY, sample.getY());
            maxY = Math.max(maxY, sample.getY());
        }
        if (minX > maxX) {
            return; // no samples
        }
        double x = (minX + maxX) / 2.0;
        double y = (minY + maxY) / 2.0;
        for (PidgetDescriptor pidgetDescriptor : pageDescriptor.getPidgetDescriptors()) {
            if (pidgetDescriptor.contains(x, y)) {
                return;
            }
        }
        for (FieldBase field : fields) {
            if (field.getFieldDesc().contains(x, y)) {
                field.addPenStroke(penStroke);
                return;
            }
        }
    }

    public String getPageAddress() {
        return pageAddress;
    }

    public PenStroke[] getPenStrokes() {
        return penStrokes;
    }

    public PageDescriptor getPageDescriptor() {
        return pageDescriptor;
    }

    public int getPageNumber() {
        return pageDescriptor.getPageNumber();
    }

    public List<FieldBase> getFields() {
        return fields;
    }

    /** The earliest stroke start, or 0 for a page without strokes. */
    public long getStartTime() {
        long time = 0;
        for (int i = 0; i < penStrokes.length; i++) {
            if (i == 0 || penStrokes[i].getStartTime() < time) {
                time = penStrokes[i].getStartTime();
            }
        }
        return time;
    }
}
