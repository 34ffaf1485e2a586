/*
 * Immutable, serializable certificate record built by its package-private Builder from raw values.
 * Times arrive in seconds and are kept as milliseconds, integer codes are mapped to key type and
 * usage enums, and the encoded content is held as bytes. The getters turn the stored times into
 * new Date objects and return either a copy of the content or its Base64 form. Fields never set on
 * the builder stay null or 0, and both content getters need content to have been set.
 */
package com.peldavan.cfca.sdk.hke.data;

import android.util.Base64;

import com.peldavan.cfca.sdk.hke.util.CertConstants;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public final class CFCACertificate implements Serializable {

    private static final long serialVersionUID = 6309889756842190700L;

    private static final String TAG = CFCACertificate.class.getSimpleName();

    private final String serialNumber;
    private final String issuerDN;
    private final long notBeforeMSec;
    private final long notAfterMSec;
    private final String subjectDN;
    private final String subjectCN;
    private final CertConstants.CertType cert;
    private final CertConstants.KeyUsage usage;
    /**
     * Stored as the builder passed it, without a copy; getContent copies on the way out.
     */
    private final byte[] content;

    private CFCACertificate(Builder builder) {
        this.serialNumber = builder.serialNumber;
        this.issuerDN = builder.issuerDN;
        this.notBeforeMSec = builder.notBeforeMSec;
        this.notAfterMSec = builder.notAfterMSec;
        this.subjectDN = builder.subjectDN;
        this.subjectCN = builder.subjectCN;
        this.cert = builder.cert;
        this.usage = builder.usage;
        this.content = builder.content;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getIssuerDN() {
        return issuerDN;
    }

    /**
     * Returns a fresh Date on each call, so callers cannot change the stored time.
     */
    public Date getNotBefore() {
        return new Date(notBeforeMSec);
    }

    public Date getNotAfter() {
        return new Date(notAfterMSec);
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public String getSubjectCN() {
        return subjectCN;
    }

    public CertConstants.CertType getCert() {
        return cert;
    }

    public CertConstants.KeyUsage getKeyUsage() {
        return usage;
    }

    public byte[] getContent() {
        // Returns a copy so the caller cannot alter the stored bytes; if no content was set,
        // reading content.length throws NullPointerException.
        return Arrays.copyOf(content, content.length);
    }

    public String getContentBase64() {
        // NO_WRAP produces one line with no inserted line breaks.
        return Base64.encodeToString(content, Base64.NO_WRAP);
    }

    /**
     * Only the two RSA codes are matched; any other value, including an unknown one, becomes SM2.
     */
    private static CertConstants.CertType convertToCert(int certType) {
        CertConstants.CertType cert;
        if (certType == CertConstants.CertType.RSA1024.getValue()) {
            cert = CertConstants.CertType.RSA1024;
        } else if (certType == CertConstants.CertType.RSA2048.getValue()) {
            cert = CertConstants.CertType.RSA2048;
        } else {
            cert = CertConstants.CertType.SM2;
        }
        return cert;
    }

    /**
     * Three codes are matched; any other value falls through to USAGE_SIGN_AND_ENCRYPT.
     */
    private static CertConstants.KeyUsage convertToUsage(int usage) {
        CertConstants.KeyUsage keyUsage;
        if (usage == CertConstants.KeyUsage.USAGE_NONE.getValue()) {
            keyUsage = CertConstants.KeyUsage.USAGE_NONE;
        } else if (usage == CertConstants.KeyUsage.USAGE_SIGN.getValue()) {
            keyUsage = CertConstants.KeyUsage.USAGE_SIGN;
        } else if (usage == CertConstants.KeyUsage.USAGE_ENCRYPT.getValue()) {
            keyUsage = CertConstants.KeyUsage.USAGE_ENCRYPT;
        } else {
            keyUsage = CertConstants.KeyUsage.USAGE_SIGN_AND_ENCRYPT;
        }
        return keyUsage;
    }

    /**
     * Each setter returns the builder so calls can be chained. build copies the current field
     * values into a new certificate, so one builder can produce several certificates.
     */
    static class Builder {
        private String serialNumber;
        private String issuerDN;
        private long notBeforeMSec;
        private long notAfterMSec;
        private String subjectDN;
        private String subjectCN;
        private CertConstants.CertType cert;
        private CertConstants.KeyUsage usage;
        private byte[] content;

        Builder SN(String serial) {
            this.serialNumber = serial;
            return this;
        }

        Builder issuerDN(String issuerDN) {
            this.issuerDN = issuerDN;
            return this;
        }

        // Times are given in seconds
        Builder notBefore(long created) {
            // Seconds become milliseconds, so 60 is stored as 60000; the product is a long, so
            // realistic second counts do not overflow.
            this.notBeforeMSec = created * 1000;
            return this;
        }

        Builder notAfter(long expiration) {
            this.notAfterMSec = expiration * 1000;
            return this;
        }

        Builder subjectDN(String name) {
            this.subjectDN = name;
            return this;
        }

        Builder subjectCN(String name) {
            this.subjectCN = name;
            return this;
        }

        /**
         * The raw code is converted here, so an unknown code is already stored as SM2.
         */
        Builder certType(int type) {
            cert = convertToCert(type);
            return this;
        }

        /**
         * Converted here; an unknown code is stored as USAGE_SIGN_AND_ENCRYPT.
         */
        Builder usage(int usage) {
            this.usage = convertToUsage(usage);
            return this;
        }

        Builder content(byte[] content) {
            this.content = content;
            return this;
        }

        CFCACertificate build() {
            return new CFCACertificate(this);
        }
    }
}
