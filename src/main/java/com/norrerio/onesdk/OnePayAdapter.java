/*
 * Base IPay implementation whose methods default to doing nothing: isAvailable always returns true
 * and getSDKPayInfo returns null, so a subclass only has to supply isSupportMethod and override
 * the payment calls it actually handles.
 */
package com.norrerio.onesdk;

public abstract class OnePayAdapter implements IPay {

    @Override
    public void init(String config) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public abstract boolean isSupportMethod(String method);

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestProduct(int callIndex, String productIds) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryUncompletedOrders(int callIndex, String params) {

    }

    @Override
    public void pay(int callIndex, String payParams) {

    }

    @Override
    public void consumeOrder(int callIndex, String params) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSDKPayInfo() {
        return null;
    }
}
