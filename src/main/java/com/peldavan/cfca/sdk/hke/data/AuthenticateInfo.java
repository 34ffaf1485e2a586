/*
 * Mutable holder for an authentication outcome: a certificate list, a PIN state code and a PIN
 * server random string. It can be filled at once through the three-argument constructor, or field
 * by field after the empty constructor. The empty constructor leaves the list and the string null
 * and the state 0. The getters return the stored list itself.
 */
package com.peldavan.cfca.sdk.hke.data;

import java.util.List;

public class AuthenticateInfo {

    private List<CFCACertificate> certificates;
    private int pinState;
    private String pinServerRandom;

    public AuthenticateInfo(List<CFCACertificate> certificates, int pinState, String pinServerRandom) {
        this.certificates = certificates;
        this.pinState = pinState;
        this.pinServerRandom = pinServerRandom;
    }

    public AuthenticateInfo() {
    }

    public List<CFCACertificate> getCertificates() {
        return certificates;
    }

    public String getPinServerRandom() {
        return pinServerRandom;
    }

    public void setCertificates(List<CFCACertificate> certificates) {
        this.certificates = certificates;
    }

    public void setPinServerRandom(String pinServerRandom) {
        this.pinServerRandom = pinServerRandom;
    }

    public int getPinState() {
        return pinState;
    }

    public void setPinState(int pinState) {
        this.pinState = pinState;
    }
}
