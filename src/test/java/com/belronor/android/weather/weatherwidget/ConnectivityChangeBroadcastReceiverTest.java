/*
 * Checks how the connectivity receiver reacts to losing and regaining a network, read back from
 * the connection_status preference, the CANCEL_WIDGET_UPDATES broadcasts, the alarms and the
 * scheduler's enabled state. Loss is signalled by EXTRA_NO_CONNECTIVITY, and return by a connected
 * Wi-Fi NetworkInfo extra.
 */
package com.belronor.android.weather.weatherwidget;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ConnectivityChangeBroadcastReceiverTest extends BroadcastTestBase {

    private void sendConnectivityLost() {
        send( new Intent( ConnectivityManager.CONNECTIVITY_ACTION )
                .putExtra( ConnectivityManager.EXTRA_NO_CONNECTIVITY, true ) );
    }

    @Test
    public void lossStopsUpdatesAndReturnContinuesSchedule() {
        // The wake-up with a fixed home schedules an alarm first, so the empty list after the loss
        // shows the reason-10 cancel removed it.
        saveHome( "station-42" );
        send( PREFIX + "WAKE_UP_WIDGET" );
        sendConnectivityLost();

        assertEquals( 6, prefs.getInt( "connection_status", 0 ) );
        assertEquals( 10, sent( PREFIX + "CANCEL_WIDGET_UPDATES" ).get( 0 ).getIntExtra( "reason", 0 ) );
        assertTrue( alarms().isEmpty() );
        assertEquals( COMPONENT_ENABLED_STATE_DISABLED, enabledState( AppWidgetUpdateScheduler.class ) );

        // A connected Wi-Fi network must move connection_status from 6 to 5, re-enable the
        // scheduler and leave one alarm again.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED );
        send( new Intent( ConnectivityManager.CONNECTIVITY_ACTION )
                .putExtra( ConnectivityManager.EXTRA_NETWORK_INFO, wifi ) );

        assertEquals( 5, prefs.getInt( "connection_status", 0 ) );
        assertEquals( COMPONENT_ENABLED_STATE_ENABLED, enabledState( AppWidgetUpdateScheduler.class ) );
        assertEquals( 1, alarms().size() );
    }

    @Test
    public void repeatedLossCancelsOnlyOnce() {
        // No home is saved because only the cancel broadcasts are counted; two losses in a row
        // must still produce just one.
        sendConnectivityLost();
        sendConnectivityLost();

        assertEquals( 1, sent( PREFIX + "CANCEL_WIDGET_UPDATES" ).size() );
    }

}
