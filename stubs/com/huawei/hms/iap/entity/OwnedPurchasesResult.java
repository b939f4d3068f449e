/* Stand-in for HMS IAP's OwnedPurchasesResult (com.huawei.hms:iap, not served): one page of owned purchases; the lists are never null. */
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class OwnedPurchasesResult {
    private final int returnCode;
    private final String errMsg;
    private final String continuationToken;
    private final List<String> itemList = new ArrayList<>();
    private final List<String> inAppPurchaseDataList = new ArrayList<>();
    private final List<String> inAppSignature = new ArrayList<>();

    public OwnedPurchasesResult(int returnCode, String errMsg, String continuationToken) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
        this.continuationToken = continuationToken;
    }

    public int getReturnCode() { return returnCode; }

    public String getErrMsg() { return errMsg; }

    /** Null on the last page. */
    public String getContinuationToken() { return continuationToken; }

    public List<String> getItemList() { return itemList; }

    public List<String> getInAppPurchaseDataList() { return inAppPurchaseDataList; }

    public List<String> getInAppSignature() { return inAppSignature; }

    /** Orders placed but not yet delivered: this store delivers at once, so there are none. */
    public List<String> getPlacedInappPurchaseDataList() { return new ArrayList<>(); }

    public List<String> getPlacedInappSignatureList() { return new ArrayList<>(); }
}
