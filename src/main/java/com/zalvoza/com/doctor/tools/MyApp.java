package com.zalvoza.com.doctor.tools;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the application context for code that has none of its own (toasts,
 * HttpUrlTools, ClinicItemSpinnerHelper).
 */
public class MyApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
