/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served here): the data sets a
 * read returned, one a data type read; a type that was not read gives an empty data set.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.Map;

public class DataReadResult implements Result {
    private final Map<DataType, DataSet> dataSets;
    private final Status status;

    public DataReadResult(Map<DataType, DataSet> dataSets, Status status) {
        this.dataSets = dataSets;
        this.status = status;
    }

    public DataSet getDataSet(DataType dataType) {
        DataSet dataSet = dataSets.get(dataType);
        return dataSet != null ? dataSet : DataSet.create(new DataSource.Builder().setDataType(dataType).build());
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
