package com.lordevo.router.milador.mad;

/**
 * A pidget (a printed pen command area, e.g. "send") on a page; strokes in it are no field input.
 */
public class PidgetDescriptor {

    private final int pageNumber;
    private final float posX;
    private final float posY;
    private final float width;
    private final float height;

    public PidgetDescriptor(int pageNumber, float posX, float posY, float width, float height) {
        this.pageNumber = pageNumber;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
    }

    /** Whether the point lies in the pidget, edges included. */
    public boolean contains(double x, double y) {
        return x >= posX && x <= posX + width && y >= posY && y <= posY + height;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
