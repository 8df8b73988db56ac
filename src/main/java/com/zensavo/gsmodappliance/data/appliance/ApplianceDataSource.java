/*
 * Contract for storing and reading catalogue appliances. List queries report success or failure
 * through ApplianceListCallback. A lookup by id answers either through ApplianceCallback or as a
 * direct return value, and clearCache forgets what is kept.
 */
package com.zensavo.gsmodappliance.data.appliance;

import com.zensavo.gsmodappliance.data.model.appliance.Appliance;

import java.util.List;

/**
 * Source of the appliances of the catalogue.
 */
public interface ApplianceDataSource {

    void addAppliances(List<Appliance> appliances, ApplianceListCallback callback);

    void getApplianceById(String applianceId, ApplianceCallback callback);

    /**
     * Synchronous form of the callback lookup above, for callers that need the appliance right
     * away.
     */
    Appliance getApplianceById(String applianceId);

    void getAppliances(ApplianceListCallback callback);

    void getAppliancesForDomain(String domain, ApplianceListCallback callback);

    void getAppliancesForFamily(String familyId, ApplianceListCallback callback);

    void clearCache();

    interface ApplianceListCallback {

        void onSuccess(List<Appliance> appliances);

        void onFailure(Throwable error);
    }

    /**
     * This callback has only a success method, so a lookup has no separate channel for reporting
     * an error.
     */
    interface ApplianceCallback {

        /**
         * @param appliance null when no appliance has the id asked for
         */
        void onSuccess(Appliance appliance);
    }
}
