/*
 * Abstract base for one appliance's GATT session, with the bonding, connection and characteristic
 * lookup left to a protocol subclass. The expected order is connectGatt, a connected event in the
 * GATT callback, service discovery, getApplianceCharacteristics (which is expected to call
 * enableNotification), and the descriptor write whose success marks the appliance READY. Notified
 * values go to GSBleManager as hex frames, and writes track one pending request id and callback,
 * completed by the write callback or failed on disconnection. The GATT handle, characteristics and
 * connection state are shared by those callbacks and by write and disconnect, and the state is
 * mirrored on the appliance.
 */
package com.zensavo.modble.services.callbacks;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.zensavo.modble.GSBleConstants;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.ByteUtils;
import com.zensavo.modble.components.SLog;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.modble.managers.GSRequestCallback;
import com.zensavo.modble.services.GSBleService;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * One connection of an appliance: GATT connection, service discovery, notifications of the read
 * characteristic, writes. The subclass of the appliance's protocol says how to bond, connect and
 * find the characteristics.
 */
public abstract class GSApplianceBleServiceCallback {

    /** Client characteristic configuration descriptor, written to enable notifications. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Weak so the callback does not keep a destroyed service alive; reportError checks that the
     * service is still there.
     */
    protected WeakReference<GSBleService> mBleService;
    protected GSBleAppliance mBleAppliance;
    /**
     * Set on a successful connection and nulled on close; write and disconnect treat null as
     * having no link.
     */
    protected BluetoothGatt mBtGatt;
    /**
     * connectGatt's contract says the connection is made with this callback object;
     * initGattCallback builds one.
     */
    protected BluetoothGattCallback mGattCallback;
    /**
     * Holds BluetoothProfile states as well as GSBleConstants.STATE values such as BONDING and
     * READY, since setConnectionState stores both; only STATE_DISCONNECTED is compared against
     * here.
     */
    protected int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    protected Handler mNotificationHandler;
    /**
     * These UUIDs are not set in this class; the service UUID is used for discovery, and the read
     * UUID decides which descriptor write means ready.
     */
    protected UUID mApplianceServiceUuid;
    protected UUID mReadCharacteristicUuid;
    protected UUID mWriteCharacteristicUuid;
    protected BluetoothGattCharacteristic mBTReadCharacteristic;
    protected BluetoothGattCharacteristic mBTWriteCharacteristic;

    /**
     * Initialized from the device at construction, BOND_NONE when the appliance has no device.
     */
    private int mBondState;
    private boolean mIsConnecting;
    /**
     * Only one pending write is tracked: a write accepted before the previous one completes takes
     * over this id and callback.
     */
    private long mRequestId;
    private GSRequestCallback mRequestCallback;

    public GSApplianceBleServiceCallback(WeakReference<GSBleService> bleService, GSBleAppliance appliance) {
        mBleService = bleService;
        mBleAppliance = appliance;
        mBondState = appliance.getDevice() == null ? BluetoothDevice.BOND_NONE : appliance.getDevice().getBondState();
    }

    /** Called after each write to a characteristic of the appliance. */
    public abstract void actionOnWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /** Called with each new bond state of the device; gives the bond state now kept. */
    public abstract int onBondStateChangedCb(int bondState);

    /** Bonds the device or connects its GATT server with mGattCallback. */
    public abstract BluetoothGatt connectGatt(boolean retry);

    /**
     * The characteristic write uses for a UUID; null makes write return false.
     */
    public abstract BluetoothGattCharacteristic getCharacteristic(UUID uuid);

    /** Keeps the characteristics of the discovered appliance service and enables notifications. */
    protected abstract void getApplianceCharacteristics(BluetoothGattService gattService);

    public GSBleAppliance getAppliance() {
        return mBleAppliance;
    }

    public int getBondState() {
        return mBondState;
    }

    public void setBondState(int bondState) {
        mBondState = bondState;
    }

    public void setIsConnecting(boolean isConnecting) {
        mIsConnecting = isConnecting;
    }

    /** Keeps the state on the appliance and, when asked, tells the listeners. */
    public void setConnectionState(int connectionState, boolean notify) {
        // Stored both here and on the appliance, since listeners are handed the appliance.
        mConnectionState = connectionState;
        mBleAppliance.setBleState(connectionState);
        if (notify) {
            GSBleManager.getInstance().notifyApplianceState(mBleAppliance);
        }
    }

    /** Notifications of the read characteristic are enabled: the appliance is ready. */
    public void onDeviceReadyCb() {
        // READY is only reached from a successful write of the read characteristic's configuration
        // descriptor.
        setConnectionState(GSBleConstants.STATE.READY.getValue(), true);
    }

    /**
     * Closes the connection and tells the listeners; with tryReconnect, an appliance that scans on
     * disconnection is looked for again.
     */
    public void onDisconnectDeviceCb(boolean checkNyko, boolean tryReconnect) {
        if (mNotificationHandler != null) {
            // Drops queued messages so nothing scheduled by the subclass runs after the connection
            // is closed.
            mNotificationHandler.removeCallbacksAndMessages(null);
        }
        if (mBtGatt != null) {
            // Close releases the GATT client; nulling it makes write refuse and disconnect take
            // the direct path.
            mBtGatt.close();
            mBtGatt = null;
        }
        mBTReadCharacteristic = null;
        mBTWriteCharacteristic = null;
        setIsConnecting(false);
        // A write still pending is failed with GATT_FAILURE and reported under the write
        // characteristic's UUID, as the written UUID is not kept.
        completeRequest(mWriteCharacteristicUuid, BluetoothGatt.GATT_FAILURE);
        // Listeners hear of the disconnection only after all state is reset.
        setConnectionState(BluetoothProfile.STATE_DISCONNECTED, true);
        // Rescans only when the caller asks and the appliance opts in; disconnect() passes false,
        // so a requested disconnection never rescans.
        if (tryReconnect && mBleAppliance.isAutoScanOnDisconnect()) {
            GSBleManager.getInstance().scan(GSBleConstants.DEFAULT_SCAN_DURATION_SEC, mBleAppliance);
        }
    }

    /** Disconnects; the GATT callback then closes the connection. */
    public void disconnect() {
        // With an open GATT the stack is asked to disconnect and onConnectionStateChange closes it
        // later; without one, such as while bonding, it is closed directly; already disconnected
        // does nothing.
        if (mBtGatt != null && mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
            mBtGatt.disconnect();
        } else if (mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
            onDisconnectDeviceCb(false, false);
        }
    }

    public void enableNotification(BluetoothGatt gatt) {
        // A missing GATT or characteristic, or a refused notification request, is reported as a
        // connection error, and READY is never reached.
        if (gatt == null || mBTReadCharacteristic == null
                || !gatt.setCharacteristicNotification(mBTReadCharacteristic, true)) {
            reportError("enableNotification");
            return;
        }
        // Notifications only flow once this descriptor is written on the device, not just set
        // locally.
        BluetoothGattDescriptor descriptor = mBTReadCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            reportError("enableNotification");
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The return value is not checked; readiness is decided only by onDescriptorWrite.
        gatt.writeDescriptor(descriptor);
    }

    /** Writes the frame (hex) to the characteristic; false when it cannot be written. */
    public boolean write(UUID characteristicUuid, String frame, boolean withResponse, long requestId,
                         GSRequestCallback callback) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(characteristicUuid);
        if (mBtGatt == null || characteristic == null) {
            return false;
        }
        try {
            // A frame that is not valid hex makes the write return false before any request state
            // changes.
            characteristic.setValue(ByteUtils.convertHexToByte(frame));
        } catch (NumberFormatException e) {
            return false;
        }
        // withResponse picks an acknowledged write (WRITE_TYPE_DEFAULT); otherwise the write is
        // sent without a response.
        characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // The earlier pending id and callback are saved so a refused write can put them back and
        // leave that request intact.
        long previousRequestId = mRequestId;
        GSRequestCallback previousCallback = mRequestCallback;
        mRequestId = requestId;
        mRequestCallback = callback;
        // True only means the write was queued; its result arrives in onCharacteristicWrite.
        if (mBtGatt.writeCharacteristic(characteristic)) {
            return true;
        }
        mRequestId = previousRequestId;
        mRequestCallback = previousCallback;
        return false;
    }

    protected BluetoothGattCallback initGattCallback() {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                SLog.ble("onConnectionStateChange status = " + status + " newState = " + newState);
                // Only a connection with GATT_SUCCESS counts; a connected event with an error
                // status is ignored.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    mBtGatt = gatt;
                    setIsConnecting(false);
                    setConnectionState(BluetoothProfile.STATE_CONNECTED, true);
                    // The result arrives in onServicesDiscovered.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnection with an error status is reported first, then the connection
                    // is closed with reconnection allowed.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        reportError("onConnectionStateChange");
                    }
                    onDisconnectDeviceCb(true, true);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // getService gives null when the appliance lacks the service, and that null is
                    // passed to the subclass unchanged.
                    getApplianceCharacteristics(gatt.getService(mApplianceServiceUuid));
                } else {
                    reportError("onServicesDiscovered");
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // Writes of other characteristics' descriptors are ignored and never mark the
                // appliance ready.
                if (!descriptor.getCharacteristic().getUuid().equals(mReadCharacteristicUuid)) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onDeviceReadyCb();
                } else {
                    reportError("onDescriptorWrite");
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Each notification is forwarded as a hex string together with the UUID of the
                // characteristic that sent it.
                GSBleManager.getInstance().onFrameReceived(mBleAppliance, characteristic.getUuid(),
                        ByteUtils.convertByteToHex(characteristic.getValue()));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // The subclass hook runs first, then the pending request completes with the
                // written characteristic's UUID and status.
                actionOnWrite(gatt, characteristic);
                completeRequest(characteristic.getUuid(), status);
            }
        };
    }

    private void completeRequest(UUID characteristicUuid, int status) {
        // The callback is cleared before it is called, so a request completes once even if a
        // disconnection follows its write callback.
        GSRequestCallback callback = mRequestCallback;
        mRequestCallback = null;
        if (callback == null) {
            return;
        }
        // Only GATT_SUCCESS counts as success; any other status calls onFail, which gets no
        // status.
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (success) {
            callback.onSuccess(mBleAppliance, mRequestId, characteristicUuid, status);
        } else {
            callback.onFail(mBleAppliance, mRequestId, characteristicUuid);
        }
        // The manager hears of both outcomes, after the caller's callback, and only when a
        // callback was pending.
        GSBleManager.getInstance().notifyRequestCompleted(mBleAppliance, characteristicUuid, mRequestId, success);
    }

    private void reportError(String origin) {
        // Nothing is reported once the service has been collected.
        GSBleService service = mBleService.get();
        if (service != null) {
            service.broadcastStatusError(mBleAppliance, mConnectionState,
                    GSBleConstants.STATE.ERROR_CONNECTION.getValue(), origin);
        }
    }
}
