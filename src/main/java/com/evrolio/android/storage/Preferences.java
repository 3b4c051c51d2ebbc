/*
 * Reads values through getAll, so a key stored under another type gives the default or a converted
 * value instead of an exception. Single put and remove calls use apply, which updates memory at
 * once and writes to disk in the background. A chain started by openChain is written with commit,
 * which is synchronous.
 */
package com.evrolio.android.storage;

import android.content.SharedPreferences;

/**
 * A SharedPreferences file. The plain put methods write at once; openChain collects several
 * writes that commitChain stores together.
 */
public class Preferences {
    private final SharedPreferences mPreferences;
    private SharedPreferences.Editor mChain;

    Preferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Returns a fresh editor that the caller must apply or commit itself; it is separate from the
     * chain.
     */
    public SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = mPreferences.getAll().get(key);
        // Any stored type is turned into text: an int 5 comes back as "5".
        return value == null ? defaultValue : String.valueOf(value);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mPreferences.getAll().get(key);
        // Only a stored Boolean counts; a string "true" gives defaultValue.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        Object value = mPreferences.getAll().get(key);
        // Any Number is narrowed to int, so a stored long outside int range comes back cut to its
        // low 32 bits.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Reads a number stored as long or as int.
     */
    public long getLong(String key) {
        // Returns -1 when nothing numeric is stored.
        return getLong(key, -1);
    }

    public long getLong(String key, long defaultValue) {
        Object value = mPreferences.getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        Object value = mPreferences.getAll().get(key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    public Preferences openChain() {
        // Each Preferences object holds one chain editor. Opening a new chain drops the writes of
        // an uncommitted one. Chain methods need openChain first, because mChain starts as null.
        mChain = mPreferences.edit();
        return this;
    }

    public Preferences chainPutString(String key, String value) {
        mChain.putString(key, value);
        return this;
    }

    public Preferences chainPutInt(String key, int value) {
        mChain.putInt(key, value);
        return this;
    }

    public Preferences chainPutLong(String key, long value) {
        mChain.putLong(key, value);
        return this;
    }

    public Preferences chainPutFloat(String key, float value) {
        mChain.putFloat(key, value);
        return this;
    }

    public Preferences chainPutBoolean(String key, boolean value) {
        mChain.putBoolean(key, value);
        return this;
    }

    public Preferences chainRemove(String key) {
        mChain.remove(key);
        return this;
    }

    public void commitChain() {
        if (mChain != null) {
            // commit writes before it returns. mChain is then cleared, so a second commitChain
            // does nothing.
            mChain.commit();
            mChain = null;
        }
    }
}
