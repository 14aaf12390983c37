/*
 * Follows network connectivity broadcasts and pauses or resumes widget updates only when the
 * connection state actually changes. The last state is stored in default shared preferences.
 * Losing connectivity cancels updates with reason 10 and disables AppWidgetUpdateScheduler.
 * Regaining an available network re-enables the scheduler and sends CONTINUE_SCHEDULE. A repeated
 * broadcast with an unchanged state does nothing, and this receiver never disables itself.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
    
    private static final String TAG = ConnectivityChangeBroadcastReceiver.class.getSimpleName();
    
    /**
     * The stored value is one of the two status constants below. The -1 default is read only for
     * logging.
     */
    private static final String KEY_CONNECTION_STATUS = "connection_status";
    private static final int CONNECTION_STATUS_AVAILABLE = 5;
    private static final int CONNECTION_STATUS_NOT_AVAILABLE = 6;
    
    @Override
    public void onReceive( final Context context, Intent intent ) {
        if ( ConfigInfo.DEBUG ) {
            Log.d( TAG, "onReceive: connectivity intent = " + intent );
            
            for ( String key : intent.getExtras().keySet() ) {
                Log.d( TAG, "extra " + key + " = " + intent.getExtras().get( key ) );
            }
            
        }
        
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( context );
        SharedPreferences.Editor editor = sharedPrefs.edit();
        
        if ( intent.getBooleanExtra( ConnectivityManager.EXTRA_NO_CONNECTIVITY, false ) ) {
            
            if ( ConfigInfo.DEBUG ) {
                Log.d( TAG, "no connectivity" );
            }
            
            int savedConnectivityState = sharedPrefs.getInt( KEY_CONNECTION_STATUS, -1 );
            
            if ( ConfigInfo.DEBUG ) {
                Log.d( TAG, "savedConnectivityState = " + savedConnectivityState );
            }
            
            // An unsaved state counts as available. So the first no-connectivity broadcast after
            // install counts as a transition: it stores 6 and cancels updates.
            if ( sharedPrefs.getInt( KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE ) != CONNECTION_STATUS_NOT_AVAILABLE ) {
                editor.putInt( KEY_CONNECTION_STATUS, CONNECTION_STATUS_NOT_AVAILABLE );
                editor.commit();
                
                // Uses the separate editor created above. The commit happens before the cancel
                // broadcast, so a rapid second broadcast already sees the new state.
                disableUpdateBroadcasts( context );
            }
            
        }
        else {
            
            if ( ConfigInfo.DEBUG ) {
                Log.d( TAG, "has connectivity" );
            }
            
            NetworkInfo netInfo = intent.getParcelableExtra( ConnectivityManager.EXTRA_NETWORK_INFO );
            
            int savedConnectivityState = sharedPrefs.getInt( KEY_CONNECTION_STATUS, -1 );
            
            if ( ConfigInfo.DEBUG ) {
                Log.d( TAG, "savedConnectivityState = " + savedConnectivityState );
            }
            
            // An unsaved state also counts as available here, so a first "connected" broadcast
            // with nothing stored does nothing. A missing or unavailable NetworkInfo also does
            // nothing.
            if ( netInfo != null && netInfo.isAvailable() &&
                 sharedPrefs.getInt( KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE ) != CONNECTION_STATUS_AVAILABLE ) {
                
                editor.putInt( KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE );
                editor.commit();
                
                // The scheduler is enabled before the broadcast is sent, because a disabled
                // manifest receiver does not receive broadcasts.
                setComponentEnabled( AppWidgetUpdateScheduler.class, true, context );
                context.sendBroadcast( new Intent( "com.kusa.android.weather.CONTINUE_SCHEDULE" ) );
            }
            
        }
        
    }
    
    /**
     * Unlike AppWidgetStatusBroadcastReceiver, this leaves ConnectivityChangeBroadcastReceiver
     * enabled, so it can still see connectivity come back.
     */
    private void disableUpdateBroadcasts( final Context context ) {
        
        final Intent intent = new Intent( "com.kusa.android.weather.CANCEL_WIDGET_UPDATES" );
        // Reason 10 is not 11, so the scheduler cancels both alarms.
        intent.putExtra( "reason", 10 );
        context.sendBroadcast( intent );
        
        setComponentEnabled( AppWidgetUpdateScheduler.class, false, context );
    }
    
    private void setComponentEnabled( Class<?> componentClass, boolean enable, Context context ) {
        ComponentName daemonComponent = new ComponentName( context, componentClass );
        context.getPackageManager().setComponentEnabledSetting( daemonComponent,
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP );
    }
    
}
