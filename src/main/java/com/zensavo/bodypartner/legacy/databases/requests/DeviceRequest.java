/*
 * Creates, updates, deletes and queries Device rows through the device DAO, scoping every lookup
 * to the account that was current when the instance was built. The two createOrUpdate methods
 * first find the account's stored device of the same type, then either insert the new one or merge
 * into the stored row and update it. Query failures are logged with Timber and turn into null or
 * an empty list.
 */
package com.zensavo.bodypartner.legacy.databases.requests;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.databases.tables.Device;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DeviceRequest {
    /**
     * Resolved once in the constructor and never refreshed, so an instance kept across an account
     * switch keeps the old account; null when none is logged in, which makes every query below
     * return null or an empty list.
     */
    private Account currentAccount;

    public DeviceRequest() {
        currentAccount = new AccountRequest().getCurrentAccount();
    }

    /**
     * The stored row for the type is the one updated, whatever the incoming serial number.
     */
    public int createOrUpdateDeviceAndPair(Device newDevice) {
        if (newDevice == null) {
            return -1;
        }

        Device device = getDeviceFromType(newDevice.getType());
        if (device == null) {
            // On insert the new object is stored as is and its id is read back from it.
            BodyPartnerApp.Companion.getDeviceDao().create(newDevice);
            return newDevice.getId();
        }

        // Only placeholder values are overwritten: serial 0, firmware "0.0" and an empty MAC
        // address. Example: stored serial 0 and firmware "1.2", incoming serial 1234 and firmware
        // "2.0" gives serial 1234 and firmware "1.2". A null MAC is not an empty string, so it is
        // kept.
        if (0 == device.getSerialNumber()) {
            device.setSerialNumber(newDevice.getSerialNumber());
        }

        if ("0.0".equals(device.getFirmwareVersion())) {
            device.setFirmwareVersion(newDevice.getFirmwareVersion());
        }

        if ("".equals(device.getMacAddress())) {
            device.setMacAddress(newDevice.getMacAddress());
        }

        // Unlike the fields above, the pairing flag always takes the incoming value, so this path
        // can also unpair a stored device.
        device.setPaired(newDevice.isPaired());
        updateDevice(device);

        return device.getId();
    }

    public int createOrUpdateDevice(Device newDevice) {
        if (newDevice == null) {
            return -1;
        }

        Device device = getDeviceFromType(newDevice.getType());
        if (device == null) {
            BodyPartnerApp.Companion.getDeviceDao().create(newDevice);
            return newDevice.getId();
        }

        // Unlike createOrUpdateDeviceAndPair, the stored row takes the incoming values through
        // copyFrom and is then updated under its own id.
        device.copyFrom(newDevice);
        updateDevice(device);

        return device.getId();
    }

    public boolean updateDevice(Device device) {
        // True only if the DAO reports at least one row changed.
        return (device != null && BodyPartnerApp.Companion.getDeviceDao().update(device) != 0);
    }

    public boolean deleteDevice(Device device) {
        return (device != null && BodyPartnerApp.Companion.getDeviceDao().delete(device) != 0);
    }

    /**
     * Returns the first device of the type linked to the current account, or null when there is no
     * account, no match or the query fails.
     */
    public Device getDeviceFromType(int type) {
        if (currentAccount != null) {
            try {
                return BodyPartnerApp.Companion.getDeviceDao().queryBuilder().where()
                        .eq("type", type)
                        .and()
                        .eq("associated_account_id", currentAccount.getId())
                        .queryForFirst();
            } catch (SQLException e) {
                Timber.e(e, "#getDeviceFromType (type: %d)", type);
            }
        } else {
            Timber.e("Invalid current account value");
        }

        return null;
    }

    /**
     * Same scoping as getDeviceFromType, matching on the serial_number column instead of the type.
     */
    public Device getDeviceFromProductId(long serialNumber) {
        if (currentAccount != null) {
            try {
                return BodyPartnerApp.Companion.getDeviceDao().queryBuilder().where()
                        .eq("serial_number", serialNumber)
                        .and()
                        .eq("associated_account_id", currentAccount.getId())
                        .queryForFirst();
            } catch (SQLException e) {
                Timber.e(e, "#getDeviceFromProductId (serial number: %d)", serialNumber);
            }
        } else {
            Timber.e("Invalid current account value");
        }

        return null;
    }

    public List<Device> getAllDevicesAssociatedWithAccount() {
        List<Device> listToReturn = new ArrayList<>();

        // The list methods also reject an account id below 1, which the two single-device lookups
        // above do not check.
        if (currentAccount == null || currentAccount.getId() < 1) {
            Timber.e("Invalid current account value");
            return listToReturn;
        }

        try {
            // Sorted by group_name, then by name, both ascending; on failure the empty list
            // created above is returned.
            listToReturn = BodyPartnerApp.Companion.getDeviceDao().queryBuilder()
                    .orderBy("group_name", true)
                    .orderBy("name", true)
                    .where()
                    .eq("associated_account_id", currentAccount.getId())
                    .query();
        } catch (SQLException e) {
            Timber.e(e);
        }

        return listToReturn;
    }

    public List<Device> getAllDevicesAssociatedWithAccount(int deviceType) {
        List<Device> listToReturn = new ArrayList<>();

        if (currentAccount == null || currentAccount.getId() < 1) {
            Timber.e("Invalid current account value");
            return listToReturn;
        }

        try {
            // No ordering is requested here, so devices come back in whatever order the database
            // yields.
            listToReturn = BodyPartnerApp.Companion.getDeviceDao().queryBuilder().where()
                    .eq("associated_account_id", currentAccount.getId())
                    .and().eq("type", deviceType)
                    .query();
        } catch (SQLException e) {
            Timber.e(e, "#getAllDevicesAssociatedWithAccount (device type: %d)", deviceType);
        }

        return listToReturn;
    }

    public List<Device> getAllDevicesPairedWithAccount(String applianceGroupId) {
        List<Device> listToReturn = new ArrayList<>();

        if (currentAccount == null || currentAccount.getId() < 1) {
            Timber.e("Invalid current account value");
            return listToReturn;
        }

        try {
            // All three conditions must hold: the current account, the given appliance group and a
            // paired flag of true.
            listToReturn = BodyPartnerApp.Companion.getDeviceDao().queryBuilder().where()
                    .eq("associated_account_id", currentAccount.getId())
                    .and().eq("appliance_group_id", applianceGroupId)
                    .and().eq("is_paired", true) // retrieve only paired devices
                    .query();
        } catch (SQLException e) {
            Timber.e(e, "#getAllDevicesPairedWithAccount (appliance group: %s)", applianceGroupId);
        }

        return listToReturn;
    }

    public List<Device> getAllDevicePairedWithAccount() {
        List<Device> listToReturn = new ArrayList<>();

        if (currentAccount == null || currentAccount.getId() < 1) {
            Timber.e("Invalid current account value");
            return listToReturn;
        }

        try {
            // Same as the method above without the appliance group filter, so paired devices from
            // every group of the account are returned.
            listToReturn = BodyPartnerApp.Companion.getDeviceDao().queryBuilder()
                    .where().eq("associated_account_id", currentAccount.getId())
                    .and().eq("is_paired", true)
                    .query();
        } catch (SQLException e) {
            Timber.e(e);
        }

        return listToReturn;
    }
}
