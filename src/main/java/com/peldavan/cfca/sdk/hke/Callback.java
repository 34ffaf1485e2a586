/*
 * Receives one asynchronous SDK outcome: either a result value or an HKEException.
 */
package com.peldavan.cfca.sdk.hke;

public interface Callback<T> {
    void onResult(T result);
    void onError(HKEException hkeException);
}
