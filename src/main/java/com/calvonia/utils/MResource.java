package com.calvonia.utils;

import android.content.Context;

public class MResource {
    /**
     * Reads a resource id by reflection from the nested class of com.calvonia.up2sky.R whose
     * simple name equals className, for example "drawable". Returns 0 if the class or field is not
     * found or any exception occurs.
     */
    public static int getIdByName(Context context, String className, String name) {
        String packageName = "com.calvonia.up2sky";
        Class r = null;
        int id = 0;
        try {
            Class<?>[] classes = Class.forName(packageName + ".R").getClasses();
            for (Class<?> cls : classes) {
                String[] split = cls.getName().split("\\$");
                if (split[1].equals(className)) {
                    r = cls;
                    break;
                }
            }
            if (r != null) {
                id = r.getField(name).getInt(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
