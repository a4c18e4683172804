package com.norroren.tvsbuddy.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Hands out one cached SharedPreferences instance per file name and provides simple string access.
 */
public class SharedPreferenceHelper {
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    private String sharedPreferenceFileName;

    /**
     * The cache is keyed by file name and kept for the life of the process, and it is not
     * synchronized.
     */
    private static HashMap<String, SharedPreferences> sharedPrefPool = new HashMap<String,SharedPreferences>();
    /**
     *
     * @param sharedPreferenceFileName
     * @param context
     * @return SharedPreferences instance for the input : sharedPreferenceFileName.
     * If no file is found with sharedPreferenceFileName as its name, it creates a new file & returns it.
     *
     */
    public static SharedPreferences getInstance(String sharedPreferenceFileName, Context context){
        SharedPreferences sharedPreferences = sharedPrefPool.get(sharedPreferenceFileName);
        if(sharedPreferences == null){
            sharedPreferences = createInstance(sharedPreferenceFileName, context);
        }
        return sharedPreferences;
    }

    private static SharedPreferences createInstance(String sharedPreferenceFileName, Context context){
        SharedPreferences settings = context.getSharedPreferences(sharedPreferenceFileName, Context.MODE_PRIVATE);
        sharedPrefPool.put(sharedPreferenceFileName, settings);
        return settings;
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(SharedPreferences settings, String strKey)
    {
        return settings.getString(strKey, null);
    }

    /**
     *
     * @param settings
     * @param strKey
     * @param strValue
     * Puts value for a particular key into the given SharedPreferences
     */
    public static void putString(SharedPreferences settings, String strKey, String  strValue)
    {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(strKey, strValue);
        // The write is saved to disk before this method returns.
        editor.commit();
    }
}
