package com.belronor.android.weather.ui;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The weather data that the update caches in the default preferences.
 */
public class WeatherDataProvider {

    /** The cached weather data, written by the weather update. */
    public static final String KEY_WEATHER_DATA = "weather_data";

    private final Context context;

    public WeatherDataProvider( final Context context ) {
        this.context = context;
    }

    /**
     * Drops the cached data, so the next update fetches it again.
     */
    public void invalidateWeatherData() {
        PreferenceManager.getDefaultSharedPreferences( context ).edit().remove(
                KEY_WEATHER_DATA ).commit();
    }

}
