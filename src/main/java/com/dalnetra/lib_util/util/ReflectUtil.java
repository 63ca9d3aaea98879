package com.dalnetra.lib_util.util;

import java.lang.reflect.Field;

public class ReflectUtil {

    /**
     * The declared field, made accessible, or null when the class has none of that name.
     */
    public static Field getField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
