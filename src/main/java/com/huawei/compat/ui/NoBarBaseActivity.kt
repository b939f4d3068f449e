/*
 * Gives subclass activities hidden system bars and a live view of connectivity changes. The
 * one-argument onCreate hides the bars and registers an inner receiver for connectivity
 * broadcasts, which onDestroy unregisters. The receiver pushes the current active network into
 * networkChangeLiveData for observers. hideBottomUIMenu runs again on every window focus change,
 * so the hiding flags are set again whenever focus moves.
 */
package com.huawei.compat.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View

import androidx.lifecycle.MutableLiveData

import com.android.absbase.ui.BaseActivity

open class NoBarBaseActivity : BaseActivity() {

    private var networkChangeReceiver: NetworkChangeReceiver? = null
    /**
     * Holds the latest active NetworkInfo; it is set to null when the connectivity service reports
     * no active network.
     */
    val networkChangeLiveData = MutableLiveData<NetworkInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideBottomUIMenu()
        networkChangeReceiver = NetworkChangeReceiver()
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkChangeReceiver, filter)
    }

    /**
     * This overload only hides the bars and registers no receiver.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        hideBottomUIMenu()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkChangeReceiver)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideBottomUIMenu()
    }

    fun hideBottomUIMenu() {
        // By SDK level: below 12 the inner KitKat check fails and nothing is set; from 12 to 18
        // only the navigation bar is hidden; from 19 up the immersive-sticky set hides both bars
        // while the layout stays stable.
        if (Build.VERSION_CODES.HONEYCOMB_MR1 > Build.VERSION.SDK_INT ||
            Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //for new api versions.
                val decorView = window.decorView
                val uiOptions =
                    (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                decorView.systemUiVisibility = uiOptions
            }
        } else {
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            decorView.systemUiVisibility = uiOptions
        }
    }

    private inner class NetworkChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // postValue can be called off the main thread and delivers to observers on it.
            networkChangeLiveData.postValue(cm?.activeNetworkInfo)
        }
    }
}
