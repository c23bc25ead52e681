/*
 * Wraps one SharedPreferences held for the whole process with boolean reads and writes. These
 * throw NullPointerException until preferences is assigned. It also offers a connectivity check.
 */
package app.common.prefs

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager

/**
 * The app's preference store. MainActivity2.applyThemeResources sets [preferences] before any
 * read or write.
 */
object Prefs {
    var preferences: SharedPreferences? = null

    @JvmStatic
    fun getBoolean(key: String): Boolean = preferences!!.getBoolean(key, false)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        preferences!!.edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun contains(key: String): Boolean = preferences!!.contains(key)

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which counts as unavailable.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
