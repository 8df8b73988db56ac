/*
 * Holds only the HTTP status of a successful call; GSResponse extends it to add the returned item.
 */
package com.zensavo.mod.user.beans;

/**
 * A successful DCP answer.
 */
public class GSNetworkResponse {

    private final int httpStatusCode;

    public GSNetworkResponse(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
