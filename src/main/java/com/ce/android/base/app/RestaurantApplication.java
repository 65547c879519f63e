package com.ce.android.base.app;

import com.ce.android.base.app.util.brand.RestaurantBrand;

/**
 * The application as the app's own brand starts it: the brand is set before
 * {@link IncentivioAplication#onCreate()} reads it.
 */
public class RestaurantApplication extends IncentivioAplication {

    @Override
    public void onCreate() {
        setBrand(new RestaurantBrand());
        super.onCreate();
    }
}
