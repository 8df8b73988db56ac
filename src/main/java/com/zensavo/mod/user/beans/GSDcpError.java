package com.zensavo.mod.user.beans;

/**
 * The error body the DCP sends with a failed call, and the call's HTTP status.
 */
public class GSDcpError {

    private int httpStatusCode;
    private String errorCode;
    private String message;
    private String details;

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
