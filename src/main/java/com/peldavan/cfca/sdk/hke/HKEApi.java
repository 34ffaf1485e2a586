/*
 * Public entry point. It checks arguments on the caller's thread, wraps each operation in a tagged
 * Request on one shared RequestQueue, and adapts the queue's listeners to a Callback. initialize
 * must run first: it switches logging to errors only, sets up CertificatesManager with the org and
 * app IDs, builds the singleton and starts the queue. Each cancel method flags pending requests
 * that carry the matching tag, so their callbacks are skipped. NativeApiConnection reads this
 * instance's DeviceInfo, and HKEWithPasswordApi reuses its queue.
 */
package com.peldavan.cfca.sdk.hke;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldavan.cfca.sdk.hke.data.AuthenticateInfo;
import com.peldavan.cfca.sdk.hke.data.CFCACertificate;
import com.peldavan.cfca.sdk.hke.data.DeviceInfo;
import com.peldavan.cfca.sdk.hke.util.Checks;
import com.peldavan.cfca.sdk.hke.util.log.Logger;

public class HKEApi {

    private static HKEApi instance = null;
    private final RequestQueue queue;
    private final DeviceInfo deviceInfo;
    private static final Class<?> TAG = HKEApi.class;

    public static void initialize(Context context, String orgID, String appID) {
        // Applies on every call, even when the instance already exists.
        Logger.setLevel(Log.ERROR);
        // Later calls keep the first org and app IDs; nothing is reinitialized.
        if (instance == null){
            context = context.getApplicationContext();
            // Runs before the queue starts, so CertificatesManager.getInstance is already set by
            // the time NativeApiConnection serves a request.
            CertificatesManager.init(context, orgID, appID);
            instance = new HKEApi(Checks.resolveContext(context));
            // Creates and starts the Dispatcher that executes queued requests.
            instance.queue.start();
        }
    }

    public static HKEApi getInstance(){
        // Fails through Checks.checkState when initialize has not run.
        Checks.checkState(instance != null, "Should call initialize before getInstance");
        return instance;
    }

    /**
     * Builds the DeviceInfo and a queue with main-looper delivery; the queue is not started here.
     */
    private HKEApi(Context context){
        context = context.getApplicationContext();
        deviceInfo = new DeviceInfo(context);
        queue = new RequestQueue(new NativeApiConnection());
    }

    /**
     * Argument failures are reported through callback.onError on the calling thread, and nothing
     * is queued. A null callback is allowed, and then nothing is reported.
     */
    public void requestHKEServerRandom(String orgID, String userID, String clientRandom, String deviceID, String deviceSecret, final Callback<String> callback){
        try {
            Checks.checkArgument(!TextUtils.isEmpty(orgID), "Name must not be empty");
            Checks.checkArgument(!TextUtils.isEmpty(clientRandom), "IdentityNumber must not be empty");
            Checks.checkArgument(!TextUtils.isEmpty(deviceID), "PhoneNumber must not be empty");
            Checks.checkArgument(!TextUtils.isEmpty(deviceSecret), "deviceID must not be empty");
        } catch (Exception e){
            if (callback != null){
                callback.onError(new HKEException(e.getMessage()));
            }
            return;
        }
        // userID is not validated, and null is sent as "0". The tag lets
        // cancelRequestHKEServerRandom find this request, and the callbacks reach the main thread
        // through the queue's delivery.
        queue.add(new FiveParamStringRequest(orgID, userID == null ? "0" : userID, clientRandom, deviceID, deviceSecret, new Result.SuccessListener<String>() {
            @Override
            public void onResponse(String serverRandom) {
                if (callback != null){
                    callback.onResult(serverRandom);
                }
            }
        }, new Result.ErrorListener() {
            @Override
            public void onErrorResponse(HKEException error) {
                if (callback != null){
                    callback.onError(error);
                }
            }
        })).setTag("SR_REQUEST");
    }

    /**
     * Flagged requests have their callback skipped at delivery, even if the native call already
     * ran.
     */
    public void cancelRequestHKEServerRandom(){
        queue.cancelByTag("SR_REQUEST");
    }

    /**
     * Sends a non-empty server signature for native authentication; on success the
     * AuthenticateInfo also carries the certificate list read from CertificatesManager.
     */
    public void authenticateWithServerSignature(String serverSignature, final Callback<AuthenticateInfo> callback) {
        try {
            Checks.checkArgument(!TextUtils.isEmpty(serverSignature), "serverRandomSignature must not be empty");
        } catch (Exception e) {
            if (callback != null){
                callback.onError(new HKEException(e.getMessage()));
            }
            return;
        }
        queue.add(new AuthenticateRequest(serverSignature, new Result.SuccessListener<AuthenticateInfo>() {
            @Override
            public void onResponse(AuthenticateInfo authenticateInfo) {
                if (callback != null) {
                    callback.onResult(authenticateInfo);
                }
            }
        }, new Result.ErrorListener() {
            @Override
            public void onErrorResponse(HKEException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        })).setTag("DEVICE_AUTHENTICATE");
    }

    public void cancelAuthenticate(){
        queue.cancelByTag("DEVICE_AUTHENTICATE");
    }

    /**
     * Takes no arguments, so nothing is checked before queueing; the Integer result is dropped and
     * the callback gets null.
     */
    public void requestSMSCode(final Callback<Void> callback){
        queue.add(new SmsCodeRequest(new Result.SuccessListener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                if (callback != null){
                    callback.onResult(null);
                }
            }
        }, new Result.ErrorListener() {
            @Override
            public void onErrorResponse(HKEException error) {
                if (callback != null){
                    callback.onError(error);
                }
            }
        })).setTag("SMS_CODE");
    }

    public void cancelRequestSMSCode(){
        queue.cancelByTag("SMS_CODE");
    }

    /**
     * Rejects an empty code on the caller's thread; otherwise queues it with tag VERIFY_SMS_CODE
     * and reports success as null.
     */
    public void verifySMSCode(String code, final Callback<Void> callback){
        try {
            Checks.checkArgument(!TextUtils.isEmpty(code), "SmsCode must not be empty");
        } catch (Exception e) {
            if (callback != null){
                callback.onError(new HKEException(e.getMessage()));
            }
            return;
        }
        queue.add(new OneParamIntRequest(code, new Result.SuccessListener<Integer>() {
            @Override
            public void onResponse(Integer integer) {
                if (callback != null){
                    callback.onResult(null);
                }
            }
        }, new Result.ErrorListener() {
            @Override
            public void onErrorResponse(HKEException error) {
                if (callback != null){
                    callback.onError(error);
                }
            }
        })).setTag("VERIFY_SMS_CODE");
    }

    public void cancelVerifySMSCode(){
        queue.cancelByTag("VERIFY_SMS_CODE");
    }

    /**
     * On success the callback gets the last certificate in the list read after the native
     * download; an empty list arrives through onError.
     */
    public void downloadCertificate(final Callback<CFCACertificate> callback){
        queue.add(new DownloadCertificateRequest(new Result.SuccessListener<CFCACertificate>() {
            @Override
            public void onResponse(CFCACertificate certificate) {
                if (callback != null){
                    callback.onResult(certificate);
                }
            }
        }, new Result.ErrorListener() {
            @Override
            public void onErrorResponse(HKEException error) {
                if (callback != null){
                    callback.onError(error);
                }
            }
        })).setTag("DOWNLOAD_CERTIFICATE");
    }

    public void cancelDownloadCertificate(){
        queue.cancelByTag("DOWNLOAD_CERTIFICATE");
    }


    /**
     * Both texts must be non-empty. The two secret slots are sent as null here, while
     * HKEWithPasswordApi supplies them and uses the same SIGN tag.
     */
    public void signMessageWithBusinessMessage(String businessRequest, String businessResponse, final Callback<String> callback){
        try {
            Checks.checkArgument(!TextUtils.isEmpty(businessRequest), "businessText must not be empty");
            Checks.checkArgument(!TextUtils.isEmpty(businessResponse), "businessTextSignature must not be empty");
        } catch (Exception e) {
            if (callback != null){
                callback.onError(new HKEException(e.getMessage()));
            }
            return;
        }
        queue.add(new FourParamStringRequest(businessRequest, businessResponse, null, null, new Result.SuccessListener<String>() {
            @Override
            public void onResponse(String signature) {
                if (callback != null){
                    callback.onResult(signature);
                }
            }
        }, new Result.ErrorListener() {
            @Override
            public void onErrorResponse(HKEException error) {
                if (callback != null){
                    callback.onError(error);
                }
            }
        })).setTag("SIGN");
    }

    public void cancelSign(){
        queue.cancelByTag("SIGN");
    }

    /**
     * Flags every active request whatever its tag, including those queued through
     * HKEWithPasswordApi, since both share this queue.
     */
    public void cancelAll(){
        queue.cancelAll();
    }



    /**
     * Also returned by HKEWithPasswordApi.getVersion.
     */
    public static String getVersion(){
        return "4.6.1.1@Test";
    }

    /**
     * Shared DeviceInfo; NativeApiConnection writes the local certificate serial number into it
     * before each server-random request.
     */
    DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Exposed so HKEWithPasswordApi can add its own requests to the same dispatcher.
     */
    RequestQueue getQueue() {
        return queue;
    }
}
