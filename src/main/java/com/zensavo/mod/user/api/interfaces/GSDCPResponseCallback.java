package com.zensavo.mod.user.api.interfaces;

import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.beans.GSNetworkResponse;

/**
 * Result of a DCP call that answers with no item. Called on the main thread.
 */
public interface GSDCPResponseCallback {
    void onResponse(GSNetworkResponse response);

    void onFailure(GSNetworkError error);
}
