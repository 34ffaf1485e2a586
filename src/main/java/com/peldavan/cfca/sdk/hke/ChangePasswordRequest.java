/*
 * Immutable holder of the four encrypted-password values for a password change;
 * NativeApiConnection passes them to native changePassword in getter order: original password,
 * original client random, new password, new client random.
 */
package com.peldavan.cfca.sdk.hke;

@SuppressWarnings("WeakerAccess")
public class ChangePasswordRequest extends Request<Integer> {
    private final String originalEncryptedPassword;
    private final String originalClientRandom;
    private final String newEncryptedPassword;
    private final String newClientRandom;

    /**
     * Package-private, so only SDK code such as HKEWithPasswordApi builds it; its Integer result
     * carries no data for callers.
     */
    ChangePasswordRequest(String originalEncryptedPassword, String originalClientRandom, String newEncryptedPassword, String newClientRandom, Result.SuccessListener<Integer> successListener, Result.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.originalEncryptedPassword = originalEncryptedPassword;
        this.originalClientRandom = originalClientRandom;
        this.newEncryptedPassword = newEncryptedPassword;
        this.newClientRandom = newClientRandom;
    }

    public String getOriginalEncryptedPassword() {
        return originalEncryptedPassword;
    }

    public String getOriginalClientRandom() {
        return originalClientRandom;
    }

    public String getNewEncryptedPassword() {
        return newEncryptedPassword;
    }

    public String getNewClientRandom() {
        return newClientRandom;
    }
}
