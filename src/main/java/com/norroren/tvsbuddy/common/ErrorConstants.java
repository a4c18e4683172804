package com.norroren.tvsbuddy.common;

/**
 * Errors shown across app go here
 */
public class ErrorConstants {

    /**
     * The message shown when a network call cannot reach the internet.
     */
    public static final String INTERNET_ERROR = "Please check the Inernet connection";
}
