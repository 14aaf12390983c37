package com.belronor.android.framework.wxdata.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

/**
 * Reads the home location that the location screens save in the default preferences, and keeps
 * the device's own position there while home follows it.
 */
public class LocationManager {

    /** The saved home location: a place id, or HOME_LOCATION_MOBILE for the device's position. */
    public static final String KEY_HOME_LOCATION = "home_location";
    public static final String HOME_LOCATION_MOBILE = "mobile";

    public static final String KEY_MOBILE_LATITUDE = "mobile_location_latitude";
    public static final String KEY_MOBILE_LONGITUDE = "mobile_location_longitude";
    public static final String KEY_MOBILE_TIME = "mobile_location_time";

    private final Context context;

    public LocationManager( final Context context ) {
        this.context = context;
    }

    public boolean isInitialized() {
        return getPreferences().contains( KEY_HOME_LOCATION );
    }

    public LocationHolder getLocationHolder() {
        return new LocationHolder( HOME_LOCATION_MOBILE.equals(
                getPreferences().getString( KEY_HOME_LOCATION, null ) ) );
    }

    /**
     * Keeps the device's last known position as the mobile location while home follows it.
     *
     * @param forceUpdate if true - the kept position is replaced even by a fix that is not newer
     * @return false when home is the device's position and the platform knows none; else true
     */
    public boolean checkUpdateMobileLocation( final boolean forceUpdate ) {
        if ( !getLocationHolder().isMobileLocationHome() ) {
            return true;
        }

        Location location = getLastKnownLocation();
        if ( location == null ) {
            return false;
        }

        SharedPreferences sharedPrefs = getPreferences();
        if ( forceUpdate || location.getTime() > sharedPrefs.getLong( KEY_MOBILE_TIME, 0 ) ) {
            sharedPrefs.edit().putFloat( KEY_MOBILE_LATITUDE, (float)location.getLatitude() )
                    .putFloat( KEY_MOBILE_LONGITUDE, (float)location.getLongitude() )
                    .putLong( KEY_MOBILE_TIME, location.getTime() ).commit();
        }
        return true;
    }

    /**
     * @return the newest last known position of the enabled providers, or null
     */
    private Location getLastKnownLocation() {
        android.location.LocationManager systemLocationManager =
                (android.location.LocationManager)context.getSystemService( Context.LOCATION_SERVICE );

        Location newest = null;
        for ( String provider : systemLocationManager.getProviders( true ) ) {
            Location location = systemLocationManager.getLastKnownLocation( provider );
            if ( location != null && ( newest == null || location.getTime() > newest.getTime() ) ) {
                newest = location;
            }
        }
        return newest;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences( context );
    }

}
