/*
 * Holds either a result value or an HKEException and is built only through success or failure.
 * isSuccess tests only that the error is null, so failure(null) counts as a success. Requests call
 * the nested listener interfaces on delivery.
 */
package com.peldavan.cfca.sdk.hke;

class Result<T> {

    public final T result;

    public final HKEException error;

    public static <T> Result<T> success(T result) {
        return new Result<T>(result);
    }

    public static <T> Result<T> failure(HKEException error) {
        return new Result<T>(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    private Result(HKEException error) {
        this.result = null;
        this.error = error;
    }

    private Result(T result) {
        this.result = result;
        this.error = null;
    }

    public interface ErrorListener {
        void onErrorResponse(HKEException error);
    }

    public interface SuccessListener<T> {
        void onResponse(T response);
    }
}
