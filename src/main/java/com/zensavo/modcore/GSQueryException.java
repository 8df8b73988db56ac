package com.zensavo.modcore;

/**
 * Failure of a module query (local database or remote service), handed to GSQueryCallback.onQueryFail.
 */
public class GSQueryException extends Exception {

    public GSQueryException(String message) {
        super(message);
    }

    public GSQueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
