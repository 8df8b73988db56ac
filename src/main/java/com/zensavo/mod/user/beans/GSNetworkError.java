package com.zensavo.mod.user.beans;

/**
 * A failed DCP call: the DCP's error when the server answered, else only the transport message.
 */
public class GSNetworkError {

    private final GSDcpError dcpError;
    private final String message;

    public GSNetworkError(GSDcpError dcpError, String message) {
        this.dcpError = dcpError;
        this.message = message;
    }

    public GSDcpError getDcpError() {
        return dcpError;
    }

    public String getMessage() {
        return message;
    }
}
