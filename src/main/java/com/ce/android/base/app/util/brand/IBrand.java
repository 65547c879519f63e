package com.ce.android.base.app.util.brand;

/**
 * Implemented by the application: it holds the brand whose properties the shared screens read.
 */
public interface IBrand {

    /**
     * @return The brand's properties.
     */
    IBrandProperties getBrand();

    /**
     * Sets the brand's properties; a brand application sets them before onCreate reads them.
     *
     * @param brandProperties The brand's properties.
     */
    void setBrand(IBrandProperties brandProperties);
}
