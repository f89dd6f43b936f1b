// Stand-in for a location helper library that can't be named; the app calls it by this name.
// Done with the framework's LocationManager: i() tells whether a provider is on, g(int) sets the
// least time between updates in seconds, h() starts updates from the GPS and network providers
// and hands each fix to b_2.b, k() stops them.
package c.e.a.b;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class a_2 {

    private final LocationManager locationManager;
    private long intervalMillis = 1000;
    private LocationListener locationListener;

    public a_2(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean i() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void g(int intervalSeconds) {
        intervalMillis = intervalSeconds * 1000L;
    }

    public void h(final b_2 listener) {
        k();
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.b(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, intervalMillis, 0, locationListener,
                            Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            k();
            listener.a(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public void k() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }
}
