package com.belronor.android.framework.settings.helpers;

public final class ConfigInfo {

    // Debug logging stays off in the app as it ships.
    public static final boolean DEBUG = false;

    private ConfigInfo() {
    }

}
