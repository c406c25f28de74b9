/*
 * Saves the device's location under a SharedPreferences key as JSON text with province, city,
 * longitude and latitude. It first uses the newest last-known fix among enabled providers; only
 * when none exists does it request one update from the first enabled provider. saveLocation then
 * reverse-geocodes the fix when a Geocoder is present and writes the JSON, overwriting any earlier
 * value.
 */
package com.landatro.tiantanmrb.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位：把最近一次位置以 JSON {province, city, longitude, latitude} 存入 "GaoDe_Location"，
 * 登录、注册时读取。需已授予位置权限。
 */
public class LocationHelper {

    private static final String LOCATION_KEY = "GaoDe_Location";

    public static void startLocation(final Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // getProviders(true) lists only enabled providers; the fix with the latest timestamp wins,
        // whichever provider gave it.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        // A cached fix is saved right away and no new update is requested.
        if (location != null) {
            saveLocation(context, location);
            return;
        }
        // 没有缓存的位置时请求一次定位
        List<String> providers = manager.getProviders(true);
        // With no enabled provider nothing is requested and nothing is saved, so any stored value
        // stays as it was.
        if (!providers.isEmpty()) {
            // One update is requested, delivered on the main looper, so the listener works even if
            // the caller's thread has no looper. It is saved through the same path as a cached
            // fix.
            manager.requestSingleUpdate(providers.get(0), new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    saveLocation(context, location);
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
            }, Looper.getMainLooper());
        }
    }

    private static void saveLocation(Context context, Location location) {
        // Province and city stay empty strings when no Geocoder exists, the lookup fails or no
        // address comes back.
        String province = "";
        String city = "";
        if (Geocoder.isPresent()) {
            try {
                // Asks for at most one address, with names in Chinese because of Locale.CHINA;
                // getFromLocation can throw IOException, e.g. when the lookup service cannot be
                // reached.
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // Either part of the address can be null if the address lacks it, replacing
                    // the empty default.
                    province = addresses.get(0).getAdminArea();
                    city = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        JSONObject json = new JSONObject();
        json.put("province", province);
        json.put("city", city);
        // Coordinates are stored as strings, e.g. "116.397", not as JSON numbers.
        json.put("longitude", String.valueOf(location.getLongitude()));
        json.put("latitude", String.valueOf(location.getLatitude()));
        // The application context is used so the write does not depend on the caller's lifetime.
        SharedPreferencesUtils.put(context.getApplicationContext(), LOCATION_KEY, json.toJSONString());
    }
}
