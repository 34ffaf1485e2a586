/*
 * Walks one user through a full session in order: fetch a server random, authenticate with a
 * signature over it, request and verify an SMS code, download a certificate, sign, then set and
 * change the password and sign again with secrets. Each call gets its own Step, and await blocks
 * the test thread while idling the main looper until that Step's callback has run or ten seconds
 * have passed. Later steps rely on state that earlier ones leave in the shared singletons, so
 * reordering the calls changes what they see.
 */
package com.peldavan.cfca.sdk.hke.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldavan.cfca.sdk.hke.Callback;
import com.peldavan.cfca.sdk.hke.HKEApi;
import com.peldavan.cfca.sdk.hke.HKEException;
import com.peldavan.cfca.sdk.hke.HKEPasswordInvalidException;
import com.peldavan.cfca.sdk.hke.HKEWithPasswordApi;
import com.peldavan.cfca.sdk.hke.data.AuthenticateInfo;
import com.peldavan.cfca.sdk.hke.data.CFCACertificate;
import com.peldavan.cfca.sdk.hke.data.NativeStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a calling app does, run on the native library's stand-in under Robolectric:
 * mvn -q test -Dtest=HKEExample
 */
@RunWith(RobolectricTestRunner.class)
public class HKEExample {

    /** Prints a call's outcome. Callbacks come on the main looper, which await idles. */
    private static final class Step<T> implements Callback<T> {
        private final String name;
        private boolean done;
        /**
         * Stays null on an error, on a timeout and for Void calls, which is why the steps below
         * check it before using it.
         */
        private T result;
        private HKEException error;

        Step(String name) {
            this.name = name;
        }

        @Override
        public void onResult(T result) {
            this.result = result;
            done = true;
            // Only String results are printed as text; any other result, including the null of a
            // Void call, prints OK.
            System.out.println(name + ": " + (result instanceof String ? result : "OK"));
        }

        @Override
        public void onError(HKEException hkeException) {
            this.error = hkeException;
            done = true;
            System.out.println(name + " failed: " + hkeException);
        }

        /**
         * Returns even when the deadline passes with no callback, so done may still be false and
         * result null. Idling runs the callbacks posted to the main looper, and the short sleep
         * gives the request time to finish.
         */
        Step<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return this;
        }
    }

    @Test
    public void run() throws InterruptedException {
        // initialize has to run before getInstance so that there is an instance to return.
        HKEWithPasswordApi.initialize(RuntimeEnvironment.getApplication(), "org-example", "app-example");
        HKEWithPasswordApi api = HKEWithPasswordApi.getInstance();

        Step<String> random = new Step<>("server random");
        api.requestHKEServerRandom("org-example", "alice", "client-random", "device-id", "device-secret", random);
        random.await();

        // The app's own server signs the server random; the stand-in takes any signature.
        Step<AuthenticateInfo> authenticate = new Step<>("authenticate");
        // The signature text is built from the random, so a timed-out first step shows up here as
        // signature-of-null.
        api.authenticateWithServerSignature("signature-of-" + random.result, authenticate);
        if (authenticate.await().result != null) {
            System.out.println("  pinState " + authenticate.result.getPinState());
        }

        Step<Void> sms = new Step<>("request SMS code");
        api.requestSMSCode(sms);
        sms.await();
        // NativeStandIn keeps the last code it sent, in place of the message a phone would
        // receive.
        String code = NativeStandIn.lastSmsCode();
        System.out.println("  SMS received: " + code);

        Step<Void> verify = new Step<>("verify SMS code");
        api.verifySMSCode(code, verify);
        verify.await();

        Step<CFCACertificate> download = new Step<>("download certificate");
        api.downloadCertificate(download);
        CFCACertificate certificate = download.await().result;
        if (certificate != null) {
            System.out.println("  serial " + certificate.getSerialNumber() + ", subject "
                    + certificate.getSubjectDN() + ", notAfter " + certificate.getNotAfter());
        }

        Step<String> sign = new Step<>("sign");
        // HKEApi.getInstance shares its state with the password API initialized above, so this
        // signs with the certificate just downloaded.
        HKEApi.getInstance().signMessageWithBusinessMessage("pay 10 to bob", "ok", sign);
        sign.await();

        Step<Void> setPassword = new Step<>("set password");
        api.setPassword("encrypted-password-1", "encrypted-random-1", setPassword);
        setPassword.await();

        Step<Void> wrong = new Step<>("change password with a wrong original");
        // encrypted-password-x is not the password set just above, so this call is expected to
        // fail.
        api.changePassword("encrypted-password-x", "encrypted-random-1", "encrypted-password-2", "encrypted-random-2", wrong);
        // Only an HKEPasswordInvalidException carries a retry count; any other error has already
        // been printed by onError.
        if (wrong.await().error instanceof HKEPasswordInvalidException) {
            System.out.println("  retries left " + ((HKEPasswordInvalidException) wrong.error).getLeftPasswordRetryIime());
        }

        Step<Void> change = new Step<>("change password");
        api.changePassword("encrypted-password-1", "encrypted-random-1", "encrypted-password-2", "encrypted-random-2", change);
        change.await();

        Step<String> signWithSecrets = new Step<>("sign with secrets");
        api.signMessageWithBusinessMessage("pay 20 to bob", "ok", "request-secret", "response-secret", signWithSecrets);
        signWithSecrets.await();
    }
}
