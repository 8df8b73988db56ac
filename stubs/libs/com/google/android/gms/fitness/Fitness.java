/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served here; the real one keeps
 * the data in the user's Google account through the Google Play services app). The history is kept in memory
 * for the process: what the app inserts is what a later read over its time range returns. A client must be
 * connected. Disabling Google Fit for the app a second time, with no use in between, answers status 5010
 * (already disabled).
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Fitness {
    public static final Api<?> HISTORY_API = new Api<>("Fitness.HISTORY_API");
    public static final Api<?> CONFIG_API = new Api<>("Fitness.CONFIG_API");

    private static final int STATUS_ALREADY_DISABLED = 5010;
    private static final Status NOT_CONNECTED = new Status(CommonStatusCodes.API_NOT_CONNECTED, "Client not connected");
    private static final List<DataPoint> HISTORY = new ArrayList<>();
    private static boolean enabled;

    public static final HistoryApi HistoryApi = new HistoryApi() {
        @Override
        public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            Map<DataType, DataSet> dataSets = new HashMap<>();
            if (!client.isConnected()) {
                return new ReadyResult<>(new DataReadResult(dataSets, NOT_CONNECTED));
            }
            long start = request.getStartTime(TimeUnit.MILLISECONDS);
            long end = request.getEndTime(TimeUnit.MILLISECONDS);
            synchronized (HISTORY) {
                enabled = true;
                for (DataType dataType : request.getDataTypes()) {
                    DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(dataType).build());
                    for (DataPoint point : HISTORY) {
                        long time = point.getEndTime(TimeUnit.MILLISECONDS);
                        if (point.getDataType() == dataType && time >= start && time <= end) {
                            dataSet.add(point);
                        }
                    }
                    dataSets.put(dataType, dataSet);
                }
            }
            return new ReadyResult<>(new DataReadResult(dataSets, new Status(CommonStatusCodes.SUCCESS)));
        }

        @Override
        public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
            if (!client.isConnected()) {
                return new ReadyResult<>(NOT_CONNECTED);
            }
            synchronized (HISTORY) {
                enabled = true;
                HISTORY.addAll(dataSet.getDataPoints());
            }
            return new ReadyResult<>(new Status(CommonStatusCodes.SUCCESS));
        }
    };

    public static final ConfigApi ConfigApi = client -> {
        if (!client.isConnected()) {
            return new ReadyResult<>(NOT_CONNECTED);
        }
        synchronized (HISTORY) {
            if (!enabled) {
                return new ReadyResult<>(new Status(STATUS_ALREADY_DISABLED, "Google Fit already disabled"));
            }
            enabled = false;
        }
        return new ReadyResult<>(new Status(CommonStatusCodes.SUCCESS));
    };
}
