/*
 * Payment plugin contract. Every request carries a call index, and its outcome is reported later
 * under that index rather than returned.
 */
package com.norrerio.onesdk;

public interface IPay extends IPlugin {

    /**
     *     获取支付sdk信息
     */
    String getSDKPayInfo();

    /**
     *     请求商品信息
     */
    void requestProduct(int callIndex,String params);


    /**
     *     进行商品购买
     */
    void pay(int callIndex,String params);

    /**
     * 查询未完成订单（未消耗/未确认）
     */
    void queryUncompletedOrders(int callIndex,String params);

    /**
     * 消耗或确认订单
     */
    void consumeOrder(int callIndex,String params);

}
