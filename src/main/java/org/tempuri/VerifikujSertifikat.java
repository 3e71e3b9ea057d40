package org.tempuri;

/**
 * The request element VerifikujSertifikat of the Licitacija service (namespace http://tempuri.org/).
 */
public class VerifikujSertifikat {
    protected String localCertB64;

    public String getCertB64() {
        return localCertB64;
    }

    public void setCertB64(String param) {
        this.localCertB64 = param;
    }
}
