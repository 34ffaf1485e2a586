// Stand-in for the native library "hke": Robolectric runs these methods in place of
// NativeApiConnection's native ones, on the state kept by NativeStandIn.
package com.peldavan.cfca.sdk.hke;

import com.peldavan.cfca.sdk.hke.data.AuthenticateInfo;
import com.peldavan.cfca.sdk.hke.data.JniResult;
import com.peldavan.cfca.sdk.hke.data.NativeStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.peldavan.cfca.sdk.hke.NativeApiConnection", isInAndroidSdk = false)
public class ShadowNativeApiConnection {

    @Implementation
    protected JniResult<String> requestServerRandom(String orgID, String userID, String clientRandom, String deviceID, String deviceSecret, String empty, String deviceInfo) {
        return NativeStandIn.requestServerRandom(orgID, userID);
    }

    @Implementation
    protected JniResult<AuthenticateInfo> authenticate(String serverSignature) {
        return NativeStandIn.authenticate(serverSignature);
    }

    @Implementation
    protected JniResult<Void> downloadCertificate() {
        return NativeStandIn.downloadCertificate();
    }

    @Implementation
    protected JniResult<String> signMessage(String businessRequest, String businessResponse, String requestSecret, String responseSecret) {
        return NativeStandIn.signMessage(businessRequest);
    }

    @Implementation
    protected JniResult<Void> requestSMSCode() {
        return NativeStandIn.requestSMSCode();
    }

    @Implementation
    protected JniResult<Void> verifySMSCode(String smsCode) {
        return NativeStandIn.verifySMSCode(smsCode);
    }

    @Implementation
    protected JniResult<Void> setPassword(String encryptedPassword, String encryptedClientRandom) {
        return NativeStandIn.setPassword(encryptedPassword);
    }

    @Implementation
    protected JniResult<Void> changePassword(String originalPassword, String originalRandom, String newPassword, String newRandom) {
        return NativeStandIn.changePassword(originalPassword, newPassword);
    }
}
