/*
 * Collects identifying properties of the device at construction and turns them into JSON. Most
 * text fields are Base64-encoded build and Wi-Fi values, and null stands for an empty or missing
 * value. Three hashed fields are also computed once: one from a JSON of the build serial and
 * Android ID, and two from DeviceIdentity's primary and secondary values. Each goes through ten
 * rounds of SHA-1 seeded with a fixed prefix. toString puts all fields in one object, together
 * with a local certificate serial number set afterwards, and wraps it in a deviceinfo array.
 */
package com.peldavan.cfca.sdk.hke.data;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.peldavan.cfca.sdk.hke.util.DeviceIdentity;
import com.peldavan.cfca.sdk.hke.util.HexUtil;
import com.peldavan.cfca.sdk.hke.util.Installation;
import com.peldavan.cfca.sdk.hke.util.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private static final Class<?> logClass = DeviceInfo.class;

    private final String installationId;
    private final String macAddress;
    private final int osApiLevel;
    private final String device;
    private final String model;
    private final String brand;
    private final String hardware;
    private final String manufacturer;
    private final String serial;
    private final String user;
    private final String host;

    private final String deviceIdHash;
    private final String cfcaInfoHash1;
    private final String cfcaInfoHash2;
    private String localCertSN;

    /**
     * Kept for toIdentityJson, which reads the Android ID through it.
     */
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;

        // Only the MAC address is taken from the Wi-Fi connection info.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wifi.getConnectionInfo();

        this.installationId = Installation.id(context);
        this.macAddress = encodeBase64(wi.getMacAddress());
        this.osApiLevel = Build.VERSION.SDK_INT;
        this.device = encodeBase64(Build.DEVICE);
        this.model = encodeBase64(Build.MODEL);
        this.brand = encodeBase64(Build.BRAND);
        this.hardware = encodeBase64(Build.HARDWARE);
        this.manufacturer = encodeBase64(Build.MANUFACTURER);
        this.serial = encodeBase64(Build.SERIAL);
        this.user = encodeBase64(Build.USER);
        this.host = encodeBase64(Build.HOST);

        // toIdentityJson reads context, which is why context is assigned at the top of the
        // constructor.
        this.deviceIdHash = hashDeviceValue(toIdentityJson());

        DeviceIdentity deviceIdentity = new DeviceIdentity(context);
        this.cfcaInfoHash1 = hashDeviceValue(deviceIdentity.getPrimaryInfo());
        this.cfcaInfoHash2 = hashDeviceValue(deviceIdentity.getSecondaryInfo());
    }

    @Override
    public String toString() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("installation", this.installationId);
            obj.put("mac", this.macAddress);
            obj.put("os_api_level", this.osApiLevel);
            obj.put("device", this.device);
            obj.put("model", this.model);
            obj.put("brand", this.brand);
            obj.put("hardware", this.hardware);
            obj.put("manufacturer", this.manufacturer);
            obj.put("serial", this.serial);
            obj.put("user", this.user);
            obj.put("host", this.host);

            // Null until setLocalCertSN is called. JSONObject.put with a null value removes the
            // key, so a null field here, or a null Base64 field above, is left out of the output.
            obj.put("localCertSN", localCertSN);
            obj.put("otherInfo1", deviceIdHash);
            obj.put("otherInfo2", cfcaInfoHash1);
            obj.put("otherInfo3", cfcaInfoHash2);

            // The result has the shape {"deviceinfo":[{...}]}, a one-element array; a JSON error
            // yields an empty string instead.
            return "{\"deviceinfo\":[" + obj.toString() + "]}";
        } catch (JSONException e) {
            return "";
        }
    }

    public void setLocalCertSN(String localCertSN) {
        this.localCertSN = localCertSN;
    }

    /**
     * Builds {"SerialNO":...,"AndroidID":...} from the raw values, not Base64 ones; the
     * constructor hashes this string into deviceIdHash.
     */
    public String toIdentityJson() {
        JSONObject obj = new JSONObject();
        try {
            String serial = getBuildSerial();
            String androidId = getAndroidId(context);
            obj.put("SerialNO", serial);
            obj.put("AndroidID", androidId);
            return obj.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static String getBuildSerial() {
        return Build.SERIAL;
    }

    private static String getAndroidId(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    }

    private static String hashDeviceValue(String deviceValue) {
        // Runs ten rounds with the seed "CFCA"; an empty input gives an empty hash.
        int sha1IteratedCount = 10;
        String seed = "CFCA";
        return iteratedSha1(deviceValue, seed, sha1IteratedCount);
    }

    /**
     * Each round hashes the seed plus the previous round's hex digest. Round one hashes "CFCA" +
     * plain, round two hashes "CFCA" + the hex from round one, and so on. The last hex string is
     * returned, and a null or empty input returns "" without any hashing.
     */
    private static String iteratedSha1(String plain, String seed, int iteratedCount) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            String hashHex = plain;
            for (int i = 0; i < iteratedCount; i++) {
                String message = seed + hashHex;
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                // getBytes without an argument uses the platform default charset.
                md.update(message.getBytes());
                byte[] mdbytes = md.digest();
                hashHex = HexUtil.encode(mdbytes, false);
            }
            return hashHex;
        } catch (NoSuchAlgorithmException e) {
            Logger.log(logClass, "SHA1 failed", e);
            return "";
        }
    }

    private static String encodeBase64(String value) {
        // Null or empty values become null rather than an empty Base64 string.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }
}
