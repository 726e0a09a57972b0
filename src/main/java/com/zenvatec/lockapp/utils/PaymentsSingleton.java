/*
 * Lazily builds one shared Payments object from the billing id that was set beforehand.
 */
package com.zenvatec.lockapp.utils;

import com.zenvatec.lockapp.inappbillings.Payments;

public class PaymentsSingleton {

    private static Payments payment = null;
    private static String inAppBillingId;
    public static int PURCHASE_CODE = 10001;

    private PaymentsSingleton() {

    }

    private static void createInstance() {
        if (payment == null) {
            synchronized (Payments.class) {
                if (payment == null) {
                    // The id is read only here, at first creation. Calling setInAppBillingId after
                    // the first getInstance leaves the existing Payments unchanged.
                    payment = new Payments(inAppBillingId);
                }
            }
        }
    }

    public static void setInAppBillingId(String inAppBillingId) {
        PaymentsSingleton.inAppBillingId = inAppBillingId;
    }

    public static Payments getInstance() {
        createInstance();
        return payment;
    }

}
