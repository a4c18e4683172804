/*
 * Mutable holder for the details of one service booking: its identifier, state, city with a
 * separate city id, service center name and address, date, hour and minute as separate values,
 * service type and serviceTOD. Every value is a String with a plain getter and setter, and there
 * is no validation or conversion. Each value stays null until it is set, so a caller must fill in
 * everything it needs before reading.
 */
package com.norroren.tvsbuddy.bookservice;

public class ServiceBookingModel {

    private String serviceId;
    private String serviceState;
    private String serviceCity;
    private String serviceCenterName;
    private String serviceDate;
    /**
     * Hour and minute are stored apart, in serviceHour and serviceMin, both as text, so combining
     * them into a time is left to the caller.
     */
    private String serviceHour;
    private String serviceCenterAddress;
    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceCenterAddress() {
        return serviceCenterAddress;
    }

    public void setServiceCenterAddress(String serviceCenterAddress) {
        this.serviceCenterAddress = serviceCenterAddress;
    }

    public String getServiceTOD() {
        return serviceTOD;
    }

    public void setServiceTOD(String serviceTOD) {
        this.serviceTOD = serviceTOD;
    }

    private String serviceType;
    private String serviceTOD;

    public String getServiceCenterName() {
        return serviceCenterName;
    }

    public void setServiceCenterName(String serviceCenterName) {
        this.serviceCenterName = serviceCenterName;
    }

    private String serviceMin;

    public String getServiceCity() {
        return serviceCity;
    }

    public void setServiceCity(String serviceCity) {
        this.serviceCity = serviceCity;
    }

    public String getServiceCityId() {
        return serviceCityId;
    }

    public void setServiceCityId(String serviceCityId) {
        this.serviceCityId = serviceCityId;
    }

    public String getServiceState() {
        return serviceState;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    /**
     * Held alongside serviceCity, but the setters do not keep the two in step, so changing one
     * leaves the other as it was.
     */
    private String serviceCityId;
    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getServiceHour() {
        return serviceHour;
    }

    public void setServiceHour(String serviceHour) {
        this.serviceHour = serviceHour;
    }

    public String getServiceMin() {
        return serviceMin;
    }

    public void setServiceMin(String serviceMin) {
        this.serviceMin = serviceMin;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

}
