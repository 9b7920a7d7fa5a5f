package com.lordevo.router.milador.fields;

import com.lordevo.router.milador.mad.AttachPhotoTickBoxDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A field that asks for photos. A tick on the page, or a tick box for the whole form; the paths of
 * the photos chosen for it (AttachFragment) are kept here.
 */
public class AttachPhotoTickBox extends FieldBase {

    private List<String> attachmentPathList = new ArrayList<>();

    public AttachPhotoTickBox(AttachPhotoTickBoxDescriptor fieldDesc) {
        super(fieldDesc);
    }

    /** Mandatory, or asking for at least one photo. */
    @Override
    public boolean isInputRequired() {
        return super.isInputRequired() || getMinimumAllowedPhotos() > 0;
    }

    public int getMinimumAllowedPhotos() {
        return ((AttachPhotoTickBoxDescriptor) getFieldDesc()).getMinimumPhotos();
    }

    public int getMaximumAllowedPhotos() {
        return ((AttachPhotoTickBoxDescriptor) getFieldDesc()).getMaximumPhotos();
    }

    public List<String> getAttachmentPathList() {
        return attachmentPathList;
    }

    public void setAttachmentPathList(List<String> attachmentPathList) {
        this.attachmentPathList = attachmentPathList;
    }

    /**
     * "true" when the box is ticked on the page or photos are attached, else "false".
     */
    @Override
    public String getValue() {
        boolean ticked = hasPenStrokes() || (attachmentPathList != null && !attachmentPathList.isEmpty());
        return String.valueOf(ticked);
    }
}
