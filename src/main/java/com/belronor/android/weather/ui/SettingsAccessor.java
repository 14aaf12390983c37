package com.belronor.android.weather.ui;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belronor.android.framework.settings.UGCSettings;

/**
 * The app's settings, read from the default preferences.
 */
public class SettingsAccessor {

    /** The address of the user-generated-content form; UGC is off while none is saved. */
    public static final String KEY_UGC_FORM_URL = "ugc_form_url";

    private final Context context;

    public SettingsAccessor( final Context context ) {
        this.context = context;
    }

    /**
     * @return the UGC settings, or null when none are saved
     */
    public UGCSettings getUGCSettings() {
        return PreferenceManager.getDefaultSharedPreferences( context ).contains(
                KEY_UGC_FORM_URL ) ? new UGCSettings() : null;
    }

}
