/*
 * Request with four string parameters, fixed at construction, and a String success result. The
 * getters are public, but the class is package-private, so only code in this package can reach
 * them. The listeners are passed to Request, which calls them when a response or an error is
 * delivered.
 */
package com.peldavan.cfca.sdk.hke;

class FourParamStringRequest extends Request<String> {

    private final String firstParam;
    private final String secondParam;
    private final String thirdParam;
    private final String fourthParam;

    public FourParamStringRequest(String firstParam,
                                  String secondParam,
                                  String thirdParam,
                                  String fourthParam,
                                  Result.SuccessListener<String> listener,
                                  Result.ErrorListener errorListener) {
        super(listener, errorListener);
        this.firstParam = firstParam;
        this.secondParam = secondParam;
        this.thirdParam = thirdParam;
        this.fourthParam = fourthParam;
    }

    public String getFirstParam() {
        return firstParam;
    }

    public String getSecondParam() {
        return secondParam;
    }

    public String getFourthParam() {
        return fourthParam;
    }

    public String getThirdParam() {
        return thirdParam;
    }
}
