package com.zensavo.modcache.contract;

import java.util.Date;

/**
 * A stored object that knows when it was cached and under which cache policy.
 */
public interface CacheObject {

    Date getCacheDate();

    void setCacheDate(Date cacheDate);

    String getCachePolicyIdentifier();

    void setCachePolicyIdentifier(String cachePolicyIdentifier);
}
