/*
 * Exercises every HKEApi and HKEWithPasswordApi job end to end on NativeStandIn, with each result
 * arriving at an Outcome through a callback posted to the main looper, which await drives. The
 * helpers chain in the order the native side needs: download verifies an SMS code, which
 * authenticates, which first fetches a server random. Each test therefore rebuilds the state it
 * depends on. The remaining tests cover how errors are mapped, cancellation and argument checks.
 */
package com.peldavan.cfca.sdk.hke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.peldavan.cfca.sdk.hke.data.AuthenticateInfo;
import com.peldavan.cfca.sdk.hke.data.CFCACertificate;
import com.peldavan.cfca.sdk.hke.data.NativeStandIn;
import com.peldavan.cfca.sdk.hke.util.CertConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Each job through HKEApi and HKEWithPasswordApi on the native library's stand-in. Both APIs are
 * process-wide singletons, so every test shares one initialize and builds the state it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class HKEApiTest {

    private static final String ORG = "org-1";
    private static final String USER = "user-1";

    /**
     * Records whichever of onResult or onError fires; done tells await to stop, and a done Outcome
     * with a null result is either a Void success or an error.
     */
    static final class Outcome<T> implements Callback<T> {
        boolean done;
        T result;
        HKEException error;

        @Override
        public void onResult(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(HKEException hkeException) {
            this.error = hkeException;
            done = true;
        }
    }

    private HKEApi api;
    private HKEWithPasswordApi withPassword;

    @Before
    public void initialize() {
        // Runs before every test; calling initialize again does no harm, since
        // initializeHandsTheFirstOrgIdToNativeCode shows that only the first call's orgID reaches
        // native code.
        HKEWithPasswordApi.initialize(RuntimeEnvironment.getApplication(), ORG, "app-1");
        api = HKEApi.getInstance();
        withPassword = HKEWithPasswordApi.getInstance();
    }

    private static <T> Outcome<T> await(Outcome<T> outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Fails the test if no callback arrived within ten seconds, instead of going on with empty
        // fields.
        assertTrue("no callback came", outcome.done);
        return outcome;
    }

    private static <T> T succeeds(Outcome<T> outcome) throws InterruptedException {
        HKEException error = await(outcome).error;
        // The error's own text becomes the failure message, so a failed step shows why it failed.
        assertNull(error == null ? null : error.toString(), error);
        return outcome.result;
    }

    private static HKEException fails(Outcome<?> outcome) throws InterruptedException {
        HKEException error = await(outcome).error;
        assertNotNull("no error", error);
        return error;
    }

    private String serverRandom(String orgID) throws InterruptedException {
        Outcome<String> random = new Outcome<>();
        api.requestHKEServerRandom(orgID, USER, "client-random", "device-id", "device-secret", random);
        return succeeds(random);
    }

    private AuthenticateInfo authenticate() throws InterruptedException {
        // The random is thrown away: authentication only needs one to be pending, and the
        // signature text below is never checked against it.
        serverRandom(ORG);
        Outcome<AuthenticateInfo> info = new Outcome<>();
        api.authenticateWithServerSignature("server-signature", info);
        return succeeds(info);
    }

    /** Requests an SMS code and reads it from the stand-in's inbox, as the user's phone would. */
    private String requestSms() throws InterruptedException {
        Outcome<Void> request = new Outcome<>();
        api.requestSMSCode(request);
        succeeds(request);
        return NativeStandIn.lastSmsCode();
    }

    private void verifySms() throws InterruptedException {
        authenticate();
        Outcome<Void> verify = new Outcome<>();
        api.verifySMSCode(requestSms(), verify);
        succeeds(verify);
    }

    private CFCACertificate download() throws InterruptedException {
        // Runs the whole chain again, so each download also makes a new server random, a new
        // authentication and a new SMS code.
        verifySms();
        Outcome<CFCACertificate> certificate = new Outcome<>();
        api.downloadCertificate(certificate);
        return succeeds(certificate);
    }

    @Test
    public void initializeHandsTheFirstOrgIdToNativeCode() throws InterruptedException {
        // A second initialize with org-2 leaves native code bound to ORG, so ORG still works and
        // org-2 is refused.
        HKEWithPasswordApi.initialize(RuntimeEnvironment.getApplication(), "org-2", "app-2");
        assertNotNull(serverRandom(ORG));
        Outcome<String> other = new Outcome<>();
        api.requestHKEServerRandom("org-2", USER, "client-random", "device-id", "device-secret", other);
        // assertSame on the class rejects any subclass, so this is a plain HKEException and not a
        // password or expiry error.
        assertSame(HKEException.class, fails(other).getClass());
    }

    @Test
    public void serverRandomIsFreshEachTime() throws InterruptedException {
        String first = serverRandom(ORG);
        // 32 lowercase hex characters, which is 16 bytes.
        assertTrue(first, first.matches("[0-9a-f]{32}"));
        assertNotEquals(first, serverRandom(ORG));
    }

    @Test
    public void authenticateUsesUpTheServerRandom() throws InterruptedException {
        AuthenticateInfo info = authenticate();
        assertNotNull(info.getPinServerRandom());
        assertNotNull(info.getCertificates());

        Outcome<AuthenticateInfo> again = new Outcome<>();
        api.authenticateWithServerSignature("server-signature", again);
        // The first authenticate used up the pending random, so a second one with nothing
        // requested in between fails.
        assertEquals("no server random pending", fails(again).getMessage());
    }

    @Test
    public void smsCodeIsRequestedAndOnlyTheSentOneVerifies() throws InterruptedException {
        authenticate();
        String code = requestSms();
        assertTrue(code, code.matches("[0-9]{6}"));

        // A native failure reaches onError as the plain HKEException that JniResult made.
        Outcome<Void> wrong = new Outcome<>();
        // Chooses a code that cannot equal the one sent, even when the sent code happens to be
        // 000000.
        api.verifySMSCode(code.equals("000000") ? "111111" : "000000", wrong);
        HKEException error = fails(wrong);
        assertSame(HKEException.class, error.getClass());
        assertEquals("wrong SMS code", error.getMessage());

        Outcome<Void> right = new Outcome<>();
        api.verifySMSCode(code, right);
        succeeds(right);
    }

    @Test
    public void downloadDeliversTheNewestCertificate() throws InterruptedException {
        CFCACertificate certificate = download();
        assertEquals(USER, certificate.getSubjectCN());
        assertEquals("CN=" + USER + ",O=" + ORG, certificate.getSubjectDN());
        assertEquals(CertConstants.CertType.RSA2048, certificate.getCert());
        assertEquals(CertConstants.KeyUsage.USAGE_SIGN, certificate.getKeyUsage());
        // 365 days in milliseconds is 31,536,000,000, the gap between notBefore and notAfter.
        assertEquals(365L * 24 * 60 * 60 * 1000,
                certificate.getNotAfter().getTime() - certificate.getNotBefore().getTime());
        // A fresh authenticate lists the local certificates, and the one just downloaded is last
        // in that list.
        List<CFCACertificate> local = authenticate().getCertificates();
        assertEquals(certificate.getSerialNumber(), local.get(local.size() - 1).getSerialNumber());
    }

    @Test
    public void signaturesVerifyWithTheCertificateKey() throws Exception {
        CFCACertificate certificate = download();
        // getContent holds an encoded X.509 public key, which is what X509EncodedKeySpec reads.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(certificate.getContent()));

        Outcome<String> plain = new Outcome<>();
        api.signMessageWithBusinessMessage("request-1", "response-1", plain);
        Outcome<String> withSecrets = new Outcome<>();
        withPassword.signMessageWithBusinessMessage("request-2", "response-2", "secret-1", "secret-2", withSecrets);

        // Both requests are queued before either is awaited; succeeds waits for each in turn while
        // the array is built.
        String[][] cases = {{"request-1", succeeds(plain)}, {"request-2", succeeds(withSecrets)}};
        for (String[] signed : cases) {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(signed[0].getBytes("UTF-8"));
            // Only the request text is signed, as UTF-8 with SHA256withRSA; the signature comes as
            // Base64 without line breaks.
            assertTrue(signed[0], verifier.verify(Base64.decode(signed[1], Base64.NO_WRAP)));
        }
    }

    @Test
    public void setPasswordShowsInPinState() throws InterruptedException {
        Outcome<Void> set = new Outcome<>();
        withPassword.setPassword("password-1", "random-1", set);
        succeeds(set);
        // A pinState of 1 is what authentication reports once a password has been set.
        assertEquals(1, authenticate().getPinState());
    }

    @Test
    public void changePasswordCountsWrongOriginalsAndStoresTheNewOne() throws InterruptedException {
        Outcome<Void> set = new Outcome<>();
        withPassword.setPassword("password-1", "random-1", set);
        succeeds(set);

        Outcome<Void> wrong = new Outcome<>();
        withPassword.changePassword("password-x", "random-1", "password-2", "random-2", wrong);
        HKEException error = fails(wrong);
        assertSame(HKEPasswordInvalidException.class, error.getClass());
        // One wrong original leaves 4 retries.
        assertEquals(4, ((HKEPasswordInvalidException) error).getLeftPasswordRetryIime());

        Outcome<Void> right = new Outcome<>();
        withPassword.changePassword("password-1", "random-1", "password-2", "random-2", right);
        succeeds(right);

        Outcome<Void> old = new Outcome<>();
        withPassword.changePassword("password-1", "random-1", "password-3", "random-3", old);
        // Another miss after the successful change again leaves 4, so the change reset the count
        // rather than carrying on down to 3.
        assertEquals(4, ((HKEPasswordInvalidException) fails(old)).getLeftPasswordRetryIime());
    }

    @Test
    public void canceledRequestNeverReachesItsCallback() throws InterruptedException {
        Outcome<String> canceled = new Outcome<>();
        api.requestHKEServerRandom(ORG, USER, "client-random", "device-id", "device-secret", canceled);
        // The cancel comes straight after the request is queued, before the main looper has been
        // idled.
        api.cancelRequestHKEServerRandom();
        // Requests of one priority run in order, so the canceled one is finished before this one.
        assertNotNull(serverRandom(ORG));
        // The later request has delivered, yet the canceled callback never fired.
        assertFalse(canceled.done);
    }

    @Test
    public void cancelAllSkipsEveryQueuedCallback() throws InterruptedException {
        Outcome<String> random = new Outcome<>();
        api.requestHKEServerRandom(ORG, USER, "client-random", "device-id", "device-secret", random);
        Outcome<Void> set = new Outcome<>();
        withPassword.setPassword("password-1", "random-1", set);
        // random came through api and set through withPassword, and one cancelAll skips both, so
        // the two APIs share one queue.
        withPassword.cancelAll();
        assertNotNull(serverRandom(ORG));
        assertFalse(random.done);
        assertFalse(set.done);
    }

    @Test
    public void emptyArgumentFailsAtOnceAndQueuesNothing() {
        // Reads the counter before the call so the test can tell how far the call advanced it.
        int before = api.getQueue().getSequenceNumber();
        Outcome<Void> outcome = new Outcome<>();
        api.verifySMSCode("", outcome);
        // The empty argument is rejected synchronously, so done is already true without idling the
        // looper.
        assertTrue(outcome.done);
        assertEquals("SmsCode must not be empty", outcome.error.getMessage());
        assertEquals(before + 1, api.getQueue().getSequenceNumber());
    }
}
