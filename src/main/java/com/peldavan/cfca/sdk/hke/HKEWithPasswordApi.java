/*
 * Password-enabled facade over HKEApi. initialize sets up HKEApi first and then wraps its
 * RequestQueue, so both APIs feed one dispatcher and share tags. Most operations forward to
 * HKEApi.getInstance(). Signing, setting and changing the password build their own requests here,
 * check arguments on the caller's thread and report failures through the Callback. Requests from
 * either class can be canceled from the other when the tags match.
 */
package com.peldavan.cfca.sdk.hke;

import android.content.Context;
import android.text.TextUtils;

import com.peldavan.cfca.sdk.hke.data.AuthenticateInfo;
import com.peldavan.cfca.sdk.hke.data.CFCACertificate;
import com.peldavan.cfca.sdk.hke.util.Checks;

public class HKEWithPasswordApi {

    private static HKEWithPasswordApi instance = null;
    private final RequestQueue queue;

    public static void initialize(final Context context, String orgID, String appID) {
        // Must come first, because the constructor below needs HKEApi.getInstance, which fails
        // before HKEApi is initialized.
        HKEApi.initialize(context, orgID, appID);
        // Only the first call builds this wrapper; later calls still reach HKEApi.initialize,
        // which then only resets the log level.
        if (instance == null) {
            instance = new HKEWithPasswordApi(HKEApi.getInstance());
        }
    }

    public static HKEWithPasswordApi getInstance() {
        Checks.checkState(instance != null, "Should call initialize before getInstance");
        return instance;
    }

    private HKEWithPasswordApi(HKEApi hkeApi) {
        // The same queue object as HKEApi's, so cancelling by tag from either class affects both.
        queue = hkeApi.getQueue();
    }

    public void requestHKEServerRandom(String orgID, String userID, String clientRandom, String deviceID, String deviceSecret, Callback<String> callback) {
        // Delegates to the current HKEApi instance, including its argument checks and SR_REQUEST
        // tag.
        HKEApi.getInstance().requestHKEServerRandom(orgID, userID, clientRandom, deviceID, deviceSecret, callback);
    }

    public void cancelRequestHKEServerRandom() {
        HKEApi.getInstance().cancelRequestHKEServerRandom();
    }

    /**
     * Empty signatures are rejected by HKEApi before anything is queued.
     */
    public void authenticateWithServerSignature(String serverRandomSignature, Callback<AuthenticateInfo> callback) {
        HKEApi.getInstance().authenticateWithServerSignature(serverRandomSignature, callback);
    }

    public void cancelAuthenticate() {
        HKEApi.getInstance().cancelAuthenticate();
    }

    /**
     * The SMS_CODE request is placed on the shared queue by HKEApi.
     */
    public void requestSMSCode(Callback<Void> callback) {
        HKEApi.getInstance().requestSMSCode(callback);
    }

    public void cancelRequestSMSCode() {
        HKEApi.getInstance().cancelRequestSMSCode();
    }

    public void verifySMSCode(String code, Callback<Void> callback) {
        HKEApi.getInstance().verifySMSCode(code, callback);
    }

    public void cancelVerifySMSCode() {
        HKEApi.getInstance().cancelVerifySMSCode();
    }

    /**
     * The callback receives the last certificate listed after the download.
     */
    public void downloadCertificate(Callback<CFCACertificate> callback) {
        HKEApi.getInstance().downloadCertificate(callback);
    }

    public void cancelDownloadCertificate() {
        HKEApi.getInstance().cancelDownloadCertificate();
    }

    /**
     * Unlike HKEApi's version, this passes requestSecret and responseSecret through; neither is
     * checked, so null or empty values are queued as given.
     */
    public void signMessageWithBusinessMessage(String businessRequest, String businessResponse, String requestSecret, String responseSecret, final Callback<String> callback) {
        try {
            Checks.checkArgument(!TextUtils.isEmpty(businessRequest), "businessText must not be empty");
            Checks.checkArgument(!TextUtils.isEmpty(businessResponse), "businessTextSignature must not be empty");
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(new HKEException(e.getMessage()));
            }
            return;
        }
        // Uses the SIGN tag, so cancelSign here, which forwards to HKEApi, also cancels this
        // request.
        queue.add(new FourParamStringRequest(businessRequest, businessResponse, requestSecret, responseSecret, new Result.SuccessListener<String>() {
            @Override
            public void onResponse(String signature) {
                if (callback != null) {
                    callback.onResult(signature);
                }
            }
        }, new Result.ErrorListener() {
            @Override
            public void onErrorResponse(HKEException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        })).setTag("SIGN");
    }

    public void cancelSign() {
        HKEApi.getInstance().cancelSign();
    }

    /**
     * Both encrypted values must be non-empty; success is reported as null, and cancelSetPassword
     * matches the SET_PASSWORD tag.
     */
    public void setPassword(String encryptedPassword, String encryptedClientRandom, final Callback<Void> callback) {
        try {
            Checks.checkArgument(!TextUtils.isEmpty(encryptedPassword), "encryptedPassword must not be empty");
            Checks.checkArgument(!TextUtils.isEmpty(encryptedClientRandom), "encryptedClientRandom must not be empty");
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(new HKEException(e.getMessage()));
            }
            return;
        }
        // NativeApiConnection dispatches TwoParamIntRequest to native setPassword with the two
        // values in this order.
        queue.add(new TwoParamIntRequest(encryptedPassword, encryptedClientRandom, new Result.SuccessListener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }, new Result.ErrorListener() {
            @Override
            public void onErrorResponse(HKEException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        })).setTag("SET_PASSWORD");
    }

    public void cancelSetPassword() {
        queue.cancelByTag("SET_PASSWORD");
    }

    /**
     * All four values must be non-empty; checking stops at the first empty one in parameter order,
     * and its message becomes the error.
     */
    public void changePassword(String originalEncryptedPassword, String originalClientRandom, String newEncryptedPassword, String newClientRandom, final Callback<Void> callback) {
        try {
            Checks.checkArgument(!TextUtils.isEmpty(originalEncryptedPassword), "originalEncryptedPassword must not be empty");
            Checks.checkArgument(!TextUtils.isEmpty(originalClientRandom), "originalEncryptedCilentRandom must not be empty");
            Checks.checkArgument(!TextUtils.isEmpty(newEncryptedPassword), "newEncryptedPassword must not be empty");
            Checks.checkArgument(!TextUtils.isEmpty(newClientRandom), "newEncryptedCilentRandom must not be empty");
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(new HKEException(e.getMessage()));
            }
            return;
        }
        // NativeApiConnection routes this to native changePassword in the same argument order; the
        // Integer result is dropped.
        queue.add(new ChangePasswordRequest(originalEncryptedPassword, originalClientRandom, newEncryptedPassword, newClientRandom, new Result.SuccessListener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }, new Result.ErrorListener() {
            @Override
            public void onErrorResponse(HKEException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        })).setTag("CHANGE_PASSWORD");
    }

    public void cancelChangePassword() {
        queue.cancelByTag("CHANGE_PASSWORD");
    }

    /**
     * The queue is shared, so this also cancels HKEApi's requests.
     */
    public void cancelAll() {
        HKEApi.getInstance().cancelAll();
    }

    /**
     * Same fixed string as HKEApi.getVersion.
     */
    public static String getVersion() {
        return HKEApi.getVersion();
    }

}
