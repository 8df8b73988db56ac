/*
 * Process-wide singleton, built by initialize, that drives the BLE module from the app side. It
 * starts the BLE service, keeps connection requests made before onServiceStarted and replays them
 * then. Scans run one at a time through the platform LE scanner, each ended by a timeout posted on
 * the main handler or by finding an auto-connecting appliance. Writes get increasing request ids
 * and go to the service; frames handed back pass through every registered parser and then the
 * appliance listeners. A broadcast receiver, once registered, relays adapter, location, bonding
 * and pairing events to the listeners or the service.
 */
package com.zensavo.modble.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.core.content.ContextCompat;

import com.zensavo.modble.GSBleConstants;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.GSBleUtils;
import com.zensavo.modble.components.GSPermissionUtils;
import com.zensavo.modble.parsers.GSFrameParser;
import com.zensavo.modble.services.GSBleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/**
 * Entry point of the BLE module: scans for appliances, connects them through the BLE service,
 * writes requests and hands each notified frame to the frame parsers and the listeners.
 */
public class GSBleManager extends AbsGSBleManager {

    /**
     * Null until initialize runs; calling initialize again replaces it and starts the service
     * again.
     */
    private static GSBleManager sInstance;

    private final GSBleModuleConfig mConfig;
    private final Context mContext;
    private final List<GSFrameParser> mFrameParsers = new ArrayList<>();
    /** Connections asked for before the service was running. */
    private final Map<GSBleAppliance, BluetoothDevice> mPendingConnections = new LinkedHashMap<>();
    private GSBleService mService;
    private BluetoothLeScanner mScanner;
    /**
     * Service UUIDs of the running scan, or null when it scans for every device; used to pick the
     * appliance type of each result.
     */
    private List<UUID> mScanFilter;
    /** The appliance the running scan looks for, or null. */
    private GSBleAppliance mScanAppliance;
    /**
     * Kept in one field so scanStop removes exactly the timeout that startScan posted.
     */
    private final Runnable mScanTimeout = this::onScanTimeout;
    /** The id given to the last write request. */
    private long mLastRequestId;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onDeviceScanned(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Timber.e("#onScanFailed: %d", errorCode);
            // Only the scanner is stopped; the timeout stays posted, so onScanTimeout still runs
            // later and reports the scan's appliance as not found.
            stopScanner();
        }
    };

    private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // EXTRA_STATE defaults to BluetoothAdapter.ERROR when missing.
                notifyHardwareState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                notifyLocationState(getLocationState());
            } else if (mService != null) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    // When the service takes the pairing request and the broadcast is ordered,
                    // aborting it keeps lower-priority receivers from getting it.
                    if (mService.onPairingRequest(device) && isOrderedBroadcast()) {
                        abortBroadcast();
                    }
                } else {
                    // Missing bond extras read as BOND_NONE.
                    mService.onBondStateChanged(device,
                            intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE),
                            intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE));
                }
            }
        }
    };

    private GSBleManager(GSBleModuleConfig config) {
        mConfig = config;
        mContext = config.getContext();
    }

    /** Creates the manager and starts the BLE service. */
    public static void initialize(GSBleModuleConfig config) {
        // The instance is stored before the service is started, so getInstance already returns it
        // once the service is running.
        sInstance = new GSBleManager(config);
        Intent intent = new Intent(sInstance.mContext, config.getServiceClass());
        // A configured notification makes this a foreground service start; otherwise a plain
        // start.
        if (config.getNotification() != null) {
            ContextCompat.startForegroundService(sInstance.mContext, intent);
        } else {
            sInstance.mContext.startService(intent);
        }
    }

    public static GSBleManager getInstance() {
        return sInstance;
    }

    public GSBleModuleConfig getConfig() {
        return mConfig;
    }

    public void addFrameParser(GSFrameParser frameParser) {
        // No duplicate check: a parser added twice parses each frame twice.
        mFrameParsers.add(frameParser);
    }

    /** Listens to the Bluetooth adapter, bonding, pairing requests and location providers. */
    public void registerBleReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Android 13 and later take an explicit export flag; the receiver is registered exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBleReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mBleReceiver, filter);
        }
    }

    public void unregisterBleReceiver() {
        // Must follow registerBleReceiver; Android throws IllegalArgumentException for a receiver
        // that is not registered.
        mContext.unregisterReceiver(mBleReceiver);
    }

    /** Bluetooth on and allowed, and, before Android 12, location on and allowed for scanning. */
    public boolean isBleReady(Context context) {
        // From Android 12 location plays no part; before it both the permission and the provider
        // must be on.
        boolean locationReady = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                || (GSPermissionUtils.isLocationPermissionGranted(context) && GSBleUtils.isLocationEnabled(context));
        return GSBleUtils.isBluetoothEnabled() && GSPermissionUtils.isBlePermissionGranted(context) && locationReady;
    }

    /** Tells the hardware and location listeners of the current states again. */
    public void refreshState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter reports as STATE_OFF.
        notifyHardwareState(adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState());
        notifyLocationState(getLocationState());
    }

    /** Scans for every device for the default duration. */
    public void scan() {
        startScan(GSBleConstants.DEFAULT_SCAN_DURATION_SEC, null, null);
    }

    /**
     * Scans for the appliance's service. When found, the appliance is connected if it connects on
     * scan; when not found in time, the listeners are told.
     */
    public void scan(int durationSec, GSBleAppliance appliance) {
        // The appliance's protocol must be set; its service UUID is the only scan filter.
        startScan(durationSec, new UUID[]{appliance.getBleProtocol().getApplianceServiceUuid()}, appliance);
    }

    /** Scans for devices that advertise one of the services. */
    public void scan(int durationSec, UUID[] serviceUuids) {
        startScan(durationSec, serviceUuids, null);
    }

    public void scanStop() {
        // Clearing the timeout and mScanAppliance here keeps an earlier scan from reporting its
        // appliance as not found later.
        mMainHandler.removeCallbacks(mScanTimeout);
        mScanAppliance = null;
        stopScanner();
    }

    /** Connects the appliance to the device, unless it is already connecting or connected to it. */
    public void connect(GSBleAppliance appliance, BluetoothDevice device) {
        // A request for the device the appliance already has is skipped unless the appliance is
        // DISCONNECTED, so a repeated connect does not restart a connection in progress.
        if (appliance == null || device == null || (device.equals(appliance.getDevice())
                && appliance.getBleState() != GSBleConstants.STATE.DISCONNECTED.getValue())) {
            return;
        }
        // Stored before the service check, so a pending appliance already carries its device.
        appliance.setDevice(device);
        if (mService == null) {
            mPendingConnections.put(appliance, device);
        } else {
            mService.connect(appliance);
        }
    }

    public void disconnect(GSBleAppliance appliance) {
        // Dropping the pending entry keeps the appliance from being connected when the service
        // starts.
        mPendingConnections.remove(appliance);
        if (mService != null && appliance != null) {
            mService.disconnect(appliance);
        }
    }

    /**
     * Writes the frame (hex) to the appliance's characteristic; the callback gets the result of the
     * write, and an answer comes back as a notified frame.
     */
    public long write(GSBleAppliance appliance, UUID characteristicUuid, String frame, boolean withResponse,
                      GSRequestCallback callback) {
        long requestId;
        synchronized (this) {
            // Ids only increase, even for writes in the same millisecond: last id 1000 and clock
            // 1000 give 1001; the lock keeps two threads from taking the same id.
            requestId = Math.max(System.currentTimeMillis(), mLastRequestId + 1);
            mLastRequestId = requestId;
        }
        // With no service, or when the service turns the write down, the callback fails right here
        // on the caller's thread, with the id that is still returned.
        if (mService == null || !mService.write(appliance, characteristicUuid, frame, withResponse, requestId, callback)) {
            callback.onFail(appliance, requestId, characteristicUuid);
        }
        return requestId;
    }

    /** Called by the service once created. */
    public void onServiceStarted(GSBleService service) {
        mService = service;
        // mService is set first, so each replayed connect goes to the service instead of back into
        // the pending map, which is cleared after the loop rather than during it.
        for (Map.Entry<GSBleAppliance, BluetoothDevice> pending : mPendingConnections.entrySet()) {
            connect(pending.getKey(), pending.getValue());
        }
        mPendingConnections.clear();
    }

    public void onServiceStopped(GSBleService service) {
        // Only the current service is cleared, so a stale service stopping late does not drop a
        // newer one.
        if (mService == service) {
            mService = null;
        }
    }

    /** Hands a notified frame to the parsers of the appliance's class, then to the listeners. */
    public void onFrameReceived(GSBleAppliance appliance, UUID charUuid, String frame) {
        // Every parser gets every frame, in the order added and on the caller's thread, before any
        // listener.
        for (GSFrameParser parser : mFrameParsers) {
            parser.parseFrame(appliance, frame);
        }
        notifyAppliance(l -> l.onFrameReceived(appliance, charUuid, frame));
    }

    private void startScan(int durationSec, UUID[] serviceUuids, GSBleAppliance appliance) {
        // Stops any previous scan and its timeout first, so at most one scan and one timeout are
        // live.
        scanStop();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth off or no adapter: no scan, no timeout and no SCAN_STARTED.
        mScanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (mScanner == null) {
            Timber.w("#startScan: Bluetooth is off");
            return;
        }
        List<ScanFilter> filters = null;
        // Null serviceUuids means no filter: the scanner reports every device and any advertised
        // UUID can become the type.
        mScanFilter = serviceUuids == null ? null : Arrays.asList(serviceUuids);
        if (serviceUuids != null) {
            filters = new ArrayList<>();
            for (UUID uuid : serviceUuids) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        mScanAppliance = appliance;
        // In milliseconds as a long: 10 seconds posts the timeout 10000 ms ahead.
        mMainHandler.postDelayed(mScanTimeout, durationSec * 1000L);
        notifyServiceState(GSBleConstants.STATE.SCAN_STARTED.getValue());
        mScanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                mScanCallback);
    }

    private void stopScanner() {
        // SCAN_STOPPED is sent only when a scanner was running, so repeated scanStop calls do not
        // repeat it.
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
            notifyServiceState(GSBleConstants.STATE.SCAN_STOPPED.getValue());
        }
    }

    private void onScanTimeout() {
        // Read before scanStop clears it.
        GSBleAppliance appliance = mScanAppliance;
        scanStop();
        if (appliance != null) {
            notifyAppliance(l -> l.onDeviceNotFound(appliance));
        }
    }

    private void onDeviceScanned(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        UUID applianceType = null;
        for (UUID uuid : GSBleUtils.parseUUIDs(scanRecord)) {
            // The type is the first advertised UUID that is in the scan filter, or simply the
            // first one with no filter: filter [B] with advertised [A, B, C] gives B.
            if (applianceType == null && (mScanFilter == null || mScanFilter.contains(uuid))) {
                applianceType = uuid;
            }
        }
        GSBleAppliance appliance = mScanAppliance;
        // An auto-connecting appliance takes the first device reported and ends the scan, so no
        // onDeviceNotFound follows; listeners still get onDeviceDetected for it.
        if (appliance != null && appliance.isAutoConnectOnScan()) {
            scanStop();
            connect(appliance, device);
        }
        // Effectively final copy for the lambda.
        UUID type = applianceType;
        notifyAppliance(l -> l.onDeviceDetected(device, result.getRssi(), scanRecord, type));
    }

    private int getLocationState() {
        // A missing permission is reported before the provider is looked at.
        if (!GSPermissionUtils.isLocationPermissionGranted(mContext)) {
            return GSBleConstants.STATE.LOCATION_PERMISSION_DENIED.getValue();
        }
        return GSBleUtils.isLocationEnabled(mContext) ? GSBleConstants.STATE.LOCATION_ENABLED.getValue()
                : GSBleConstants.STATE.LOCATION_DISABLED.getValue();
    }
}
