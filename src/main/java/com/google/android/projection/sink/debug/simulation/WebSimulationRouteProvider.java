/*
 * Fetches directions between two addresses as JSON from the Google Directions web service and
 * turns the first leg of the first route into SimulationRoutePoints. createPoints builds the URL
 * and reads the whole response on the calling thread. It then walks each step, decoding its
 * polyline and giving every point the step's average speed. Encoding, network and JSON errors are
 * logged and turned into null rather than a partial list.
 */
package com.google.android.projection.sink.debug.simulation;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebSimulationRouteProvider {
    private static final String TAG = "AHU.LOCATION";

    public static final class LatLngPoint {
        public final double lat;
        public final double lng;

        public LatLngPoint(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static List<SimulationRoutePoint> createDrivingTrack(JSONObject directions) {
        List<SimulationRoutePoint> points = new ArrayList<>();
        try {
            // Only the steps of the first leg are read.
            JSONArray steps = directions.getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
            for (int index = 0; index < steps.length(); index++) {
                JSONObject step = steps.getJSONObject(index);
                // Average speed is the step's distance in metres over its duration in seconds, so
                // 1200 m over 60 s gives 20 m/s.
                double speed = ((double) Integer.parseInt(step.getJSONObject("distance").get("value").toString())) / ((double) Integer.parseInt(step.getJSONObject("duration").get("value").toString()));
                // Each point carries its step's speed, which RouteSimulator uses for the segment
                // that leaves that point.
                for (LatLngPoint point : decodePolyline(step.getJSONObject("polyline").get("points").toString())) {
                    points.add(new SimulationRoutePoint(point.lat, point.lng, speed));
                }
            }
            return points;
        } catch (JSONException e) {
            Log.e(TAG, "Exception", e);
            return null;
        }
    }

    public static List<SimulationRoutePoint> createPoints(String originAddress, String destinationAddress, String mode) {
        JSONObject directions = getJsonRoute(originAddress, destinationAddress, mode);
        return directions == null ? null : createDrivingTrack(directions);
    }

    // Decodes an encoded polyline; coordinates are stored in units of 1e-5 degrees.
    private static ArrayList<LatLngPoint> decodePolyline(String encodedPolyline) {
        ArrayList<LatLngPoint> points = new ArrayList<>();
        int index = 0;
        int len = encodedPolyline.length();
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int shift = 0;
            int result = 0;
            int b;
            do {
                // After 63 is subtracted, each character holds 5 data bits. A value of 32 or more
                // has the continuation bit set, so chunks are gathered lowest first until one
                // falls below 32.
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            // The low bit carries the sign: odd results are negative, so 3 becomes 1 ^ -1 = -2 and
            // 4 becomes 2. Each decoded value is a delta added to the running total.
            lat += (result & 1) != 0 ? (result >> 1) ^ -1 : result >> 1;
            shift = 0;
            result = 0;
            do {
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            lng += (result & 1) != 0 ? (result >> 1) ^ -1 : result >> 1;
            points.add(new LatLngPoint(((double) lat) / 100000.0d, ((double) lng) / 100000.0d));
        }
        return points;
    }

    private static URL getDirectionsUrl(String originAddress, String destinationAddress, String mode) {
        try {
            // The addresses are URL-encoded as UTF-8, but mode is only lower-cased, so it must
            // already be a plain query token.
            return new URL("http://maps.googleapis.com/maps/api/directions/json?origin=" + URLEncoder.encode(originAddress, "UTF-8") + "&destination=" + URLEncoder.encode(destinationAddress, "UTF-8") + "&mode=" + mode.toLowerCase(Locale.getDefault()) + "&sensor=false");
        } catch (MalformedURLException e) {
            Log.e(TAG, "Exception", e);
            return null;
        } catch (UnsupportedEncodingException e2) {
            Log.e(TAG, "Exception", e2);
            return null;
        }
    }

    private static JSONObject getJsonRoute(String originAddress, String destinationAddress, String mode) {
        URL url = getDirectionsUrl(originAddress, destinationAddress, mode);
        if (url == null) {
            return null;
        }
        try {
            URLConnection urlConnection = url.openConnection();
            urlConnection.setRequestProperty("User-Agent", "Google Map Navigation Beta Demo Launcher");
            // try-with-resources closes the reader whether parsing returns or throws.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                StringBuilder buf = new StringBuilder();
                while (true) {
                    String line = in.readLine();
                    if (line == null) {
                        // Only the first route is kept, and an empty routes array throws
                        // JSONException, which ends up as null.
                        return new JSONObject(buf.toString()).getJSONArray("routes").getJSONObject(0);
                    }
                    buf.append(line);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception", e);
            return null;
        } catch (JSONException e2) {
            Log.e(TAG, "Exception", e2);
            return null;
        }
    }

    private WebSimulationRouteProvider() {
    }
}
