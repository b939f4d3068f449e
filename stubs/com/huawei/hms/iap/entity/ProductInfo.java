/* Stand-in for HMS IAP's ProductInfo (com.huawei.hms:iap, not served): a product of the store's catalogue. */
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final String price;
    private final long microsPrice;
    private final String currency;
    private final String productName;
    private final String productDesc;
    private final String subPeriod;

    /** subPeriod is ISO 8601, e.g. "P1Y", for subscriptions; null otherwise. */
    public ProductInfo(String productId, int priceType, String price, long microsPrice, String currency,
                       String productName, String productDesc, String subPeriod) {
        this.productId = productId;
        this.priceType = priceType;
        this.price = price;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.productName = productName;
        this.productDesc = productDesc;
        this.subPeriod = subPeriod;
    }

    public String getProductId() { return productId; }

    public int getPriceType() { return priceType; }

    public String getPrice() { return price; }

    public long getMicrosPrice() { return microsPrice; }

    public String getCurrency() { return currency; }

    public String getProductName() { return productName; }

    public String getProductDesc() { return productDesc; }

    public String getSubPeriod() { return subPeriod; }
}
