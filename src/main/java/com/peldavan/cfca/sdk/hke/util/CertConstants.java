/*
 * Gives certificate types and key usages fixed int codes that getValue returns, and names the code
 * used for an invalid password.
 */
package com.peldavan.cfca.sdk.hke.util;

/**
 * Certificate constants, each with the int code that native code reports.
 */
public final class CertConstants {

    /**
     * The code under which an invalid password is reported.
     */
    public static final int PASSWORD_INVALID_CODE = 8000;

    private CertConstants() {
    }

    public enum CertType {
        RSA1024(1),
        RSA2048(2),
        SM2(3);

        /**
         * The code comes from this field, not from ordinal, so reordering the constants does not
         * change what they map to.
         */
        private final int value;

        CertType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum KeyUsage {
        USAGE_NONE(0),
        USAGE_SIGN(1),
        /**
         * Value 3 is the bitwise OR of USAGE_SIGN 1 and USAGE_ENCRYPT 2.
         */
        USAGE_ENCRYPT(2),
        USAGE_SIGN_AND_ENCRYPT(3);

        private final int value;

        KeyUsage(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
