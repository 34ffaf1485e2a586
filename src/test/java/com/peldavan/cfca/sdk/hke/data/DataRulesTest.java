/*
 * Pins down three data rules: how JniResult turns a native code into a value or a particular
 * HKEException, how CFCACertificate.Builder converts seconds and int codes, and how DeviceInfo
 * renders its JSON across instances.
 */
package com.peldavan.cfca.sdk.hke.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldavan.cfca.sdk.hke.HKECertificateExpiredException;
import com.peldavan.cfca.sdk.hke.HKEException;
import com.peldavan.cfca.sdk.hke.HKEPasswordInvalidException;
import com.peldavan.cfca.sdk.hke.util.CertConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Returns the exception that getOrThrow throws and fails the test if it returns normally; the
     * trailing return null is there only because Java requires a return on every path.
     */
    private static HKEException failureOf(int code, String message) {
        try {
            new JniResult<String>(code, "data", message).getOrThrow();
        } catch (HKEException e) {
            return e;
        }
        fail("code " + code + " did not fail");
        return null;
    }

    @Test
    public void jniResultMapsCodesToExceptions() throws HKEException {
        // Code 0 means success and returns the data unchanged, even with a null message.
        assertEquals("data", new JniResult<String>(0, "data", null).getOrThrow());

        assertSame(HKECertificateExpiredException.class, failureOf(268501003, "expired").getClass());

        // Codes 8000 to 15999 give HKEPasswordInvalidException with code minus 8000 retries left:
        // 8000 gives 0 and 15999 gives 7999.
        HKEException low = failureOf(8000, "pin");
        assertSame(HKEPasswordInvalidException.class, low.getClass());
        assertEquals(0, ((HKEPasswordInvalidException) low).getLeftPasswordRetryIime());
        HKEException high = failureOf(15999, "pin");
        assertEquals(7999, ((HKEPasswordInvalidException) high).getLeftPasswordRetryIime());

        // The codes just outside that range, 7999 and 16000, give a plain HKEException.
        assertSame(HKEException.class, failureOf(7999, "other").getClass());
        assertSame(HKEException.class, failureOf(16000, "other").getClass());
        assertEquals("other", failureOf(1, "other").getMessage());
        // A null message is replaced by a fixed default text rather than staying null.
        assertEquals("未定义错误", failureOf(1, null).getMessage());
    }

    @Test
    public void builderConvertsTimesAndCodes() {
        CFCACertificate certificate = new CFCACertificate.Builder()
                .notBefore(1500).notAfter(2000).certType(2).usage(1).build();
        // Times are given in seconds and stored in milliseconds: 1500 becomes 1,500,000.
        assertEquals(1500000L, certificate.getNotBefore().getTime());
        assertEquals(2000000L, certificate.getNotAfter().getTime());
        assertEquals(CertConstants.CertType.RSA2048, certificate.getCert());
        assertEquals(CertConstants.KeyUsage.USAGE_SIGN, certificate.getKeyUsage());

        // Unknown codes fall to the last constant: 99 gives SM2 and USAGE_SIGN_AND_ENCRYPT.
        CFCACertificate unknown = new CFCACertificate.Builder().certType(99).usage(99).build();
        assertEquals(CertConstants.CertType.SM2, unknown.getCert());
        assertEquals(CertConstants.KeyUsage.USAGE_SIGN_AND_ENCRYPT, unknown.getKeyUsage());
    }

    @Test
    public void deviceInfoRendersOneEntryAndStableHashes() throws Exception {
        DeviceInfo first = new DeviceInfo(RuntimeEnvironment.getApplication());
        DeviceInfo second = new DeviceInfo(RuntimeEnvironment.getApplication());

        String text = first.toString();
        // The JSON is an object whose deviceinfo key holds a one-element array.
        assertTrue(text, text.startsWith("{\"deviceinfo\":[{"));
        JSONObject entry = new JSONObject(text).getJSONArray("deviceinfo").getJSONObject(0);
        // localCertSN is left out entirely until it has been set.
        assertFalse(entry.has("localCertSN"));
        // Two separate instances report the same installation value, so that value does not depend
        // on the instance.
        assertEquals(entry.getString("installation"),
                new JSONObject(second.toString()).getJSONArray("deviceinfo").getJSONObject(0).getString("installation"));

        JSONObject other = new JSONObject(second.toString()).getJSONArray("deviceinfo").getJSONObject(0);
        for (String key : new String[]{"otherInfo2", "otherInfo3"}) {
            // Each hash is 40 characters long and equal across instances, so it is derived the
            // same way every time.
            assertEquals(40, entry.getString(key).length());
            assertEquals(entry.getString(key), other.getString(key));
        }

        // Setting a serial number adds the localCertSN key to the entry.
        first.setLocalCertSN("0a1b");
        assertEquals("0a1b", new JSONObject(first.toString()).getJSONArray("deviceinfo")
                .getJSONObject(0).getString("localCertSN"));
    }
}
