package org.tempuri;

/**
 * The request element VratiSertifikateZaOTL of the Licitacija service (namespace http://tempuri.org/).
 */
public class VratiSertifikateZaOTL {
    protected String localOneTimeLink;

    public String getOneTimeLink() {
        return localOneTimeLink;
    }

    public void setOneTimeLink(String param) {
        this.localOneTimeLink = param;
    }
}
