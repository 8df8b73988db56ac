/*
 * Appliance data source that fetches a domain's catalogue through ApplianceService and hands every
 * other query to the local data source it wraps. getAppliancesForDomain is the only method that
 * uses the network. It stores the response locally and then answers from the local store; on a
 * network or HTTP failure it answers from what is already stored. The other methods pass straight
 * through, so they see only the appliances that an earlier fetch or addAppliances call has stored.
 */
package com.zensavo.gsmodappliance.data.appliance;

import com.zensavo.gsmodappliance.api.ApplianceModuleConfig;
import com.zensavo.gsmodappliance.data.model.appliance.Appliance;
import com.zensavo.gsmodappliance.data.remote.appliance.ApplianceService;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Reads the catalogue of a domain from the cloud and keeps it in the local data source, which
 * answers every query. When the cloud cannot be read, the appliances kept before answer.
 */
public class ApplianceRepository implements ApplianceDataSource {

    private final ApplianceService mService;
    private final ApplianceModuleConfig mConfig;
    private final ApplianceDataSource mLocalDataSource;

    public ApplianceRepository(ApplianceService service, ApplianceModuleConfig config, ApplianceDataSource localDataSource) {
        mService = service;
        mConfig = config;
        mLocalDataSource = localDataSource;
    }

    @Override
    public void getAppliancesForDomain(final String domain, final ApplianceListCallback callback) {
        // Brand, market and language come from the module config; the domain is the only value
        // that changes between calls.
        mService.getAppliances(mConfig.getBrand(), mConfig.getMarket(), mConfig.getLang(), domain)
                .enqueue(new Callback<List<Appliance>>() {
                    @Override
                    public void onResponse(Call<List<Appliance>> call, Response<List<Appliance>> response) {
                        // An HTTP error or a null body is sent to onFailure below. It therefore
                        // falls back to the stored appliances instead of reaching the caller as an
                        // error.
                        if (!response.isSuccessful() || response.body() == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // The fetched list is stored first, and the domain is queried locally only
                        // once storing succeeds. The caller gets the stored data filtered by
                        // domain, not the raw response.
                        mLocalDataSource.addAppliances(response.body(), new ApplianceListCallback() {
                            @Override
                            public void onSuccess(List<Appliance> appliances) {
                                mLocalDataSource.getAppliancesForDomain(domain, callback);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                // A failure to store is passed to the caller and does not fall
                                // back to older data.
                                callback.onFailure(error);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<List<Appliance>> call, Throwable t) {
                        Timber.w(t, "Appliance catalogue unreachable, the kept appliances answer");
                        // Whatever the local source returns for the domain goes to the caller. A
                        // failed fetch reaches the caller as a failure only when this local query
                        // reports one.
                        mLocalDataSource.getAppliancesForDomain(domain, callback);
                    }
                });
    }

    @Override
    public void addAppliances(List<Appliance> appliances, ApplianceListCallback callback) {
        mLocalDataSource.addAppliances(appliances, callback);
    }

    @Override
    public void getApplianceById(String applianceId, ApplianceCallback callback) {
        mLocalDataSource.getApplianceById(applianceId, callback);
    }

    @Override
    public Appliance getApplianceById(String applianceId) {
        return mLocalDataSource.getApplianceById(applianceId);
    }

    @Override
    public void getAppliances(ApplianceListCallback callback) {
        mLocalDataSource.getAppliances(callback);
    }

    @Override
    public void getAppliancesForFamily(String familyId, ApplianceListCallback callback) {
        mLocalDataSource.getAppliancesForFamily(familyId, callback);
    }

    @Override
    public void clearCache() {
        mLocalDataSource.clearCache();
    }
}
