package com.app.doorcore.activities;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** The core module's base screen: a log tag and the content view that snackbars attach to. */
public class DoorBaseActivity extends AppCompatActivity {
    public static String TAG = "DoorBaseActivity";
    /**
     * Null until a subclass assigns it in onCreate.
     */
    public View superView;
}
