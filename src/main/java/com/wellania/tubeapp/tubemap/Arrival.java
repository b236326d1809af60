/*
 * An immutable value: every field is set once in the constructor and only read through getters.
 */
package com.wellania.tubeapp.tubemap;

/**
 * One arrival at a stop point. vehicleFleet holds "lineName platformName", the key that
 * ArrivalsFragment groups and sorts by.
 */
public class Arrival {
    private final String destination;
    private final int timeToStation;
    private final String lineName;
    private final String platformName;
    /**
     * The constructor does not build this from lineName and platformName, so whoever constructs an
     * Arrival must pass a value that matches them.
     */
    private final String vehicleFleet;

    public Arrival(String destination, int timeToStation, String lineName, String platformName, String vehicleFleet) {
        this.destination = destination;
        this.timeToStation = timeToStation;
        this.lineName = lineName;
        this.platformName = platformName;
        this.vehicleFleet = vehicleFleet;
    }

    public String getDestination() {
        return destination;
    }

    public int getTimeToStation() {
        return timeToStation;
    }

    public String getLineName() {
        return lineName;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getVehicleFleet() {
        return vehicleFleet;
    }
}
