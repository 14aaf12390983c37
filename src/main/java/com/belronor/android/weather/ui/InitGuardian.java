package com.belronor.android.weather.ui;

/**
 * Tells whether WeatherApp has finished creating its data layer.
 */
public class InitGuardian {

    private final WeatherApp weatherApp;

    public InitGuardian( final WeatherApp weatherApp ) {
        this.weatherApp = weatherApp;
    }

    public boolean isInitialized() {
        return weatherApp.getDataLayerAccessor() != null;
    }

}
