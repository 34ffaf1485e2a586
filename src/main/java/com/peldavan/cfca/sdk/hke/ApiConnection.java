/*
 * Contract for running one Request synchronously, returning its Result or throwing HKEException.
 */
package com.peldavan.cfca.sdk.hke;

interface ApiConnection {
    Result execute(Request request) throws HKEException;
}
