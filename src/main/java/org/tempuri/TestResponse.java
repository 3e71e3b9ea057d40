package org.tempuri;

/**
 * The response element TestResponse of the Licitacija service (namespace http://tempuri.org/).
 */
public class TestResponse {
    protected String localTestResult;

    public String getTestResult() {
        return localTestResult;
    }

    public void setTestResult(String param) {
        this.localTestResult = param;
    }
}
