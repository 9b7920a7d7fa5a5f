package com.lordevo.router.milador.mad;

import com.lordevo.router.milador.fields.AttachPhotoTickBox;
import com.lordevo.router.milador.fields.FieldBase;

/**
 * A field that asks for photos: at least minimumPhotos and at most maximumPhotos. Made from a
 * field marked photoattach on the page, or, without a rectangle, for the whole form.
 */
public class AttachPhotoTickBoxDescriptor extends FieldDescriptor {

    private final int minimumPhotos;
    private final int maximumPhotos;

    public AttachPhotoTickBoxDescriptor(String fieldName, float posX, float posY, float width, float height,
                                        String fieldType, int minimumPhotos, int maximumPhotos, int pageNumber,
                                        boolean mandatory) {
        super(fieldName, posX, posY, width, height, fieldType, pageNumber, mandatory);
        this.minimumPhotos = minimumPhotos;
        this.maximumPhotos = maximumPhotos;
    }

    /**
     * A tick box for the whole form, with no rectangle on the page.
     */
    public AttachPhotoTickBoxDescriptor(String fieldName, String fieldType, int minimumPhotos, int maximumPhotos,
                                        int pageIndex, boolean mandatory) {
        this(fieldName, 0, 0, 0, 0, fieldType, minimumPhotos, maximumPhotos, pageIndex, mandatory);
    }

    public int getMinimumPhotos() {
        return minimumPhotos;
    }

    public int getMaximumPhotos() {
        return maximumPhotos;
    }

    @Override
    public FieldBase createField() {
        return new AttachPhotoTickBox(this);
    }
}
