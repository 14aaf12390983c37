/*
 * Checks how the status-bar and widget status broadcasts choose between only hiding the
 * notification, stopping updates, and enabling the update components. Each test sets the home
 * location, the show_weather_in_sb preference and placed widgets, sends PREFIX actions, then reads
 * the broadcasts, alarms and component states left behind. In these cases, updates stop when
 * neither the status bar nor a widget stays on, and the components are enabled when exactly one of
 * them is on.
 */
package com.belronor.android.weather.weatherwidget;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;

public class AppWidgetStatusBroadcastReceiverTest extends BroadcastTestBase {

    private final NotificationManager notificationManager =
            (NotificationManager)app.getSystemService( Context.NOTIFICATION_SERVICE );

    /**
     * Posts a notification under the id that the SB_DISABLED handling is expected to cancel, so
     * its absence afterwards shows the cancel happened.
     */
    private void showNotification() {
        notificationManager.notify( 16764091, new Notification.Builder( app )
                .setSmallIcon( android.R.drawable.stat_notify_sync ).build() );
    }

    /**
     * Writes the status-bar preference directly; when no value is saved the tests treat the status
     * bar as on.
     */
    private void setStatusBarEnabled( boolean enabled ) {
        prefs.edit().putBoolean( "show_weather_in_sb", enabled ).commit();
    }

    /**
     * A full stop is a CANCEL_WIDGET_UPDATES broadcast with reason 9, no alarms left, and both the
     * scheduler and the connectivity receiver disabled; get(0) takes the first such broadcast in
     * the test.
     */
    private void assertUpdatesStopped() {
        assertEquals( 9, sent( PREFIX + "CANCEL_WIDGET_UPDATES" ).get( 0 ).getIntExtra( "reason", 0 ) );
        assertTrue( alarms().isEmpty() );
        assertEquals( COMPONENT_ENABLED_STATE_DISABLED, enabledState( AppWidgetUpdateScheduler.class ) );
        assertEquals( COMPONENT_ENABLED_STATE_DISABLED, enabledState( ConnectivityChangeBroadcastReceiver.class ) );
    }

    @Test
    public void statusBarDisabledWithNoWidgetHidesNotificationAndStopsUpdates() {
        // A fixed home plus WAKE_UP_WIDGET puts an alarm in place first, so the empty alarm list
        // asserted later shows the cancel removed it.
        saveHome( "station-42" );
        send( PREFIX + "WAKE_UP_WIDGET" );
        showNotification();
        send( PREFIX + "SB_DISABLED" );

        assertNull( shadowOf( notificationManager ).getNotification( 16764091 ) );
        assertUpdatesStopped();
    }

    @Test
    public void statusBarDisabledWithWidgetPlacedOnlyHidesNotification() {
        // With a widget bound, the widget still needs updates after the status bar goes off, so no
        // cancel is sent and the scheduler keeps its default state.
        placeWidget();
        showNotification();
        send( PREFIX + "SB_DISABLED" );

        assertNull( shadowOf( notificationManager ).getNotification( 16764091 ) );
        assertTrue( sent( PREFIX + "CANCEL_WIDGET_UPDATES" ).isEmpty() );
        assertEquals( COMPONENT_ENABLED_STATE_DEFAULT, enabledState( AppWidgetUpdateScheduler.class ) );
    }

    @Test
    public void widgetDisabledStopsUpdatesOnlyWhenStatusBarIsOff() {
        // No status-bar value is saved yet, which counts as on, so losing the widget alone must
        // not stop updates.
        send( PREFIX + "WEATHER_WIDGET_DISABLED" );
        assertTrue( sent( PREFIX + "CANCEL_WIDGET_UPDATES" ).isEmpty() );

        setStatusBarEnabled( false );
        send( PREFIX + "WEATHER_WIDGET_DISABLED" );
        assertUpdatesStopped();
    }

    @Test
    public void enablingWithExactlyOneFeatureOnEnablesComponentsAndWakesScheduler() {
        // A fixed home is needed for the wake-up to schedule anything; status bar off plus one
        // placed widget means exactly one feature is on.
        saveHome( "station-42" );
        setStatusBarEnabled( false );
        placeWidget();
        send( PREFIX + "WEATHER_WIDGET_ENABLED" );

        assertEquals( COMPONENT_ENABLED_STATE_ENABLED, enabledState( AppWidgetUpdateScheduler.class ) );
        assertEquals( COMPONENT_ENABLED_STATE_ENABLED, enabledState( ConnectivityChangeBroadcastReceiver.class ) );
        // One alarm, because a fixed home gives a single repeating update and no RENEW_GPS alarm.
        assertEquals( 1, alarms().size() );
    }

    @Test
    public void enablingWithBothFeaturesOnLeavesComponentsAndStillWakesScheduler() {
        // The widget plus the default status-bar setting means both are on. The wake-up is checked
        // as a broadcast, not an alarm, because no home is saved and nothing is scheduled without
        // one.
        placeWidget();
        send( PREFIX + "SB_ENABLED" );

        assertEquals( COMPONENT_ENABLED_STATE_DEFAULT, enabledState( AppWidgetUpdateScheduler.class ) );
        assertEquals( COMPONENT_ENABLED_STATE_DEFAULT, enabledState( ConnectivityChangeBroadcastReceiver.class ) );
        assertEquals( 1, sent( PREFIX + "WAKE_UP_WIDGET" ).size() );
    }

}
