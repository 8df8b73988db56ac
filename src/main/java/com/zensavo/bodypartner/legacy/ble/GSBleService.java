package com.zensavo.bodypartner.legacy.ble;

/**
 * Application subclass of the core GSBleService.
 */
public class GSBleService extends com.zensavo.modble.services.GSBleService {
}
