/*
 * Checked error type passed to Callback.onError for SDK failures, with an optional network time
 * attached.
 */
package com.peldavan.cfca.sdk.hke;

@SuppressWarnings("WeakerAccess")
public class HKEException extends Exception {
    public HKEException() {
    }

    public HKEException(String detailMessage) {
        super(detailMessage);
    }

    public HKEException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HKEException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Stays 0 unless SDK code calls the package-private setter.
     */
    private long networkTimeMs;

    void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs(){
        return networkTimeMs;
    }
}
