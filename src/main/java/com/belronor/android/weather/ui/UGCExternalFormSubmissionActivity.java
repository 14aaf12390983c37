package com.belronor.android.weather.ui;

import android.app.Activity;

/**
 * The user-generated-content submission screen, declared in the manifest so the receivers can
 * switch it on and off; its own screen is not in this code.
 */
public class UGCExternalFormSubmissionActivity extends Activity {

}
