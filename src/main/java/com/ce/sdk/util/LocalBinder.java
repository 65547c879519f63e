package com.ce.sdk.util;

import android.app.Service;
import android.os.Binder;

/**
 * The binder every SDK service returns from onBind: it hands the bound client the service itself.
 */
public class LocalBinder<T extends Service> extends Binder {

    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
