/*
 * Callback pair that reports whether a user registration succeeded or failed.
 */
package com.norroren.tvsbuddy.bookservice;

public interface UserRegistrationListener {

    public void onUserRegistrationSuccess();
    public void onUserRegistrationFailed();

}
