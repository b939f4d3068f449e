package com.ads.sdk

import com.android.absbase.utils.Prefs

/** The user's choice on personalised ads, false until given. */
object AdPrivacy {
    private const val CONSENT_KEY = "ad_privacy_consent"

    fun getPrivacyInfo(): Any = Prefs.get().getBoolean(CONSENT_KEY, false)
}
