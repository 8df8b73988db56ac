package com.zensavo.modcore.callback;

import com.zensavo.modcore.GSQueryException;

import io.realm.RealmResults;

/**
 * Result of an asynchronous query of stored module objects.
 */
public interface GSQueryCallback<T> {

    void onQuerySuccess(RealmResults<T> results);

    void onQueryFail(GSQueryException e);
}
