package com.norroren.tvsbuddy;

import com.norroren.tvsbuddy.common.SharedPreferenceHelper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric gives each test a new application, but the app's static preference cache outlives
 * it; tests call reset() first so that the app reads the preferences of the current test.
 */
public final class TestState {

    private TestState() {
    }

    public static void reset() {
        try {
            Field pool = SharedPreferenceHelper.class.getDeclaredField("sharedPrefPool");
            pool.setAccessible(true);
            ((Map<?, ?>) pool.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
