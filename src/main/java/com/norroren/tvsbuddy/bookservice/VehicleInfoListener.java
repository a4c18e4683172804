/*
 * VehicleInfo delivers a lookup result map, a not-found error, or a connection failure through
 * this interface.
 */
package com.norroren.tvsbuddy.bookservice;

import java.util.Map;

public interface VehicleInfoListener {

    public void vehicleInfo(Map<String,String> vehicleInfo);
    public void vehicleInfoError();
    public void vehicleConnectionError();

}
