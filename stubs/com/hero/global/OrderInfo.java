// Stand-in for uSDK's OrderInfo: the order that SDKManager.startPay is given.
package com.hero.global;

public class OrderInfo {
    String goodsId, cpOrder, customMsg, callbackUrl;

    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public void setCpOrder(String cpOrder) { this.cpOrder = cpOrder; }
    public void setCustomMsg(String customMsg) { this.customMsg = customMsg; }
    public void setCallbackUrl(String callbackUrl) { this.callbackUrl = callbackUrl; }
}
