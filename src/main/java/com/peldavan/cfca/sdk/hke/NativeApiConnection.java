/*
 * Executes each queued Request synchronously. It picks a native call from the request's runtime
 * type, unwraps the returned JniResult and wraps the value in a Result. Failures surface as
 * HKEException, either carried by the JniResult or raised here. Several handlers also read shared
 * state, namely HKEApi's DeviceInfo and CertificatesManager's certificate list, so both singletons
 * must be initialized before requests run.
 */
package com.peldavan.cfca.sdk.hke;

import com.peldavan.cfca.sdk.hke.data.AuthenticateInfo;
import com.peldavan.cfca.sdk.hke.data.CFCACertificate;
import com.peldavan.cfca.sdk.hke.data.DeviceInfo;
import com.peldavan.cfca.sdk.hke.data.JniResult;

import java.util.List;

@SuppressWarnings("JniMissingFunction")
class NativeApiConnection implements ApiConnection {

    static {
        // Loaded here as well, so these native methods link even if CertificatesManager has not
        // loaded the library yet.
        System.loadLibrary("hke");
    }

    @Override
    public Result execute(Request request) throws HKEException {
        // The first matching instanceof branch wins; a request that matches none is rejected with
        // an HKEException.
        if (request instanceof FiveParamStringRequest) {
            return this.handleServerRandom((FiveParamStringRequest) request);
        } else if (request instanceof AuthenticateRequest) {
            return this.handleAuthenticate((AuthenticateRequest) request);
        } else if (request instanceof DownloadCertificateRequest) {
            return this.handleDownloadCertificate();
        } else if (request instanceof FourParamStringRequest) {
            return this.handleSign((FourParamStringRequest) request);
        } else if (request instanceof RevokeDeviceRequest) {
            return this.handleRevokeDevice((RevokeDeviceRequest) request);
        } else if (request instanceof SmsCodeRequest) {
            return this.handleRequestSmsCode();
        } else if (request instanceof OneParamIntRequest) {
            return this.handleVerifySmsCode((OneParamIntRequest) request);
        } else if (request instanceof TwoParamIntRequest) {
            return this.handleSetPassword((TwoParamIntRequest) request);
        } else if (request instanceof ChangePasswordRequest) {
            return this.handleChangePassword((ChangePasswordRequest) request);
        }
        throw new HKEException("非法的请求");
    }

    /**
     * Serves FiveParamStringRequest, whose parameters are org, user, client random, device ID and
     * device secret in that order.
     */
    private Result handleServerRandom(FiveParamStringRequest request) throws HKEException {
        // Both singletons are set up by HKEApi.initialize.
        DeviceInfo deviceInfo = HKEApi.getInstance().getDeviceInfo();
        CertificatesManager certificatesManager = CertificatesManager.getInstance();
        String certSN = certificatesManager.getLocalCertSN(request.getFirstParam(), request.getSecondParam(), request.getThirdParam());
        // Mutates the shared DeviceInfo, so the serial number is included when
        // deviceInfo.toString() is sent below and stays set for later requests.
        deviceInfo.setLocalCertSN(certSN);
        // The sixth argument is always sent as an empty string.
        return Result.success(this.requestServerRandom(request.getFirstParam(), request.getSecondParam(), request.getThirdParam(), request.getFourthParam(), request.getFifthParam()
                , ""
                , deviceInfo.toString()).getOrThrow());
    }

    private Result handleAuthenticate(AuthenticateRequest request) throws HKEException {
        AuthenticateInfo result = this.authenticate(request.getServerRandomSignature()).getOrThrow();
        // If reading the certificate list throws, the caller gets onError instead of the
        // authenticate result.
        result.setCertificates(CertificatesManager.getInstance().getCertificates());
        return Result.success(result);
    }

    private Result handleDownloadCertificate() throws HKEException {
        JniResult<Void> result = this.downloadCertificate();
        // The download returns no value; only its success is checked before the list is read.
        if (!result.isSuccess()) {
            throw result.getException();
        }
        List<CFCACertificate> results = CertificatesManager.getInstance().getCertificates();
        // An empty list after a successful download counts as failure.
        if (results.size() == 0) {
            throw new HKEException("证书下载失败");
        }
        // Returns the last entry: with three certificates listed, this is results.get(2).
        return Result.success(results.get(results.size() - 1));
    }

    private Result handleSign(FourParamStringRequest request) throws HKEException {
        // Arguments reach the native call in the order first, second, fourth, third.
        JniResult<String> result = this.signMessage(request.getFirstParam(), request.getSecondParam(), request.getFourthParam(), request.getThirdParam());
        return Result.success(result.getOrThrow());
    }

    private Result handleRevokeDevice(RevokeDeviceRequest request) throws HKEException {
        // Uses the same first, second, fourth, third order as signing.
        JniResult<Void> result = this.revokeDevice(request.getFirstParam(), request.getSecondParam(), request.getFourthParam(), request.getThirdParam());
        if (!result.isSuccess()) {
            throw result.getException();
        }
        // The 0 carries no data; it only marks success.
        return Result.success(0);
    }

    private Result handleRequestSmsCode() throws HKEException {
        // Void native results follow one pattern: throw the carried exception on failure,
        // otherwise succeed with 0.
        JniResult<Void> result = this.requestSMSCode();
        if (!result.isSuccess()) {
            throw result.getException();
        }
        return Result.success(0);
    }

    private Result handleVerifySmsCode(OneParamIntRequest request) throws HKEException {
        JniResult<Void> result = this.verifySMSCode(request.getParam());
        if (!result.isSuccess()) {
            throw result.getException();
        }
        return Result.success(0);
    }

    private Result handleSetPassword(TwoParamIntRequest request) throws HKEException {
        JniResult<Void> result = this.setPassword(request.getFirstParam(), request.getSecondParam());
        if (!result.isSuccess()) {
            throw result.getException();
        }
        return Result.success(0);
    }

    private Result handleChangePassword(ChangePasswordRequest request) throws HKEException {
        JniResult<Void> result = this.changePassword(request.getOriginalEncryptedPassword(), request.getOriginalClientRandom(), request.getNewEncryptedPassword(), request.getNewClientRandom());
        if (!result.isSuccess()) {
            throw result.getException();
        }
        return Result.success(0);
    }

    private native JniResult<String> requestServerRandom(String orgID, String userID, String clientRandom, String deviceID, String deviceSecret, String empty, String deviceInfo);

    private native JniResult<AuthenticateInfo> authenticate(String serverSignature);

    private native JniResult<Void> downloadCertificate();

    private native JniResult<String> signMessage(String businessRequest, String businessResponse, String requestSecret, String responseSecret);

    private native JniResult<Void> revokeDevice(String privateKeyRoot, String privateKey, String publicKeyRoot, String publicKey);

    private native JniResult<Void> requestSMSCode();

    private native JniResult<Void> verifySMSCode(String smsCode);

    private native JniResult<Void> setPassword(String encryptedPassword, String encryptedClientRandom);

    private native JniResult<Void> changePassword(String originalEncryptedPassword, String originalClientRandom, String newEncryptedPassword, String newClientRandom);
}
