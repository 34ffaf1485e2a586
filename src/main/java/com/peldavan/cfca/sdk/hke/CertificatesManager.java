/*
 * Process-wide holder for the native certificate store. init builds the single instance once: it
 * collects device details and passes them, with the org and app IDs, to native initialize. After
 * that, getInstance returns the instance for listing certificates and looking up local serial
 * numbers. The native library is loaded when the class is first used.
 */
package com.peldavan.cfca.sdk.hke;

import android.content.Context;
import android.text.TextUtils;

import com.peldavan.cfca.sdk.hke.data.CFCACertificate;
import com.peldavan.cfca.sdk.hke.data.DeviceInfo;
import com.peldavan.cfca.sdk.hke.data.JniResult;
import com.peldavan.cfca.sdk.hke.util.Checks;
import com.peldavan.cfca.sdk.hke.util.DeviceIdentity;
import com.peldavan.cfca.sdk.hke.util.log.Logger;

import java.util.List;

final class CertificatesManager {

    private static final String TAG = CertificatesManager.class.getSimpleName();
    private static CertificatesManager instance = null;
    private static final Object lock = new Object();

    static {
        // The native methods below cannot link unless this library is loaded before they are
        // called.
        System.loadLibrary("hke");
    }

    static void init(Context context, String orgID, String appID) {
        synchronized (lock){
            // Only the first call creates the instance; later calls with other IDs are ignored,
            // though the log line below still runs.
            if (instance == null){
                instance = new CertificatesManager(context, orgID, appID);
            }
        }
        Logger.info(TAG, "init OK");
    }

    static CertificatesManager getInstance() {
        // Returns null until init has run.
        return instance;
    }

    private CertificatesManager(Context context, String orgID, String appID) {
        Checks.checkArgument(!TextUtils.isEmpty(orgID),"Parameter orgID must not be empty");
        Checks.checkArgument(!TextUtils.isEmpty(appID),"Parameter appID must not be empty");
        String deviceInfo = new DeviceInfo(context).toIdentityJson();
        String deviceID = new DeviceIdentity(context).getDeviceId();
        String deviceSecret = new DeviceIdentity(context).getDeviceSecret();
        initialize(Checks.resolveContext(context),
                orgID, appID, deviceInfo, deviceID, deviceSecret);
    }

    private native void initialize(Context context, String orgID, String appID, String deviceInfoString, String deviceID, String deviceSecret);

    List<CFCACertificate> getCertificates() throws HKEException {
        return this.getCertificatesCore().getOrThrow();
    }

    private native JniResult<List<CFCACertificate>> getCertificatesCore();

    public native String getLocalCertSN(String orgID, String appID, String deviceID);
}
