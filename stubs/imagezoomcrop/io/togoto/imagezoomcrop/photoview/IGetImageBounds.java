/*
 * Stand-in for ImageZoomCrop (io.togoto:imagezoomcrop): no registry reachable here serves it.
 */
package io.togoto.imagezoomcrop.photoview;

import android.graphics.Rect;

/**
 * Gives a PhotoView the crop rectangle, in the coordinates the PhotoView shares with it.
 */
public interface IGetImageBounds {

    Rect getImageBounds();
}
