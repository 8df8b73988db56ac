/*
 * Adapts Retrofit callbacks to two hooks. A successful status goes to onSuccess, and any other
 * status, or a call that got no answer, goes to onError as a GSNetworkError. For a failed status,
 * the error body is parsed as GSDcpError and stamped with the status code.
 */
package com.zensavo.mod.user.data.remote;

import com.google.gson.Gson;
import com.zensavo.mod.user.beans.GSDcpError;
import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.data.error.UserError;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Turns a Retrofit answer into the module's success or GSNetworkError, reading the DCP's error body
 * on a failed status.
 */
public abstract class RemoteCallback<T> implements Callback<T> {

    private static final Gson GSON = new Gson();

    protected abstract void onSuccess(int httpCode, T body);

    protected abstract void onError(GSNetworkError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.code(), response.body());
            return;
        }
        // A body that cannot be read or parsed is only logged. A null result is replaced by an
        // empty GSDcpError below, so onError always gets the status code.
        GSDcpError dcpError = null;
        try {
            dcpError = GSON.fromJson(response.errorBody().string(), GSDcpError.class);
        } catch (IOException | RuntimeException e) {
            Timber.w(e, "Unreadable DCP error body");
        }
        if (dcpError == null) {
            dcpError = new GSDcpError();
        }
        dcpError.setHttpStatusCode(response.code());
        onError(new GSNetworkError(dcpError, response.message()));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A null DCP error marks an exchange that got no answer, and toUserError and toHttpCode
        // both test for that null.
        onError(new GSNetworkError(null, t.getMessage()));
    }

    /**
     * No answer is a network error; an answer is read from its DCP error code, then its status.
     */
    public static UserError toUserError(GSNetworkError error) {
        GSDcpError dcpError = error.getDcpError();
        if (dcpError == null) {
            return UserError.NETWORK_ERROR;
        }
        // Error codes are checked before the status. So INVALID_CREDENTIALS with status 401 gives
        // AUTHENTICATION_ERROR, while status 401 with any other code gives NOT_AUTHENTICATED.
        if ("INVALID_CREDENTIALS".equals(dcpError.getErrorCode())) {
            return UserError.AUTHENTICATION_ERROR;
        }
        if ("USER_ALREADY_EXISTS".equals(dcpError.getErrorCode())) {
            return UserError.USER_ALREADY_EXISTS;
        }
        return dcpError.getHttpStatusCode() == 401 ? UserError.NOT_AUTHENTICATED : UserError.GENERIC_ERROR;
    }

    public static int toHttpCode(GSNetworkError error) {
        // Gives 0 when no answer came back.
        return error.getDcpError() != null ? error.getDcpError().getHttpStatusCode() : 0;
    }
}
