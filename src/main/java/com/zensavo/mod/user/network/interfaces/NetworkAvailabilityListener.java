package com.zensavo.mod.user.network.interfaces;

/**
 * Told when a screen that needs the network is asked for while there is none.
 */
public interface NetworkAvailabilityListener {
    void onNetworkNotAvailable();
}
