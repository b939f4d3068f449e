/*
 * Holds the app's ad and analytics setup in one singleton. It builds document and manual URLs from
 * one decoded pattern, and it assembles the AdConfig that lists the ad networks, their keys, slot
 * ids and consent resources. getStatParams gathers attribution, country and user-type values into
 * a flat key/value list, and trackEvent appends the caller's pairs to that list before handing it
 * to StatisticsReporter. openPrivacyPage and openManual choose a URL and pass it to BrowserUtils.
 * The manual page depends on the language and script of the default locale.
 */
package com.galtevik.scanner.ad

import android.content.Context
import android.os.Build
import com.ads.sdk.AdConfig
import com.adsdk.core.CountryProvider
import com.adsdk.core.StringCodec
import com.ads.adcolony.AdColonyProvider
import com.ads.config.core.admob.AdmobAdFactory
import com.adsdk.core.ad.platform.chartboost.ChartboostAdFactory
import com.ads.config.core.facebook.FacebookAdFactory
import com.adsdk.core.ad.platform.huawei.HuaweiAdFactory
import com.adsdk.core.ad.platform.inmobi.InMobiAdFactory
import com.ads.config.network.ironsource.IronSourceAdapterFactory
import com.ads.sdk.mediation.mopub.MoPubAdapterRegistry
import com.ads.ogury.OguryProvider
import com.ads.interstitial.AdSettings
import com.ads.config.network.smaato.SmaatoAdapterFactory
import com.adsdk.core.ad.platform.tapjoy.TapjoyAdFactory
import com.adsdk.core.ad.platform.unity.UnityAdFactory
import com.ads.sdk.mediation.vungle.VungleSdkManager
import com.oblara.core.attribution.AppSettings
import com.oblara.core.attribution.kochava.KochavaTracker
import com.oblara.core.attribution.appsflyer.NoOpTracker
import com.android.absbase.AppContext
import com.android.absbase.utils.BrowserUtils
import com.hw.installreferrer.HuaweiInstallReferrer
import com.galtevik.scanner.R
import com.milevio.StatisticsReporter
import java.util.Locale

object AdManager {
    /**
     * StringCodec turns the stored text into a pattern when the object is first initialised. Each
     * URL below is this pattern passed through String.format with one short path argument, so all
     * of them share the same base.
     */
    private val baseFormat = StringCodec.decode("aHR0cDovL3d3dy5hbGxpbmFpLmdsb2JhbDoyMzQ1Ni80MzMxNmRhZi8lcw==")
    /**
     * These two are public because adConfig also receives them, next to the raw resources pe and
     * se, which use the same suffixes.
     */
    val privacyFileUrl = baseFormat.format("pe")
    val serviceFileUrl = baseFormat.format("se")
    private val privacyPageUrl = baseFormat.format("pp.html")
    private val manualEnUrl = baseFormat.format("ma-en.html")
    private val manualZhCnUrl = baseFormat.format("ma-zh-cn.html")
    private val manualZhTwUrl = baseFormat.format("ma-zh-tw.html")

    /**
     * Slot id constants; adConfig assigns the first three of them as its primary, secondary and
     * tertiary slots.
     */
    object AdUnitIds {
        val adSlot01 = "ad1"
        val adSlot02 = "ad2"
        val adSlot03 = "ad3"
        val adSlot04 = "ad4"
        val adSlot05 = "ad5"
        val adSlot06 = "ad6"

        val adSlot08 = "ad8"
        val adSlot09 = "ad9"
        val adSlot10 = "ad10"
        val adSlot11 = "ad11"
        val adSlot14 = "ad14"
        val adSlot15 = "ad15"
        val adSlot16 = "ad16"
        val adSlot20 = "ad20"
        val adSlot21 = "ad21"
        private val placeholderId = ""
    }

    /**
     * Built once, on first access to AdManager. Its block calls AppContext.get() for the ad name,
     * so that lookup happens at first access.
     */
    val adConfig = AdConfig.create {
        // stringParams maps the networkName exposed by each SDK or tracker object to its app key
        // or id.
        it.stringParams[NoOpTracker.networkName] = ""
        it.stringParams[KochavaTracker.networkName] = "YOUR_KOCHAVA_APP_GUID"
        it.stringParams[ChartboostAdFactory.platform.networkName] = "YOUR_CHARTBOOST_APP_KEY"
        it.stringParams[UnityAdFactory.platform.networkName] = "YOUR_UNITY_APP_KEY"
        it.stringParams[AdmobAdFactory.platform.networkName] = ""
        it.stringParams[VungleSdkManager.platform.networkName] = "YOUR_VUNGLE_APP_ID"
        it.stringParams[AdColonyProvider.platform.networkName] = ""
        it.stringParams[OguryProvider.platform.networkName] = ""
        it.stringParams[IronSourceAdapterFactory.platform.networkName] = ""
        it.stringParams[SmaatoAdapterFactory.platform.networkName] = ""
        it.stringParams[AdSettings.platform.networkName] = ""
        it.stringParams[TapjoyAdFactory.platform.networkName] = ""
        it.stringParams[HuaweiAdFactory.platform.networkName] = "YOUR_HUAWEI_APP_ID"

        // This is a separate list from the stringParams keys: Facebook, InMobi and MoPub appear
        // only here, while the two attribution trackers appear only in stringParams.
        it.factories = arrayOf(
            FacebookAdFactory.platform,
            AdmobAdFactory.platform,
            AdColonyProvider.platform,
            UnityAdFactory.platform,
            ChartboostAdFactory.platform,
            HuaweiAdFactory.platform,
            TapjoyAdFactory.platform,
            IronSourceAdapterFactory.platform,
            InMobiAdFactory.platform,
            AdSettings.platform,
            MoPubAdapterRegistry.platform,
            OguryProvider.platform,
            SmaatoAdapterFactory.platform,
            VungleSdkManager.platform
        )

        // The install referrer comes from the Huawei factory and is set together with channel "hw"
        // below.
        it.installReferrer = HuaweiInstallReferrer.getFactory()
        it.testMode = true
        it.enabled = true
        it.channel = "hw"

        it.adSizes = arrayListOf(100)
        // Although the assignments are written out of order, the result is primary ad1, secondary
        // ad2 and tertiary ad3.
        it.secondaryAdSlot = AdUnitIds.adSlot02
        it.primaryAdSlot = AdUnitIds.adSlot01
        it.tertiaryAdSlot = AdUnitIds.adSlot03

        it.privacyPolicyResId = R.raw.pe
        it.serviceTermsResId = R.raw.se
        it.privacyFileUrl = privacyFileUrl
        it.serviceFileUrl = serviceFileUrl
        // The name is read from string resources when adConfig is built, so it follows the locale
        // active at that moment rather than later changes.
        it.adName = AppContext.get().getString(R.string.app_name2) ?: ""
        it.adIconResId = R.mipmap.ic_launcher
        it.adFlag = "Sponsored"
        it.downloadIconResId = R.drawable.sc_ad_icon
    }

    /**
     * 获取基础统计参数列表
     *
     * 包含的键值对：
     * - campaignInfo: 活动信息
     * - country: 国家
     * - usertype: 用户类型
     * - buyusersource: 买量来源，为空时为 "Organic"
     *
     * @return 统计参数列表
     */
    fun getStatParams(): ArrayList<String> {
        // 获取归因查询结果
        val campaigns = AppSettings.instance.getCampaigns()

        // 构建 campaign 列表
        val campaign = campaigns
            .values
            .mapNotNull { it.getCampaignInfo() }
            .toMutableList()

        // 提取活动信息
        val campaignInfo = campaign.getOrNull(0) ?: "unknown"

        // 获取国家信息
        val countryName = CountryProvider.getCountry() ?: "unknown"

        // Unlike campaign and country, user type has no fallback value; it is reported in its
        // toString form.
        val userType = AppSettings.instance.userType.toString()

        // 获取买量来源
        val buySource = AppSettings.instance.getBuyUserSource()
        // isNullOrEmpty makes both a null source and an empty source report as Organic, while a
        // source made only of spaces is kept as it is.
        val userGroup = if (buySource.isNullOrEmpty()) "Organic" else buySource

        // Keys and values alternate in a list rather than a map, so trackEvent can append more
        // pairs. campaignInfo is the first non-null entry in the iteration order of the campaign
        // map. With no campaign, no country and no buy source, the list reads campaignInfo,
        // unknown, country, unknown, usertype, its value, buyusersource, Organic.
        return arrayListOf(
            "campaignInfo", campaignInfo,
            "country", countryName,
            "usertype", userType,
            "buyusersource", userGroup
        )
    }

    /**
     * 统一的事件上报方法
     *
     * @param event 事件名称
     * @param keyAndValues 额外的自定义参数
     */
    fun trackEvent(event: String, vararg keyAndValues: String) {
        // Each call builds a fresh list, so extra pairs never carry into the next event. For
        // example, trackEvent("x", "action", "_load") sends the eight base entries plus two, ten
        // strings in all. Callers pass keys and values alternately to keep the pairs aligned.
        val list = getStatParams()
        list.addAll(keyAndValues)
        StatisticsReporter.logEventList(event, list)
    }

    fun openPrivacyPage(context: Context) {
        BrowserUtils.openUrl(context, privacyPageUrl)
    }

    /**
     * Non-Chinese languages get the English page. For Chinese, the locale's script decides which
     * page is used, and when the script is empty or unavailable the country decides instead.
     */
    fun openManual(context: Context) {
        val locale = Locale.getDefault()
        val targetUrl: String
        if ("zh".equals(locale.language, ignoreCase = true)) {
            var script = locale.country
            // Locale.script exists only from API 21, hence the version check. Example: zh_TW with
            // no script gives TW, then Hant, then manualZhTwUrl. zh-Hans-HK on API 21+ takes Hans
            // and gets manualZhCnUrl even though the country is HK. Countries other than TW, HK
            // and SG fall to Hans.
            script = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && locale.script.isNotEmpty()) {
                locale.script
            } else if ("TW".equals(script, ignoreCase = true)
                || "HK".equals(script, ignoreCase = true)
                || "SG".equals(script, ignoreCase = true)
            ) {
                "Hant"
            } else if ("CN".equals(script, ignoreCase = true)) {
                "Hans"
            } else {
                "Hans"
            }
            // Only Hant selects the traditional page; any other script value goes to the
            // simplified one.
            targetUrl = if ("Hant".equals(script, ignoreCase = true)) manualZhTwUrl else manualZhCnUrl
        } else {
            targetUrl = manualEnUrl
        }
        BrowserUtils.openUrl(context, targetUrl)
    }
}
