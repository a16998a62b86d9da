// Stand-in for the host engine's HttpResponseWrapper (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime.web;

public class HttpResponseWrapper {

    private final byte[] body;
    private final int statusCode;
    private final String statusText;

    public HttpResponseWrapper(byte[] body, int statusCode, String statusText) {
        this.body = body;
        this.statusCode = statusCode;
        this.statusText = statusText;
    }

    public byte[] getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }
}
