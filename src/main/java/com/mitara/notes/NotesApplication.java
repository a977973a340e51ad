package com.mitara.notes;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the static helpers that have no context of their own.
 */
public class NotesApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
