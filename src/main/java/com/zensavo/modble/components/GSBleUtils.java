/*
 * Static helpers for the BLE module: whether Bluetooth and location are on, a platform version
 * check, and a reader that pulls the advertised service UUIDs out of a raw scan record. The record
 * is walked as a chain of length, type and data structures, and only the service UUID list types
 * yield UUIDs; every other structure is skipped by its length.
 */
package com.zensavo.modble.components;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.location.LocationManagerCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth and system checks, and the reading of advertising records.
 */
public final class GSBleUtils {

    /** Bluetooth base UUID, completed by the 16-bit service UUIDs. */
    private static final String BASE_UUID_FORMAT = "0000%04x-0000-1000-8000-00805f9b34fb";

    private GSBleUtils() {
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // False also when the device has no Bluetooth adapter.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public static boolean isMarshmallowOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The service UUIDs (16 and 128 bits, complete or incomplete lists) of an advertising record,
     * in their order. A null record gives an empty list.
     */
    public static List<UUID> parseUUIDs(byte[] scanRecord) {
        List<UUID> uuids = new ArrayList<>();
        int offset = 0;
        // Each structure needs at least its length and type bytes; a zero length or one running
        // past the record ends the walk, keeping the UUIDs already read.
        while (scanRecord != null && offset + 1 < scanRecord.length) {
            int length = scanRecord[offset] & 0xFF;
            int end = offset + 1 + length;
            if (length == 0 || end > scanRecord.length) {
                break;
            }
            int type = scanRecord[offset + 1] & 0xFF;
            if (type == 0x02 || type == 0x03) {
                for (int i = offset + 2; i + 1 < end; i += 2) {
                    // 16-bit UUIDs are little-endian: bytes 0F 18 give 0x180F, formatted as
                    // 0000180f-0000-1000-8000-00805f9b34fb.
                    int shortUuid = (scanRecord[i] & 0xFF) | ((scanRecord[i + 1] & 0xFF) << 8);
                    uuids.add(UUID.fromString(String.format(BASE_UUID_FORMAT, shortUuid)));
                }
            } else if (type == 0x06 || type == 0x07) {
                for (int i = offset + 2; i + 15 < end; i += 16) {
                    long lsb = 0;
                    long msb = 0;
                    // 128-bit UUIDs are little-endian too: the first eight bytes, read from the
                    // eighth back to the first, form the low half and the next eight the high
                    // half.
                    for (int j = 7; j >= 0; j--) {
                        lsb = (lsb << 8) | (scanRecord[i + j] & 0xFF);
                        msb = (msb << 8) | (scanRecord[i + 8 + j] & 0xFF);
                    }
                    uuids.add(new UUID(msb, lsb));
                }
            }
            offset = end;
        }
        return uuids;
    }
}
