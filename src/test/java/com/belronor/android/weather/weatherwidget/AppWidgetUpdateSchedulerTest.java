/*
 * Drives the update scheduler through its PREFIX actions and checks the alarms left with the alarm
 * service: type, action, start on the elapsed-realtime clock, and repeat interval. A mobile home
 * yields a one-shot update now plus RENEW_GPS half an hour later, a fixed home yields one update
 * repeating every half hour, and no home yields nothing. Further cases cover continuing from the
 * last successful update, acknowledging an alert, refreshing the device position and cancelling
 * with reasons 10 and 11.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AppWidgetUpdateSchedulerTest extends BroadcastTestBase {

    /**
     * Checks one alarm in full; an interval of 0 means a one-shot alarm, and the tests rely on
     * elapsedRealtime not moving between the send and the read of now.
     */
    private void assertAlarm( ScheduledAlarm alarm, String action, long start, long interval ) {
        assertEquals( AlarmManager.ELAPSED_REALTIME, alarm.getType() );
        assertEquals( PREFIX + action, shadowOf( alarm.operation ).getSavedIntent().getAction() );
        assertEquals( start, alarm.getTriggerAtMs() );
        assertEquals( interval, alarm.getIntervalMs() );
    }

    @Test
    public void wakeUpWithMobileHomeUpdatesNowAndRenewsGpsInHalfAnHour() {
        // Saving "mobile" makes LocationManager.getLocationHolder report the device's position as
        // home.
        saveHome( "mobile" );
        send( PREFIX + "WAKE_UP_WIDGET" );

        long now = SystemClock.elapsedRealtime();
        assertEquals( 2, alarms().size() );
        assertAlarm( alarms().get( 0 ), "UPDATE_WEATHER_WIDGET", now, 0 );
        // Order matters: the immediate update comes first and RENEW_GPS second, at now + 1800000
        // ms.
        assertAlarm( alarms().get( 1 ), "RENEW_GPS", now + HALF_HOUR, 0 );
    }

    @Test
    public void wakeUpWithFixedHomeDropsRenewGpsAndRepeatsUpdate() {
        // Switching home from mobile to a fixed station and waking again must replace both earlier
        // alarms: RENEW_GPS disappears and the update becomes repeating.
        saveHome( "mobile" );
        send( PREFIX + "WAKE_UP_WIDGET" );
        saveHome( "station-42" );
        send( PREFIX + "WAKE_UP_WIDGET" );

        assertEquals( 1, alarms().size() );
        assertAlarm( alarms().get( 0 ), "UPDATE_WEATHER_WIDGET", SystemClock.elapsedRealtime(), HALF_HOUR );
    }

    @Test
    public void nothingIsScheduledWithoutHomeLocation() {
        // With no home_location key saved, LocationManager.isInitialized() is false, and the test
        // expects neither action to schedule anything.
        send( PREFIX + "WAKE_UP_WIDGET" );
        send( PREFIX + "CONTINUE_SCHEDULE" );

        assertTrue( alarms().isEmpty() );
    }

    @Test
    public void continueScheduleStartsHalfAnHourAfterLastSuccessfulUpdate() {
        saveHome( "station-42" );
        // The last success was 600000 ms ago, so the next start is 1800000 - 600000 = 1200000 ms
        // from now on the elapsed clock.
        prefs.edit().putLong( "last_successful_update_time", System.currentTimeMillis() - 600000L ).commit();
        send( PREFIX + "CONTINUE_SCHEDULE" );

        // The receiver reads the real wall clock a little later than the test did.
        long start = alarms().get( 0 ).getTriggerAtMs();
        long expected = SystemClock.elapsedRealtime() + 1200000L;
        // The window accepts up to 60000 ms of drift, and only in the earlier direction, since the
        // receiver's later clock read can only shorten the remaining wait.
        assertTrue( start + " vs " + expected, start <= expected && start > expected - 60000L );
    }

    @Test
    public void acknowledgeAlertMarksActiveAlertAndSchedulesNow() {
        saveHome( "station-42" );
        // WeatherApp.getLastActiveAlert returns null without active_alert_id and
        // setAlertAcknowledged writes nothing for null, which matches the expected absence of an
        // acknowledged id.
        send( PREFIX + "ACKNOWLEDGE_ALERT" );
        assertNull( prefs.getString( "acknowledged_alert_id", null ) );

        prefs.edit().putString( "active_alert_id", "alert-7" ).commit();
        send( PREFIX + "ACKNOWLEDGE_ALERT" );

        assertEquals( "alert-7", prefs.getString( "acknowledged_alert_id", null ) );
        // After the acknowledgement an update is due now and repeats every half hour, because home
        // is a fixed station.
        assertAlarm( alarms().get( 0 ), "UPDATE_WEATHER_WIDGET", SystemClock.elapsedRealtime(), HALF_HOUR );
    }

    @Test
    public void renewGpsSchedulesOnlyWithDevicePosition() {
        saveHome( "mobile" );
        // No provider knows a position yet, so checkUpdateMobileLocation returns false for the
        // mobile home and nothing is scheduled.
        send( PREFIX + "RENEW_GPS" );
        assertTrue( alarms().isEmpty() );

        Location location = new Location( android.location.LocationManager.GPS_PROVIDER );
        location.setLatitude( 59.5 );
        location.setLongitude( 10.25 );
        // Time 1000 is newer than the default 0 read for mobile_location_time, so the fix is
        // written even without forceUpdate.
        location.setTime( 1000L );
        shadowOf( (android.location.LocationManager)app.getSystemService( Context.LOCATION_SERVICE ) )
                .setLastKnownLocation( android.location.LocationManager.GPS_PROVIDER, location );
        send( PREFIX + "RENEW_GPS" );

        // A zero delta works because 59.5 and 10.25 are exactly representable as floats, so the
        // double-to-float cast loses nothing.
        assertEquals( 59.5f, prefs.getFloat( "mobile_location_latitude", 0 ), 0 );
        assertEquals( 10.25f, prefs.getFloat( "mobile_location_longitude", 0 ), 0 );
        // Two alarms, the same pair a mobile home gets on wake-up: an update now and RENEW_GPS in
        // half an hour.
        assertEquals( 2, alarms().size() );
    }

    @Test
    public void cancelForNoStationStartsNoStationServiceAndOtherReasonsOnlyCancel() {
        saveHome( "mobile" );
        send( PREFIX + "WAKE_UP_WIDGET" );
        // Each cancel follows a wake-up so the empty alarm list is meaningful; reason 10 only
        // clears the alarms, while reason 11 also starts the
        // UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED service.
        send( new Intent( PREFIX + "CANCEL_WIDGET_UPDATES" ).putExtra( "reason", 10 ) );
        assertTrue( alarms().isEmpty() );
        assertNull( shadowOf( app ).getNextStartedService() );

        send( PREFIX + "WAKE_UP_WIDGET" );
        send( new Intent( PREFIX + "CANCEL_WIDGET_UPDATES" ).putExtra( "reason", 11 ) );
        assertTrue( alarms().isEmpty() );
        assertEquals( PREFIX + "UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED",
                shadowOf( app ).getNextStartedService().getAction() );
    }

}
