/*
 * Sends the household's measure calls to UserService and turns each RemoteCallback result back
 * into the module's callbacks. Each public method enqueues one service call and adapts its answer.
 * An item goes out as a GSResponse carrying the HTTP code and the body. A bodyless answer goes out
 * as a GSNetworkResponse, and a failure passes on as the GSNetworkError unchanged. The two static
 * adapters are package-visible, so ProductApi reuses them.
 */
package com.zensavo.mod.user.api.extra;

import com.zensavo.mod.user.api.interfaces.GSDCPCallback;
import com.zensavo.mod.user.api.interfaces.GSDCPResponseCallback;
import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.beans.GSNetworkResponse;
import com.zensavo.mod.user.beans.GSResponse;
import com.zensavo.mod.user.beans.Measure;
import com.zensavo.mod.user.beans.MeasureBody;
import com.zensavo.mod.user.beans.MeasureResponseBody;
import com.zensavo.mod.user.data.remote.RemoteCallback;
import com.zensavo.mod.user.data.remote.UserService;

import java.util.List;

/**
 * The household's measures on the DCP.
 */
public class MeasureApi {

    private final UserService service;

    public MeasureApi(UserService service) {
        this.service = service;
    }

    /**
     * One page of the measures created or deleted since a time.
     *
     * @param timestamp in seconds; 0 for every measure
     */
    public void getMeasures(long timestamp, int pageIndex, int pageSize, String householdId, GSDCPCallback<MeasureResponseBody> callback) {
        // The service takes the household id first, then the timestamp, page index and page size,
        // an order that differs from this method's parameters.
        service.getMeasures(householdId, timestamp, pageIndex, pageSize).enqueue(itemCallback(callback));
    }

    /**
     * Answers with the measures created, with their identifiers, in the order of the body.
     */
    public void createMeasure(String profileFunctionalId, MeasureBody body, GSDCPCallback<List<Measure>> callback) {
        // The DCP answers with a MeasureBody, so only its collection is handed on, and callers get
        // a plain list rather than the envelope.
        service.createMeasures(profileFunctionalId, body).enqueue(new RemoteCallback<MeasureBody>() {
            @Override
            protected void onSuccess(int httpCode, MeasureBody created) {
                callback.onResponse(new GSResponse<>(httpCode, created.getCollection()));
            }

            @Override
            protected void onError(GSNetworkError error) {
                callback.onFailure(error);
            }
        });
    }

    public void deleteMeasure(String functionalId, GSDCPResponseCallback callback) {
        service.deleteMeasure(functionalId).enqueue(responseCallback(callback));
    }

    /**
     * Adapts a RemoteCallback to a GSDCPCallback. On success the body, of whatever type the
     * service returns, is wrapped with its HTTP code; errors pass through as they are.
     */
    static <T> RemoteCallback<T> itemCallback(GSDCPCallback<T> callback) {
        return new RemoteCallback<T>() {
            @Override
            protected void onSuccess(int httpCode, T body) {
                callback.onResponse(new GSResponse<>(httpCode, body));
            }

            @Override
            protected void onError(GSNetworkError error) {
                callback.onFailure(error);
            }
        };
    }

    /**
     * Same adaptation for calls whose body is Void: the caller receives only the HTTP status.
     */
    static RemoteCallback<Void> responseCallback(GSDCPResponseCallback callback) {
        return new RemoteCallback<Void>() {
            @Override
            protected void onSuccess(int httpCode, Void body) {
                callback.onResponse(new GSNetworkResponse(httpCode));
            }

            @Override
            protected void onError(GSNetworkError error) {
                callback.onFailure(error);
            }
        };
    }
}
