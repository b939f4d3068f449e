/*
 * Checks connectivity through ConnectivityManager's deprecated NetworkInfo API.
 */
package com.android.absbase.utils

import android.content.Context
import android.net.ConnectivityManager
import com.android.absbase.AppContext

object NetworkUtils {
    /** Whether an active network is connected or connecting. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing service or no active network gives false.
        return manager?.activeNetworkInfo?.isConnectedOrConnecting == true
    }
}
