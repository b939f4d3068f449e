package com.hw.account

import android.app.Activity
import java.io.Serializable

/** Told when the account page's avatar is clicked; Serializable, as LoginActivity reads it from its intent. */
interface OnHeadClickListener : Serializable {
    fun onHeadClick(activity: Activity)
}
