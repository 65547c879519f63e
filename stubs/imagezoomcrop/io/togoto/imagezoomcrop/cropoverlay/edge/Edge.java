/*
 * Stand-in for ImageZoomCrop (io.togoto:imagezoomcrop): no registry reachable here serves it. The
 * edges of the crop box; CropOverlayView keeps their coordinates.
 */
package io.togoto.imagezoomcrop.cropoverlay.edge;

/**
 * An edge of the crop box and its current coordinate in pixels (x for LEFT and RIGHT, y for
 * TOP and BOTTOM).
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }
}
