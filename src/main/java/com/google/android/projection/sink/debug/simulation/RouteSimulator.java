/*
 * Plays back a list of points, each travelled at its own speed. The constructor turns each segment
 * into a travel time, update spends elapsed seconds to move a cursor along those segments, and
 * getLocation interpolates position, bearing and speed at that cursor. The cursor is
 * mNextPointIndex plus mTimeToNextPoint, the seconds left before reaching that point. At the end
 * it either wraps to the start or stops on the last point.
 */
package com.google.android.projection.sink.debug.simulation;

import android.location.Location;

import java.util.List;

public final class RouteSimulator {
    private static final int METRES_PER_LATITUDE_DEGREE = 111120;
    public static final String SINK_PROVIDER = "Sink";
    private boolean mFinished;
    private final boolean mLoop;
    private int mNextPointIndex;
    private final List<SimulationRoutePoint> mPoints;
    private final double[] mPointTimes;
    private double mTimeElapsed;
    private double mTimeToNextPoint;
    private final double mTotalTime;

    public RouteSimulator(List<SimulationRoutePoint> points, boolean loop) {
        this.mPoints = points;
        this.mLoop = loop;
        this.mPointTimes = new double[points.size()];
        for (int i = 0; i < points.size() - 1; i++) {
            SimulationRoutePoint start = points.get(i);
            SimulationRoutePoint end = points.get(i + 1);
            // Segment time is distance divided by the start point's speed, so 100 m at 20 m/s
            // gives 5 s. The last entry stays zero because no segment leaves the final point.
            this.mPointTimes[i] = getDistance(start.lat, start.lng, end.lat, end.lng) / start.speed;
        }
        this.mPointTimes[points.size() - 1] = 0.0d;
        double totalTime = 0.0d;
        for (double pointTime : this.mPointTimes) {
            totalTime += pointTime;
        }
        this.mTotalTime = totalTime;
    }

    private static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Uses a flat-earth approximation: one latitude degree is 111120 m, and longitude degrees
        // shrink by the cosine of the start latitude.
        double dy = Math.abs(lat2 - lat1) * 111120.0d;
        double dx = Math.cos(Math.toRadians(lat1)) * 111120.0d * Math.abs(lng2 - lng1);
        return Math.sqrt((dx * dx) + (dy * dy));
    }

    private static double getHeading(double lat1, double lng1, double lat2, double lng2) {
        // atan2 of east over north gives a bearing measured from north, and adding 360 before the
        // remainder maps -90 to 270.
        return (Math.toDegrees(Math.atan2(Math.cos(Math.toRadians(lat1)) * (lng2 - lng1), lat2 - lat1)) + 360.0d) % 360.0d;
    }

    public Location getLocation() {
        Location l = new Location(SINK_PROVIDER);
        // Before the first update the cursor sits on the first point, which needs a second point
        // to get a bearing.
        if (this.mNextPointIndex == 0) {
            SimulationRoutePoint point1 = this.mPoints.get(0);
            SimulationRoutePoint point2 = this.mPoints.get(1);
            l.setLatitude(point1.lat);
            l.setLongitude(point1.lng);
            l.setBearing((float) getHeading(point1.lat, point1.lng, point2.lat, point2.lng));
            l.setSpeed((float) point1.speed);
        } else {
            int index1;
            if (this.mNextPointIndex == 0) {
                index1 = this.mPoints.size();
            } else {
                index1 = this.mNextPointIndex;
            }
            index1 = index1 - 1;
            SimulationRoutePoint point1 = this.mPoints.get(index1);
            SimulationRoutePoint point2 = this.mPoints.get(this.mNextPointIndex);
            // This is the share of the segment already covered: with a 5 s segment and 2 s left it
            // is 0.6, which puts the position 60% of the way from point1 to point2.
            double fraction = (this.mPointTimes[index1] - this.mTimeToNextPoint) / this.mPointTimes[index1];
            l.setLatitude((point1.lat * (1.0d - fraction)) + (point2.lat * fraction));
            l.setLongitude((point1.lng * (1.0d - fraction)) + (point2.lng * fraction));
            l.setBearing((float) getHeading(point1.lat, point1.lng, point2.lat, point2.lng));
            l.setSpeed(this.mFinished ? 0.0f : (float) point1.speed);
        }
        l.setTime(System.currentTimeMillis());
        l.setAccuracy(5.0f);
        return l;
    }

    public void reset() {
        this.mNextPointIndex = 0;
        this.mTimeElapsed = 0.0d;
        this.mTimeToNextPoint = 0.0d;
        this.mFinished = false;
    }

    public void update(double deltaTime) {
        this.mTimeElapsed += deltaTime;
        this.mTimeToNextPoint -= deltaTime;
        // A large delta can cross several segments, so the loop keeps adding segment times until
        // the remaining time is no longer negative.
        while (this.mTimeToNextPoint < 0.0d) {
            this.mTimeToNextPoint += this.mPointTimes[this.mNextPointIndex];
            this.mNextPointIndex++;
            if (this.mNextPointIndex == this.mPoints.size()) {
                if (this.mLoop) {
                    this.mNextPointIndex = 0;
                    this.mTimeElapsed -= this.mTotalTime;
                } else {
                    // The cursor is pinned to the last point with no time left, so the fraction is
                    // 1 and progress reads exactly 1.
                    this.mTimeToNextPoint = 0.0d;
                    this.mNextPointIndex--;
                    this.mTimeElapsed = this.mTotalTime;
                    this.mFinished = true;
                }
            }
        }
    }

    public double getProgress() {
        return this.mTimeElapsed / this.mTotalTime;
    }
}
