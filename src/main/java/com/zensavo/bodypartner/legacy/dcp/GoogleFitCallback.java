/*
 * Listener with four outcome callbacks; only the disable failure carries data, a flag saying
 * whether a resolution exists.
 */
package com.zensavo.bodypartner.legacy.dcp;

public interface GoogleFitCallback {
    public void onConnected();

    public void onDisabled();

    public void onDisableFailed(boolean hasResolution);

    public void onConnectionFailed();

}
