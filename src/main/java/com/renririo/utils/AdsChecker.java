/*
 * Reads the ads switch from the default SharedPreferences. A missing "show_ads" entry counts as
 * on, so ads show until something stores false there.
 */
package com.renririo.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether ads are enabled, read from the app's SharedPreferences (the same ones RatePrompt uses).
 * Ads are on unless "show_ads" is switched off there.
 */
public class AdsChecker {

    public static final String KEY_SHOW_ADS = "show_ads";

    public static boolean shouldShowAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOW_ADS, true);
    }
}
