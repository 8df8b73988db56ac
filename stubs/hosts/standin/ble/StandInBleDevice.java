/*
 * STAND-IN for the body partner appliances, the BFA scale and the DTM tape (devices, which are not
 * rebuilt). Not part of the app: a device on Robolectric's Bluetooth shadows, used by the tests and
 * the start command. It advertises its name and service, accepts GATT connections, bonds with its
 * PIN (through StandInBluetoothDevice), keeps profiles and measure histories, answers the app's
 * requests with the frames its parsers read, and notifies live measures.
 *
 * Frames: byte 0 is a header the app's parsers skip, then the command class, the length of what
 * follows, the content id and the data. Requests have no header.
 */
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class StandInBleDevice {

    private static final Map<String, StandInBleDevice> DEVICES = new HashMap<>();
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int CC_SYS = 0x00;
    private static final int CC_ERASE = 0x33;
    /** Stream byte of the last history frame of a profile. */
    private static final int END_OF_HISTORY = 0x17;
    /** Time a frame takes over the air, in ms. */
    private static final long FRAME_TIME = 30;

    /** A user profile held by the device. */
    private static final class Profile {
        byte[] pseudo;
        byte[] birthDate;
        int height;
        int sexAndUnit;
        byte[] weight;
        int onBoarding;
        final List<byte[]> history = new ArrayList<>();
    }

    protected final BluetoothDevice device;
    private final String name;
    private final UUID serviceUuid;
    private final String pin;
    private final long deviceId;
    private final int productType;
    private final int commandClass;
    private final BluetoothGattService gattService;
    private final BluetoothGattCharacteristic readCharacteristic;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, Profile> profiles = new LinkedHashMap<>();
    private long activeProfile;
    private long clockOffsetMillis;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private boolean notifying;

    protected StandInBleDevice(String address, String name, UUID serviceUuid, UUID readUuid, UUID writeUuid,
                               String pin, long deviceId, int productType, int commandClass) {
        this.name = name;
        this.serviceUuid = serviceUuid;
        this.pin = pin;
        this.deviceId = deviceId;
        this.productType = productType;
        this.commandClass = commandClass;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        gattService = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        readCharacteristic = new BluetoothGattCharacteristic(readUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        readCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(readCharacteristic);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);
        DEVICES.put(address, this);
    }

    static StandInBleDevice at(String address) {
        return DEVICES.get(address);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Starts advertising: running and later scans that match find the device. */
    public void powerOn() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06, 17, 0x07}, 0, 5);
        for (int i = 0; i < 8; i++) {
            record.write((int) (serviceUuid.getLeastSignificantBits() >> (8 * i)));
        }
        for (int i = 0; i < 8; i++) {
            record.write((int) (serviceUuid.getMostSignificantBits() >> (8 * i)));
        }
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -60,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            boolean matches = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            if (matches && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** The profile id that the live measures are for: the last activated or created profile. */
    public long getActiveProfile() {
        return activeProfile;
    }

    /** Records a measure (its measure-type byte and values) for the active profile and notifies it. */
    protected void measured(int measureType, byte... values) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(u32(activeProfile), 0, 4);
        record.write(measureType);
        record.write(values, 0, values.length);
        byte[] clock = clock();
        record.write(clock, 0, clock.length);
        Profile profile = profiles.get(activeProfile);
        if (profile != null) {
            profile.history.add(record.toByteArray());
        }
        send(commandClass, 0x41, record.toByteArray());
    }

    /** The data of the product status frame. */
    protected abstract byte[] productStatus();

    protected byte[] deviceIdBytes() {
        return u32(deviceId);
    }

    /** Year - 1900, month, day, hour, minute of the device clock. */
    protected byte[] clock() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() + clockOffsetMillis);
        return new byte[]{(byte) (now.get(Calendar.YEAR) - 1900), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE)};
    }

    protected int profileCount() {
        return profiles.size();
    }

    protected int historyCount() {
        int count = 0;
        for (Profile profile : profiles.values()) {
            count += profile.history.size();
        }
        return Math.min(count, 255);
    }

    protected static byte[] u16(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    protected static byte[] u32(long value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    protected static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    // region Bonding (called by StandInBluetoothDevice)

    void startPairing(BluetoothDevice remote) {
        setBondState(remote, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        Intent request = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
        request.putExtra(BluetoothDevice.EXTRA_DEVICE, remote);
        request.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN);
        RuntimeEnvironment.getApplication().sendBroadcast(request);
    }

    void pinEntered(BluetoothDevice remote, byte[] enteredPin) {
        if (remote.getBondState() != BluetoothDevice.BOND_BONDING) {
            return;
        }
        boolean accepted = Arrays.equals(enteredPin, pin.getBytes(StandardCharsets.US_ASCII));
        if (accepted) {
            ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
            Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
            bonded.add(remote);
            adapter.setBondedDevices(bonded);
        }
        setBondState(remote, accepted ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
    }

    private void setBondState(BluetoothDevice remote, int state, int previous) {
        ((ShadowBluetoothDevice) Shadow.extract(remote)).setBondState(state);
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, remote);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    // endregion

    // region GATT

    /** A new connection from the app: the device offers its service and connects. */
    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        gatt = newGatt;
        appCallback = shadowGatt.getGattCallback();
        notifying = false;
        shadowGatt.addDiscoverableService(gattService);
        shadowGatt.allowCharacteristicNotification(readCharacteristic);
        shadowGatt.setGattCallback(new Link(appCallback));
        handler.post(() -> shadowGatt.notifyConnection(device.getAddress()));
    }

    /** Sits between the GATT client and the app's callback to see what the app writes. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            notifying &= newState == BluetoothGatt.STATE_CONNECTED;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] request = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            handler.post(() -> answer(request));
        }
    }

    private void send(int cc, int ct, byte... data) {
        byte[] frame = concat(new byte[]{0, (byte) cc, (byte) (data.length + 1), (byte) ct}, data);
        // Frames are delivered by calling the app's BluetoothGattCallback directly on the main
        // looper after FRAME_TIME, and are dropped while notifications are off. On Android,
        // BluetoothGatt runs these callbacks on a binder thread unless connectGatt was given a
        // Handler. A test therefore sees a frame only after it idles or advances the main looper
        // past that delay.
        handler.postDelayed(() -> {
            if (notifying) {
                readCharacteristic.setValue(frame);
                appCallback.onCharacteristicChanged(gatt, readCharacteristic, frame);
            }
        }, FRAME_TIME);
    }

    // endregion

    // region Requests

    private void answer(byte[] r) {
        int cc = r[0] & 0xFF;
        int ct = r.length > 2 ? r[2] & 0xFF : -1;
        Profile profile = r.length >= 11 ? profiles.get(u32(r, 7)) : null;
        if (cc == CC_SYS && ct == 0x00) {
            byte[] code = name.substring(0, 2).getBytes(StandardCharsets.US_ASCII);
            // market code (2 letters, 2 digits, a letter, a digit), model, supplier (3 bytes), profile,
            // product type, device id
            send(commandClass, 0x40, concat(code, new byte[]{0, 1, 'A', 0, 1, 0, 0, 1, (byte) activeProfile},
                    u16(productType), deviceIdBytes()));
        } else if (cc == CC_SYS && ct == 0x01) {
            send(commandClass, 0x39, productStatus());
        } else if (cc == CC_SYS && ct == 0x18) {
            sendHistory(profiles.get(u32(r, 3)));
        } else if (cc == CC_SYS && ct == 0x31) {
            Calendar clock = Calendar.getInstance();
            clock.set(((r[4] & 0xFF) << 8) | (r[3] & 0xFF), r[5] - 1, r[6], r[7], r[8], 0);
            clockOffsetMillis = clock.getTimeInMillis() - System.currentTimeMillis();
            ack();
        } else if (cc == CC_SYS && ct == 0x32) {
            createProfile(r);
        } else if (cc == CC_SYS && ct == 0x33) {
            if (profile == null) {
                nok(0x03);
            } else {
                send(commandClass, 0x44, concat(Arrays.copyOfRange(r, 7, 11), profile.pseudo, profile.birthDate,
                        profile.weight, new byte[]{(byte) profile.height, (byte) profile.sexAndUnit, (byte) profile.onBoarding}));
            }
        } else if (cc == CC_SYS && ct == 0x34) {
            if (profile == null) {
                nok(0x04);
            } else {
                updateProfile(profile, r[11], Arrays.copyOfRange(r, 12, r.length));
                ack();
            }
        } else if (cc == CC_SYS && ct == 0x35) {
            if (profile == null) {
                nok(0x05);
            } else {
                activeProfile = r[11] != 0 ? u32(r, 7) : activeProfile;
                ack();
            }
        } else if (cc == CC_ERASE && ct == 0x36) {
            if (profile == null) {
                nok(0x06);
            } else {
                profiles.remove(u32(r, 7));
                ack();
            }
        } else if (cc == CC_ERASE && ct == 0x37) {
            if (profile == null) {
                nok(0x09);
            } else if (profile.history.isEmpty()) {
                nok(0x10);
            } else {
                profile.history.clear();
                ack();
            }
        } else {
            send(CC_SYS, 0x15);
        }
    }

    private void sendHistory(Profile profile) {
        if (profile == null) {
            nok(0x08);
        } else if (profile.history.isEmpty()) {
            nok(0x07);
        } else {
            for (int i = 0; i < profile.history.size(); i++) {
                int stream = i == profile.history.size() - 1 ? END_OF_HISTORY : 0;
                send(commandClass, 0x42, concat(new byte[]{(byte) stream}, profile.history.get(i)));
            }
        }
    }

    private void createProfile(byte[] r) {
        long id = u32(r, 3);
        if (profiles.containsKey(id)) {
            nok(0x02);
            return;
        }
        Profile profile = new Profile();
        profile.pseudo = Arrays.copyOfRange(r, 7, 11);
        profile.birthDate = Arrays.copyOfRange(r, 11, 14);
        profile.height = r[14] & 0xFF;
        profile.sexAndUnit = r[15] & 0xFF;
        profile.weight = Arrays.copyOfRange(r, 16, 18);
        profile.onBoarding = r[18] & 0xFF;
        profiles.put(id, profile);
        activeProfile = activeProfile == 0 ? id : activeProfile;
        send(commandClass, 0x11, concat(deviceIdBytes(), u32(id), new byte[]{0}));
    }

    private static void updateProfile(Profile profile, int field, byte[] value) {
        switch (field) {
            case 2:
                profile.birthDate = Arrays.copyOf(value, 3);
                break;
            case 3:
                profile.height = value[0] & 0xFF;
                break;
            case 4:
                profile.sexAndUnit = value[0] & 0xFF;
                break;
            case 5:
                profile.weight = Arrays.copyOf(value, 2);
                break;
            case 6:
                profile.onBoarding = value[0] & 0xFF;
                break;
            default:
                profile.pseudo = Arrays.copyOf(value, 4);
                break;
        }
    }

    private void ack() {
        send(CC_SYS, 0x06);
    }

    private void nok(int errorCode) {
        send(CC_SYS, 0x10, (byte) errorCode);
    }

    private static long u32(byte[] bytes, int index) {
        long value = 0;
        for (int i = index; i < index + 4; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    // endregion
}
