package com.mitara.notes.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NotesDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes pictures to PNG files off the main thread. The count of saves under way is kept on the
 * main thread, so isSavingImages() stays true from saveBitmap until the last listener has run.
 */
public class SaveBitmapService {

    private static int sSavingCount = 0;

    public interface OnBitmapSavedListener {
        /**
         * path is null when the file could not be written.
         */
        void onBitmapSaved(String path);
    }

    public static boolean isSavingImages() {
        return sSavingCount > 0;
    }

    public static void saveBitmap(final Bitmap bitmap, final String path,
            final OnBitmapSavedListener listener) {
        sSavingCount++;
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                File file = new File(path);
                file.getParentFile().mkdirs();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    return bitmap.compress(Bitmap.CompressFormat.PNG,
                            Constants.DEF_IMAGE_COMPRESS_QUALITY, out);
                } catch (IOException e) {
                    NotesDebug.error("SaveBitmapService save error: " + path, e);
                    return false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            NotesDebug.error("SaveBitmapService close error", e);
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                sSavingCount--;
                listener.onBitmapSaved(saved ? path : null);
            }
        }.execute();
    }
}
