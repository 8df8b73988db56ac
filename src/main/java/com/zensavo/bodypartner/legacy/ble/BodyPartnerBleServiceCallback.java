/*
 * Drives the BLE connection life cycle for BFAAppliance and DTMAppliance devices on top of
 * GSApplianceBleServiceCallback. If the device is already bonded, connectGatt opens a GATT
 * connection at once; otherwise it starts bonding, and onBondStateChangedCb opens the connection
 * after a BONDING to BONDED change or reports an error and disconnects after BONDING to NONE. Once
 * services are found, getApplianceCharacteristics caches the read and write characteristics and
 * enables notifications 500 ms later. The ready and disconnect callbacks report events,
 * data-tracking registration and the FabricManager flag under the id from getApplianceId.
 */
package com.zensavo.bodypartner.legacy.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.zensavo.bodypartner.application.managers.FabricManager;
import com.zensavo.bodypartner.event.bean.EventConnectToAppliance;
import com.zensavo.bodypartner.event.bean.EventDisconnectFromAppliance;
import com.zensavo.bodypartner.legacy.ble.appliances.BFAAppliance;
import com.zensavo.bodypartner.legacy.ble.appliances.DTMAppliance;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.SLog;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.modble.services.callbacks.GSApplianceBleServiceCallback;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.modeventcollector.GSEventCollector;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * BLE service callback for the body partner appliances
 */
public class BodyPartnerBleServiceCallback extends GSApplianceBleServiceCallback {

    private static final String LOG_TAG = BodyPartnerBleServiceCallback.class.getSimpleName();

    /**
     * Set to a fresh UUID when the device is ready and reset to null after the disconnect report,
     * so a disconnect is reported only after a ready report, and a second disconnect callback
     * sends nothing.
     */
    private String mConnectionIdentifier;

    private final GSEventCollector mEventCollector;

    private final DataTrackingApi mDataTrackingApi;

    /**
     * Default constructor
     *
     * @param bleService the BLE service reference
     * @param appliance  the BleAppliance instance
     */
    public BodyPartnerBleServiceCallback(WeakReference<com.zensavo.modble.services.GSBleService> bleService, GSBleAppliance appliance) {
        super(bleService, appliance);
        mEventCollector = KoinJavaComponent.get(GSEventCollector.class);
        mDataTrackingApi = KoinJavaComponent.get(DataTrackingApi.class);

        // getCharacteristic and getApplianceCharacteristics match against these three UUIDs, so
        // each appliance's protocol decides which characteristics serve as read and write.
        this.mApplianceServiceUuid = appliance.getBleProtocol().getApplianceServiceUuid();
        this.mReadCharacteristicUuid = appliance.getBleProtocol().getReadCharacteristicUuid();
        this.mWriteCharacteristicUuid = appliance.getBleProtocol().getWriteCharacteristicUuid();
    }

    @Override
    public void actionOnWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Nothing to do here
    }

    @Override
    public void onDeviceReadyCb() {
        super.onDeviceReadyCb();

        String applianceId = getApplianceId();

        // A null id means an appliance type getApplianceId does not map, and then nothing is
        // reported.
        if (applianceId != null) {
            mConnectionIdentifier = DataTrackingApi.Companion.generateUuid();

            mEventCollector.collectEvent(new EventConnectToAppliance(applianceId));
            mDataTrackingApi.addAppliance(applianceId);

            FabricManager.INSTANCE.setBleConnection(applianceId, true);
        }
    }

    @Override
    public void onDisconnectDeviceCb(boolean checkNyko, boolean tryReconnect) {
        super.onDisconnectDeviceCb(checkNyko, tryReconnect);

        String applianceId = getApplianceId();
        if (applianceId != null && mConnectionIdentifier != null) {
            mEventCollector.collectEvent(new EventDisconnectFromAppliance(applianceId));
            mDataTrackingApi.removeAppliances(applianceId);

            mConnectionIdentifier = null;

            FabricManager.INSTANCE.setBleConnection(applianceId, false);
        }
    }

    /**
     * Callback when BondState is changing and make connectGatt if pairing successful
     *
     * @param bondState int from Intent extra BluetoothDevice.EXTRA_BOND_STATE
     * @return the updated bond state
     */
    @Override
    public int onBondStateChangedCb(int bondState) {
        // The service is held weakly and may be gone; then neither a connection nor an error
        // report starts, but the new bond state is still stored at the end.
        if (mBleService.get() != null) {
            SLog.ble(LOG_TAG + " : onBondStateChangedCb bondState = " + bondState + " & mBondState = " + getBondState());

            // PAIRING OK
            if (getBondState() == BluetoothDevice.BOND_BONDING && bondState == BluetoothDevice.BOND_BONDED) {
                SLog.ble(LOG_TAG + " : Callback Paired.");

                mBtGatt = mBleAppliance.getDevice().connectGatt(mBleService.get(), false, mGattCallback);
            }

            // PAIRING FAIL
            if (getBondState() == BluetoothDevice.BOND_BONDING && bondState == BluetoothDevice.BOND_NONE) {
                SLog.e(LOG_TAG + " : Pairing failed.");
                mBleService.get().broadcastStatusError(mBleAppliance, mConnectionState, 88300, "onBondStateChangedCb");
                if (mBleAppliance != null) {
                    mBleAppliance.setPinCode(null);
                    GSBleManager.getInstance().disconnect(mBleAppliance);
                }
            }
        } else {
            SLog.e(LOG_TAG + " : onBondStateChangedCb GSBleService IS NULL !");
        }
        // This runs on every path, so the next call compares its incoming state against this one.
        setBondState(bondState);
        return getBondState();
    }

    @Override
    public BluetoothGatt connectGatt(boolean retry) {
        // Returns before marking the appliance as connecting, so the connection state is left
        // alone when the service or appliance is missing.
        if (mBleService.get() == null || mBleAppliance == null) {
            SLog.e(LOG_TAG + " : connectGatt mBleService IS NULL");
            return null;
        }

        setIsConnecting(true);
        setConnectionState(BluetoothProfile.STATE_CONNECTING, true);

        // A new GATT callback is made for each attempt and kept in the field, where
        // onBondStateChangedCb also reads it.
        mGattCallback = initGattCallback();

        SLog.ble(LOG_TAG + " : connectGatt() connecting...");

        // If the device is not bonded, only createBond runs. The returned mBtGatt is then whatever
        // was stored before, possibly null, and the connection is opened later in
        // onBondStateChangedCb.
        if (getBondState() == BluetoothDevice.BOND_BONDED) { // OK Bonded here
            mBtGatt = mBleAppliance.getDevice().connectGatt(mBleService.get(), false, mGattCallback);
        } else {
            mBleAppliance.getDevice().createBond();
        }
        return mBtGatt;
    }

    @Override
    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        // Only the configured read and write UUIDs map to cached characteristics; any other UUID
        // gives null, and a null uuid throws on equals.
        if (uuid.equals(mReadCharacteristicUuid)) {
            return mBTReadCharacteristic;
        } else if (uuid.equals(mWriteCharacteristicUuid)) {
            return mBTWriteCharacteristic;
        }

        return null;
    }

    @Override
    protected void getApplianceCharacteristics(BluetoothGattService gattService) {
        SLog.ble(LOG_TAG + " : Getting Appliance characteristics");

        if (mBleService.get() == null) {
            SLog.ble(LOG_TAG + " : ERROR mBleService IS NULL, aborting...");
            // Without the service there is no looper for the notification step, so the device is
            // disconnected with (true, false) and nothing is cached.
            onDisconnectDeviceCb(true, false);
            return;
        }

        if (gattService != null) {

            mBTWriteCharacteristic = gattService.getCharacteristic(this.mWriteCharacteristicUuid);

            // Enable notification
            mBTReadCharacteristic = gattService.getCharacteristic(this.mReadCharacteristicUuid);
            // Notifications are enabled 500 ms later on the service's main looper, using mBtGatt
            // as it stands when the runnable runs.
            mNotificationHandler = new Handler(mBleService.get().getMainLooper());
            Runnable notificationRunnable = () -> enableNotification(mBtGatt);
            mNotificationHandler.postDelayed(notificationRunnable, 500);
        } else {
            SLog.ble(LOG_TAG + " : ERROR gattService IS NULL, aborting...");
            onDisconnectDeviceCb(true, false);
        }

        // Log an error if we can't find Receive/Transfer Characteristic
        if (this.mBTReadCharacteristic == null || this.mBTWriteCharacteristic == null) {
            SLog.e(LOG_TAG + " : Could not find Appliance Receive/Transfer Characteristic.");
        }
    }

    /**
     * Maps the appliance to a fixed id string. A BFAAppliance gets one of three ids by product
     * type (access, control, or any other type), a DTMAppliance gets one id, and any other class
     * gets null after a warning.
     */
    private String getApplianceId() {
        String id;
        if (mBleAppliance instanceof BFAAppliance) {
            int productType = ((BFAAppliance) mBleAppliance).getProductType();

            switch (productType) {
                case Constant.Ble.KEY_PRODUCT_TYPE_ACCESS:
                    id = "APPLIANCE_1077";
                    break;
                case Constant.Ble.KEY_PRODUCT_TYPE_CONTROL:
                    id = "APPLIANCE_1076";
                    break;
                default:
                    id = "APPLIANCE_1002";
                    break;
            }
        } else if (mBleAppliance instanceof DTMAppliance) {
            id = "APPLIANCE_1003";
        } else {
            Timber.w("#getApplianceId : Unknown appliance type = %s", mBleAppliance);
            id = null;
        }

        return id;
    }
}
