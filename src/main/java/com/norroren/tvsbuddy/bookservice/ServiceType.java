/*
 * Immutable pair holding a service type's display text and its id.
 */
package com.norroren.tvsbuddy.bookservice;

public class ServiceType {

    private String serviceType;

    public ServiceType(String mServiceType, String mServiceTypeId) {
        serviceType = mServiceType;
        serviceTypeId = mServiceTypeId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    private String serviceTypeId;


    /**
     * Returns only the display text, so anything that calls toString, such as a list adapter,
     * shows the name and never the id.
     */
    @Override
    public String toString() {
        return serviceType;

    }
}
