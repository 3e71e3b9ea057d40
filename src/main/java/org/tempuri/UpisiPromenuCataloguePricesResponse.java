package org.tempuri;

/**
 * The response element UpisiPromenuCataloguePricesResponse of the Licitacija service (namespace http://tempuri.org/).
 */
public class UpisiPromenuCataloguePricesResponse {
    protected String localUpisiPromenuCataloguePricesResult;

    public String getUpisiPromenuCataloguePricesResult() {
        return localUpisiPromenuCataloguePricesResult;
    }

    public void setUpisiPromenuCataloguePricesResult(String param) {
        this.localUpisiPromenuCataloguePricesResult = param;
    }
}
