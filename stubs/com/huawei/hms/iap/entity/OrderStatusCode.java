/* Stand-in for HMS IAP's OrderStatusCode (com.huawei.hms:iap, not served): the order result codes the store answers with. */
package com.huawei.hms.iap.entity;

public final class OrderStatusCode {
    public static final int ORDER_STATE_SUCCESS = 0;
    /** The cashier was left without paying. */
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_STATE_FAILED = -1;

    private OrderStatusCode() {
    }
}
