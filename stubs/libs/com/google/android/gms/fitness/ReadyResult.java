/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served here): a call's result,
 * known at once. A callback gets it on the main thread, as with the real API.
 */
package com.google.android.gms.fitness;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

final class ReadyResult<R extends Result> extends PendingResult<R> {
    private final R result;

    ReadyResult(R result) {
        this.result = result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        return result;
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
