/*
 * Stand-in for Google Play services' PendingResult (com.google.android.gms:play-services-base; the served one
 * binds to the Google Play services app, which this host doesn't have): the result of a call to a client.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {
    public abstract R await(long time, TimeUnit unit);

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
