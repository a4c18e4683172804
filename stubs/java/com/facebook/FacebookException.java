// Stand-in for the Facebook SDK 4.x class com.facebook.FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
