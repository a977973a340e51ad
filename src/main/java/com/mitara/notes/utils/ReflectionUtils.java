package com.mitara.notes.utils;

import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * The declared method, or null when the class or the method does not exist.
     */
    public static Method getMethod(String className, String name, Class<?>[] params) {
        try {
            return Class.forName(className).getDeclaredMethod(name, params);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
