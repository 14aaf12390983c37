package com.belronor.android.framework.wxdata.weather.wo;

/**
 * One weather alert, known by its id.
 */
public class WeatherAlert {

    private final String id;

    public WeatherAlert( final String id ) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
