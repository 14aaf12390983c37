/*
 * Checks that locale and time-zone change broadcasts reset last_successful_update_time to 0, and
 * that only the locale change also removes the cached weather_data. The @Before step saves a fixed
 * home, a current update time and cached data, so each reset is visible.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;

public class ConfigurationChangeListenerTest extends BroadcastTestBase {

    @Before
    public void saveUpdateState() {
        saveHome( "station-42" );
        prefs.edit().putLong( "last_successful_update_time", System.currentTimeMillis() )
                .putString( "weather_data", "cached" ).commit();
    }

    @Test
    public void localeChangeResetsUpdateTimeDropsCachedDataAndUpdatesNow() {
        send( Intent.ACTION_LOCALE_CHANGED );

        assertEquals( 0L, prefs.getLong( "last_successful_update_time", -1 ) );
        assertFalse( prefs.contains( "weather_data" ) );
        // With the update time reset to 0 the update is due at once, so the first alarm starts at
        // the current elapsed time.
        assertEquals( SystemClock.elapsedRealtime(), alarms().get( 0 ).getTriggerAtMs() );
    }

    @Test
    public void timeZoneChangeResetsUpdateTimeButKeepsCachedData() {
        send( Intent.ACTION_TIMEZONE_CHANGED );

        assertEquals( 0L, prefs.getLong( "last_successful_update_time", -1 ) );
        assertTrue( prefs.contains( "weather_data" ) );
    }

}
