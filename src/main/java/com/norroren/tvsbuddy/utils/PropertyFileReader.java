/*
 * The constructor loads the named asset into one Properties object, and both getters read from
 * that object.
 */
package com.norroren.tvsbuddy.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Reads a .properties file from the app's assets folder.
 */
public class PropertyFileReader {

    private Properties properties = new Properties();

    public PropertyFileReader(String fileName, Context context) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // A missing or unreadable file is only logged, which leaves the properties empty, so
            // getProperty returns null for every key.
            Log.e("PropertyFileReader", "Cannot read " + fileName, e);
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public Enumeration<?> getAllKeys() {
        return properties.propertyNames();
    }
}
