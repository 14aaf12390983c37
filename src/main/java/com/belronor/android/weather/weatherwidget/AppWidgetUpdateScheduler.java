/*
 * Schedules and cancels the periodic widget refresh through AlarmManager. CANCEL_WIDGET_UPDATES
 * carries a reason: 11 clears both alarms and starts the no-station update service, and any other
 * value clears both alarms only. Every other action reschedules, but only once the LocationManager
 * is initialized. When the home location is mobile, it sets two one-shot alarms: a widget update,
 * and a RENEW_GPS broadcast half an hour later that returns here and repeats the cycle. Otherwise
 * it sets one repeating half-hour alarm. Each call rebuilds the pending intents with the same
 * action and request code 0, so they compare equal and can cancel or replace alarms set earlier.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.ui.WeatherApp;

import java.util.Date;

public class AppWidgetUpdateScheduler extends BroadcastReceiver {

    private final static String TAG = AppWidgetUpdateScheduler.class.getSimpleName();

    @Override
    public void onReceive( final Context context, Intent intent ) {
        final String action = intent.getAction();

        if ( ConfigInfo.DEBUG ) {
            Log.d( TAG, "onReceive :: action = " + action );
        }

        // The cast requires the application context to be a WeatherApp.
        WeatherApp weatherApp = getWeatherApp( context );

        if ( "com.kusa.android.weather.CANCEL_WIDGET_UPDATES".equals( action ) ) {
            // in case if no station configured we have another procedure to schedule widget service
            int cancelationReason = intent.getIntExtra( "reason",
                    12 );
            if ( ConfigInfo.DEBUG ) {
                Log.d( TAG, "onReceive: cancel reason = " + cancelationReason );
            }

            // Reason 11 comes from StationConfigurationBroadcastReceiver, 9 from
            // AppWidgetStatusBroadcastReceiver and 10 from ConnectivityChangeBroadcastReceiver. A
            // missing extra defaults to 12. Every reason except 11 takes the cancelUpdates path.
            if ( cancelationReason == 11 ) {
                scheduleNoStationWidgetUpdate( context );
            }
            else {
                cancelUpdates( context, getRenewGPSLocationOperation( context ),
                        getUpdateWidgetOperation( context ) );
            }
        }
        else {

            // Only CONTINUE_SCHEDULE sets this, so only that action lets scheduling defer to the
            // saved last-update time.
            boolean continueLastSchedule = false;
            LocationManager lm = weatherApp.getDataLayerAccessor().getLocationManager();
            boolean lmInitialized = lm.isInitialized();

            if ( "com.kusa.android.weather.ACKNOWLEDGE_ALERT".equals( action ) ) {
                // After acknowledging the alert, control falls through to the rescheduling step
                // below.
                WeatherAlert alert = weatherApp.getLastActiveAlert();
                weatherApp.setAlertAcknowledged( alert );
            }
            else if ( "com.kusa.android.weather.CONTINUE_SCHEDULE".equals( action ) ) {
                continueLastSchedule = true;
            }
            else if ( "com.kusa.android.weather.RENEW_GPS".equals( action ) ) {

                if ( lmInitialized ) {
                    // If the mobile location check returns false, the receiver returns without
                    // rescheduling, and no new alarms are set from this broadcast.
                    if ( !lm.checkUpdateMobileLocation( false ) ) {
                        return;
                    }
                }

            }

            // When the LocationManager is not initialized, nothing is scheduled and existing
            // alarms stay as they were. This includes the alert and RENEW_GPS cases.
            if ( lmInitialized ) {
                // Callers here always pass a start delay of 0.
                scheduleWidgetUpdate( lm.getLocationHolder().isMobileLocationHome(), context,
                        0, continueLastSchedule );
            }

        }
    }


    /**
     * 
     * @param startDelay delay to start due
     * @param continueLastSchedule if true - will calculate correct delay comparing
     *            current time and save time of last successful update
     */
    private void scheduleWidgetUpdate( boolean homeLocationIsGPS, Context context,
            final long startDelay, boolean continueLastSchedule ) {
        if ( ConfigInfo.DEBUG ) {
            Log.d( TAG, "scheduleWidgetUpdate" );
        }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );

        // The alarms use ELAPSED_REALTIME, which counts from boot, while the saved update time is
        // wall-clock. Both clocks are sampled so that bootTime = currentTime - elapsedRealtime can
        // convert between them.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long currentTime = System.currentTimeMillis();

        long elapsedStart = elapsedRealtime + startDelay;
        long systemStart = currentTime + startDelay;

        long bootTime = currentTime - elapsedRealtime;

        if ( continueLastSchedule ) {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( context );
            // A missing or zeroed key gives a nextUpdate half an hour after the epoch. That lies
            // in the past, so the start stays immediate.
            long nextUpdate = sharedPrefs.getLong(
                    "last_successful_update_time", 0 ) +
                              AlarmManager.INTERVAL_HALF_HOUR;

            // Worked example: the last success was at 10:00 wall time and it is now 10:10 with
            // delay 0. nextUpdate is 10:30, which is later than 10:10, so elapsedStart becomes the
            // elapsed-clock value of 10:30, twenty minutes from now. At 10:40 the start would stay
            // immediate.
            if ( systemStart < nextUpdate ) {

                if ( ConfigInfo.DEBUG ) {
                    Log.d( TAG, "scheduleWidgetUpdate: continuing last schedule" );
                    Log.d( TAG, "new start = " + new Date( systemStart ) + "; actual = " +
                                new Date( nextUpdate ) );
                }
                elapsedStart = nextUpdate - bootTime;

            }
        }

        if ( ConfigInfo.DEBUG ) {
            Log.d( TAG, "scheduleWidgetUpdate: start time = " +
                        new Date( bootTime + elapsedStart ) );
        }

        // The flag comes from isMobileLocationHome, the home location's mobile status.
        if ( homeLocationIsGPS ) {

            if ( ConfigInfo.DEBUG ) {
                Log.d( TAG, "scheduleWidgetUpdate: home is GPS: single start of update service now" );
                Log.d( TAG, "scheduleWidgetUpdate: home is GPS: next GPS renew: " +
                            new Date( bootTime + elapsedStart +
                                      AlarmManager.INTERVAL_HALF_HOUR ) );
            }
            // A one-shot alarm on the ELAPSED_REALTIME clock, which does not wake a sleeping
            // device.
            alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME, elapsedStart, getUpdateWidgetOperation( context ) );

            // When this fires, the RENEW_GPS broadcast comes back to onReceive, which checks the
            // location and sets the next pair of alarms, forming a chain.
            alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME, elapsedStart + AlarmManager.INTERVAL_HALF_HOUR,
                    getRenewGPSLocationOperation( context ) );
        }
        else {

            if ( ConfigInfo.DEBUG ) {
                Log.d( TAG, "scheduleWidgetUpdate: schedule update service" );
            }

            // Clears any GPS renew alarm left over from mobile mode. setRepeating replaces an
            // existing alarm with an equal PendingIntent rather than adding a second one.
            alarmManager.cancel( getRenewGPSLocationOperation( context ) );
            alarmManager.setRepeating(
                    AlarmManager.ELAPSED_REALTIME, elapsedStart, AlarmManager.INTERVAL_HALF_HOUR,
                    getUpdateWidgetOperation( context ) );
        }
    }

    private void scheduleNoStationWidgetUpdate( final Context context ) {
        if ( ConfigInfo.DEBUG ) {
            Log.d( TAG, "scheduleNoStationWidgetUpdate" );
        }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );

        if ( ConfigInfo.DEBUG ) {
            Log.d( TAG, "scheduleNoStationWidgetUpdate: schedule update service " +
                        new Date( System.currentTimeMillis() ) );
        }

        // Both alarms are cleared, and the no-station service is then started directly, once.
        alarmManager.cancel( getRenewGPSLocationOperation( context ) );
        alarmManager.cancel( getUpdateWidgetOperation( context ) );

        // The package is set so the intent, which has only an action, resolves to a service inside
        // this app.
        context.startService(
                new Intent( "com.kusa.android.weather.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED" )
                        .setPackage( context.getPackageName() ) );
    }

    private PendingIntent getUpdateWidgetOperation( Context context ) {
        // Request code 0 and no flags, with the same action on every call, yield an equal
        // PendingIntent each time. set, setRepeating and cancel therefore all address the same
        // alarm.
        return PendingIntent.getService( context, 0, new Intent(
                "com.kusa.android.weather.UPDATE_WEATHER_WIDGET" ), 0 );
    }

    private PendingIntent getRenewGPSLocationOperation( Context context ) {
        return PendingIntent.getBroadcast( context, 0, new Intent(
                "com.kusa.android.weather.RENEW_GPS" ), 0 );
    }

    /**
     * Cancels each pending intent given. With none, no alarm is touched.
     */
    private void cancelUpdates( Context context, PendingIntent... intent ) {

        if ( ConfigInfo.DEBUG ) {
            Log.d( TAG, "cancelUpdates: canceling everything" );
        }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );

        for ( PendingIntent pi : intent ) {
            alarmManager.cancel( pi );
        }

    }

    private WeatherApp getWeatherApp( final Context context ) {
        return (WeatherApp)context.getApplicationContext();
    }

}
