// SPUtils: the SharedPreferences wrapper.
package com.bratero.otkal.utils

import android.content.Context
import android.content.SharedPreferences
import com.bratero.otkal.app.App

/**
 * SharedPreferences of one file, opened through the application context. A missing String reads
 * as "", a missing Boolean as false and a missing number as -1.
 */
class SPUtils private constructor(private val name: String) {

    companion object {
        private const val DEFAULT_NAME = "otkal_sp"
        private val instances = HashMap<String, SPUtils>()

        @JvmStatic
        fun getInstance(): SPUtils = getInstance(DEFAULT_NAME)

        @JvmStatic
        @Synchronized
        fun getInstance(name: String): SPUtils {
            return instances.getOrPut(name) { SPUtils(name) }
        }
    }

    // Looked up on every use, so a new Application instance gets its own preferences.
    private val sp: SharedPreferences
        get() = App.app.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun put(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    fun put(key: String, value: Float) {
        sp.edit().putFloat(key, value).apply()
    }

    fun put(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun getInt(key: String): Int = getInt(key, -1)

    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)

    fun getFloat(key: String): Float = sp.getFloat(key, -1f)

    fun getLong(key: String): Long = sp.getLong(key, -1L)

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    /** Removes every key of this file. */
    fun clear() {
        sp.edit().clear().apply()
    }
}
