package com.app.nobrokerhood.app;

import android.app.Application;

public class DoorAppController extends Application {
    private static DoorAppController instance;

    public static synchronized DoorAppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
