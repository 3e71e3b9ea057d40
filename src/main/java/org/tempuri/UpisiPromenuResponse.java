package org.tempuri;

/**
 * The response element UpisiPromenuResponse of the Licitacija service (namespace http://tempuri.org/).
 */
public class UpisiPromenuResponse {
    protected String localUpisiPromenuResult;

    public String getUpisiPromenuResult() {
        return localUpisiPromenuResult;
    }

    public void setUpisiPromenuResult(String param) {
        this.localUpisiPromenuResult = param;
    }
}
