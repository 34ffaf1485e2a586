/*
 * Immutable request that carries the server's signature of a random value; NativeApiConnection
 * passes it to the native authenticate call, which produces AuthenticateInfo.
 */
package com.peldavan.cfca.sdk.hke;

import com.peldavan.cfca.sdk.hke.data.AuthenticateInfo;

class AuthenticateRequest extends Request<AuthenticateInfo> {
    private final String serverRandomSignature;

    public AuthenticateRequest(String serverRandomSignature, Result.SuccessListener<AuthenticateInfo> successListener, Result.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.serverRandomSignature = serverRandomSignature;
    }

    public String getServerRandomSignature(){
        return this.serverRandomSignature;
    }
}
