/*
 * Request with five string parameters and a String success result. It only stores the values given
 * at construction and returns them through package-private getters. Their meaning is left to the
 * code that executes the request. The listeners are handed to Request, which calls them when a
 * response or an error is delivered.
 */
package com.peldavan.cfca.sdk.hke;

class FiveParamStringRequest extends Request<String> {

    private final String firstParam;
    private final String secondParam;
    private final String thirdParam;
    private final String fourthParam;
    private final String fifthParam;

    FiveParamStringRequest(String firstParam,
                           String secondParam,
                           String thirdParam,
                           String fourthParam,
                           String fifthParam,
                           Result.SuccessListener<String> listener,
                           Result.ErrorListener errorListener) {
        super(listener, errorListener);
        this.firstParam = firstParam;
        this.secondParam = secondParam;
        this.thirdParam = thirdParam;
        this.fourthParam = fourthParam;
        this.fifthParam = fifthParam;
    }

    String getFirstParam() {
        return firstParam;
    }

    String getThirdParam() {
        return thirdParam;
    }

    String getFourthParam() {
        return fourthParam;
    }

    String getFifthParam() {
        return fifthParam;
    }

    String getSecondParam() {
        return secondParam;
    }
}
