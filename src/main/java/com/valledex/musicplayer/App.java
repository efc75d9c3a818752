/*
 * Application start-up forces the English locale, then initializes the shared ad manager singleton
 * with this context.
 */
package com.valledex.musicplayer;

import android.app.Application;

import app.nativeads.AdManager;

import app.ui.LocaleKt;

public final class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        LocaleKt.setEnglishLocale(this);
        AdManager.Companion.getInstance().init(this);
    }
}
