/*
 * Android service that owns one GSApplianceBleServiceCallback per appliance in mCallbacks. connect
 * builds that callback by reflection from the class named in the appliance's protocol, handing it
 * a weak reference to this service; write and disconnect are then routed to it. Pairing and bond
 * events, which arrive as BluetoothDevice objects, are matched to a callback by comparing devices.
 * The service registers with GSBleManager on creation and unregisters after disconnecting every
 * callback on destruction. Callback errors come back through broadcastStatusError to the manager's
 * listeners.
 */
package com.zensavo.modble.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

import com.zensavo.modble.GSBleConstants;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.SLog;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.modble.managers.GSBleModuleConfig;
import com.zensavo.modble.managers.GSRequestCallback;
import com.zensavo.modble.services.callbacks.GSApplianceBleServiceCallback;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The service that holds the appliance connections, in the foreground with the module's
 * notification. Each connection runs through the callback class of the appliance's protocol.
 */
public class GSBleService extends Service {

    /**
     * HashMap keyed by the appliance, so lookups rely on GSBleAppliance equality; each appliance
     * has at most one callback, and connect replaces it.
     */
    private final Map<GSBleAppliance, GSApplianceBleServiceCallback> mCallbacks = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager's config is used without a check, so it must be set before the service is
        // started.
        GSBleModuleConfig config = GSBleManager.getInstance().getConfig();
        if (config.getNotification() != null) {
            // Goes into the foreground only when a notification was configured, using the
            // configured id.
            startForeground(config.getNotificationId(), config.getNotification());
        }
        // Registration comes after startForeground, so the manager only learns of the service once
        // the notification is shown.
        GSBleManager.getInstance().onServiceStarted(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which may then be null, is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind.
        return null;
    }

    @Override
    public void onDestroy() {
        // Iterates over a copy, so a disconnect that changes the map does not disturb the loop; a
        // callback with an open GATT only asks the stack to disconnect here, and its close arrives
        // later through the GATT callback.
        for (GSApplianceBleServiceCallback callback : new ArrayList<>(mCallbacks.values())) {
            callback.disconnect();
        }
        GSBleManager.getInstance().onServiceStopped(this);
        super.onDestroy();
    }

    public void connect(GSBleAppliance appliance) {
        // Removes and disconnects any earlier callback first, so one appliance never has two live
        // connections.
        GSApplianceBleServiceCallback callback = mCallbacks.remove(appliance);
        if (callback != null) {
            callback.disconnect();
        }
        try {
            // The protocol's callback class needs a public constructor taking exactly
            // (WeakReference, GSBleAppliance), since getConstructor finds only public ones.
            callback = appliance.getBleProtocol().getServiceCallbackClass()
                    .getConstructor(WeakReference.class, GSBleAppliance.class)
                    .newInstance(new WeakReference<>(this), appliance);
        } catch (ReflectiveOperationException e) {
            SLog.e("connect: cannot create the callback of " + appliance + ": " + e);
            // On failure no callback is stored, and the error is reported with the appliance's
            // current state as ERROR_CONNECTION.
            broadcastStatusError(appliance, appliance.getBleState(), GSBleConstants.STATE.ERROR_CONNECTION.getValue(), "connect");
            return;
        }
        mCallbacks.put(appliance, callback);
        // false marks a first attempt, not a retry.
        callback.connectGatt(false);
    }

    public void disconnect(GSBleAppliance appliance) {
        // The callback stays in the map after disconnecting, so a later write still finds it.
        GSApplianceBleServiceCallback callback = mCallbacks.get(appliance);
        if (callback != null) {
            callback.disconnect();
        }
    }

    public boolean write(GSBleAppliance appliance, UUID characteristicUuid, String frame, boolean withResponse,
                         long requestId, GSRequestCallback callback) {
        GSApplianceBleServiceCallback serviceCallback = mCallbacks.get(appliance);
        // False when the appliance was never connected through connect, or when the callback
        // refuses the write.
        return serviceCallback != null
                && serviceCallback.write(characteristicUuid, frame, withResponse, requestId, callback);
    }

    /** Answers a pairing request with the PIN code of the appliance; false when none is known. */
    public boolean onPairingRequest(BluetoothDevice device) {
        // Devices with no callback are not answered, and false is returned.
        GSApplianceBleServiceCallback callback = callbackOf(device);
        if (callback == null) {
            return false;
        }
        GSBleAppliance appliance = callback.getAppliance();
        if (appliance.getPinCode() != null) {
            // A PIN code wins over auto-accept; it is sent as its ASCII bytes.
            device.setPin(appliance.getPinCode().getBytes(StandardCharsets.US_ASCII));
        } else if (appliance.isAutoAcceptPairingRequest()) {
            device.setPairingConfirmation(true);
        } else {
            return false;
        }
        return true;
    }

    public void onBondStateChanged(BluetoothDevice device, int bondState, int previousBondState) {
        GSApplianceBleServiceCallback callback = callbackOf(device);
        if (callback == null) {
            return;
        }
        // The subclass sees the new bond state first, before the connection state changes.
        callback.onBondStateChangedCb(bondState);
        if (bondState == BluetoothDevice.BOND_BONDING) {
            callback.setConnectionState(GSBleConstants.STATE.BONDING.getValue(), true);
        } else if (previousBondState == BluetoothDevice.BOND_BONDED && bondState == BluetoothDevice.BOND_NONE) {
            GSBleManager.getInstance().notifyDeviceRemoved(callback.getAppliance());
        }
    }

    /** Tells the listeners of an error of the appliance's connection. */
    public void broadcastStatusError(GSBleAppliance appliance, int connectionState, int errorCode, String origin) {
        // Builds text such as "<readable error> in connect while <state>" from the error code,
        // origin and connection state.
        String message = GSBleConstants.STATE.getReadableValueFromInt(errorCode) + " in " + origin + " while "
                + GSBleConstants.bleStateToString(connectionState);
        SLog.e(message);
        GSBleManager.getInstance().notifyBleError(errorCode, message, appliance);
    }

    private GSApplianceBleServiceCallback callbackOf(BluetoothDevice device) {
        for (GSApplianceBleServiceCallback callback : mCallbacks.values()) {
            // Linear search over all callbacks comparing devices with equals; a null device always
            // gives null.
            if (device != null && device.equals(callback.getAppliance().getDevice())) {
                return callback;
            }
        }
        return null;
    }
}
