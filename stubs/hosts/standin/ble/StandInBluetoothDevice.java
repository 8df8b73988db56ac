/*
 * STAND-IN for the phone's bonding with the body partner appliances: a Robolectric shadow of
 * BluetoothDevice (on top of ShadowBluetoothDevice) that bonds a stand-in device as Android does:
 * bond state broadcasts and a pairing request answered with the PIN. Tests and the start command
 * add it with @Config(shadows = StandInBluetoothDevice.class).
 */
package standin.ble;

import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class StandInBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice remote;

    @Implementation
    @Override
    protected boolean createBond() {
        StandInBleDevice device = StandInBleDevice.at(remote.getAddress());
        if (device == null) {
            return super.createBond();
        }
        device.startPairing(remote);
        return true;
    }

    @Implementation
    @Override
    protected boolean setPin(byte[] pin) {
        super.setPin(pin);
        StandInBleDevice device = StandInBleDevice.at(remote.getAddress());
        if (device != null) {
            device.pinEntered(remote, pin);
        }
        return true;
    }
}
