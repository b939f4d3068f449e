/*
 * Stores the scanner's settings and counters in a singleton over the Prefs key-value store; a few
 * values live in the "inappconfig" PrefsStore file instead. updateSession is the daily rollover:
 * it records the install time on the first call. When the stored timestamp falls on another day,
 * it resets the session count to 1 and the scan, tap and retry counters to their starting values.
 * updateBannerShowCount applies the same per-day pattern to banner shows.
 */
package com.galtevik.scanner

import com.ads.sdk.AdSdk
import com.android.absbase.AppContext
import com.android.absbase.PrefsStore
import com.android.absbase.utils.DateUtils
import com.android.absbase.utils.Prefs

object ScannerPrefs {
    /** Callers that reach the store as an instance. */
    val instance: ScannerPrefs get() = this

    /**
     * Key names are held in fields; renaming one leaves the value stored under the old key unread.
     */
    private var lastTimestampKey = "kfoatid_dkfalsldf"
    private var countKey = "koacid_dkfkks"
    private var installKey = "kfoat_dkfkdkdf"
    private var firstRunKey = "cm_loat_dkekf"
    private var counterPrefix = "cm_kfeaofv_sdfsd_"
    private var initialized = true

    fun getInAppConfigPrefs(): PrefsStore.PrefsFile {
        return PrefsStore.getPrefs("inappconfig")
    }

    /**
     * Returns the same inappconfig file as getInAppConfigPrefs; the two flag setters at the end
     * write through it.
     */
    private fun getInAppConfig(): PrefsStore.PrefsFile {
        return PrefsStore.getPrefs("inappconfig")
    }

    /**
     * lastTimestamp, count and installTime have private setters, so only this object, through
     * updateSession, writes them; an unset value reads as 0.
     */
    var lastTimestamp: Long
        get() = Prefs.get().get(lastTimestampKey, 0L)
        private set(value) {
            Prefs.get().put(lastTimestampKey, value)
        }

    var count: Int
        get() = Prefs.get().get(countKey, 0)
        private set(value) {
            Prefs.get().put(countKey, value)
        }

    var installTime: Long
        get() = Prefs.get().get(installKey, 0L)
        private set(value) {
            Prefs.get().put(installKey, value)
        }

    /**
     * Stays true until updateSession runs while installTime is already set, which is its second
     * call on an install.
     */
    var isFirstRun: Boolean
        get() = Prefs.get().get(firstRunKey, true)
        set(value) {
            Prefs.get().put(firstRunKey, value)
        }

    /**
     * Trace: on a fresh install, installTime is set to now, and because lastTimestamp 0 is not
     * today, count becomes 1, the scan and tap counts 0 and the retry limit 3. A second call the
     * same day sets isFirstRun to false and raises count to 2. The first call on a later day
     * restarts all the counters.
     */
    fun updateSession() {
        val now = System.currentTimeMillis()
        if (installTime == 0L) {
            installTime = now
        } else {
            isFirstRun = false
        }
        if (!DateUtils.isSameDay(lastTimestamp, now)) {
            lastTimestamp = now
            count = 1
            setScanCount(0)
            setTapCount(0)
            // 3 matches the default that getRetryLimit returns for an unset key.
            setRetryLimit(3)
        } else {
            count += 1
        }
    }

    var isPromptShown: Boolean
        get() = Prefs.get().get("cm_h_c_p_dkdkddk", false)
        set(value) {
            Prefs.get().put("cm_h_c_p_dkdkddk", value)
        }

    /**
     * The key appends the running version code to counterPrefix, so after an upgrade this reads 0
     * until it is set again.
     */
    fun getSessionStamp(): Long {
        val key = "$counterPrefix${AppContext.getVersionCode()}"
        return Prefs.get().get(key, 0L)
    }

    fun setSessionStamp(value: Long) {
        val key = "$counterPrefix${AppContext.getVersionCode()}"
        Prefs.get().put(key, value)
    }

    fun getScanCount(): Int {
        return Prefs.get().get("cm_s_c_c_o_asd", 0)
    }

    fun setScanCount(value: Int) {
        Prefs.get().put("cm_s_c_c_o_asd", value)
    }

    fun getRetryLimit(): Int {
        return Prefs.get().get("cm_s_cdfsdf_c_o_asd", 3)
    }

    fun setRetryLimit(value: Int) {
        Prefs.get().put("cm_s_cdfsdf_c_o_asd", value)
    }

    fun isFirstOpenDone(): Boolean {
        return Prefs.get().get("cm_ksccodasba_dkfkkd", false)
    }

    fun setFirstOpenDone(value: Boolean) {
        Prefs.get().put("cm_ksccodasba_dkfkkd", value)
    }

    fun getTapCount(): Int {
        return Prefs.get().get("cm_s_cdfsdf_casdf_o_asd", 0)
    }

    fun setTapCount(value: Int) {
        Prefs.get().put("cm_s_cdfsdf_casdf_o_asd", value)
    }

    var isVibrateEnabled: Boolean
        get() = Prefs.get().get("cm_scv_dkdkkfkf", false)
        set(value) {
            Prefs.get().put("cm_scv_dkdkkfkf", value)
        }

    var notificationEnabled: Boolean
        get() = Prefs.get().get("cm_najskdkf", true)
        set(value) {
            Prefs.get().put("cm_najskdkf", value)
            // Besides storing the value, the setter passes it to the ad SDK manager whenever it is
            // changed through this property.
            AdSdk.getManager().setNotificationEnabled(value)
        }

    var firstStyle: Int
        get() = Prefs.get().get("cm_first_style_wdas", 0)
        set(value) {
            Prefs.get().put("cm_first_style_wdas", value)
        }

    var firstContentStyle: Int
        get() = Prefs.get().get("cm_first_content_style_wdas", 0)
        set(value) {
            Prefs.get().put("cm_first_content_style_wdas", value)
        }

    var lastCode: String
        get() = Prefs.get().get("cm_bct_dkekfkke", "") ?: ""
        set(value) {
            Prefs.get().put("cm_bct_dkekfkke", value)
        }

    /**
     * Read-only; writes go through setBannerDismissed, which QrApplication calls with false on
     * each main-process launch.
     */
    val isBannerDismissed: Boolean
        get() = Prefs.get().get("cm_sb_dkkekfklskd", false)

    fun setBannerDismissed(value: Boolean) {
        Prefs.get().put("cm_sb_dkkekfklskd", value)
    }

    var subscriptionBannerStyle: Int
        get() = Prefs.get().get("cm_subcript_banner_style", 1)
        set(value) {
            Prefs.get().put("cm_subcript_banner_style", value)
        }

    fun isInitialized(): Boolean {
        return initialized
    }

    var bannerLastShown: Long
        get() {
            val key = "cm_ssblt_dkekfkd"
            return PrefsStore.getPrefs("inappconfig").getLong(key, Prefs.get().read(key, 0L))
        }
        private set(value) {
            PrefsStore.getPrefs("inappconfig").putLong("cm_ssblt_dkekfkd", value)
        }

    var bannerShowCount: Int
        get() = Prefs.get().read("cm_ssbcid_dfkekfke", 0)
        private set(value) {
            Prefs.get().put("cm_ssbcid_dfkekfke", value)
        }

    /**
     * Counts banner shows per calendar day. A show on the same day as bannerLastShown adds one;
     * any other day, including the unset 0 default, restarts the count at 1. The timestamp is
     * written after the count, so the comparison uses the previous show.
     */
    fun updateBannerShowCount() {
        val now = System.currentTimeMillis()
        if (DateUtils.isSameDay(now, bannerLastShown)) {
            bannerShowCount += 1
        } else {
            bannerShowCount = 1
        }
        bannerLastShown = now
    }

    fun isScanItemEnabled(): Boolean {
        return Prefs.get().get("cm_scan_item_qwisdaw", false)
    }

    fun setScanItemEnabled(value: Boolean) {
        Prefs.get().put("cm_scan_item_qwisdaw", value)
    }

    fun resetSsgFlag(value: Boolean) {
        getInAppConfig().putBoolean("cm_ssg_fkekf", value)
    }

    fun setCleanupEnabled(value: Boolean) {
        getInAppConfig().putBoolean("cm_clne_dkefke", value)
    }
}
