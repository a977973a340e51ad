package com.mitara.notes.data;

// TODO part D
public class SaveBitmapService {
    public static boolean isSaveingImages() {
        return false;
    }
}
