/*
 * Shared base for the receiver tests: after each broadcast it exposes the shadow records of sent
 * broadcasts, scheduled alarms, component states and bound widgets. Tests set state by writing the
 * default shared preferences, the same store LocationManager, SettingsAccessor, WeatherApp and
 * WeatherDataProvider read.
 */
package com.belronor.android.weather.weatherwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends broadcasts through the application as the system would: the manifest routes them and the
 * receivers' own follow-up broadcasts run before send() returns.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class BroadcastTestBase {

    /**
     * Prefix of every app broadcast and service action the tests send or expect.
     */
    protected static final String PREFIX = "com.kusa.android.weather.";
    /**
     * Half an hour in milliseconds: 30 * 60 * 1000.
     */
    protected static final long HALF_HOUR = 1800000L;

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( app );

    protected void send( Intent intent ) {
        app.sendBroadcast( intent );
        // Idling the main looper delivers the queued broadcasts; without it the assertions would
        // see the state before any receiver ran.
        shadowOf( Looper.getMainLooper() ).idle();
    }

    protected void send( String action ) {
        send( new Intent( action ) );
    }

    /** The broadcasts sent so far with that action, the test's own included. */
    protected List<Intent> sent( String action ) {
        List<Intent> intents = new ArrayList<>();
        // The shadow keeps broadcasts in send order, so index 0 of the result is the earliest with
        // that action.
        for ( Intent intent : shadowOf( app ).getBroadcastIntents() ) {
            if ( action.equals( intent.getAction() ) ) {
                intents.add( intent );
            }
        }
        return intents;
    }

    protected List<ScheduledAlarm> alarms() {
        // Lists only alarms still scheduled; cancelled ones drop out, which the empty-list checks
        // rely on.
        return shadowOf( (AlarmManager)app.getSystemService( Context.ALARM_SERVICE ) ).getScheduledAlarms();
    }

    protected int enabledState( Class<?> component ) {
        // Stays COMPONENT_ENABLED_STATE_DEFAULT until something sets the component, which the
        // tests use to show it was left untouched.
        return app.getPackageManager().getComponentEnabledSetting( new ComponentName( app, component ) );
    }

    protected void placeWidget() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // The provider lies in the app's own package, the condition
        // WSIWeatherDataService.checkWidgetsEnabled matches before counting bound widget ids.
        info.provider = new ComponentName( app, "com.belronor.android.weather.weatherwidget.WidgetProvider" );
        shadowOf( AppWidgetManager.getInstance( app ) ).addBoundWidget( 1, info );
    }

    /** Saves a home location as the location screens do: "mobile" follows the device. */
    protected void saveHome( String home ) {
        // The value is stored as given: "mobile" marks the device's position as home, any other
        // string is a fixed place.
        prefs.edit().putString( "home_location", home ).commit();
    }

}
