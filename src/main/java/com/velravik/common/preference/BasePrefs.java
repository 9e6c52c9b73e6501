/*
 * Typed put, get and remove helpers over two SharedPreferences files: "velravik_global", shared by
 * every subclass, and "velravik_" plus the subclass's getModuleName(). Every write opens an editor
 * and ends with apply(), so the new value can be read at once while the disk write happens in the
 * background. Getters without a default return null for strings, false for booleans and 0 for ints
 * when the key is missing.
 */
package com.velravik.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences in two files: the global one, shared by every module, and the module's own,
 * named by {@link #getModuleName()}.
 */
public abstract class BasePrefs {

    private final SharedPreferences mGlobal;
    private final SharedPreferences mModule;

    public BasePrefs(Context context) {
        // Taking the application context means a long-lived instance, such as the static one in
        // SsidPrefs, does not keep the caller's Activity alive.
        Context app = context.getApplicationContext();
        mGlobal = app.getSharedPreferences("velravik_global", Context.MODE_PRIVATE);
        // getModuleName runs here, inside the superclass constructor and before any subclass field
        // is set, so it must return a constant.
        mModule = app.getSharedPreferences("velravik_" + getModuleName(), Context.MODE_PRIVATE);
    }

    protected abstract String getModuleName();

    protected void putGlobalString(String key, String value) {
        mGlobal.edit().putString(key, value).apply();
    }

    protected String getGlobalString(String key) {
        return getGlobalString(key, null);
    }

    protected String getGlobalString(String key, String defValue) {
        return mGlobal.getString(key, defValue);
    }

    protected void removeGlobalString(String key) {
        mGlobal.edit().remove(key).apply();
    }

    public void putGlobalBoolean(String key, boolean value) {
        mGlobal.edit().putBoolean(key, value).apply();
    }

    public boolean getGlobalBoolean(String key) {
        return getGlobalBoolean(key, false);
    }

    protected boolean getGlobalBoolean(String key, boolean defValue) {
        return mGlobal.getBoolean(key, defValue);
    }

    protected void removeGlobalBoolean(String key) {
        mGlobal.edit().remove(key).apply();
    }

    protected void putGlobalInt(String key, int value) {
        mGlobal.edit().putInt(key, value).apply();
    }

    protected int getGlobalInt(String key, int defValue) {
        return mGlobal.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        mModule.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    protected String getString(String key, String defValue) {
        return mModule.getString(key, defValue);
    }

    /**
     * Like every remove here, this drops the key whatever type its value has, so the typed remove
     * methods differ only in name.
     */
    protected void removeString(String key) {
        mModule.edit().remove(key).apply();
    }

    public void putBoolean(String key, boolean value) {
        mModule.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // There is no overload with a default; a missing key reads as false.
        return mModule.getBoolean(key, false);
    }

    public void putInt(String key, int value) {
        mModule.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    protected int getInt(String key, int defValue) {
        return mModule.getInt(key, defValue);
    }

    protected void removeInt(String key) {
        mModule.edit().remove(key).apply();
    }

    public void putLong(String key, long value) {
        mModule.edit().putLong(key, value).apply();
    }
}
