package com.zensavo.mod.user.data.error;

/**
 * Why a user module call failed.
 */
public enum UserError {
    /** The e-mail and password do not match an account. */
    AUTHENTICATION_ERROR,
    /** Sign-up with an e-mail that already has an account. */
    USER_ALREADY_EXISTS,
    /** No session, or the server ended it. */
    NOT_AUTHENTICATED,
    /** The server could not be reached. */
    NETWORK_ERROR,
    GENERIC_ERROR
}
