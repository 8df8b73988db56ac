/*
 * STAND-IN for the DTM body measuring tape (a device): see StandInBleDevice. It advertises as
 * "DTM_Bodypartner" with the tape's service and measures the body zones it is told to.
 */
package standin.ble;

import java.util.UUID;

public class StandInTape extends StandInBleDevice {

    public static final String NAME = "DTM_Bodypartner";
    public static final UUID SERVICE = UUID.fromString("ac13c4c0-1046-11e5-9f70-0002a5d5c51b");
    public static final UUID WRITE = UUID.fromString("daf65500-1046-11e5-9813-0002a5d5c51b");
    public static final UUID READ = UUID.fromString("cf801120-1046-11e5-a6d8-0002a5d5c51b");

    /** Body zones, as the measure-type byte of the frames. */
    public static final int HIP = 3;
    public static final int WAIST = 4;
    public static final int CHEST = 5;
    public static final int CALF = 6;
    public static final int THIGH = 7;
    public static final int ARM = 8;

    private static final int COMMAND_CLASS = 0x20;
    /** The status frame's zone numbers (1 chest, 2 waist, 3 hip, 4 thigh, 5 calf, 6 arm) of HIP ... ARM. */
    private static final int[] STATUS_ZONE = {3, 2, 1, 5, 4, 6};

    private int lastZone;

    public StandInTape(String address, String pin, long deviceId) {
        super(address, NAME, SERVICE, READ, WRITE, pin, deviceId, 0, COMMAND_CLASS);
    }

    /** A length of the active profile's body zone: kept in its history and notified as a live measure. */
    public void measure(int zone, float lengthCm) {
        lastZone = STATUS_ZONE[zone - HIP];
        measured(zone, concat(new byte[3], u16(Math.round(lengthCm * 10))));
    }

    @Override
    protected byte[] productStatus() {
        return concat(deviceIdBytes(), clock(), new byte[]{80, (byte) profileCount(), (byte) historyCount()},
                u32(getActiveProfile()), new byte[]{(byte) lastZone});
    }
}
