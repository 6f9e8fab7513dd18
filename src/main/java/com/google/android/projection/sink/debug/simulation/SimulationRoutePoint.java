package com.google.android.projection.sink.debug.simulation;

/**
 * One point of a simulated route, with the speed in metres per second to drive on from it.
 */
public class SimulationRoutePoint {
    public final double lat;
    public final double lng;
    public final double speed;

    public SimulationRoutePoint(double lat, double lng, double speed) {
        this.lat = lat;
        this.lng = lng;
        this.speed = speed;
    }
}
