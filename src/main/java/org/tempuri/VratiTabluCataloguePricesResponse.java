package org.tempuri;

/**
 * The response element VratiTabluCataloguePricesResponse of the Licitacija service (namespace http://tempuri.org/).
 */
public class VratiTabluCataloguePricesResponse {
    protected String localVratiTabluCataloguePricesResult;

    public String getVratiTabluCataloguePricesResult() {
        return localVratiTabluCataloguePricesResult;
    }

    public void setVratiTabluCataloguePricesResult(String param) {
        this.localVratiTabluCataloguePricesResult = param;
    }
}
