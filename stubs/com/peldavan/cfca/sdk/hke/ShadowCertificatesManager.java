// Stand-in for the native library "hke": Robolectric runs these methods in place of
// CertificatesManager's native ones, on the state kept by NativeStandIn.
package com.peldavan.cfca.sdk.hke;

import android.content.Context;

import com.peldavan.cfca.sdk.hke.data.CFCACertificate;
import com.peldavan.cfca.sdk.hke.data.JniResult;
import com.peldavan.cfca.sdk.hke.data.NativeStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(className = "com.peldavan.cfca.sdk.hke.CertificatesManager", isInAndroidSdk = false)
public class ShadowCertificatesManager {

    @Implementation
    protected void initialize(Context context, String orgID, String appID, String deviceInfoString, String deviceID, String deviceSecret) {
        NativeStandIn.initialize(orgID);
    }

    @Implementation
    protected JniResult<List<CFCACertificate>> getCertificatesCore() {
        return NativeStandIn.getCertificates();
    }

    @Implementation
    protected String getLocalCertSN(String orgID, String appID, String deviceID) {
        return NativeStandIn.getLocalCertSN();
    }
}
