package com.zensavo.modcore.callback;

/**
 * End of a module synchronisation with the DCP.
 */
public interface GSSyncCallback {

    void onSyncFinish();

    void onSyncFail();
}
