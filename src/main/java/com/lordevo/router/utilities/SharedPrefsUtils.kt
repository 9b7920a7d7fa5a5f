package com.lordevo.router.utilities

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils

/**
 * Every accessor uses the context's default preferences file, so all keys share one namespace
 * regardless of type. Reading a key with a getter of a different type than the one that stored it
 * throws ClassCastException.
 */
object SharedPrefsUtils {

    /**
     * Get the saved string preference value for a key
     *
     * @param context: Context to get the default shared preferences
     * @param key: String key for value
     * @return String value for key
     */
    fun getStringPreference(context: Context, key: String): String? {
        var result: String? = null
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs != null) {
            // Returns null when the key was never saved, because this getter takes no default.
            result = prefs.getString(key, null)
        }
        return result
    }


    /**
     * Save a string preference value using a key in the app preferences file.
     *
     * @param context: Context to get the default shared preferences
     * @param key: String key for value
     * @param value: String value
     * @return a boolean indicating if the value is saved successfully
     */
    fun setStringPreference(context: Context, key: String, value: String): Boolean {
        var result = false
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Only the string setter checks for an empty key. An empty key makes it return false
        // without writing, while the other setters accept any key.
        if (prefs != null && !TextUtils.isEmpty(key)) {
            val editor = prefs.edit()
            editor.putString(key, value)
            // commit() writes to disk on the calling thread and returns whether the write
            // succeeded. That result is the method's return value.
            result = editor.commit()
        }
        return result
    }

    /**
     * Get the saved float preference value for a key
     *
     * @param context: Context to get the default shared preferences
     * @param key: String key for value
     * @param defaultValue: Float value to return if nothing saved
     * @return Float value for key else defaultValue
     */
    fun getFloatPreference(context: Context, key: String, defaultValue: Float): Float {
        var result = defaultValue
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs != null) {
            result = prefs.getFloat(key, defaultValue)
        }
        return result
    }

    /**
     * Save a float preference value using a key in the app preferences file.
     *
     * @param context: Context to get the default shared preferences
     * @param key: String key for value
     * @param value: Float value
     * @return a boolean indicating if the value is saved successfully
     */
    fun setFloatPreference(context: Context, key: String, value: Float): Boolean {
        var result = false
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs != null) {
            val editor = prefs.edit()
            editor.putFloat(key, value)
            result = editor.commit()
        }
        return result
    }

    /**
     * Get the saved long preference value for a key
     *
     * @param context: Context to get the default shared preferences
     * @param key: String key for value
     * @param defaultValue: Long value to return if nothing saved
     * @return Long value for key else defaultValue
     */
    fun getLongPreference(context: Context, key: String, defaultValue: Long): Long {
        var result = defaultValue
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs != null) {
            // A value stored with setIntegerPreference must be read with getIntegerPreference.
            // getLong on an int entry throws rather than widening it.
            result = prefs.getLong(key, defaultValue)
        }
        return result
    }

    /**
     * Save a Long preference value using a key in the app preferences file.
     *
     * @param context: Context to get the default shared preferences
     * @param key: String key for value
     * @param value: Long value
     * @return a boolean indicating if the value is saved successfully
     */
    fun setLongPreference(context: Context, key: String, value: Long): Boolean {
        var result = false
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs != null) {
            val editor = prefs.edit()
            editor.putLong(key, value)
            result = editor.commit()
        }
        return result
    }

    /**
     * Get the saved integer preference value for a key
     *
     * @param context: Context to get the default shared preferences
     * @param key: String key for value
     * @param defaultValue: Integer value to return if nothing saved
     * @return Integer value for key else defaultValue
     */
    fun getIntegerPreference(context: Context, key: String, defaultValue: Int): Int {
        var result = defaultValue
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs != null) {
            result = prefs.getInt(key, defaultValue)
        }
        return result
    }

    /**
     * Save an Integer preference value using a key in the app preferences file.
     *
     * @param context: Context to get the default shared preferences
     * @param key: String key for value
     * @param value: Integer value
     * @return a boolean indicating if the value is saved successfully
     */
    fun setIntegerPreference(context: Context, key: String, value: Int): Boolean {
        var result = false
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs != null) {
            val editor = prefs.edit()
            editor.putInt(key, value)
            result = editor.commit()
        }
        return result
    }

    /**
     * Get the saved Boolean preference value for a key
     *
     * @param context: Context to get the default shared preferences
     * @param key: String key for value
     * @param defaultValue: Boolean value to return if nothing saved
     * @return Boolean value for key else defaultValue
     */
    fun getBooleanPreference(context: Context, key: String, defaultValue: Boolean): Boolean {
        var result = defaultValue
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs != null) {
            result = prefs.getBoolean(key, defaultValue)
        }
        return result
    }

    /**
     * Save a Boolean preference value using a key in the app preferences file.
     *
     * @param context: Context to get the default shared preferences
     * @param key: String key for value
     * @param value: Boolean value
     * @return a boolean indicating if the value is saved successfully
     */
    fun setBooleanPreference(context: Context, key: String, value: Boolean): Boolean {
        var result = false
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs != null) {
            val editor = prefs.edit()
            editor.putBoolean(key, value)
            // Each setter commits its own editor, so saving several keys performs one synchronous
            // disk write per key.
            result = editor.commit()
        }
        return result
    }
}
