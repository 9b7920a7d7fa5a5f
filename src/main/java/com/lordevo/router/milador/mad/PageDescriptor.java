package com.lordevo.router.milador.mad;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields and pidgets of one page of a form. Page numbers count from 0, the form's first page.
 * The page address is only known when the form's pages are placed at a given address (see
 * setPageAddress); it is "" until then.
 */
public class PageDescriptor {

    private final int pageNumber;
    private String pageAddress = "";
    private final List<FieldDescriptor> fieldDescriptors = new ArrayList<>();
    private final List<PidgetDescriptor> pidgetDescriptors = new ArrayList<>();

    public PageDescriptor(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /** The raw address, e.g. "1.2.3.4". */
    public String getPageAddress() {
        return pageAddress;
    }

    public void setPageAddress(String pageAddress) {
        this.pageAddress = pageAddress;
    }

    public void addFieldDescriptor(FieldDescriptor fieldDescriptor) {
        fieldDescriptors.add(fieldDescriptor);
    }

    public void addPidgetDescriptor(PidgetDescriptor pidgetDescriptor) {
        pidgetDescriptors.add(pidgetDescriptor);
    }

    public List<FieldDescriptor> getFieldDescriptors() {
        return fieldDescriptors;
    }

    public List<PidgetDescriptor> getPidgetDescriptors() {
        return pidgetDescriptors;
    }
}
