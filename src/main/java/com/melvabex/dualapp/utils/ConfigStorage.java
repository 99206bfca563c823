/*
 * Saves and loads single objects by key with Java serialization. put writes a whole object to the
 * key's file, replacing what was there, and get reads it back and checks its class. Both create
 * the config folder when needed.
 */
package com.melvabex.dualapp.utils;

import com.melvabex.dualapp.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java-serialized objects, one file per key under files/config/.
 */
public class ConfigStorage {

    private static File file(String key) {
        File dir = new File(MyApp.getApp().getFilesDir(), "config");
        dir.mkdirs();
        return new File(dir, key);
    }

    public static void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored under the key or the stored copy can't be read as that class.
     */
    public static <T> T get(String key, Class<T> clazz) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            Object value = in.readObject();
            // A stored object of another class gives null rather than a ClassCastException.
            return clazz.isInstance(value) ? clazz.cast(value) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
