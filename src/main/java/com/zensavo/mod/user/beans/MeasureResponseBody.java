package com.zensavo.mod.user.beans;

import java.util.List;

/**
 * One page of the household's measures changed since a time: the measures, the identifiers of the
 * measures deleted, and how many pages there are and the server time to ask from next.
 */
public class MeasureResponseBody {

    private List<String> deleted;
    private List<Measure> measures;
    private Metadata metadata;

    public List<String> getDeleted() {
        return deleted;
    }

    public List<Measure> getMeasures() {
        return measures;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Metadata {
        private int pages;
        /**
         * In seconds.
         */
        private long latest;

        public int getPages() {
            return pages;
        }

        public long getLatest() {
            return latest;
        }
    }
}
