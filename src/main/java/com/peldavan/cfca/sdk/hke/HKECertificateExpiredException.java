/*
 * HKEException subtype for an expired certificate, so callers can tell it apart by type; its four
 * constructors mirror the base class.
 */
package com.peldavan.cfca.sdk.hke;

public class HKECertificateExpiredException extends HKEException{

    public HKECertificateExpiredException() {
    }

    public HKECertificateExpiredException(String detailMessage) {
        super(detailMessage);
    }

    public HKECertificateExpiredException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HKECertificateExpiredException(Throwable throwable) {
        super(throwable);
    }
}
