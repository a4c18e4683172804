package com.norroren.tvsbuddy;

/**
 * Holds the developer API key.
 */
public class DeveloperKey {
    /**
     * Compile-time constant, so it is inlined into callers; changing it requires recompiling them.
     */
    public static final String DEVELOPER_KEY = "YOUR_API_KEY";
}
