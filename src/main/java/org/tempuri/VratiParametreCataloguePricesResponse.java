package org.tempuri;

/**
 * The response element VratiParametreCataloguePricesResponse of the Licitacija service (namespace http://tempuri.org/).
 */
public class VratiParametreCataloguePricesResponse {
    protected String localVratiParametreCataloguePricesResult;

    public String getVratiParametreCataloguePricesResult() {
        return localVratiParametreCataloguePricesResult;
    }

    public void setVratiParametreCataloguePricesResult(String param) {
        this.localVratiParametreCataloguePricesResult = param;
    }
}
