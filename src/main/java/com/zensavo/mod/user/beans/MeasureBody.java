package com.zensavo.mod.user.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of a measure creation: the measures to add.
 */
public class MeasureBody {

    private List<Measure> collection = new ArrayList<>();

    public List<Measure> getCollection() {
        return collection;
    }
}
