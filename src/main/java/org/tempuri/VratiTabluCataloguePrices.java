package org.tempuri;

/**
 * The request element VratiTabluCataloguePrices of the Licitacija service (namespace http://tempuri.org/).
 */
public class VratiTabluCataloguePrices {
    protected String localOneTimeLink;
    protected String localOneTimeLinkSigned;
    protected String localMojePoslednjeOsvezavanje;

    public String getOneTimeLink() {
        return localOneTimeLink;
    }

    public void setOneTimeLink(String param) {
        this.localOneTimeLink = param;
    }

    public String getOneTimeLinkSigned() {
        return localOneTimeLinkSigned;
    }

    public void setOneTimeLinkSigned(String param) {
        this.localOneTimeLinkSigned = param;
    }

    public String getMojePoslednjeOsvezavanje() {
        return localMojePoslednjeOsvezavanje;
    }

    public void setMojePoslednjeOsvezavanje(String param) {
        this.localMojePoslednjeOsvezavanje = param;
    }
}
