/*
 * Exposes one developer key string as a shared static constant.
 */
package com.norroren.tvsbuddy.common;

public class DeveloperKey {

    public static final String DEVELOPER_KEY = "YOUR_API_KEY";
}
