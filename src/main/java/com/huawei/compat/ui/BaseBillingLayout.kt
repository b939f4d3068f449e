/*
 * Base layout for purchase screens. Both buy overloads pass a SKU and price type to
 * IapBilling.startPurchase, taken either from the arguments or from currentSkuInfo, which
 * subclasses set. updateUI is an empty hook for them to override.
 */
package com.huawei.compat.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.hw.billing.IapBilling

open class BaseBillingLayout : RelativeLayout {
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    protected var currentSkuInfo: IapBilling.SkuEntry? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    fun buy(sku: String, priceType: Int) {
        IapBilling.startPurchase(context, sku, priceType)
    }

    /**
     * Does nothing while currentSkuInfo is null.
     */
    fun buy() {
        currentSkuInfo?.let { IapBilling.startPurchase(context, it.sku, it.priceType) }
    }

    open fun updateUI() {}

    /**
     * The format gets the price and then the daily price; a null value becomes "unknown". For
     * example, "%s (%s/day)" with price "9.99" and no daily price gives "9.99 (unknown/day)".
     */
    open fun getTextByPriceAndPricePerDay(format: String, skuDetail: IapBilling.SkuDetail): String = String.format(format, (skuDetail.price
            ?: "unknown"), (skuDetail.dailyPrice ?: "unknown"))
}
