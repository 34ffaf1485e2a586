// Stand-in for the native library "hke", which can't be had here: the key server's side of each
// native call, kept as one process-wide state. Every answer is computed from its input.
package com.peldavan.cfca.sdk.hke.data;

import android.util.Base64;
import android.util.Log;

import com.peldavan.cfca.sdk.hke.util.CertConstants;
import com.peldavan.cfca.sdk.hke.util.HexUtil;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NativeStandIn {

    private static final String TAG = "HKE-StandIn";
    /** A plain failure: outside the password range and not the expired code. */
    private static final int FAILURE = 1;
    private static final int PASSWORD_RETRIES = 5;
    private static final String ISSUER_DN = "CN=HKE Stand-in CA,O=HKE Stand-in";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static String orgID;
    private static String userID;
    private static String pendingServerRandom;
    private static boolean authenticated;
    private static boolean smsVerified;
    private static final List<String> inbox = new ArrayList<>();
    private static final List<CFCACertificate> certificates = new ArrayList<>();
    private static final List<PrivateKey> privateKeys = new ArrayList<>();
    private static String password;
    private static int passwordRetries;

    private NativeStandIn() {
    }

    public static synchronized void initialize(String newOrgID) {
        orgID = newOrgID;
    }

    public static synchronized JniResult<String> requestServerRandom(String requestOrgID, String requestUserID) {
        if (orgID == null || !orgID.equals(requestOrgID)) {
            return failure("unknown orgID");
        }
        pendingServerRandom = randomHex(16);
        userID = requestUserID;
        return new JniResult<>(0, pendingServerRandom, null);
    }

    public static synchronized JniResult<AuthenticateInfo> authenticate(String serverSignature) {
        if (pendingServerRandom == null) {
            return failure("no server random pending");
        }
        pendingServerRandom = null;
        authenticated = true;
        return new JniResult<>(0, new AuthenticateInfo(null, password != null ? 1 : 0, randomHex(16)), null);
    }

    public static synchronized JniResult<Void> requestSMSCode() {
        if (!authenticated) {
            return failure("not authenticated");
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        inbox.add(code);
        Log.i(TAG, "SMS code sent: " + code);
        return new JniResult<>(0, null, null);
    }

    /** The inbox of the user's phone: the last SMS code sent, or null. */
    public static synchronized String lastSmsCode() {
        return inbox.isEmpty() ? null : inbox.get(inbox.size() - 1);
    }

    public static synchronized JniResult<Void> verifySMSCode(String code) {
        if (code == null || !code.equals(lastSmsCode())) {
            return failure("wrong SMS code");
        }
        smsVerified = true;
        return new JniResult<>(0, null, null);
    }

    public static synchronized JniResult<Void> downloadCertificate() {
        if (!smsVerified) {
            return failure("SMS code not verified");
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            long now = System.currentTimeMillis() / 1000;
            certificates.add(new CFCACertificate.Builder()
                    .SN(randomHex(8))
                    .issuerDN(ISSUER_DN)
                    .subjectDN("CN=" + userID + ",O=" + orgID)
                    .subjectCN(userID)
                    .notBefore(now)
                    .notAfter(now + 365L * 24 * 60 * 60)
                    .certType(CertConstants.CertType.RSA2048.getValue())
                    .usage(CertConstants.KeyUsage.USAGE_SIGN.getValue())
                    .content(keyPair.getPublic().getEncoded())
                    .build());
            privateKeys.add(keyPair.getPrivate());
            return new JniResult<>(0, null, null);
        } catch (GeneralSecurityException e) {
            return failure(e.toString());
        }
    }

    public static synchronized JniResult<List<CFCACertificate>> getCertificates() {
        return new JniResult<List<CFCACertificate>>(0, new ArrayList<>(certificates), null);
    }

    public static synchronized String getLocalCertSN() {
        return certificates.isEmpty() ? null : certificates.get(certificates.size() - 1).getSerialNumber();
    }

    public static synchronized JniResult<String> signMessage(String businessRequest) {
        if (privateKeys.isEmpty()) {
            return failure("no certificate");
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKeys.get(privateKeys.size() - 1));
            signature.update(businessRequest.getBytes("UTF-8"));
            return new JniResult<>(0, Base64.encodeToString(signature.sign(), Base64.NO_WRAP), null);
        } catch (Exception e) {
            return failure(e.toString());
        }
    }

    public static synchronized JniResult<Void> setPassword(String encryptedPassword) {
        password = encryptedPassword;
        passwordRetries = PASSWORD_RETRIES;
        return new JniResult<>(0, null, null);
    }

    public static synchronized JniResult<Void> changePassword(String originalPassword, String newPassword) {
        if (password == null) {
            return failure("no password set");
        }
        if (!password.equals(originalPassword)) {
            passwordRetries = Math.max(passwordRetries - 1, 0);
            return new JniResult<>(JniResult.passwordRetryBase + passwordRetries, null, "wrong password");
        }
        password = newPassword;
        passwordRetries = PASSWORD_RETRIES;
        return new JniResult<>(0, null, null);
    }

    private static <T> JniResult<T> failure(String message) {
        return new JniResult<>(FAILURE, null, message);
    }

    private static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        return HexUtil.encode(bytes, false);
    }
}
