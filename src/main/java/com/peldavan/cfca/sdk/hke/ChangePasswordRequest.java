package com.peldavan.cfca.sdk.hke;

/**
 * Stores the constructor's four values in order as original password, original client random, new
 * password and new client random. The getters return them unchanged.
 */
@SuppressWarnings("WeakerAccess")
public class ChangePasswordRequest extends Request<Integer> {
    private final String originalEncryptedPassword;
    private final String originalClientRandom;
    private final String newEncryptedPassword;
    private final String newClientRandom;

    ChangePasswordRequest(String privateKeyRoot, String privateKey, String publicKeyRoot, String publicKey, Result.SuccessListener<Integer> successListener, Result.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.originalEncryptedPassword = privateKeyRoot;
        this.originalClientRandom = privateKey;
        this.newEncryptedPassword = publicKeyRoot;
        this.newClientRandom = publicKey;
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
