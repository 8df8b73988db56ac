/*
 * Realm object for one household product: name, appliance, serial number, firmware version,
 * acquisition date and domains. It also holds the DCP identifier, which has no setter here.
 * Getters return the stored objects.
 */
package com.zensavo.mod.user.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

/**
 * An appliance registered in the household.
 */
public class Product extends RealmObject {

    /**
     * ProductApi.updateProduct reads this identifier's functional id, so a product sent for update
     * must carry one.
     */
    private CoupleID identifier;
    private String name;
    private String appliance;
    private String serialNumber;
    private String firmwareVersion;
    private Date acquisitionDate;
    /**
     * Starts empty, so getDomains gives callers a list they can add to instead of null.
     */
    private RealmList<String> domains = new RealmList<>();

    public CoupleID getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppliance() {
        return appliance;
    }

    public void setAppliance(String appliance) {
        this.appliance = appliance;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public Date getAcquisitionDate() {
        return acquisitionDate;
    }

    public void setAcquisitionDate(Date acquisitionDate) {
        this.acquisitionDate = acquisitionDate;
    }

    public RealmList<String> getDomains() {
        return domains;
    }
}
