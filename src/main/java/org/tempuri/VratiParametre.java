/*
 * Holds the two string fields of the VratiParametre request, each stored as given with no check.
 * VratiParametreCataloguePrices extends it and so shares both protected fields.
 */
package org.tempuri;

/**
 * The request element VratiParametre of the Licitacija service (namespace http://tempuri.org/).
 */
public class VratiParametre {
    protected String localOneTimeLink;
    protected String localOneTimeLinkSigned;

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
}
