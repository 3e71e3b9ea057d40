package org.tempuri;

/**
 * The response element VratiSertifikateZaOTLResponse of the Licitacija service (namespace http://tempuri.org/).
 */
public class VratiSertifikateZaOTLResponse {
    protected String localVratiSertifikateZaOTLResult;

    public String getVratiSertifikateZaOTLResult() {
        return localVratiSertifikateZaOTLResult;
    }

    public void setVratiSertifikateZaOTLResult(String param) {
        this.localVratiSertifikateZaOTLResult = param;
    }
}
