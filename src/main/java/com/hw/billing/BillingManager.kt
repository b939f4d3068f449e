/*
 * Tracks in-app billing readiness on top of IapBilling, and setSkuInfos must be called first.
 * setSkuInfos indexes the configured SKUs by id and by price type, registers this object as a
 * listener and starts the environment check. As asynchronous results reach onResult, it advances
 * three step flags and fans out per-price-type queries for product details and owned purchases.
 * isReady and refresh read those flags and retry failed steps, and hasYearlyPurchase inspects the
 * gathered purchases. BillingParams launches BillingActivity on its own and does not touch this
 * state.
 */
package com.hw.billing

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.android.absbase.AppContext
import com.huawei.compat.ui.BillingActivity
import com.hw.billing.IapBilling.Purchase
import com.hw.billing.IapBilling.SkuDetail
import com.hw.billing.IapBilling.SkuEntry
import com.hw.huawei.HuaweiAppHelper

/**
 * 使用方法
 * 获取 sku 列表
 * BillingManager.setSkuInfos(skuInfos)
 * 可以添加监听用于刷新页面
 * BillingManager.addListener(listener)
 * 销毁页面时
 * BillingManager.removeListener(listener)
 */
@Suppress("MemberVisibilityCanBePrivate")
object BillingManager : IapBilling.ResultListener {
    /**
     * Ids left unset are sent as -1.
     */
    class BillingParams {

        var billingLayoutId = -1

        var vipLayoutId = -1
        var vipQuitId = -1

        var retentionLayoutId = -1
        var retentionQuitId = -1
        var retentionBuyId = -1

        /**
         * @param context can be activity or context
         */
        fun start(context: Context) {
            // start and startForResult pack the same six ids under BillingActivity's keys, so a
            // new field must be added to both.
            val bundle = Bundle()
            bundle.putInt(BillingActivity.INTENT_KEY_BILLING_LAYOUT_ID, billingLayoutId)

            bundle.putInt(BillingActivity.INTENT_KEY_VIP_LAYOUT_ID, vipLayoutId)
            bundle.putInt(BillingActivity.INTENT_KEY_VIP_QUIT_ID, vipQuitId)

            bundle.putInt(BillingActivity.INTENT_KEY_RETENTION_LAYOUT_ID, retentionLayoutId)
            bundle.putInt(BillingActivity.INTENT_KEY_RETENTION_QUIT_ID, retentionQuitId)
            bundle.putInt(BillingActivity.INTENT_KEY_RETENTION_BUY_ID, retentionBuyId)

            BillingActivity.startActivity(context, bundle)
        }

        fun startForResult(context: Context, resultActivityClass: Class<out Activity>) {
            val bundle = Bundle()
            bundle.putInt(BillingActivity.INTENT_KEY_BILLING_LAYOUT_ID, billingLayoutId)

            bundle.putInt(BillingActivity.INTENT_KEY_VIP_LAYOUT_ID, vipLayoutId)
            bundle.putInt(BillingActivity.INTENT_KEY_VIP_QUIT_ID, vipQuitId)

            bundle.putInt(BillingActivity.INTENT_KEY_RETENTION_LAYOUT_ID, retentionLayoutId)
            bundle.putInt(BillingActivity.INTENT_KEY_RETENTION_QUIT_ID, retentionQuitId)
            bundle.putInt(BillingActivity.INTENT_KEY_RETENTION_BUY_ID, retentionBuyId)

            // Differs from start only by handing resultActivityClass to BillingActivity.
            BillingActivity.startActivityAndResult(context, bundle, resultActivityClass)
        }
    }

    /**
     * Captured when the object is first initialised and used for every IapBilling query, so no
     * Activity is held.
     */
    private var appContext: Context = AppContext.getContext()

    // step states: 0 = none, 1 = querying, 2 = ready, 3 = error
    private var inAppStep: Int = 0
    /**
     * Uses the same 0–3 codes. priceTypeStep tracks the owned-purchases query.
     */
    private var skuDetailStep: Int = 0
    private var priceTypeStep: Int = 0

    private val skuInfosBySku = HashMap<String, SkuEntry>()
    /**
     * Maps each price type to its SKU ids. Calling setSkuInfos twice with the same entries appends
     * the ids again.
     */
    private val skuInfosByPriceType = HashMap<Int, ArrayList<String>>()
    /**
     * Only grows: each successful purchase result appends to it, and clear() leaves it untouched.
     */
    private val purchaseInfosBySku = HashMap<String, ArrayList<Purchase>>()

    fun containsSku(sku: String): Boolean {
        return skuInfosBySku.keys.contains(sku)
    }

    fun clear() {
        // Step flags and purchases are kept, so isReady can still return true after this.
        skuInfosBySku.clear()
        skuInfosByPriceType.clear()
    }

    fun setSkuInfos(skuInfos: ArrayList<SkuEntry>) {

        HuaweiAppHelper.getAppId()

        IapBilling.addListener(this)

        // Merges into the existing maps. An entry with a repeated sku replaces the earlier one in
        // skuInfosBySku.
        skuInfos.forEach {
            skuInfosBySku[it.sku] = it
            skuInfosByPriceType.getOrPut(it.priceType) { ArrayList() }.add(it.sku)
        }

        // inAppStep is not reset here, because queryInAppSkus sets it to 1 itself.
        priceTypeStep = 0
        skuDetailStep = 0
        queryInAppSkus()
    }

    fun addListener(listener: IapBilling.ResultListener) {
        IapBilling.addListener(listener)
    }

    fun removeListener(listener: IapBilling.ResultListener) {
        IapBilling.removeListener(listener)
    }

    /**
     * @return true when all queries are ready
     */
    fun isReady(): Boolean {
        // True only when all three flags are 2.
        return inAppStep == 2 && priceTypeStep == 2 && skuDetailStep == 2
    }

    fun refresh(): Boolean {
        // Readiness is captured before any retry, so this returns false even when a retry is
        // started.
        val isReady = isReady()
        if (!isReady) {
            // none or error
            val retryStates = arrayOf(0, 3)
            // A pending or failed environment step re-runs only that check, since its success
            // chains the other queries. Otherwise each of the other two steps at 0 or 3 is
            // retried, and a step at 1 is left alone. For example, steps 2, 3 and 2 lead to one
            // queryPurchasesByType call and a false return.
            if (inAppStep in retryStates) {
                queryInAppSkus()
            } else {
                if (priceTypeStep in retryStates) {
                    queryPurchasesByType()
                }
                if (skuDetailStep in retryStates) {
                    querySkuDetailsByType()
                }
            }
        }
        return isReady
    }

    fun hasPurchaseInfos(): Boolean {
        return purchaseInfosBySku.size > 0
    }


    fun hasYearlyPurchaseOr(or: Boolean): Boolean {
        // When or is true, purchases are not consulted.
        return or || hasYearlyPurchase()
    }

    fun hasYearlyPurchase(): Boolean {
        val ownedSubscribedSkuList = ArrayList<String>()
        purchaseInfosBySku.keys.forEach { sku ->
            val skuInfo = skuInfosBySku[sku]
            // An owned SKU counts as yearly if its detail reports period unit "year" or its id
            // contains "year" in any case. So "vip_Yearly" counts even without details or a
            // configured entry.
            if (skuInfo?.skuDetail?.getPeriodUnit() == "year"
                || sku.contains("year", true)) {
                ownedSubscribedSkuList.add(sku)
            }
        }
        return ownedSubscribedSkuList.isNotEmpty()
    }

    private fun queryInAppSkus() {
        inAppStep = 1
        IapBilling.checkEnvReady(appContext)
    }

    private fun querySkuDetailsByType() {

        // Issues one query per price type, all sharing one flag, so the first reply sets it to 2
        // or 3 while others may still be pending. With no price types, no query runs and the flag
        // keeps its value, which is 0 right after setSkuInfos, so isReady stays false.
        skuInfosByPriceType.forEach { (value, list) ->
            skuDetailStep = 1
            IapBilling.queryProductInfo(appContext, value, list)
        }
    }

    private fun queryPurchasesByType() {
        // Works like querySkuDetailsByType, but for owned purchases under priceTypeStep.
        skuInfosByPriceType.keys.forEach { value ->
            priceTypeStep = 1
            IapBilling.queryOwnedPurchases(appContext, value)
        }
    }

    override fun onResult(action: String, result: Result<Any?>) {
        val isOk = result.isSuccess
        // Only three actions change state, and two are no-ops.
        when (action) {
            "agbi_deifkdf" -> {
                if (isOk) {
                    queryPurchasesByType()
                }
            }
            "aibs_fkdkfkdf" -> {
                if (isOk) {

                    // If lastResult is not true, inAppStep still becomes 2 with the other steps
                    // untouched, and refresh then retries those directly.
                    if (IapBilling.lastResult == true) {
                        querySkuDetailsByType()
                        queryPurchasesByType()
                    }
                    inAppStep = 2

                } else {
                    inAppStep = 3
                    // retry
                }
            }
            "agph_dkefkdkf" -> {

            }
            "agsd_dfkkekf" -> {
                if (isOk) {
                    @Suppress("UNCHECKED_CAST")
                    val skuDetailList = result.getOrNull() as? List<SkuDetail>

                    if (skuDetailList != null) {
                        for (skuDetail in skuDetailList) {
                            // Details are matched by productId, and ids missing from the
                            // configuration are skipped.
                            skuInfosBySku[skuDetail.productId]?.skuDetail = skuDetail
                        }
                    }
                    skuDetailStep = 2
                } else {
                    skuDetailStep = 3
                    // retry
                }
            }

            "agcp_fkekfd" -> {

            }
            "agp_dkfkkef" -> {
                if (isOk) {
                    @Suppress("UNCHECKED_CAST")
                    val purchaseInfoList = result.getOrNull() as? ArrayList<Purchase>

                    // Groups the reply by SKU before merging, so one SKU's purchases are assigned
                    // together.
                    val pMap: HashMap<String, ArrayList<Purchase>> = HashMap()

                    if (purchaseInfoList != null) {
                        for (info in purchaseInfoList) {
                            pMap.getOrPut(info.sku, { ArrayList() }).add(info)
                        }
                    }

                    pMap.forEach { (sku, purchases) ->
                        // sku not configured
                        skuInfosBySku[sku]?.purchases = purchases
                        // Purchases of unconfigured SKUs still land here and count for
                        // hasPurchaseInfos and hasYearlyPurchase.
                        purchaseInfosBySku.getOrPut(sku, { ArrayList() }).addAll(purchases)
                    }

                    // Set even when the payload was null or of another type.
                    priceTypeStep = 2

                } else {
                    priceTypeStep = 3
                    // retry
                }
            }
        }
    }
}
