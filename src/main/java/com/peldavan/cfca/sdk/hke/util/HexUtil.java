/*
 * Encodes each byte as two lowercase hex digits, upper nibble first, and upper-cases the whole
 * string when asked.
 */
package com.peldavan.cfca.sdk.hke.util;

/**
 * Renders bytes as hex text, two digits a byte.
 */
public final class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    public static String encode(byte[] data, boolean upperCase) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask drops the sign extension of negative bytes: 0xAB is -85, -85 >> 4 is -6,
            // and -6 & 0x0f is 10, which gives a, then b from the low nibble.
            builder.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        String hex = builder.toString();
        return upperCase ? hex.toUpperCase() : hex;
    }
}
