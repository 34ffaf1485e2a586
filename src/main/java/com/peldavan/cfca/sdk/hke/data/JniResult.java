/*
 * Wraps a native call's status code, data and message, and maps a nonzero code to an HKEException
 * at construction. getOrThrow returns the data when the code is 0; otherwise it logs and throws
 * that exception. One specific code becomes a certificate-expired error. Codes whose integer
 * division by passwordRetryBase gives 1 become a password error that carries the remaining
 * retries. All other nonzero codes become a plain HKEException with the message, or with a default
 * text when the message is null.
 */
package com.peldavan.cfca.sdk.hke.data;

import com.peldavan.cfca.sdk.hke.HKECertificateExpiredException;
import com.peldavan.cfca.sdk.hke.HKEException;
import com.peldavan.cfca.sdk.hke.HKEPasswordInvalidException;
import com.peldavan.cfca.sdk.hke.util.CertConstants;
import com.peldavan.cfca.sdk.hke.util.log.Logger;

public class JniResult<T> {

    public static final Class<?> selfClass = JniResult.class;

    /**
     * Public, static and mutable; buildException reads it for every new instance, so changing it
     * alters how later codes are classified.
     */
    public static int passwordRetryBase = 8000;

    private final HKEException exception;
    private final T data;
    private final int code;

    public JniResult(int code, T data, String message) {
        this.code = code;
        this.data = data;
        this.exception = buildException(code, message);
    }

    public T getOrThrow() throws HKEException {
        if (!isSuccess()) {
            Logger.error(selfClass, "Operation failed: " + exception.getLocalizedMessage());
            throw exception;
        }
        Logger.log(selfClass, "Operation OK");
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public HKEException getException() {
        return exception;
    }

    private static String resolveMessage(int code, String message) {
        String newMessage;
        if (code == 0) {
            newMessage = "OK";
        } else {
            newMessage = orDefaultMessage(message);
        }
        return newMessage;
    }

    private static String orDefaultMessage(String message) {
        return message == null ? "未定义错误" : message;
    }

    private static HKEException buildException(int code, String message) {
        if (code == 0) {
            return null;
        } else if (code == 268501003) {
            return new HKECertificateExpiredException(resolveMessage(code, message));
        } else if (code / passwordRetryBase == 1) {
            // The remainder carries the number of password retries left
            HKEPasswordInvalidException invalidException = new HKEPasswordInvalidException(resolveMessage(CertConstants.PASSWORD_INVALID_CODE, message));
            // With the base 8000, code 8003 gives 8003 / 8000 = 1, so it becomes a password error
            // with 8003 % 8000 = 3 retries left; codes 8000 to 15999 all take this branch.
            invalidException.setLeftPasswordRetryTime(code % passwordRetryBase);
            return invalidException;
        } else {
            return new HKEException(resolveMessage(code, message));
        }
    }
}
