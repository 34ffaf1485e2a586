/*
 * Receives each request's outcome from the dispatcher, either a result or an error.
 */
package com.peldavan.cfca.sdk.hke;

interface ResponseDelivery {

    void postResponse(Request<?> request, Result<?> response);

    void postError(Request<?> request, HKEException error);
}
