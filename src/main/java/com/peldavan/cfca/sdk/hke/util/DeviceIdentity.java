/*
 * Supplies a lasting device id and device secret as lowercase hex. Each is generated with
 * SecureRandom the first time it is asked for and stored in private SharedPreferences, so later
 * calls and later instances read back the same text. The two Build-based strings are read on every
 * call and are never stored.
 */
package com.peldavan.cfca.sdk.hke.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.security.SecureRandom;

/**
 * The device's id and secret, made at random on first use and kept in the app's SharedPreferences,
 * and device properties read from android.os.Build.
 */
public class DeviceIdentity {

    private static final String PREFERENCES = "hke_device_identity";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_SECRET = "device_secret";

    private final SharedPreferences preferences;

    public DeviceIdentity(Context context) {
        // Every instance opens the same named file, which is why the lock in getOrCreate is taken
        // on the class rather than on the instance.
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getDeviceId() {
        // 16 random bytes give a 32-character id; the secret's 32 bytes give 64 characters.
        return getOrCreate(KEY_DEVICE_ID, 16);
    }

    public String getDeviceSecret() {
        return getOrCreate(KEY_DEVICE_SECRET, 32);
    }

    public String getPrimaryInfo() {
        return Build.FINGERPRINT;
    }

    public String getSecondaryInfo() {
        return Build.BOARD + "/" + Build.BOOTLOADER;
    }

    /**
     * The value is created and committed under the class lock, so that two instances never store
     * different values.
     */
    private String getOrCreate(String key, int byteCount) {
        synchronized (DeviceIdentity.class) {
            String value = preferences.getString(key, null);
            // A stored value is returned as it is; only a missing key leads to generation, so the
            // id never changes after the first call.
            if (value == null) {
                byte[] bytes = new byte[byteCount];
                new SecureRandom().nextBytes(bytes);
                value = HexUtil.encode(bytes, false);
                // commit writes synchronously before it returns, so the value is on disk before
                // the lock is released and another caller reads it rather than making its own.
                preferences.edit().putString(key, value).commit();
            }
            return value;
        }
    }
}
