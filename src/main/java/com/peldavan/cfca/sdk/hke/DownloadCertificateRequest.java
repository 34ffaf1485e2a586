/*
 * Carries no arguments of its own; it only passes the CFCACertificate success listener and the
 * error listener on to Request.
 */
package com.peldavan.cfca.sdk.hke;

import com.peldavan.cfca.sdk.hke.data.CFCACertificate;

/**
 * Asks the native side to download a certificate and yields the newest local one.
 */
class DownloadCertificateRequest extends Request<CFCACertificate> {

    DownloadCertificateRequest(Result.SuccessListener<CFCACertificate> listener,
                               Result.ErrorListener errorListener) {
        super(listener, errorListener);
    }
}
