/*
 * Keeps one shared list of connected appliances and lets callers add to it and look entries up by
 * type code, 0 for BFA and 1 for DTM. getInstance creates the single instance on first use, but
 * only after the context held by the parent class has been set. Every lookup walks the list in
 * insertion order and compares getType against the code.
 */
package com.zensavo.bodypartner.legacy.singletons;

import com.zensavo.bodypartner.legacy.ble.appliances.BFAAppliance;
import com.zensavo.bodypartner.legacy.ble.appliances.DTMAppliance;
import com.zensavo.bodypartner.legacy.ble.appliances.DefaultAppliance;

import java.util.ArrayList;

public class ConnectedAppliancesSingleton extends GSSingletonSample {

    private static ConnectedAppliancesSingleton instance;

    private ArrayList<DefaultAppliance> mAppliances = new ArrayList<DefaultAppliance>();

    public ConnectedAppliancesSingleton() {}

    /**
     * Synchronized so that two threads calling this at once cannot each create an instance.
     */
    public synchronized static ConnectedAppliancesSingleton getInstance() {
        if (mContext == null)
            throw new IllegalArgumentException("Impossible to get the instance. This class must be initialized before");

        if (instance == null) {
            instance = new ConnectedAppliancesSingleton();
        }

        return instance;
    }

    /**
     * Hands back the live list rather than a copy, so a caller that changes it changes the shared
     * state.
     */
    public ArrayList<DefaultAppliance> getAppliances() {
        return mAppliances;
    }

    public ArrayList<DefaultAppliance> getAppliances(int appliance) {
        // 0 = BFA, 1 = DTM
        if (appliance != 0 && appliance != 1)
            return null;

        ArrayList<DefaultAppliance> temp = new ArrayList<>();

        for (DefaultAppliance bleDevice : mAppliances) {
            if (bleDevice.getType() == appliance) {
                temp.add(bleDevice);
            }
        }

        // Both an unknown code and an empty result give null, never an empty list: a list holding
        // only type 0 devices returns null for code 1.
        return temp.size() == 0 ? null : temp;
    }

    public BFAAppliance getBFAAppliance() {
        // Only the first type 0 entry is returned, cast to BFAAppliance, and the same holds for
        // type 1 below.
        for (DefaultAppliance bleDevice : mAppliances) {
            if (bleDevice.getType() == 0) {
                return (BFAAppliance) bleDevice;
            }
        }

        return null;
    }

    public DTMAppliance getDTMAppliance() {
        for (DefaultAppliance bleDevice : mAppliances) {
            if (bleDevice.getType() == 1) {
                return (DTMAppliance) bleDevice;
            }
        }

        return null;
    }

    public void addAppliance(DefaultAppliance pAppliance) {
        mAppliances.add(pAppliance);
    }


}
