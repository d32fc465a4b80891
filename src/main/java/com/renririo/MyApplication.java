/*
 * Installs MultiDex when the base context is attached, so classes in secondary dex files load
 * before other startup code.
 */
package com.renririo;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import android.content.Context;

public class MyApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
