/*
 * Holds the string name of one custom permission as a constant.
 */
package com.norroren.tvsbuddy;

public final class Manifest
{
    public static final class permission
    {
        public static final String MAPS_RECEIVE = "com.norroren.tvsbuddy.locate.permission.permission.MAPS_RECEIVE";


    }
}
