/*
 * Stand-in for HMS IAP's client (com.huawei.hms:iap, not served; the store is not rebuilt). A
 * local store that answers unpaid: the environment is ready, the catalogue holds what addProduct
 * put in, nothing is owned until addOwnedPurchase records it, and a purchase's cashier (the
 * resolution of its Status) is outside code whose answer, unless it carries a success code,
 * parses as a cancelled order. failWith makes every call fail, as the store does when it refuses.
 */
package com.huawei.hms.iap;

import android.content.Intent;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class IapClient {
    /** Action of the cashier screen that a purchase's Status resolves to. */
    public static final String ACTION_CASHIER = "com.huawei.hms.iap.action.CASHIER";

    private static final List<ProductInfo> catalogue = new ArrayList<>();
    /** Owned purchases: {priceType, productId, purchase data JSON, signature}. */
    private static final List<Object[]> owned = new ArrayList<>();
    private static int pageSize = 20;
    private static IapApiException failure;

    public static synchronized void addProduct(ProductInfo product) {
        catalogue.add(product);
    }

    /** Records a purchase as owned; its product id is read from the purchase data. */
    public static synchronized void addOwnedPurchase(int priceType, String inAppPurchaseData, String signature)
            throws JSONException {
        owned.add(new Object[]{priceType, new JSONObject(inAppPurchaseData).getString("productId"),
                inAppPurchaseData, signature});
    }

    public static synchronized void setPageSize(int size) {
        pageSize = size;
    }

    /** Every later call fails with e (null: answers again). */
    public static synchronized void failWith(IapApiException e) {
        failure = e;
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        pageSize = 20;
        failure = null;
    }

    private static synchronized <T> Task<T> answer(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (failure != null) source.setException(failure);
        else source.setResult(result);
        return source.getTask();
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return answer(new IsEnvReadyResult(0));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        synchronized (IapClient.class) {
            for (ProductInfo p : catalogue) {
                if (p.getPriceType() == req.getPriceType() && req.getProductIds().contains(p.getProductId())) found.add(p);
            }
        }
        return answer(new ProductInfoResult(0, "success", found));
    }

    /** One page; the continuation token is the index of the next page's first purchase. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        OwnedPurchasesResult result;
        synchronized (IapClient.class) {
            List<Object[]> ofType = new ArrayList<>();
            for (Object[] o : owned) if ((int) o[0] == req.getPriceType()) ofType.add(o);
            int from = req.getContinuationToken() == null ? 0 : Integer.parseInt(req.getContinuationToken());
            int to = Math.min(from + pageSize, ofType.size());
            result = new OwnedPurchasesResult(0, "success", to < ofType.size() ? String.valueOf(to) : null);
            for (Object[] o : ofType.subList(from, to)) {
                result.getItemList().add((String) o[1]);
                result.getInAppPurchaseDataList().add((String) o[2]);
                result.getInAppSignature().add((String) o[3]);
            }
        }
        return answer(result);
    }

    /** A product of the catalogue gets a Status that opens the cashier; another is refused. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        boolean known = false;
        synchronized (IapClient.class) {
            for (ProductInfo p : catalogue) {
                known |= p.getProductId().equals(req.getProductId()) && p.getPriceType() == req.getPriceType();
            }
        }
        if (!known) return answer(new PurchaseIntentResult(OrderStatusCode.ORDER_STATE_FAILED, "product not found", null));
        Intent cashier = new Intent(ACTION_CASHIER).putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType()).putExtra("developerPayload", req.getDeveloperPayload());
        return answer(new PurchaseIntentResult(0, "success", new Status(0, "success", cashier)));
    }

    /** Reads the cashier's answer: extras returnCode, inAppPurchaseData, inAppDataSignature. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }
}
