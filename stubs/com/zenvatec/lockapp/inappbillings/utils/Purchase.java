/* Billing stand-in: one bought product. */
package com.zenvatec.lockapp.inappbillings.utils;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
