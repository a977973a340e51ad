package com.mitara.notes.share.twitter;

import android.content.Context;

// TODO part E
public class TwitterUtils {
    public static boolean isAuthenticated(Context context) {
        return false;
    }

    public static void sendTweet(Context context, String text) {
    }

    public static void sendImage(Context context, String text, String imagePath) {
    }
}
