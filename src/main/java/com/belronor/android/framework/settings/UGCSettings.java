package com.belronor.android.framework.settings;

/**
 * The user-generated-content settings. The receivers only check whether they exist; the
 * submission screen that reads them is not in this code.
 */
public class UGCSettings {

}
