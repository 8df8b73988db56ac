package com.zensavo.gsmodappliance.data.model.appliance;

/**
 * How an appliance talks to the app.
 */
public enum ApplianceConnectionType {
    NONE,
    BLE
}
