/*
 * Gathers fixes from both the GPS and network providers into one field; the last one reported
 * wins, with no accuracy check, and readers poll isLocationAvailable before using the getters.
 */
package co.kr.tordeno.chinameishi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

// Keeps the latest fix that the GPS or network provider reports while updates are on.
public class GpsInfo implements LocationListener {

    private final LocationManager locationManager;
    private Location location;

    public GpsInfo(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Requests updates every 1000 ms with no minimum distance. The caller must hold location
        // permission: the lint check is suppressed, and requestLocationUpdates throws
        // SecurityException without it.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    public boolean isLocationAvailable() {
        return location != null;
    }

    /**
     * Call only once isLocationAvailable is true, because location stays null until the first fix.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }
}
