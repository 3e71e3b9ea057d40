package org.tempuri;

/**
 * The response element VratiParametreResponse of the Licitacija service (namespace http://tempuri.org/).
 */
public class VratiParametreResponse {
    protected String localVratiParametreResult;

    public String getVratiParametreResult() {
        return localVratiParametreResult;
    }

    public void setVratiParametreResult(String param) {
        this.localVratiParametreResult = param;
    }
}
