/*
 * Callback interface that receives a registration response as raw string output.
 */
package com.norroren.tvsbuddy.bookservice;

public interface RegistrationServiceListener {

    public void handleRegistrationResponse(String output);
}
