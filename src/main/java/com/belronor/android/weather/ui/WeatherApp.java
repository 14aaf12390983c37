package com.belronor.android.weather.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

/**
 * The application: creates the data layer, the settings accessor and the init guardian once and
 * hands out those same instances.
 */
public class WeatherApp extends Application {

    /** Id of the active alert, saved by the weather update. */
    public static final String KEY_ACTIVE_ALERT_ID = "active_alert_id";
    /** Id of the alert the user acknowledged last. */
    public static final String KEY_ACKNOWLEDGED_ALERT_ID = "acknowledged_alert_id";

    private InitGuardian initGuardian;
    private DataLayerAccessor dataLayerAccessor;
    private SettingsAccessor settingsAccessor;

    @Override
    public void onCreate() {
        super.onCreate();
        initGuardian = new InitGuardian( this );
        settingsAccessor = new SettingsAccessor( this );
        dataLayerAccessor = new DataLayerAccessor( this );
    }

    public InitGuardian getInitGuardian() {
        return initGuardian;
    }

    public DataLayerAccessor getDataLayerAccessor() {
        return dataLayerAccessor;
    }

    public SettingsAccessor getSettingsAccessor() {
        return settingsAccessor;
    }

    /**
     * @return the alert the weather update saved as active, or null when none is saved
     */
    public WeatherAlert getLastActiveAlert() {
        String alertId = getPreferences().getString( KEY_ACTIVE_ALERT_ID, null );
        return alertId == null ? null : new WeatherAlert( alertId );
    }

    public void setAlertAcknowledged( final WeatherAlert alert ) {
        if ( alert != null ) {
            getPreferences().edit().putString( KEY_ACKNOWLEDGED_ALERT_ID, alert.getId() ).commit();
        }
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences( this );
    }

}
