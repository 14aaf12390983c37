/*
 * Forces the widget schedule to restart from now whenever a broadcast arrives. It zeroes the last
 * successful update time and invalidates cached weather data on a locale change. It then sends
 * CONTINUE_SCHEDULE, so AppWidgetUpdateScheduler finds no recent update to wait for.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.WeatherApp;

public class ConfigurationChangeListener extends BroadcastReceiver {
    
    private static final String TAG = ConfigurationChangeListener.class.getSimpleName();
    
    @Override
    public void onReceive( final Context context, final Intent intent ) {
        if ( ConfigInfo.DEBUG ) {
            Log.d( TAG, "onReceive: " + intent );
        }
        
        // This must run before the broadcast below. Zeroing the time makes the scheduler's
        // nextUpdate fall in the past, so the start stays immediate.
        resetLastSuccessfulUpdate( context );
        
        if ( Intent.ACTION_LOCALE_CHANGED.equals( intent.getAction() ) ) {
            // need to clean up in case of change language
            resetLastWeatherData( context );
        }
        
        context.sendBroadcast( new Intent( "com.kusa.android.weather.CONTINUE_SCHEDULE" ) );
    }
    
    private void resetLastWeatherData( final Context context ) {
        WeatherApp weatherApp = (WeatherApp)context.getApplicationContext();
        // Data is invalidated only once the app's initialization has finished. Otherwise the
        // locale change leaves the data layer untouched.
        if ( weatherApp.getInitGuardian().isInitialized() ) {
            weatherApp.getDataLayerAccessor().getWeatherDataProvider().invalidateWeatherData();
        }
    }
    
    private void resetLastSuccessfulUpdate( final Context context ) {
        // commit() writes synchronously, so the zero is stored before CONTINUE_SCHEDULE is sent.
        PreferenceManager.getDefaultSharedPreferences( context ).edit().putLong(
                "last_successful_update_time", 0L ).commit();
    }
    
}
