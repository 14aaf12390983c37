/*
 * Builds one LocationManager and one WeatherDataProvider over the given context at construction
 * and returns those same two instances from every getter, so all callers share their state.
 */
package com.belronor.android.weather.ui;

import android.content.Context;

import com.belronor.android.framework.wxdata.controller.LocationManager;

/**
 * The data layer that WeatherApp creates once.
 */
public class DataLayerAccessor {

    private final LocationManager locationManager;
    private final WeatherDataProvider weatherDataProvider;

    public DataLayerAccessor( final Context context ) {
        locationManager = new LocationManager( context );
        weatherDataProvider = new WeatherDataProvider( context );
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public WeatherDataProvider getWeatherDataProvider() {
        return weatherDataProvider;
    }

}
