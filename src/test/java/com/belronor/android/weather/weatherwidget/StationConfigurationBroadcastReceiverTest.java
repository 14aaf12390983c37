/*
 * Checks how STATION_CONFIGURED and STATION_NOT_CONFIGURED switch the app's components. The
 * scheduler, the status receiver and the connectivity receiver are expected to share one enabled
 * state. The form submission activity follows SettingsAccessor.getUGCSettings, enabled only when
 * ugc_form_url is saved.
 */
package com.belronor.android.weather.weatherwidget;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.belronor.android.weather.ui.UGCExternalFormSubmissionActivity;

import org.junit.Test;

public class StationConfigurationBroadcastReceiverTest extends BroadcastTestBase {

    /**
     * Asserts one state for all three update components, since each test here expects them to be
     * switched together.
     */
    private void assertAll( int state ) {
        assertEquals( state, enabledState( AppWidgetUpdateScheduler.class ) );
        assertEquals( state, enabledState( AppWidgetStatusBroadcastReceiver.class ) );
        assertEquals( state, enabledState( ConnectivityChangeBroadcastReceiver.class ) );
    }

    @Test
    public void stationConfiguredEnablesComponentsAndFormWithUgcSettings() {
        // SettingsAccessor only checks that the key exists, so any saved value makes
        // getUGCSettings non-null.
        prefs.edit().putString( "ugc_form_url", "https://example.org/form" ).commit();
        send( PREFIX + "STATION_CONFIGURED" );

        assertAll( COMPONENT_ENABLED_STATE_ENABLED );
        assertEquals( COMPONENT_ENABLED_STATE_ENABLED, enabledState( UGCExternalFormSubmissionActivity.class ) );
    }

    @Test
    public void stationConfiguredWithoutUgcSettingsDisablesForm() {
        send( PREFIX + "STATION_CONFIGURED" );

        assertAll( COMPONENT_ENABLED_STATE_ENABLED );
        assertEquals( COMPONENT_ENABLED_STATE_DISABLED, enabledState( UGCExternalFormSubmissionActivity.class ) );
    }

    @Test
    public void stationNotConfiguredStartsNoStationServiceAndDisablesAll() {
        saveHome( "station-42" );
        // Waking first leaves an alarm, so the zero count afterwards shows the not-configured
        // handling also cancelled it besides starting the service and disabling every component.
        send( PREFIX + "WAKE_UP_WIDGET" );
        send( PREFIX + "STATION_NOT_CONFIGURED" );

        assertEquals( PREFIX + "UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED",
                shadowOf( app ).getNextStartedService().getAction() );
        assertEquals( 0, alarms().size() );
        assertAll( COMPONENT_ENABLED_STATE_DISABLED );
        assertEquals( COMPONENT_ENABLED_STATE_DISABLED, enabledState( UGCExternalFormSubmissionActivity.class ) );
    }

}
