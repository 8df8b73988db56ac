/*
 * Abstract activity base that loads three asset fonts and ties the activity's resumed period to
 * BLE events. While resumed, it listens to the GSBleManager singleton for service, appliance and
 * hardware events, adds location events on Marshmallow or newer, and registers a local broadcast
 * receiver for appliance data changes; onPause removes them all again. On Android S and newer, if
 * the account has paired devices but BLE permission is missing, onResume asks for permission and
 * returns before registering anything. Connection callbacks record the appliance in app-wide state
 * through BodyPartnerApp, and a device becoming ready starts a BLE-only synchronization.
 */
package com.zensavo.bodypartner.legacy.activities.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.application.receivers.ApplianceDataChangedReceiver;
import com.zensavo.bodypartner.legacy.activities.TrackedActivity;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.GSBleUtils;
import com.zensavo.modble.components.GSPermissionUtils;
import com.zensavo.modble.managers.AbsGSBleManager;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.modeventcollector.GSEventCollector;

import java.util.UUID;

import org.koin.java.KoinJavaComponent;

public abstract class BleActivity extends TrackedActivity
    implements AbsGSBleManager.OnBleApplianceEventListener,
        AbsGSBleManager.OnBleServiceEventListener,
        AbsGSBleManager.OnLocationHardwareEventListener,
        AbsGSBleManager.OnBleHardwareEventListener {

  /**
   * The three typefaces are null until onCreate loads them, so subclasses should read them only
   * after super.onCreate.
   */
  protected Typeface mTfReg;
  protected Typeface mTfBold;
  protected Typeface mTfLight;
  /**
   * Non-null exactly while the receiver is registered; registering and unregistering use null as
   * the "not registered" flag.
   */
  protected ApplianceDataChangedReceiver mApplianceDataChangedReceiver;
  /**
   * Set true only at the end of a full onResume, so it stays false when onResume returns early for
   * a permission request.
   */
  private boolean mActivityVisible;
  /**
   * Resolved from Koin when the activity is constructed, then passed to connectToDevice when a
   * device is detected.
   */
  public GSEventCollector mEventCollector = KoinJavaComponent.get(GSEventCollector.class);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mTfReg = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.otf");
    mTfBold = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Bold.otf");
    mTfLight = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Queries paired devices on every resume, because the permission check below depends on
    // whether any exist.
    boolean hasDevice = !new DeviceRequest().getAllDevicePairedWithAccount().isEmpty();
    // The permission request is forced only on API 31 and newer, and only when a paired device
    // exists; with no paired device, registration goes ahead without permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && hasDevice
            && !GSPermissionUtils.isBlePermissionGranted(this)){
      GSPermissionUtils.forceRequestBlePermission(this);
      // Returning here skips receiver and listener registration, so no BLE callbacks reach this
      // activity until a later resume gets past the check.
      return;
    }
    registerApplianceDataChangeReceiver();
    GSBleManager.getInstance().addOnBleServiceEventListener(this);
    GSBleManager.getInstance().addOnBleApplianceEventListener(this);
    GSBleManager.getInstance().addOnBleHardwareEventListener(this);
    // The location listener is added under the same version test that onPause uses to remove it,
    // keeping adds and removes paired.
    if (GSBleUtils.isMarshmallowOrNewer()) {
      GSBleManager.getInstance().addOnLocationHardwareEventListener(this);
    }
    mActivityVisible = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Unregistering only a receiver that exists avoids handing LocalBroadcastManager a null
    // receiver.
    if (mApplianceDataChangedReceiver != null) {
      unregisterApplianceDataChangeReceiver();
    }
    if (GSBleUtils.isMarshmallowOrNewer()){
      GSBleManager.getInstance().removeOnLocationHardwareEventListener(this);
    }
    GSBleManager.getInstance().removeOnBleServiceEventListener(this);
    GSBleManager.getInstance().removeOnBleApplianceEventListener(this);
    GSBleManager.getInstance().removeOnBleHardwareEventListener(this);
    mActivityVisible = false;
  }

  public boolean isActivityVisible() {
    return mActivityVisible;
  }

  /** *************** FOR BLE ************* */
  private void registerApplianceDataChangeReceiver() {
    // The null check stops a second registration of the same activity if this runs again before
    // onPause.
    if (mApplianceDataChangedReceiver == null) {
      mApplianceDataChangedReceiver = new ApplianceDataChangedReceiver();
      // Routes each received broadcast to the overridable onReceivedBleApplianceDataChanged hook
      // of this activity.
      mApplianceDataChangedReceiver.setOnReceivedBleApplianceDataChanged(this::onReceivedBleApplianceDataChanged);
      // Only local broadcasts with this action string reach the receiver, and
      // LocalBroadcastManager delivers them within this process only.
      IntentFilter filter = new IntentFilter("key_intent_ble_frame_type");
      LocalBroadcastManager.getInstance(this).registerReceiver(mApplianceDataChangedReceiver, filter);
    }
  }

  /**
   * A second call finds the field null, skips unregistering and only sets null again.
   */
  public void unregisterApplianceDataChangeReceiver() {
    if (mApplianceDataChangedReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(mApplianceDataChangedReceiver);
    }
    // Clearing the field lets the next onResume create and register a new receiver.
    mApplianceDataChangedReceiver = null;
  }

  /**
   * Empty hook that subclasses override; it runs when Bluetooth turns off or one of the listed
   * location states arrives.
   */
  protected void startEnableBluetoothActivity() {
  }

  /**
   * Empty default; subclasses override it to react to the frame and device types the receiver
   * reports.
   */
  public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE dataType, Constant.Ble.DEVICE_TYPE device_type) {

  }

  /**
   * ************* Callback for BLE MANAGER ************
   */
  @Override
  public void onBleError(int errorId, String message, GSBleAppliance appliance) {}

  @Override
  public void onBleServiceStateChanged(int state) {}

  @Override
  public void onBluetoothHardwareStateChanged(int state) {
    // Only STATE_OFF leads to the enable hook; every other adapter state is ignored.
    switch (state) {
      case BluetoothAdapter.STATE_OFF:
        startEnableBluetoothActivity();
        break;
      default:
        break;
    }
  }

  @Override
  public void onLocationHardwareStateChanged(int state) {
    // Location hardware states reported by the BLE manager that require user action
    switch (state) {
      // These three codes are the only location states routed to the same hook as Bluetooth
      // turning off.
      case 86000:
      case 86001:
      case 86021:
        startEnableBluetoothActivity();
        break;
      default:
        break;
    }
  }

  @Override
  public void onFrameReceived(GSBleAppliance appliance, UUID frameType, String frameValue) {}

  @Override
  public void onProgressChanged(GSBleAppliance appliance, UUID frame, int progress) {}

  @Override
  public void onRequestCompleted(
      GSBleAppliance appliance, UUID frame, long requestTimestamp, boolean success) {
  }

  @Override
  public void onDeviceDetected(BluetoothDevice device, int rssi, byte[] scanRecord, UUID applianceType) {
    // A detected device triggers a connection attempt at once, passing along the scan record and
    // event collector.
    Utils.Connectivity.connectToDevice(this, device, mEventCollector, scanRecord);
  }

  @Override
  public void onDeviceNotFound(GSBleAppliance appliance) {
    // Each connection-state callback hands the appliance to BodyPartnerApp, so app-wide state
    // follows the latest event.
    BodyPartnerApp.Companion.setBleApplianceState(appliance);
  }

  @Override
  public void onDeviceConnecting(GSBleAppliance appliance) {
    BodyPartnerApp.Companion.setBleApplianceState(appliance);
  }

  @Override
  public void onDeviceConnected(GSBleAppliance appliance) {
    BodyPartnerApp.Companion.setBleApplianceState(appliance);
  }

  @Override
  public void onDeviceBonding(GSBleAppliance appliance) {
    BodyPartnerApp.Companion.setBleApplianceState(appliance);
  }

  @Override
  public void onDeviceReady(GSBleAppliance appliance) {
    // Only when the appliance is not already reported ready does this record it, start a BLE-only
    // synchronization and turn off connections to other appliances.
    if (!BodyPartnerApp.Companion.isBleApplianceReady(appliance)) {
      BodyPartnerApp.Companion.setBleApplianceState(appliance);
      DCPSynchronization.start(this, DCPSynchronization.SYNCHRONIZATION_MODE.BLE_ONLY);
      BodyPartnerApp.Companion.enableOtherAppliancesConnection(appliance,false);
    }
  }

  @Override
  public void onDeviceDisconnected(GSBleAppliance appliance) {
    BodyPartnerApp.Companion.setBleApplianceState(appliance);
    // Turns connections to other appliances back on, undoing what onDeviceReady turned off.
    BodyPartnerApp.Companion.enableOtherAppliancesConnection(appliance,true);
  }

  @Override
  public void onDeviceRemoved(GSBleAppliance appliance) {}
}
