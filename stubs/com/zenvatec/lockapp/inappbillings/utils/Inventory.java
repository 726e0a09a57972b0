/* Billing stand-in: the products the stand-in store holds as bought and not yet consumed. */
package com.zenvatec.lockapp.inappbillings.utils;

import java.util.List;

public class Inventory {
    private final List<String> mOwnedSkus;

    Inventory(List<String> ownedSkus) {
        mOwnedSkus = ownedSkus;
    }

    public List<String> getAllOwnedSkus() {
        return mOwnedSkus;
    }

    public Purchase getPurchase(String sku) {
        return mOwnedSkus.contains(sku) ? new Purchase(sku) : null;
    }
}
