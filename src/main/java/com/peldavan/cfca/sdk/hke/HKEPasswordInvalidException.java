/*
 * Password failure that can also carry how many password attempts remain.
 */
package com.peldavan.cfca.sdk.hke;

public class HKEPasswordInvalidException extends HKEException {

    /**
     * The constructors leave this unset, so it reads 0 unless setLeftPasswordRetryTime has been
     * called; the getter returns this field.
     */
    private int leftPasswordRetryTime;

    public HKEPasswordInvalidException() {
    }

    public HKEPasswordInvalidException(String detailMessage) {
        super(detailMessage);
    }

    public HKEPasswordInvalidException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HKEPasswordInvalidException(Throwable throwable) {
        super(throwable);
    }

    public int getLeftPasswordRetryIime() {
        return leftPasswordRetryTime;
    }

    public void setLeftPasswordRetryTime(int leftPasswordRetryTime) {
        this.leftPasswordRetryTime = leftPasswordRetryTime;
    }
}
