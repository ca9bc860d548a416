/*
 * Holds one process-wide listener that, once startLocation is called, receives location updates
 * every 5000 ms and keeps the latest successful fix. getLocation returns null until the first fix
 * with error code 0 arrives.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * Keeps the latest location fix of the app-wide location updates.
 */
public class LocationUtils implements TencentLocationListener {
    private static LocationUtils instance;
    private TencentLocation location;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    public TencentLocation getLocation() {
        return location;
    }

    public void startLocation(Context context) {
        TencentLocationManager.getInstance(context)
                .requestLocationUpdates(TencentLocationRequest.create().setInterval(5000), this);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        // Fixes with a nonzero error are ignored, so the previous good location stays in place.
        if (error == 0) {
            location = tencentLocation;
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
