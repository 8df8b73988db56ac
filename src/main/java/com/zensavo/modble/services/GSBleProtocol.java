package com.zensavo.modble.services;

import com.zensavo.modble.services.callbacks.GSApplianceBleServiceCallback;

import java.util.UUID;

/**
 * The GATT protocol of an appliance: the callback class that drives it, its service and its
 * read (notified) and write characteristics. The access characteristic and code belong to the
 * appliance's description; this module does not use them.
 */
public class GSBleProtocol {

    private final Class<? extends GSApplianceBleServiceCallback> mServiceCallbackClass;
    private final UUID mApplianceServiceUuid;
    private final UUID mReadCharacteristicUuid;
    private final UUID mWriteCharacteristicUuid;

    public GSBleProtocol(Class<? extends GSApplianceBleServiceCallback> serviceCallbackClass, UUID applianceServiceUuid,
                         UUID readCharacteristicUuid, UUID writeCharacteristicUuid,
                         UUID accessCharacteristicUuid, String accessCode) {
        mServiceCallbackClass = serviceCallbackClass;
        mApplianceServiceUuid = applianceServiceUuid;
        mReadCharacteristicUuid = readCharacteristicUuid;
        mWriteCharacteristicUuid = writeCharacteristicUuid;
    }

    public Class<? extends GSApplianceBleServiceCallback> getServiceCallbackClass() {
        return mServiceCallbackClass;
    }

    public UUID getApplianceServiceUuid() {
        return mApplianceServiceUuid;
    }

    public UUID getReadCharacteristicUuid() {
        return mReadCharacteristicUuid;
    }

    public UUID getWriteCharacteristicUuid() {
        return mWriteCharacteristicUuid;
    }
}
