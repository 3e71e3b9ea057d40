/*
 * Carries the VerifikujSertifikat outcome as a boolean flag plus an Err string, and each getter
 * returns what its setter stored.
 */
package org.tempuri;

/**
 * The response element VerifikujSertifikatResponse of the Licitacija service (namespace http://tempuri.org/).
 */
public class VerifikujSertifikatResponse {
    /**
     * A primitive boolean, so an unset response reads false rather than null.
     */
    protected boolean localVerifikujSertifikatResult;
    protected String localErr;

    public boolean getVerifikujSertifikatResult() {
        return localVerifikujSertifikatResult;
    }

    public void setVerifikujSertifikatResult(boolean param) {
        this.localVerifikujSertifikatResult = param;
    }

    public String getErr() {
        return localErr;
    }

    public void setErr(String param) {
        this.localErr = param;
    }
}
