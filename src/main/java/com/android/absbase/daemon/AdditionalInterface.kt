package com.android.absbase.daemon

import android.content.Context

/** The app's hook that the daemon calls when it starts: first the check, then the work. */
interface AdditionalInterface {
    fun checkAdditional(context: Context)

    fun additional(context: Context)
}
