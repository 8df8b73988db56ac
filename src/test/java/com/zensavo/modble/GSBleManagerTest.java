/*
 * Drives GSBleManager through scanning, bonding, connecting and enabling notifications against a
 * scale simulated on Robolectric's Bluetooth shadows, and checks the listener events and request
 * failures it reports. Scale's GSBleProtocol names ScaleCallback, which bonds before it opens
 * GATT, then picks up the characteristics and turns on notifications. setUp enables the adapter
 * and initializes the manager before it adds the parser, the receiver and a recording listener,
 * then starts the service and builds the devices. idle advances the main looper so that their
 * posted work runs.
 */
package com.zensavo.modble;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Looper;

import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.managers.AbsGSBleManager;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.modble.managers.GSBleModuleConfig;
import com.zensavo.modble.managers.GSRequestCallback;
import com.zensavo.modble.parsers.GSFrameParser;
import com.zensavo.modble.services.GSBleProtocol;
import com.zensavo.modble.services.GSBleService;
import com.zensavo.modble.services.callbacks.GSApplianceBleServiceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.ble.StandInBluetoothDevice;
import standin.ble.StandInScale;
import standin.ble.StandInTape;

/**
 * The BLE module with the stand-in scale and tape. The app's appliances, parsers and service
 * callback are not in the build yet, so small test ones stand for them here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = StandInBluetoothDevice.class)
public class GSBleManagerTest {

    /**
     * Given to both devices and, in connectScale, to the appliance, so the PINs match.
     */
    private static final String PIN = "123456";

    /** The scale as the app describes it. */
    public static class Scale extends GSBleAppliance {
        Scale() {
            setBleProtocol(new GSBleProtocol(ScaleCallback.class, StandInScale.SERVICE, StandInScale.READ,
                    StandInScale.WRITE, null, null));
        }
    }

    /** Bonds, then connects and enables notifications, as the app's callback does. */
    public static class ScaleCallback extends GSApplianceBleServiceCallback {
        public ScaleCallback(WeakReference<GSBleService> service, GSBleAppliance appliance) {
            super(service, appliance);
            mApplianceServiceUuid = StandInScale.SERVICE;
            mReadCharacteristicUuid = StandInScale.READ;
            mWriteCharacteristicUuid = StandInScale.WRITE;
        }

        @Override
        public void actionOnWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        /**
         * Opens GATT only on the step from BOND_BONDING to BOND_BONDED. The old state is read
         * before setBondState replaces it; otherwise the step could never be seen. BOND_BONDED
         * reached from BOND_NONE, or a failed bond, opens nothing.
         */
        @Override
        public int onBondStateChangedCb(int bondState) {
            boolean paired = getBondState() == BluetoothDevice.BOND_BONDING && bondState == BluetoothDevice.BOND_BONDED;
            setBondState(bondState);
            if (paired) {
                openGatt();
            }
            return bondState;
        }

        @Override
        public BluetoothGatt connectGatt(boolean retry) {
            // Built first because openGatt, whether it runs now or later from
            // onBondStateChangedCb, passes mGattCallback to connectGatt.
            mGattCallback = initGattCallback();
            setConnectionState(GSBleConstants.STATE.CONNECTING.getValue(), true);
            // If createBond starts a bond, null is returned and onBondStateChangedCb opens GATT
            // once the bond is made. A device that is already bonded, or a createBond that returns
            // false, opens GATT at once.
            boolean bonding = getBondState() != BluetoothDevice.BOND_BONDED && mBleAppliance.getDevice().createBond();
            return bonding ? null : openGatt();
        }

        private BluetoothGatt openGatt() {
            mBtGatt = mBleAppliance.getDevice().connectGatt(mBleService.get(), false, mGattCallback);
            return mBtGatt;
        }

        /**
         * Only the write UUID resolves; the read UUID and any other UUID give null.
         */
        @Override
        public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
            return uuid.equals(mWriteCharacteristicUuid) ? mBTWriteCharacteristic : null;
        }

        /**
         * Needs openGatt to have set mBtGatt, because notifications are enabled on it after both
         * characteristics are taken.
         */
        @Override
        protected void getApplianceCharacteristics(BluetoothGattService gattService) {
            mBTReadCharacteristic = gattService.getCharacteristic(mReadCharacteristicUuid);
            mBTWriteCharacteristic = gattService.getCharacteristic(mWriteCharacteristicUuid);
            enableNotification(mBtGatt);
        }
    }

    /**
     * Names of listener calls in the order they arrive, with onDeviceDetected left out.
     */
    private final List<String> events = new ArrayList<>();
    private final Scale appliance = new Scale();
    private StandInScale scale;
    private GSBleManager manager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GSBleManager.initialize(new GSBleModuleConfig.Builder(context, GSBleService.class).build());
        manager = GSBleManager.getInstance();
        manager.addFrameParser(new GSFrameParser(context, Scale.class) {
            @Override
            protected String actionForFrame(GSBleAppliance gsAppliance, String bleFrame) {
                return bleFrame;
            }
        });
        manager.registerBleReceiver();
        // One proxy handler records the name of every listener method called. Dropping
        // onDeviceDetected keeps the expected lists to connection events, however often a scan
        // reports the device.
        manager.addOnBleApplianceEventListener((AbsGSBleManager.OnBleApplianceEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AbsGSBleManager.OnBleApplianceEventListener.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("onDeviceDetected")) {
                        events.add(method.getName());
                    }
                    return null;
                }));
        Robolectric.setupService(GSBleService.class);
        scale = new StandInScale("00:11:22:33:44:55", PIN, 0x01020304L);
        // The tape advertises from the start, so scans also find a device that is not the scale.
        new StandInTape("00:11:22:33:44:66", PIN, 0x05060708L).powerOn();
    }

    @After
    public void tearDown() {
        manager.unregisterBleReceiver();
    }

    @Test
    public void applianceThatScansOnDisconnectionIsConnectedAgainAfterADisconnection() {
        connectScale();
        appliance.setIsAutoScanOnDisconnect(true);
        // Cleared after connecting and after setting the flag, so only what the disconnection
        // causes is recorded, in order.
        events.clear();

        manager.disconnect(appliance);
        idle();

        assertEquals(Arrays.asList("onDeviceDisconnected", "onDeviceConnecting", "onDeviceConnected", "onDeviceReady"),
                events);
    }

    /**
     * Without connectScale the appliance was never connected. onFail must run once with the write
     * UUID, and this is checked with no idle after the write.
     */
    @Test
    public void requestToAnApplianceThatIsNotConnectedFails() {
        List<UUID> failed = new ArrayList<>();

        manager.write(appliance, StandInScale.WRITE, "000101", false, new GSRequestCallback() {
            @Override
            public void onSuccess(GSBleAppliance gsAppliance, long requestId, UUID characteristicUUID, int status) {
            }

            @Override
            public void onFail(GSBleAppliance gsAppliance, long requestId, UUID characteristicUUID) {
                failed.add(characteristicUUID);
            }
        });

        assertEquals(Arrays.asList(StandInScale.WRITE), failed);
    }

    private void connectScale() {
        // Powering on first puts the advertisement in the scanner, so the scan started below still
        // finds it.
        scale.powerOn();
        appliance.setPinCode(PIN);
        appliance.setIsAutoConnectOnScan(true);
        manager.scan(10, appliance);
        idle();
        assertTrue(appliance.isReady());
    }

    private static void idle() {
        // Runs every main-looper task that falls due within three simulated seconds, including the
        // device frames posted along the way with a 30 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
