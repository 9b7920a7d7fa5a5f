package com.lordevo.router.milador.mad;

import android.content.Context;

import java.util.List;

/**
 * A form as its descriptor XML (desc/<appKey>/<appKey>_<userWait>.xml) gives it: its pages with
 * their fields and pidgets, its page count (-2 when not given, then the form is not split by page
 * address), its verification application key and its photo setting ("default", "Always",
 * "field" or another value that asks for no photos).
 */
public class FormDescriptor {

    private final Context context;
    private final List<PageDescriptor> pageDescList;
    private final int pageCount;
    private final int appKey;
    private final String photoAttach;

    public FormDescriptor(Context context, List<PageDescriptor> pageDescList, int pageCount, int appKey, String photoAttach) {
        this.context = context;
        this.pageDescList = pageDescList;
        this.pageCount = pageCount;
        this.appKey = appKey;
        this.photoAttach = photoAttach;
    }

    public Context getContext() {
        return context;
    }

    public List<PageDescriptor> getPageDescList() {
        return pageDescList;
    }

    /**
     * The page descriptor with this page number, or null.
     */
    public PageDescriptor getPageDescriptor(int pageNumber) {
        for (PageDescriptor pageDescriptor : pageDescList) {
            if (pageDescriptor.getPageNumber() == pageNumber) {
                return pageDescriptor;
            }
        }
        return null;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getAppKey() {
        return appKey;
    }

    public String getPhotoAttach() {
        return photoAttach;
    }
}
