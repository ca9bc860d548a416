// Stand-in for the Tencent location SDK: hands on to Android's LocationManager and Geocoder.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    private static final int ERROR_NO_PERMISSION = 2;
    private static final int ERROR_NO_FIX = 404;
    private static final String UNKNOWN = "Unknown";
    private static TencentLocationManager instance;

    private final Context appContext;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> updates = new HashMap<>();

    private TencentLocationManager(Context context) {
        appContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new TencentLocationManager(appContext);
        }
        return instance;
    }

    /**
     * Always returns 0, whereas the real SDK returns a nonzero code when it cannot register; here
     * a missing permission or a missing fix is reported only through the listener's error
     * argument.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        final long interval = request.interval;
        Runnable update = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, interval);
                locate(listener);
            }
        };
        updates.put(listener, update);
        handler.post(update);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable update = updates.remove(listener);
        if (update != null) {
            handler.removeCallbacks(update);
        }
    }

    /**
     * Unlike the real SDK, no new position is sought: this reports the newest last-known fix among
     * the GPS, network and passive providers, and gives the no-fix error while none of them has a
     * cached fix.
     */
    private void locate(TencentLocationListener listener) {
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER}) {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            listener.onLocationChanged(null, ERROR_NO_PERMISSION, "no permission");
            return;
        }
        if (best == null) {
            listener.onLocationChanged(null, ERROR_NO_FIX, "no fix");
            return;
        }
        Fix fix = new Fix(best.getLatitude(), best.getLongitude());
        try {
            List<Address> addresses = geocoder.getFromLocation(fix.latitude, fix.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                fix.province = orUnknown(address.getAdminArea());
                fix.city = orUnknown(address.getLocality());
                fix.district = orUnknown(address.getSubLocality());
                fix.street = orUnknown(address.getThoroughfare());
                fix.streetNo = orUnknown(address.getSubThoroughfare());
            }
        } catch (IOException e) {
            // the address parts stay unknown
        }
        listener.onLocationChanged(fix, 0, "ok");
    }

    private static String orUnknown(String value) {
        return value == null ? UNKNOWN : value;
    }

    private static class Fix implements TencentLocation {
        final double latitude;
        final double longitude;
        String province = UNKNOWN;
        String city = UNKNOWN;
        String district = UNKNOWN;
        String street = UNKNOWN;
        String streetNo = UNKNOWN;

        Fix(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String getProvince() {
            return province;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public String getDistrict() {
            return district;
        }

        @Override
        public String getStreet() {
            return street;
        }

        @Override
        public String getStreetNo() {
            return streetNo;
        }
    }
}
