package com.renrovel.cast.Controllers;

import android.app.Application;

/**
 * The application; the instance is kept for code that reads resources and assets without a
 * context of its own.
 */
public class HCApplication extends Application {

    public static HCApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
