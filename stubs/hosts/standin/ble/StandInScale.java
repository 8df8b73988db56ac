/*
 * STAND-IN for the BFA body-fat scale (a device): see StandInBleDevice. It advertises as
 * "BFA_Bodypartner" with the scale's service and weighs whom it is told to.
 */
package standin.ble;

import java.util.UUID;

public class StandInScale extends StandInBleDevice {

    public static final String NAME = "BFA_Bodypartner";
    public static final UUID SERVICE = UUID.fromString("e085ffc0-695d-11e3-b6a8-0002a5d5c51b");
    public static final UUID WRITE = UUID.fromString("e7592160-695d-11e3-99fb-0002a5d5c51b");
    public static final UUID READ = UUID.fromString("eda2eec0-695d-11e3-810e-0002a5d5c51b");
    /** Product type of the basic scale model. */
    public static final int PRODUCT_TYPE = 5278;

    private static final int COMMAND_CLASS = 0x10;
    private static final int WEIGHT_MEASURE = 1;

    public StandInScale(String address, String pin, long deviceId) {
        super(address, NAME, SERVICE, READ, WRITE, pin, deviceId, PRODUCT_TYPE, COMMAND_CLASS);
    }

    /** A weighing of the active profile: kept in its history and notified as a live measure. */
    public void weigh(float weightKg, float bodyFatPercent) {
        measured(WEIGHT_MEASURE, concat(u16(Math.round(weightKg * 10)), u16(Math.round(bodyFatPercent * 10)),
                new byte[]{0}));
    }

    @Override
    protected byte[] productStatus() {
        return concat(deviceIdBytes(), clock(), new byte[]{80, (byte) profileCount(), (byte) historyCount(),
                (byte) (getActiveProfile() == 0 ? 0 : 1), 0});
    }
}
