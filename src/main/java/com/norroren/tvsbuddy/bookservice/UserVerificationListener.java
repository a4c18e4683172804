/*
 * VerifyUser reports found, not-found or request-failure outcomes through these callbacks.
 */
package com.norroren.tvsbuddy.bookservice;

public interface UserVerificationListener {

    public void onUserVerificationSuccess();
    public void onUserVerificationUnsuccess();
    public void onUserVerificationFailed();

}
