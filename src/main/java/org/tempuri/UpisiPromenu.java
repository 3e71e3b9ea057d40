/*
 * Holds the three string fields of the UpisiPromenu request: localOneTimeLink,
 * localOneTimeLinkSigned and localXmlParametri. Each getter returns what its setter last stored,
 * or null before any set, and no value is checked. UpisiPromenuCataloguePrices extends this class
 * and so carries the same protected fields.
 */
package org.tempuri;

/**
 * The request element UpisiPromenu of the Licitacija service (namespace http://tempuri.org/).
 */
public class UpisiPromenu {
    protected String localOneTimeLink;
    protected String localOneTimeLinkSigned;
    protected String localXmlParametri;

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

    public String getXmlParametri() {
        return localXmlParametri;
    }

    public void setXmlParametri(String param) {
        this.localXmlParametri = param;
    }
}
