/*
 * Keeps four listener lists, one per event family (appliance, service, Bluetooth hardware,
 * location), and delivers events to them on the main thread. Subclasses raise events through the
 * protected notify methods, which all go through notifyAll and runOnMain. Each list is a
 * CopyOnWriteArrayList, so a listener added or removed during a dispatch does not disturb the loop
 * in progress, which goes on over the list as it was when it started. Adding ignores null and a
 * listener already present.
 */
package com.zensavo.modble.managers;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.zensavo.modble.GSBleConstants;
import com.zensavo.modble.beans.GSBleAppliance;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the BLE module and their dispatch. Listeners are called on the main thread and
 * may remove themselves while called.
 */
public abstract class AbsGSBleManager {

    /**
     * Appliance events: scan results, connection steps, frames and write results, each called on
     * the main thread.
     */
    public interface OnBleApplianceEventListener {
        void onDeviceDetected(BluetoothDevice device, int rssi, byte[] scanRecord, UUID applianceType);

        void onDeviceNotFound(GSBleAppliance appliance);

        void onDeviceConnecting(GSBleAppliance appliance);

        void onDeviceConnected(GSBleAppliance appliance);

        void onDeviceBonding(GSBleAppliance appliance);

        void onDeviceReady(GSBleAppliance appliance);

        void onDeviceDisconnected(GSBleAppliance appliance);

        void onDeviceRemoved(GSBleAppliance appliance);

        void onFrameReceived(GSBleAppliance appliance, UUID charUuid, String frameValue);

        void onProgressChanged(GSBleAppliance appliance, UUID charUuid, int progress);

        void onRequestCompleted(GSBleAppliance appliance, UUID charUuid, long requestId, boolean success);
    }

    public interface OnBleServiceEventListener {
        void onBleServiceStateChanged(int state);

        void onBleError(int errorCode, String message, GSBleAppliance appliance);
    }

    public interface OnBleHardwareEventListener {
        void onBluetoothHardwareStateChanged(int state);
    }

    public interface OnLocationHardwareEventListener {
        void onLocationHardwareStateChanged(int state);
    }

    /**
     * One listener call, so notifyAll can run any interface method over any list.
     */
    protected interface Call<L> {
        void on(L listener);
    }

    private final List<OnBleApplianceEventListener> mApplianceListeners = new CopyOnWriteArrayList<>();
    private final List<OnBleServiceEventListener> mServiceListeners = new CopyOnWriteArrayList<>();
    private final List<OnBleHardwareEventListener> mHardwareListeners = new CopyOnWriteArrayList<>();
    private final List<OnLocationHardwareEventListener> mLocationListeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper; carries events raised on other threads.
     */
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void addOnBleApplianceEventListener(OnBleApplianceEventListener listener) {
        add(mApplianceListeners, listener);
    }

    public void removeOnBleApplianceEventListener(OnBleApplianceEventListener listener) {
        // Removing a listener that is not in the list does nothing.
        mApplianceListeners.remove(listener);
    }

    public void addOnBleServiceEventListener(OnBleServiceEventListener listener) {
        add(mServiceListeners, listener);
    }

    public void removeOnBleServiceEventListener(OnBleServiceEventListener listener) {
        mServiceListeners.remove(listener);
    }

    public void addOnBleHardwareEventListener(OnBleHardwareEventListener listener) {
        add(mHardwareListeners, listener);
    }

    public void removeOnBleHardwareEventListener(OnBleHardwareEventListener listener) {
        mHardwareListeners.remove(listener);
    }

    public void addOnLocationHardwareEventListener(OnLocationHardwareEventListener listener) {
        add(mLocationListeners, listener);
    }

    public void removeOnLocationHardwareEventListener(OnLocationHardwareEventListener listener) {
        mLocationListeners.remove(listener);
    }

    /** Tells the appliance listeners of the appliance's current state. */
    public void notifyApplianceState(GSBleAppliance appliance) {
        // Only the five connection states map to a callback; scan, location and error codes fall
        // through and notify nothing.
        int state = appliance.getBleState();
        if (state == GSBleConstants.STATE.CONNECTING.getValue()) {
            notifyAppliance(l -> l.onDeviceConnecting(appliance));
        } else if (state == GSBleConstants.STATE.CONNECTED.getValue()) {
            notifyAppliance(l -> l.onDeviceConnected(appliance));
        } else if (state == GSBleConstants.STATE.BONDING.getValue()) {
            notifyAppliance(l -> l.onDeviceBonding(appliance));
        } else if (state == GSBleConstants.STATE.READY.getValue()) {
            notifyAppliance(l -> l.onDeviceReady(appliance));
        } else if (state == GSBleConstants.STATE.DISCONNECTED.getValue()) {
            notifyAppliance(l -> l.onDeviceDisconnected(appliance));
        }
    }

    public void notifyDeviceRemoved(GSBleAppliance appliance) {
        notifyAppliance(l -> l.onDeviceRemoved(appliance));
    }

    public void notifyRequestCompleted(GSBleAppliance appliance, UUID charUuid, long requestId, boolean success) {
        notifyAppliance(l -> l.onRequestCompleted(appliance, charUuid, requestId, success));
    }

    /**
     * Errors go to the service listeners, not the appliance listeners.
     */
    public void notifyBleError(int errorCode, String message, GSBleAppliance appliance) {
        notifyAll(mServiceListeners, l -> l.onBleError(errorCode, message, appliance));
    }

    /**
     * Protected so subclasses can send appliance events without a notify method of their own.
     */
    protected void notifyAppliance(Call<OnBleApplianceEventListener> call) {
        notifyAll(mApplianceListeners, call);
    }

    protected void notifyServiceState(int state) {
        notifyAll(mServiceListeners, l -> l.onBleServiceStateChanged(state));
    }

    protected void notifyHardwareState(int state) {
        notifyAll(mHardwareListeners, l -> l.onBluetoothHardwareStateChanged(state));
    }

    protected void notifyLocationState(int state) {
        notifyAll(mLocationListeners, l -> l.onLocationHardwareStateChanged(state));
    }

    private <L> void notifyAll(List<L> listeners, Call<L> call) {
        // The list is read when the runnable runs, not when it is posted, so listeners added
        // between the post and the run are called too.
        runOnMain(() -> {
            for (L listener : listeners) {
                call.on(listener);
            }
        });
    }

    protected void runOnMain(Runnable runnable) {
        // On the main thread the listeners run before notifyAll returns; from any other thread
        // they run later, in post order, so the caller cannot count on them having run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private static <L> void add(List<L> listeners, L listener) {
        // Uses equals, so two listeners equal by equals count as one.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
