/*
 * Builds the about page in code as a centred column holding the app name and a version line. start
 * opens the page from any context.
 */
package com.galtevik.scanner.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.android.absbase.AppContext
import com.galtevik.scanner.R

/** The about page: the app's name and version. */
class AboutActivity : NoBarBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply { setText(R.string.app_name2); textSize = 24f })
            // The version name from AppContext fills the format argument of the about_version
            // string.
            addView(TextView(context).apply { text = getString(R.string.about_version, AppContext.getVersionName()) })
        })
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            // A context that is not an activity, such as the application, needs a new task to
            // start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
