/*
 * Wraps the HMS in-app purchase client. It checks whether the billing environment is ready, pages
 * through owned purchases, fetches product details, starts purchases and handles the activity
 * results that follow. Each call is asynchronous: it registers success and failure callbacks on a
 * Task, and those callbacks broadcast a Result to every registered ResultListener, tagged with one
 * of the KEY_ constants. Failures go through notifyError, which may open HelperActivity instead of
 * notifying; that activity's outcome only returns if the host forwards onActivityResult here.
 * Purchase turns owned-purchase JSON into PurchaseData, and SkuDetail derives daily, weekly,
 * monthly and yearly prices from a product's micro price and subscription period.
 */
package com.hw.billing

import android.content.Context
import android.content.Intent
import com.android.absbase.utils.ResourceHelper
import com.android.absbase.utils.ToastHelper
import com.android.hw.compat.R
import com.huawei.compat.ui.HelperActivity
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.hw.huawei.HuaweiAppHelper
import com.hw.analytics.AnalyticsManager
import org.json.JSONObject

object IapBilling {

    private val TAG = IapBilling::class.java.name

    /**
     * Shared by every caller of the singleton. Listeners are notified in the order they were
     * added, and addListener keeps each listener only once.
     */
    private val listeners = ArrayList<ResultListener>()

    init {
        // Runs once, the first time the object is accessed; the returned value is not kept.
        HuaweiAppHelper.getAppId()
    }

    /**
     * 用于标识结果的key
     */
    const val KEY_ENV_READY = "aibs_fkdkfkdf"    //检查服务是否可用
    const val KEY_QUERY_OWNED = "agp_dkfkkef" //已经购买的商品信息查询
    const val KEY_QUERY_DETAIL = "agsd_dfkkekf" //商品详情查询
    /**
     * On success, listeners get this key with the parsed purchase result from
     * handlePurchaseResult. On failure they get an Exception. The other keys carry a Boolean
     * (KEY_ENV_READY), an ArrayList<Purchase> (KEY_QUERY_OWNED) or a List<SkuDetail>
     * (KEY_QUERY_DETAIL).
     */
    const val KEY_BUY_ITEM = "agbi_deifkdf"

    /**
     * Passed to HelperActivity and matched again in onActivityResult. notifyError uses
     * REQ_CODE_ENV_READY for every error it resolves, including purchase failures, so the outcome
     * of those comes back through dispatchResultCode under KEY_ENV_READY.
     */
    private const val REQ_CODE_ENV_READY = 1000
    private const val REQ_CODE_BUY_ITEM = 1001

    /**
     * Stays null until the first environment check finishes. After that it holds the outcome of
     * the most recent check that was recorded.
     */
    var lastResult: Boolean? = null
    /**
     * Holds the status message (or "unknown") after a failed check, the return code as text after
     * a nonzero code, and null after success.
     */
    var lastError: String? = null

    /**
     * When resolvable is true, notifyError may show resolution UI instead of notifying listeners,
     * and checkEnvReady does not record its failure in lastResult or lastError.
     */
    class ResolveFlag {
        var resolvable = false    //支持自动处理错误
    }

    /**
     * Uses equals through contains, so adding the same listener twice has no effect.
     */
    fun addListener(listener: ResultListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Does nothing if the listener was never added.
     */
    fun removeListener(listener: ResultListener) {
        listeners.remove(listener)
    }

    /**
     * 检查Iap服务是否可用
     */
    fun checkEnvReady(context: Context, r: ResolveFlag? = null) {
        val client = Iap.getIapClient(context)
        val task = client.isEnvReady()
        // With r null or not resolvable, a failure sets lastResult to false. lastError becomes the
        // API status message, or "unknown" if the exception is not an IapApiException or has no
        // status.
        task.addOnFailureListener { e ->
            if (r?.resolvable != true) {
                //告知查询未成功
                lastResult = false
                lastError = ((e as? IapApiException)?.status?.statusMessage ?: "unknown")
            }
            notifyError(context, e, KEY_ENV_READY, r)
        }.addOnSuccessListener(EnvReadySuccessListener)
    }

    /**
     * A single shared instance. It sends the return code into the same path that handles a
     * resolved environment result coming back through onActivityResult.
     */
    private object EnvReadySuccessListener : OnSuccessListener<IsEnvReadyResult> {
        override fun onSuccess(result: IsEnvReadyResult) {
            dispatchResultCode(result.returnCode)
        }
    }

    /**
     * Code 0 sets lastResult to true and clears lastError. Any other code sets lastResult to false
     * and lastError to the code as text; for example, -1 from a missing activity result gives
     * "-1". The Boolean is broadcast under KEY_ENV_READY.
     */
    private fun dispatchResultCode(code: Int) {
        val success: Boolean
        if (code != 0) {
            lastResult = false
            lastError = code.toString()
            success = false
        } else {
            lastResult = true
            lastError = null
            success = true
        }

        lastResult = success
        listeners.forEach { listener ->
            listener.onResult(KEY_ENV_READY, Result.success(success))
        }
    }

    /**
     * 查询已购买
     */
    fun queryOwnedPurchases(context: Context, priceType: Int,
                            continuationToken: String? = null, r: ResolveFlag? = null,
                            cachedList: ArrayList<Purchase> = ArrayList()) {
        // Fetches one page per call. The same cachedList is passed into each recursive call for
        // the next page, so results build up across pages. Listeners get a single success with the
        // full list only after the last page. If any page fails, listeners get only that failure
        // and the pages collected so far are not delivered. Example: page one has 2 valid
        // purchases and a token, page two has 1 valid purchase and no token, so listeners receive
        // 3 purchases.
        val client = Iap.getIapClient(context)
        val request = OwnedPurchasesReq()
        request.priceType = priceType
        request.continuationToken = continuationToken

        val task = client.obtainOwnedPurchases(request)
        task.addOnSuccessListener {
            // A nonzero return code becomes a failure whose Exception message is built from errMsg
            // and returnCode.
            if (it.getReturnCode() == 0) {
                val purchases = Purchase.parsePurchases(it)
                val valid = ArrayList<Purchase>()

                //仅界定有效的
                purchases.forEach { p ->
                    val isValid = p.purchaseData?.subIsvalid ?: false
                    // A purchase with no purchaseData, or with subIsvalid false, is left out.
                    // Placed entries added by parsePurchases always pass because they are forced
                    // valid.
                    if (isValid) {
                        valid.add(p)
                    }
                }

                // Runs before the recursive call, so each later page appends after the earlier
                // ones.
                cachedList.addAll(valid)

                //分页
                val token = it.continuationToken
                // An empty token ends paging the same way a null one does.
                if (!token.isNullOrEmpty()) {
                    queryOwnedPurchases(context, priceType, token, r, cachedList)
                } else {
                    listeners.forEach { listener ->
                        listener.onResult(KEY_QUERY_OWNED, Result.success(cachedList))
                    }
                }
            } else {
                listeners.forEach { listener ->
                    listener.onResult(KEY_QUERY_OWNED, Result.failure(
                            Exception("${it.errMsg}(${it.returnCode}")))
                }
            }
        }.addOnFailureListener { e -> notifyError(context, e, KEY_QUERY_OWNED, r) }
    }


    /**
     * 拉取商品详情
     */
    fun queryProductInfo(context: Context, priceType: Int,
                         skuIds: ArrayList<String>, r: ResolveFlag? = null) {
        val client = Iap.getIapClient(context)
        val request = ProductInfoReq()
        request.priceType = priceType
        // Assigns the given list as the request's product IDs.
        skuIds.let { request.productIds = it }

        val task = client.obtainProductInfo(request)
        task.addOnSuccessListener(ProductInfoSuccessListener)
                .addOnFailureListener { e -> notifyError(context, e, KEY_QUERY_DETAIL, r) }
    }

    /**
     * Turns each ProductInfo into a SkuDetail. It keeps only entries with a productId that
     * BillingManager.containsSku accepts, so an unknown product is dropped without any error. A
     * null result or a nonzero code is reported as a failure.
     */
    private object ProductInfoSuccessListener : OnSuccessListener<ProductInfoResult> {
        override fun onSuccess(result: ProductInfoResult?) {
            if (result != null && result.returnCode == 0) {
                val skuList = result.getProductInfoList().map {
                    SkuDetail.fromProductInfo(it)
                }

                //过滤不支持的商品
                val list = skuList.filter {
                    val productId = it.productId
                    return@filter productId != null && BillingManager.containsSku(productId)
                }

                listeners.forEach { listener ->
                    listener.onResult(KEY_QUERY_DETAIL, Result.success(list))
                }
            } else {
                listeners.forEach { listener ->
                    listener.onResult(KEY_QUERY_DETAIL, Result.failure(
                            Exception("${result?.errMsg}(${result?.returnCode}")))
                }
            }
        }
    }

    /**
     * On returnCode 0 with a resolvable status, this opens HelperActivity with REQ_CODE_BUY_ITEM.
     * The purchase outcome arrives later through onActivityResult and handlePurchaseResult. If the
     * code is 0 but the status has no resolution, no listener is notified.
     */
    fun startPurchase(context: Context, productId: String, priceType: Int,
                      developerPayload: String? = null) {
        val client = Iap.getIapClient(context)
        val task = client.createPurchaseIntent(PurchaseIntentReq().apply {
            this.productId = productId
            this.priceType = priceType
            this.developerPayload = developerPayload
        })
        task.addOnSuccessListener(object : OnSuccessListener<PurchaseIntentResult> {
            override fun onSuccess(result: PurchaseIntentResult?) {
                val returnCode = result?.returnCode
                // A null result gives a null returnCode, so it takes this failure branch.
                if (returnCode == null || returnCode != 0) {
                    listeners.forEach { listener ->
                        listener.onResult(KEY_BUY_ITEM, Result.failure(
                                Exception("${result?.errMsg}(${result?.returnCode}")))
                    }
                } else {
                    val status = result?.status
                    if (status != null && status.hasResolution()) {
                        HelperActivity.startActivity(context, status, REQ_CODE_BUY_ITEM)
                    }
                }
            }
        }).addOnFailureListener { e ->
            val r = ResolveFlag().apply {
                // A purchase failure is always marked resolvable, so a status code 60050 with a
                // resolution opens the helper UI instead of notifying listeners.
                this.resolvable = true
            }
            notifyError(context, e, KEY_BUY_ITEM, r)
        }
    }

    /**
     * 可弹窗解决的错误先尝试解决，否则通知监听者
     */
    private fun notifyError(context: Context, e: Exception, key: String?, r: ResolveFlag?) {
        if (e is IapApiException) {
            val status = e.status
            //需要弹窗解决的错误
            if (e.statusCode == 60050 && r?.resolvable == true && status != null && status.hasResolution()) {
                // The Context is passed on unchanged; it is not cast to an Activity.
                val activity = context
                HelperActivity.startActivity(activity, status, REQ_CODE_ENV_READY)
                return
            }
        }
        //不需要通知的key不继续
        if (key != null) {
            listeners.forEach { listener ->
                listener.onResult(key, Result.failure(e))
            }
        }
    }

    /**
     * 处理购买结果
     */
    fun handlePurchaseResult(context: Context, data: Intent) {
        // Parses the purchase outcome from the Intent returned to onActivityResult.
        val client = Iap.getIapClient(context)
        val result = client.parsePurchaseResultInfoFromIntent(data)
        when (result.returnCode) {
            0 -> {
                // verify the InAppPurchaseData(the signature) by yourself.
                val json = result.inAppPurchaseData
                val signature = result.inAppDataSignature
            }
        }

        // Broadcast as a success for every return code, including non-zero ones, so listeners must
        // check the returnCode of the delivered result themselves.
        listeners.forEach { listener ->
            listener.onResult(IapBilling.KEY_BUY_ITEM, Result.success(result))
        }
    }

    /**
     * IapApi处理各类事件后的回调
     */
    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        // The host Activity must forward its results here. resultCode is ignored, and request
        // codes not listed are ignored as well.
        when (requestCode) {
            REQ_CODE_ENV_READY -> {
                // A null Intent or a missing "returnCode" extra gives -1, which dispatchResultCode
                // records as a failure.
                dispatchResultCode(data?.getIntExtra("returnCode", -1) ?: -1)
            }

            REQ_CODE_BUY_ITEM -> {
                // With no data, the user sees a toast and an analytics event is sent, but no
                // listener is notified.
                if (data != null) {
                    handlePurchaseResult(context, data)
                } else {
                    ToastHelper.show(ResourceHelper.getString(R.string.hw_iabilling_subscript_failed))
                    AnalyticsManager.reportEventPairs("hw_iap", "status", "failed", "reason", "data == null")
                }
                return
            }
        }
    }

    /**
     * 查询/商品购买结果监听
     */
    interface ResultListener {
        /**
         * The type of value inside result depends on the key, as listed next to KEY_BUY_ITEM.
         */
        fun onResult(key: String, result: Result<Any?>)
    }

    /**
     * 商品类
     */
    class SkuEntry(
            val priceType: Int,
            var sku: String //skuId
    ) {
        var skuDetail: SkuDetail? = null
        var purchases: ArrayList<Purchase>? = null
    }

    /**
     * 已购买商品
     */
    class Purchase(val sku: String) {

        /**
         * purchaseData and signature come from the in-app lists at the same index as sku. The
         * placed fields come from the placed lists at that same index.
         */
        var purchaseData: PurchaseData? = null
        var signature: String? = null

        var placedPurchaseData: PurchaseData? = null
        var placedSignature: String? = null

        companion object PurchaseParser {
            /**
             * First builds one Purchase for each itemList entry, pairing the other lists by index;
             * if a list is shorter, the value is null. Then it appends an extra Purchase for each
             * placed entry that has a productId. Example: itemList [a, b] and a placed list [x]
             * give Purchase(a) holding x as its placed data, Purchase(b), and Purchase(x's
             * productId).
             */
            fun parsePurchases(result: OwnedPurchasesResult): ArrayList<Purchase> {
                val count = result.getItemList().size
                val purchases = ArrayList<Purchase>()

                //按itemList逐项组装
                for (i in 0 until count) {
                    val sku = result.itemList[i]
                    val data = if (result.inAppPurchaseDataList.size > i)
                        result.inAppPurchaseDataList[i] else null
                    val signature = if (result.inAppSignature.size > i)
                        result.inAppSignature[i] else null

                    val p1 = if (result.placedInappPurchaseDataList.size > i)
                        result.placedInappPurchaseDataList[i] else null
                    val s1 = if (result.placedInappSignatureList.size > i)
                        result.placedInappSignatureList[i] else null

                    purchases.add(Purchase(sku).apply {
                        this.purchaseData = if (data != null) PurchaseData(data) else null
                        this.signature = signature

                        this.placedPurchaseData = if (p1 != null) PurchaseData(p1) else null
                        this.placedSignature = s1
                    })
                }

                //placed列表中的数据
                val size = result.placedInappPurchaseDataList.size
                if (size > 0) {
                    for (i in 0 until size) {
                        val json = result.placedInappPurchaseDataList.getOrNull(i)
                        val signature = result.placedInappSignatureList.getOrNull(i)
                        val data = json?.let { PurchaseData(it) }
                        // Forced to true so the subIsvalid filter in queryOwnedPurchases always
                        // keeps placed entries, whatever the JSON says.
                        data?.subIsvalid = true     //必定有效
                        val inApp = data?.productId
                        // optString returns "" for a missing key, so an entry without a productId
                        // is skipped rather than added under an empty sku.
                        if (!inApp.isNullOrEmpty()) {
                            purchases.add(Purchase(inApp).apply {
                                this.signature = signature
                                purchaseData = data
                            })
                        }
                    }
                }

                return purchases
            }
        }

        /**
         * Parses the JSON as soon as the object is built. Text that is not a valid JSON object
         * throws JSONException, which propagates out of parsePurchases. Because opt* methods
         * return 0, false or "" for missing keys, every field is non-null after init even though
         * the types allow null.
         */
        class PurchaseData(jsonInfo: String) {
            var orderId: String? = null
            var packageName: String? = null
            var applicationId: Long? = null

            var productId: String? = null // sku
            var productName: String? = null
            var productGroup: String? = null
            var purchaseType: Int? = null
            var purchaseTime: Long? = null
            var purchaseState: Int? = null
            var cancelledSubKeepDays: Int? = null

            var currency: String? = null
            var price: Long? = null
            var country: String? = null

            var autoRenewing: Boolean? = null
            var lastOrderId: String? = null
            var oriPurchaseTime: Long? = null
            var subscriptionId: String? = null
            var quantity: Int? = null
            var daysLasted: Long? = null
            var numOfPeriods: Long? = null
            var numOfDiscount: Long? = null
            var expirationDate: Long? = null

            var expirationIntent: Int? = null
            var retryFlag: Int? = null
            var introductoryFlag: Int? = null
            var trialFlag: Int? = null

            var cancelTime: Long? = null
            var cancelReason: Int? = null
            var developerPayload: String? = null
            var appInfo: String? = null
            var purchaseToken: String? = null

            var notifyClosed: Int? = null
            var renewStatus: Int? = null
            var priceConsentStatus: Int? = null
            var renewPrice: Long? = null

            /**
             * Reads false when the key is absent. parsePurchases overrides it for placed entries.
             */
            var subIsvalid: Boolean? = null

            init {
                val json = JSONObject(jsonInfo)
                this.applicationId = json.optLong("applicationId")
                this.autoRenewing = json.optBoolean("autoRenewing")
                this.orderId = json.optString("orderId")
                this.packageName = json.optString("packageName")
                this.productId = json.optString("productId")
                this.productName = json.optString("productName")
                this.purchaseTime = json.optLong("purchaseTime")
                this.purchaseState = json.optInt("purchaseState")
                this.developerPayload = json.optString("developerPayload")
                this.purchaseToken = json.optString("purchaseToken")
                this.purchaseType = json.optInt("purchaseType")
                this.currency = json.optString("currency")
                this.price = json.optLong("price")
                this.country = json.optString("country")
                this.lastOrderId = json.optString("lastOrderId")
                this.productGroup = json.optString("productGroup")
                this.oriPurchaseTime = json.optLong("oriPurchaseTime")
                this.subscriptionId = json.optString("subscriptionId")
                this.quantity = json.optInt("quantity")
                this.daysLasted = json.optLong("daysLasted")
                this.numOfPeriods = json.optLong("numOfPeriods")
                this.numOfDiscount = json.optLong("numOfDiscount")
                this.expirationDate = json.optLong("expirationDate")
                this.expirationIntent = json.optInt("expirationIntent")
                this.retryFlag = json.optInt("retryFlag")
                this.introductoryFlag = json.optInt("introductoryFlag")
                this.trialFlag = json.optInt("trialFlag")
                this.cancelTime = json.optLong("cancelTime")
                this.cancelReason = json.optInt("cancelReason")
                this.appInfo = json.optString("appInfo")
                this.notifyClosed = json.optInt("notifyClosed")
                this.renewStatus = json.optInt("renewStatus")
                this.priceConsentStatus = json.optInt("priceConsentStatus")
                this.renewPrice = json.optLong("renewPrice")
                this.subIsvalid = json.optBoolean("subIsvalid")
                this.cancelledSubKeepDays = json.optInt("cancelledSubKeepDays")
            }
        }
    }

    /**
     * Built only by fromProductInfo. The derived fields stay null when the period or micro price
     * cannot be used.
     */
    class SkuDetail {

        var productInfo: ProductInfo? = null

        // 商品ID
        var productId: String? = null

        // 商品类型
        var priceType: Int? = null

        // 商品价格
        var price: String? = null

        // 商品价格（micro单位）
        var microsPrice: Long? = null

        // 货币
        var currency: String? = null

        // 商品名称
        var productName: String? = null

        // 商品描述
        var productDesc: String? = null
        // 订阅周期 P7D P3M P1Y
        var subPeriod: String? = null
        // 订阅周期换算的天数
        var subPeriodDays: Int? = null
        // 单价
        var unitPrice: Long? = null

        var dailyPrice: String? = null
        var weeklyPrice: String? = null
        var monthlyPrice: String? = null
        var yearlyPrice: String? = null

        /**
         * Returns "" when subPeriod is null.
         */
        fun getPeriodUnit(): String {
            subPeriod?.let { return toPeriodUnit(it) }
            return ""
        }

        /**
         * Looks only at the last character: "P3M" gives "month", and an unknown letter gives "".
         */
        fun toPeriodUnit(tag: String): String {
            if (tag.isEmpty()) return ""
            val u = tag.substring(tag.length - 1, tag.length)
            var unit = ""
            when(u) {
                "D" -> unit = "day"
                "W" -> unit = "week"
                "M" -> unit = "month"
                "Y" -> unit = "year"
            }
            return unit
        }

        /**
         * With flat set, this uses the *_daily, *_weekly, *_monthly and *_yearly strings;
         * otherwise it uses *_day, *_week, *_month and *_year. An empty or unknown unit gets the
         * weekly or week label.
         */
        fun getPeriodLabel(unit: String, flat: Boolean = false): String {
            var label = if (flat) ResourceHelper.getString(R.string.hw_iabilling_subscript_weekly) else ResourceHelper.getString(R.string.hw_iabilling_subscript_week)
            when(unit) {
                "year" -> label = if (flat) ResourceHelper.getString(R.string.hw_iabilling_subscript_yearly) else ResourceHelper.getString(R.string.hw_iabilling_subscript_year)
                "month" -> label = if (flat) ResourceHelper.getString(R.string.hw_iabilling_subscript_monthly) else ResourceHelper.getString(R.string.hw_iabilling_subscript_month)
                "week" -> label = if (flat) ResourceHelper.getString(R.string.hw_iabilling_subscript_weekly) else ResourceHelper.getString(R.string.hw_iabilling_subscript_week)
                "day" -> label = if (flat) ResourceHelper.getString(R.string.hw_iabilling_subscript_daily) else ResourceHelper.getString(R.string.hw_iabilling_subscript_day)
            }
            return label
        }

        companion object SkuDetailFactory {
            /**
             * unitPrice is microsPrice divided by the period in days, truncated to a Long.
             * Example: microsPrice 29990000 with "P1M" (30 days) gives about 999666 per day. From
             * a price text "$29.99", that yields daily "$1.00", weekly "$7.00", monthly "$29.99"
             * and yearly "$364.88".
             */
            fun fromProductInfo(skuDetail: ProductInfo): SkuDetail {
                val detail = SkuDetail().apply {
                    this.productInfo = skuDetail

                    this.productId = skuDetail.productId
                    this.priceType = skuDetail.priceType
                    this.price = skuDetail.price
                    this.microsPrice = skuDetail.microsPrice
                    this.currency = skuDetail.currency
                    this.productName = skuDetail.productName
                    this.productDesc = skuDetail.productDesc
                    this.subPeriod = skuDetail.subPeriod
                }

                val microsPrice = detail.microsPrice
                val price = detail.price
                val periodDays = parseSubPeriodDays(detail.subPeriod)
                // If the period cannot be parsed or microsPrice is null, unitPrice and all
                // per-period prices stay null.
                if (periodDays != null && microsPrice != null) {
                    val singlePrice = microsPrice * 1.0F / periodDays
                    detail.unitPrice = singlePrice.toLong()

                    if (price != null) {
                        // Replaces only the first run of digits and dots in the display price, so
                        // any currency symbol around that run is kept.
                        val numberRegex = "[\\d.]+".toRegex()
                        var value: String? = null
                        // every day symbol price
                        try {
                            // String.format uses the default locale, so the decimal separator
                            // follows it. If formatting throws, the field stays null.
                            value = numberRegex.replaceFirst(price, String.format("%.2f", singlePrice * 1.0F / 1000000))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        detail.dailyPrice = value

                        value = null
                        // every week symbol price
                        try {
                            value = numberRegex.replaceFirst(price, String.format("%.2f", singlePrice * 1.0F * 7 / 1000000))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        detail.weeklyPrice = value

                        value = null
                        // every month symbol price
                        try {
                            value = numberRegex.replaceFirst(price, String.format("%.2f", singlePrice * 1.0F * 30 / 1000000))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        detail.monthlyPrice = value

                        value = null
                        // every year symbol price
                        try {
                            value = numberRegex.replaceFirst(price, String.format("%.2f", singlePrice * 1.0F * 365 / 1000000))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        detail.yearlyPrice = value
                    }
                }
                // Set even when null, so a failed parse shows up as a null subPeriodDays.
                detail.subPeriodDays = periodDays

                return detail
            }

            /**
             * 输入：subPeriod 格式要分别是 P7D P3M P1Y
             * 输出：对应的天数
             */
            private fun parseSubPeriodDays(subPeriod: String?): Int? {
                // Examples: "P7D" gives 7, "P3M" gives 90 and "P1Y" gives 365. Text without a
                // leading "P" returns null.
                subPeriod ?: return null

                val el = subPeriod.trim()
                if (!el.startsWith("P")) {
                    return null
                }

                // The characters between "P" and the final unit letter must form one integer, so a
                // compound period such as "P1Y2M" returns null.
                val v = el.substring(1, el.length - 1).toIntOrNull()
                v ?: return null

                val unit = el[el.length - 1]
                val base = when(unit) {
                    'Y' -> 365
                    'M' -> 30
                    'W' -> 7
                    'D' -> 1
                    else -> 0
                }

                // A month counts as 30 days and a year as 365. An unknown unit letter returns 0.
                return v * base
            }
        }
    }
}
