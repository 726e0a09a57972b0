/*
 * Billing stand-in for the store's in-app billing helper. It answers unpaid: a purchase ends in a
 * failure result. Only a test's own call to markPurchased makes a product bought; then the purchase
 * succeeds, the inventory owns it and consuming removes it. Results arrive later on the main
 * looper, as the store's do.
 */
package com.zenvatec.lockapp.inappbillings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final Set<String> sPaidSkus = new LinkedHashSet<String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Both arguments are ignored, so no purchase signature is ever checked; the store's helper
     * keeps the key to verify each purchase.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** For tests only: the store takes the payment for this product. */
    public static void markPurchased(String sku) {
        synchronized (sPaidSkus) {
            sPaidSkus.add(sku);
        }
    }

    /**
     * Always succeeds; the store's helper reports a failure when billing is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * No store screen opens: activity, requestCode and extraData go unused, and the result is
     * posted directly rather than arriving through handleActivityResult as it does with the
     * store's helper.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        final boolean paid;
        synchronized (sPaidSkus) {
            paid = sPaidSkus.contains(sku);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                            new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                            "The purchase was not paid."), null);
                }
            }
        });
    }

    /** The stand-in starts no store screen, so no activity result is ever its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing is left running between the stand-in's calls, so there is no flag to clear. */
    public void flagEndAsync() {
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (sPaidSkus) {
            inventory = new Inventory(new ArrayList<String>(sPaidSkus));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final List<IabResult> results = new ArrayList<IabResult>();
        synchronized (sPaidSkus) {
            for (Purchase purchase : purchases) {
                boolean owned = sPaidSkus.remove(purchase.getSku());
                results.add(owned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not owned: " + purchase.getSku()));
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }
}
