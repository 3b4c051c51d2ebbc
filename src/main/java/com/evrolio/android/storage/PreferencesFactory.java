package com.evrolio.android.storage;

import com.evrolio.android.application.EvroLio;

/**
 * Opens the app's SharedPreferences files.
 */
public class PreferencesFactory {
    /**
     * The file most screens share (drafts, caches, settings).
     */
    public static final String DEFAULT_NAME = "evrolio_default";

    public static Preferences createDefaultPreferences() {
        return createPreferences(DEFAULT_NAME);
    }

    public static Preferences createPreferences(String name) {
        return new Preferences(EvroLio.application.getSharedPreferences(name, 0));
    }
}
