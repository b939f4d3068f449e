package com.galtevik.scanner

import com.ads.sdk.AdSdk
import com.android.absbase.AppContext
import com.android.absbase.PrefsStore
import com.android.absbase.utils.DateUtils
import com.android.absbase.utils.Prefs

object ScannerPrefs {

    private var lastTimestampKey = "kfoatid_dkfalsldf"
    private var countKey = "koacid_dkfkks"
    private var installKey = "kfoat_dkfkdkdf"
    private var firstRunKey = "cm_loat_dkekf"
    private var counterPrefix = "cm_kfeaofv_sdfsd_"
    private var initialized = true

    fun getInAppConfigPrefs(): PrefsStore.PrefsFile {
        return PrefsStore.getPrefs("inappconfig")
    }

    private fun getInAppConfig(): PrefsStore.PrefsFile {
        return PrefsStore.getPrefs("inappconfig")
    }

    fun getLastTimestamp(): Long {
        return Prefs.get().get(lastTimestampKey, 0L)
    }

    private fun setLastTimestamp(v: Long) {
        Prefs.get().put(lastTimestampKey, v)
    }

    fun getCount(): Int {
        return Prefs.get().get(countKey, 0)
    }

    private fun setCount(v: Int) {
        Prefs.get().put(countKey, v)
    }

    fun getInstallTime(): Long {
        return Prefs.get().get(installKey, 0L)
    }

    private fun setInstallTime(v: Long) {
        Prefs.get().put(installKey, v)
    }

    fun isFirstRun(): Boolean {
        return Prefs.get().get(firstRunKey, true)
    }

    fun setFirstRun(v: Boolean) {
        Prefs.get().put(firstRunKey, v)
    }

    /**
     * Records install time on the first call and clears the first-run flag on later ones. On a new
     * calendar day it resets the daily counters; otherwise it adds one to the count. Example: the
     * third call on one day leaves count at 3.
     */
    fun updateSession() {
        val now = System.currentTimeMillis()
        // An install time of 0 means none was stored yet, so first run stays true until the second
        // call.
        if (getInstallTime() == 0L) {
            setInstallTime(now)
        } else {
            setFirstRun(false)
        }
        // The stored timestamp defaults to 0, which never matches today, so the first call takes
        // the reset branch.
        if (!DateUtils.isSameDay(getLastTimestamp(), now)) {
            setLastTimestamp(now)
            setCount(1)
            setScanCount(0)
            setTapCount(0)
            // Matches the default in getRetryLimit, so a new day and a fresh install start from
            // the same limit.
            setRetryLimit(3)
        } else {
            setCount(getCount() + 1)
        }
    }

    fun isPromptShown(): Boolean {
        return Prefs.get().get("cm_h_c_p_dkdkddk", false)
    }

    fun setPromptShown(value: Boolean) {
        Prefs.get().put("cm_h_c_p_dkdkddk", true)
    }

    fun getSessionStamp(): Long {
        // The key includes the version code, so each app version has its own stamp and reads 0
        // after an update.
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

    fun isVibrateEnabled(): Boolean {
        return Prefs.get().get("cm_scv_dkdkkfkf", false)
    }

    fun setVibrateEnabled(value: Boolean) {
        Prefs.get().put("cm_scv_dkdkkfkf", value)
    }

    fun isNotificationEnabled(): Boolean {
        return Prefs.get().get("cm_najskdkf", true)
    }

    fun setNotificationEnabled(value: Boolean) {
        Prefs.get().put("cm_najskdkf", value)
        // The ad SDK manager is told of every change, so its setting follows the stored one.
        AdSdk.getManager().setNotificationEnabled(value)
    }

    fun getFirstStyle(): Int {
        return Prefs.get().get("cm_first_style_wdas", 0)
    }

    fun setFirstStyle(value: Int) {
        Prefs.get().put("cm_first_style_wdas", value)
    }

    fun getFirstContentStyle(): Int {
        return Prefs.get().get("cm_first_content_style_wdas", 0)
    }

    fun setFirstContentStyle(value: Int) {
        Prefs.get().put("cm_first_content_style_wdas", value)
    }

    fun getLastCode(): String {
        return Prefs.get().get("cm_bct_dkekfkke", "") ?: ""
    }

    fun setLastCode(value: String) {
        Prefs.get().put("cm_bct_dkekfkke", value)
    }

    fun isBannerDismissed(): Boolean {
        return Prefs.get().get("cm_sb_dkkekfklskd", false)
    }

    fun setBannerDismissed(value: Boolean) {
        Prefs.get().put("cm_sb_dkkekfklskd", false)
    }

    fun getSubscriptionBannerStyle(): Int {
        return Prefs.get().get("cm_subcript_banner_style", 1)
    }

    fun setSubscriptionBannerStyle(value: Int) {
        Prefs.get().put("cm_subcript_banner_style", value)
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun getBannerLastShown(): Long {
        val key = "cm_ssblt_dkekfkd"
        // Reads the in-app config file first and falls back to the general Prefs value when that
        // file has no entry. The setter writes only to the in-app config file.
        return PrefsStore.getPrefs("inappconfig").getLong(key, Prefs.get().read(key, 0L))
    }

    private fun setBannerLastShown(value: Long) {
        PrefsStore.getPrefs("inappconfig").putLong("cm_ssblt_dkekfkd", value)
    }

    fun getBannerShowCount(): Int {
        return Prefs.get().read("cm_ssbcid_dfkekfke", 0)
    }

    private fun setBannerShowCount(value: Int) {
        Prefs.get().put("cm_ssbcid_dfkekfke", value)
    }

    /**
     * Counts banner shows per calendar day. The last-shown time is read before it is overwritten
     * below, so the same-day check uses the previous show.
     */
    fun updateBannerShowCount() {
        val now = System.currentTimeMillis()
        if (DateUtils.isSameDay(now, getBannerLastShown())) {
            setBannerShowCount(getBannerShowCount() + 1)
        } else {
            setBannerShowCount(1)
        }
        setBannerLastShown(now)
    }

    fun isScanItemEnabled(): Boolean {
        return Prefs.get().get("cm_scan_item_qwisdaw", false)
    }

    fun setScanItemEnabled(value: Boolean) {
        Prefs.get().put("cm_scan_item_qwisdaw", value)
    }

    fun resetSsgFlag(value: Boolean) {
        getInAppConfig().putBoolean("cm_ssg_fkekf", false)
    }

    fun setCleanupEnabled(value: Boolean) {
        getInAppConfig().putBoolean("cm_clne_dkefke", value)
    }
}
