/*
 * Carries one Play order through the pay flow as plain mutable state. GooglePayUtils fills its
 * product fields from ProductDetails and its purchase fields from a Purchase, and the pay server's
 * reply sets the server order id and status. Its JSON report reads the product id, type, server
 * order id, Play order id and status. No setter checks its input, so each field stays null until
 * some step sets it.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

/**
 * One Google Play order as the pay flow builds it: the product (id, "inapp" or "subs", Play's
 * title, description and price), the game's pass-through context and notify area, the buyer (app
 * id, uid, open id), the pay server's order id and status (0 delivered) and the Play purchase
 * (signed data, signature, Play order id, purchase token).
 */
public class GoogleOrder {
    private String productId;
    private String productType;
    private String ext;
    private String notifyArea;
    private String appId;
    private String appUid;
    private String openId;
    private String lilithOrderId;
    /**
     * Starts at -1, not 0, so an order the server has not answered is never read as delivered (0).
     */
    private int lilithOrderStatus = -1;
    private String title;
    private String description;
    /**
     * signData, sign, googleOrderId and purchaseToken are set together by
     * GooglePayUtils.updatePayGoogleOrder from the first Purchase naming this product, so they
     * describe one purchase.
     */
    private String signData;
    private String sign;
    private String googleOrderId;
    private String purchaseToken;
    private boolean offerPersonalized;
    /**
     * GooglePayUtils.updateGoogleDetailList sets disposableGoods for an "inapp" product with
     * one-time offer details, and otherwise sets subPurchaseGoods when subscription offers exist,
     * so that method sets only one of the two per call.
     */
    private DisposableGoods disposableGoods;
    private SubPurchasedGoods subPurchaseGoods;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /** 1 a one-time product ("inapp"), 2 a subscription ("subs"), 0 unknown. */
    public int getProductTypeValue() {
        // Comparing from the literal side makes a null type give 0 instead of throwing; for
        // example "subs" gives 2, and "INAPP" gives 0 because the match is case-sensitive.
        return "inapp".equals(productType) ? 1 : "subs".equals(productType) ? 2 : 0;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getNotifyArea() {
        return notifyArea;
    }

    public void setNotifyArea(String notifyArea) {
        this.notifyArea = notifyArea;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppUid() {
        return appUid;
    }

    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getLilithOrderId() {
        return lilithOrderId;
    }

    public void setLilithOrderId(String lilithOrderId) {
        this.lilithOrderId = lilithOrderId;
    }

    public int getLilithOrderStatus() {
        return lilithOrderStatus;
    }

    public void setLilithOrderStatus(int lilithOrderStatus) {
        this.lilithOrderStatus = lilithOrderStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public boolean isOfferPersonalized() {
        return offerPersonalized;
    }

    public DisposableGoods getDisposableGoods() {
        return disposableGoods;
    }

    public void setDisposableGoods(DisposableGoods disposableGoods) {
        this.disposableGoods = disposableGoods;
    }

    public SubPurchasedGoods getSubPurchaseGoods() {
        return subPurchaseGoods;
    }

    public void setSubPurchaseGoods(SubPurchasedGoods subPurchaseGoods) {
        this.subPurchaseGoods = subPurchaseGoods;
    }

    @Override
    public String toString() {
        // Shows disposableGoods when set, else subPurchaseGoods, which prints "null" when neither
        // is set; for example an inapp order with no server reply reads "order null status -1".
        return "GoogleOrder{" + productId + " " + productType + ", order " + lilithOrderId + " status "
                + lilithOrderStatus + ", play " + googleOrderId + ", " + (disposableGoods != null ? disposableGoods
                : subPurchaseGoods) + "}";
    }
}
