/*
 * Passes only the Integer success listener and the error listener to Request; no SMS data travels
 * with it.
 */
package com.peldavan.cfca.sdk.hke;

/**
 * Asks the native side to send an SMS code; it carries no argument.
 */
class SmsCodeRequest extends Request<Integer> {

    SmsCodeRequest(Result.SuccessListener<Integer> listener,
                   Result.ErrorListener errorListener) {
        super(listener, errorListener);
    }
}
