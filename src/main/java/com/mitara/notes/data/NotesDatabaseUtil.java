package com.mitara.notes.data;

import android.os.AsyncTask;

public class NotesDatabaseUtil {
    /**
     * Runs the database write off the main thread.
     */
    public static void updateData(Runnable write) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(write);
    }
}
