/*
 * Request with a single string parameter and an Integer success result; its listeners go to
 * Request for delivery.
 */
package com.peldavan.cfca.sdk.hke;

class OneParamIntRequest extends Request<Integer> {

    private final String param;

    OneParamIntRequest(String param,
                       Result.SuccessListener<Integer> listener,
                       Result.ErrorListener errorListener) {
        super(listener, errorListener);
        this.param = param;
    }

    String getParam() {
        return param;
    }
}
