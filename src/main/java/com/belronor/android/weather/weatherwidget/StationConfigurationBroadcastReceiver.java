/*
 * Switches the widget's components on or off as a group, depending on whether a weather station is
 * configured. STATION_NOT_CONFIGURED sends CANCEL_WIDGET_UPDATES with reason 11 and disables the
 * scheduler, status receiver, connectivity receiver and UGC submission activity.
 * STATION_CONFIGURED re-enables the three receivers and enables the UGC activity only when UGC
 * settings exist. Other actions are ignored.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belronor.android.framework.settings.UGCSettings;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.UGCExternalFormSubmissionActivity;
import com.belronor.android.weather.ui.WeatherApp;

public class StationConfigurationBroadcastReceiver extends BroadcastReceiver {
    
    private static final String TAG = StationConfigurationBroadcastReceiver.class.getSimpleName();
    
    @Override
    public void onReceive( final Context context, final Intent intent ) {
        
        String action = intent.getAction();
        if ( ConfigInfo.DEBUG ) {
            Log.d( TAG, "onReceive: action = " + action );
        }
        
        if ( "com.kusa.android.weather.STATION_CONFIGURED".equals( action ) ) {
            enableDependentComponents( context );
        }
        else if ( "com.kusa.android.weather.STATION_NOT_CONFIGURED".equals( action ) ) {
            disableDependentComponents( context );
        }
        
    }
    
    private void disableDependentComponents( final Context context ) {
        final Intent intent = new Intent( "com.kusa.android.weather.CANCEL_WIDGET_UPDATES" );
        // Reason 11 makes AppWidgetUpdateScheduler clear both alarms and start the
        // station-not-configured update service, rather than only cancelling.
        intent.putExtra( "reason", 11 );
        context.sendBroadcast( intent );
        
        setComponentEnabled( AppWidgetUpdateScheduler.class, false, context );
        setComponentEnabled( AppWidgetStatusBroadcastReceiver.class, false, context );
        setComponentEnabled( ConnectivityChangeBroadcastReceiver.class, false, context );
        setComponentEnabled( UGCExternalFormSubmissionActivity.class, false, context );
    }
    
    private void enableDependentComponents( final Context context ) {
        // This does not schedule any updates itself; it only enables the components that handle
        // them.
        setComponentEnabled( AppWidgetUpdateScheduler.class, true, context );
        setComponentEnabled( AppWidgetStatusBroadcastReceiver.class, true, context );
        setComponentEnabled( ConnectivityChangeBroadcastReceiver.class, true, context );
        WeatherApp weatherApp = (WeatherApp)context.getApplicationContext();
        UGCSettings ugcSettingsData = weatherApp.getSettingsAccessor().getUGCSettings();
        
        // A non-null UGC settings object is the only test, so the activity is disabled whenever
        // the settings accessor returns null.
        boolean isUgcEnabled = ugcSettingsData != null;
        setComponentEnabled( UGCExternalFormSubmissionActivity.class, isUgcEnabled, context );
    }
    
    private void setComponentEnabled( Class<?> componentClass, boolean enable, Context context ) {
        ComponentName daemonComponent = new ComponentName( context, componentClass );
        // DONT_KILL_APP keeps the process alive while several components are switched one after
        // another.
        context.getPackageManager().setComponentEnabledSetting( daemonComponent,
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP );
    }
    
}
