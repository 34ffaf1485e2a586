/*
 * Public request type with two string parameters and an Integer success result. Its constructor is
 * package-private, so only code in this package can create one. The listeners go to Request for
 * delivery.
 */
package com.peldavan.cfca.sdk.hke;

public class TwoParamIntRequest extends Request<Integer> {

    private final String firstParam;
    private final String secondParam;

    TwoParamIntRequest(String firstParam,
                       String secondParam,
                       Result.SuccessListener<Integer> listener,
                       Result.ErrorListener errorListener) {
        super(listener, errorListener);
        this.firstParam = firstParam;
        this.secondParam = secondParam;
    }

    public String getFirstParam() {
        return firstParam;
    }

    public String getSecondParam() {
        return secondParam;
    }
}
