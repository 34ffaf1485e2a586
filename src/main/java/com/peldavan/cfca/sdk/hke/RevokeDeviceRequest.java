/*
 * Holds the four strings of a device revocation next to the Integer success listener and the error
 * listener, which go to Request unchanged. The constructor does no checks, so each getter returns
 * its string exactly as it was passed, null included.
 */
package com.peldavan.cfca.sdk.hke;

/**
 * A request with an Integer result that carries the four strings of a device revocation, stored as
 * given.
 */
class RevokeDeviceRequest extends Request<Integer> {

    private final String firstParam;
    private final String secondParam;
    private final String thirdParam;
    private final String fourthParam;

    /**
     * Only the position of an argument tells the four strings apart, so callers and readers of the
     * getters must keep the same order.
     */
    RevokeDeviceRequest(String firstParam,
                        String secondParam,
                        String thirdParam,
                        String fourthParam,
                        Result.SuccessListener<Integer> listener,
                        Result.ErrorListener errorListener) {
        super(listener, errorListener);
        this.firstParam = firstParam;
        this.secondParam = secondParam;
        this.thirdParam = thirdParam;
        this.fourthParam = fourthParam;
    }

    String getFirstParam() {
        return firstParam;
    }

    String getSecondParam() {
        return secondParam;
    }

    String getThirdParam() {
        return thirdParam;
    }

    String getFourthParam() {
        return fourthParam;
    }
}
