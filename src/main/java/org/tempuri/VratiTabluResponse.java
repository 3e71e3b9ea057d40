package org.tempuri;

/**
 * The response element VratiTabluResponse of the Licitacija service (namespace http://tempuri.org/).
 */
public class VratiTabluResponse {
    protected String localVratiTabluResult;

    public String getVratiTabluResult() {
        return localVratiTabluResult;
    }

    public void setVratiTabluResult(String param) {
        this.localVratiTabluResult = param;
    }
}
