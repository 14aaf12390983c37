package com.belronor.android.weather.weatherwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The widget check that the receivers call; the update service itself is not in this code.
 */
public final class WSIWeatherDataService {

    private WSIWeatherDataService() {
    }

    /**
     * @return true when the home screen holds at least one widget of this app
     */
    public static boolean checkWidgetsEnabled( final Context context ) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
        for ( AppWidgetProviderInfo info : appWidgetManager.getInstalledProviders() ) {
            if ( context.getPackageName().equals( info.provider.getPackageName() ) &&
                 appWidgetManager.getAppWidgetIds( info.provider ).length > 0 ) {
                return true;
            }
        }
        return false;
    }

}
