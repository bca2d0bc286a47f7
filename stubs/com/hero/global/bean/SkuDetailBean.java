// Stand-in for uSDK's SkuDetailBean: one store product with its currency and price.
package com.hero.global.bean;

public class SkuDetailBean {
    private final String googleGoodsId, currency, price;

    public SkuDetailBean(String googleGoodsId, String currency, String price) {
        this.googleGoodsId = googleGoodsId;
        this.currency = currency;
        this.price = price;
    }

    public String getGoogleGoodsId() { return googleGoodsId; }
    public String getCurrency() { return currency; }
    public String getPrice() { return price; }
}
