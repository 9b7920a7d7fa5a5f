package com.lordevo.router.milador;

import com.lordevo.router.milador.mad.FormDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * One filled-in form: its descriptor and its written pages, at most one page for each page number.
 */
public class Form {

    private final FormDescriptor formDesc;
    private final List<CustomPage> pages = new ArrayList<>();

    public Form(FormDescriptor formDesc) {
        this.formDesc = formDesc;
    }

    public FormDescriptor getFormDesc() {
        return formDesc;
    }

    public List<CustomPage> getPages() {
        return pages;
    }

    public void addPage(CustomPage page) {
        pages.add(page);
    }

    public boolean hasPage(int pageNumber) {
        for (CustomPage page : pages) {
            if (page.getPageNumber() == pageNumber) {
                return true;
            }
        }
        return false;
    }

    /** The earliest start of its pages, or 0 without pages. */
    public long getStartTime() {
        long time = 0;
        boolean first = true;
        for (CustomPage page : pages) {
            if (first || page.getStartTime() < time) {
                time = page.getStartTime();
                first = false;
            }
        }
        return time;
    }
}
