/* Billing stand-in: the outcome of a call to the stand-in store. */
package com.zenvatec.lockapp.inappbillings.utils;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    /**
     * The message is kept as passed; the store helper's IabResult appends the response's
     * description to it.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return mMessage;
    }
}
