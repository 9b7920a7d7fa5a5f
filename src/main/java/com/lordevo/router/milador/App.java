package com.lordevo.router.milador;

import android.util.Log;

import com.lordevo.router.milador.mad.FormDescriptor;
import com.lordevo.router.milador.mad.PageDescriptor;
import com.milador.javame.Page;
import com.milador.javame.PenStroke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The written pages of one verification application (one form descriptor) in a pen file, by page
 * range and form copy, and their split into filled-in forms (splitByTime).
 */
public class App {

    private static final String TAG = App.class.getSimpleName();

    private final FormDescriptor formDescriptor;
    private final boolean neo;
    private final List<AppRange> appRanges = new ArrayList<>();

    public App(FormDescriptor formDescriptor, boolean neo) {
        this.formDescriptor = formDescriptor;
        this.neo = neo;
    }

    public FormDescriptor getFormDescriptor() {
        return formDescriptor;
    }

    public void addAppRange(AppRange appRange) {
        appRanges.add(appRange);
    }

    /**
     * Adds a page found at the formatted (12-digit) address, in the range start..end of this
     * application.
     */
    public void addPage(Page page, String formattedPageAddress, long pageRangeStart, long pageRangeEnd) {
        addPage(page.getPageAddressAsString(), page.getPenStrokes(), formattedPageAddress, pageRangeStart, pageRangeEnd);
    }

    /**
     * The page's number in the form is its offset from the range start, modulo the descriptor's
     * page count (when given); a page whose number has no page descriptor, or that lies before
     * the range, is left out.
     */
    public void addPage(String pageAddress, PenStroke[] penStrokes, String formattedPageAddress,
                        long pageRangeStart, long pageRangeEnd) {
        long offset = Long.parseLong(formattedPageAddress) - pageRangeStart;
        if (offset < 0) {
            Log.d(TAG, "addPage - page " + formattedPageAddress + " before range start " + pageRangeStart);
            return;
        }
        int pageCount = formDescriptor.getPageCount();
        int pageNumber;
        int copyIndex;
        if (pageCount > 0) {
            pageNumber = (int) (offset % pageCount);
            copyIndex = neo ? 0 : (int) (offset / pageCount);
        } else {
            pageNumber = (int) offset;
            copyIndex = 0;
        }
        PageDescriptor pageDescriptor = formDescriptor.getPageDescriptor(pageNumber);
        if (pageDescriptor == null) {
            Log.d(TAG, "addPage - no page descriptor for page " + pageNumber + " of app " + formDescriptor.getAppKey());
            return;
        }
        AppRange appRange = null;
        for (AppRange range : appRanges) {
            if (range.getPageRangeStart() == pageRangeStart && range.getPageRangeEnd() == pageRangeEnd) {
                appRange = range;
                break;
            }
        }
        if (appRange == null) {
            appRange = new AppRange(pageRangeStart, pageRangeEnd, neo);
            appRanges.add(appRange);
        }
        appRange.addPage(copyIndex, new CustomPage(pageAddress, penStrokes, pageDescriptor));
    }

    /**
     * The filled-in forms: for each range and copy, the pages in the order they were written; a
     * page whose number the current form already has starts a new form. So the same page
     * written twice (two copies of a Neo form, or a form filled in again) gives two forms.
     */
    public List<Form> splitByTime() {
        List<Form> forms = new ArrayList<>();
        for (AppRange appRange : appRanges) {
            for (List<CustomPage> copy : appRange.getCopies()) {
                List<CustomPage> pages = new ArrayList<>(copy);
                Collections.sort(pages, new Comparator<CustomPage>() {
                    @Override
                    public int compare(CustomPage a, CustomPage b) {
                        return Long.compare(a.getStartTime(), b.getStartTime());
                    }
                });
                Form form = null;
                for (CustomPage page : pages) {
                    if (form == null || form.hasPage(page.getPageNumber())) {
                        form = new Form(formDescriptor);
                        forms.add(form);
                    }
                    form.addPage(page);
                }
            }
        }
        return forms;
    }
}
