package com.ce.android.base.app.fragment;

import com.google.zxing.Result;

/**
 * Receives what the barcode scanner decoded (see CheckInFragment).
 */
public interface IResultCallback {

    void result(Result rawResult);
}
