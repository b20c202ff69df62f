/*
 * Supplies the typed get and set helpers that subclasses build their properties on, while the
 * subclass chooses the backing file through getPreference. Each helper calls getPreference afresh.
 * Each setter opens its own editor and commits a single key synchronously, so the write has
 * reached storage by the time the setter returns.
 */
package com.ixveren.livechat_hookup_random_holla.utils.preferences

import android.content.SharedPreferences

abstract class Preferences {

    abstract fun getPreference(): SharedPreferences

    protected fun getInt(key: String, value: Int): Int {// 只是根据key获得改key内容
        return getPreference().getInt(key, value)
    }


    protected fun setInt(key: String, value: Int) {// 根据key set value内容
        getPreference().edit().putInt(key, value).commit()
    }

    protected fun getLong(key: String, value: Long): Long {
        return getPreference().getLong(key, value)
    }


    protected fun setLong(key: String, value: Long) {
        getPreference().edit().putLong(key, value).commit()
    }


    protected fun getString(key: String, value: String): String {
        // The !! throws if the platform call returns null. The default only covers a key that is
        // absent.
        return getPreference().getString(key, value)!!
    }

    protected fun setString(key: String, value: String) {
        getPreference().edit().putString(key, value).commit()
    }

    protected fun getBoolean(key: String, value: Boolean): Boolean {
        return getPreference().getBoolean(key, value)
    }


    protected fun setBoolean(key: String, value: Boolean) {
        getPreference().edit().putBoolean(key, value).commit()
    }
}
