package com.belronor.android.framework.wxdata.controller;

/**
 * The saved home location.
 */
public class LocationHolder {

    private final boolean mobileLocationHome;

    public LocationHolder( final boolean mobileLocationHome ) {
        this.mobileLocationHome = mobileLocationHome;
    }

    /**
     * @return true when home is the device's own position rather than a fixed place
     */
    public boolean isMobileLocationHome() {
        return mobileLocationHome;
    }

}
