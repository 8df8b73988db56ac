package com.zensavo.modble.managers;

import com.zensavo.modble.beans.GSBleAppliance;

import java.util.UUID;

/**
 * Result of a write to an appliance characteristic.
 */
public interface GSRequestCallback {

    void onSuccess(GSBleAppliance appliance, long requestId, UUID characteristicUUID, int status);

    void onFail(GSBleAppliance appliance, long requestId, UUID characteristicUUID);
}
