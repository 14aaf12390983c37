/*
 * Keeps the widget's update machinery running only while the status-bar weather notification or
 * the weather widget is in use. Each broadcast first reads both current states: the notification
 * flag comes from default shared preferences and the widget state from WSIWeatherDataService.
 * Switching either feature off stops the update broadcasts only when the other feature is also
 * off. Switching either on re-enables AppWidgetUpdateScheduler and
 * ConnectivityChangeBroadcastReceiver when exactly one feature is on, then sends a wake-up
 * broadcast.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.kusa.android.weather.R;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.WeatherApp;

public class AppWidgetStatusBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = AppWidgetStatusBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive( final Context context, final Intent intent ) {
        String action = intent.getAction();
        if ( ConfigInfo.DEBUG ) {
            Log.d( TAG, "onReceive: action = " + action );
        }

        boolean statusBarNotificationEnabled;
        boolean weatherWidgetEnabled;

        // Both states are read before the action is examined, so every branch compares against the
        // other feature's current setting. The cast requires the application context to be a
        // WeatherApp.
        statusBarNotificationEnabled = isStatusBarNotificationEnabled( (WeatherApp)context.getApplicationContext() );
        weatherWidgetEnabled = isWeatherWidgetEnabled( context );

        if ( "com.kusa.android.weather.SB_DISABLED".equals( action ) ) {

            // Cancels the notification in every case; the update broadcasts below are stopped only
            // if the widget is off as well.
            hideStatusBarNotifications( context );

            if ( !weatherWidgetEnabled ) {
                disableUpdateBroadcasts( context );
            }
        }
        else if ( "com.kusa.android.weather.WEATHER_WIDGET_DISABLED".equals( action ) ) {

            // If the status-bar notification is still on, it still needs the updates, so they are
            // left running.
            if ( !statusBarNotificationEnabled ) {
                disableUpdateBroadcasts( context );
            }
        }
        else if ( "com.kusa.android.weather.WEATHER_WIDGET_ENABLED".equals( action ) ||
                  "com.kusa.android.weather.SB_ENABLED".equals( action ) ) {
            // enabling broadcast
            if ( statusBarNotificationEnabled ^ weatherWidgetEnabled ) {
                // The XOR is true when exactly one feature is on. For example, if the widget is on
                // and the notification is off, this gives true and both components are enabled.
                // When both are on, the components are not touched here.
                setComponentEnabled( AppWidgetUpdateScheduler.class, true, context );
                setComponentEnabled( ConnectivityChangeBroadcastReceiver.class, true, context );
            }

            // Sent for both enable actions, whatever the XOR result was.
            context.sendBroadcast( new Intent( "com.kusa.android.weather.WAKE_UP_WIDGET" ) );
        }
    }

    /**
     * Maps the flag to an explicit enabled or disabled component state. DONT_KILL_APP keeps the
     * running process alive while the component state changes.
     */
    private void setComponentEnabled( Class<?> componentClass, boolean enabled, Context context ) {
        ComponentName daemonComponent = new ComponentName( context, componentClass );
        context.getPackageManager().setComponentEnabledSetting( daemonComponent,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP );
    }

    /**
     * Cancels only the notification posted under this fixed id in the default tag.
     */
    private void hideStatusBarNotifications( final Context context ) {
        ( (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE ) ).cancel( 16764091 );
    }

    private void disableUpdateBroadcasts( final Context context ) {

        // Reason 9 is not 11, so AppWidgetUpdateScheduler handles it as a plain cancellation of
        // both alarms.
        final Intent intent = new Intent( "com.kusa.android.weather.CANCEL_WIDGET_UPDATES" );
        intent.putExtra( "reason", 9 );
        context.sendBroadcast( intent );

        setComponentEnabled( AppWidgetUpdateScheduler.class, false, context );
        setComponentEnabled( ConnectivityChangeBroadcastReceiver.class, false, context );
    }

    private boolean isStatusBarNotificationEnabled( WeatherApp context ) {
        // Returns true when the preference has never been saved, so the notification counts as on
        // by default.
        return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean(
                context.getString( R.string.show_weather_in_sb ),
                true );
    }

    private boolean isWeatherWidgetEnabled( Context context ) {
        return WSIWeatherDataService.checkWidgetsEnabled( context );
    }

}
