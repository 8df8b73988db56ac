package com.zensavo.gsmodappliance.api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zensavo.gsmodappliance.data.appliance.ApplianceDataSource;
import com.zensavo.gsmodappliance.data.appliance.ApplianceRepository;
import com.zensavo.gsmodappliance.data.local.appliance.ApplianceLocalDataSource;
import com.zensavo.gsmodappliance.data.remote.appliance.ApplianceService;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry point of the appliance module: the appliance catalogue, read from the cloud and kept in
 * the module's own Realm. {@link #initialize} must run before {@link #getInstance}.
 */
public class ApplianceApi {

    private static ApplianceApi sInstance;

    private final RealmConfiguration mRealmConfiguration;
    private final ApplianceDataSource mApplianceDataSource;

    private ApplianceApi(Context context, ApplianceModuleConfig config) {
        Realm.init(context);
        mRealmConfiguration = new RealmConfiguration.Builder()
                .name("gsmodappliance.realm")
                .deleteRealmIfMigrationNeeded()
                .build();
        ApplianceService service = new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .client(config.getOkHttpClient())
                // Retrofit calls back on the main thread by itself only where java.vm.name is Dalvik.
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApplianceService.class);
        mApplianceDataSource = new ApplianceRepository(service, config, new ApplianceLocalDataSource());
    }

    /**
     * A later call replaces the module with one built on the new configuration; the appliances
     * already kept stay.
     */
    public static void initialize(Context context, ApplianceModuleConfig config) {
        sInstance = new ApplianceApi(context, config);
    }

    public static ApplianceApi getInstance() {
        return sInstance;
    }

    /**
     * A new instance on each call: the caller closes it.
     */
    public Realm getRealm() {
        return Realm.getInstance(mRealmConfiguration);
    }

    public ApplianceDataSource getApplianceDataSource() {
        return mApplianceDataSource;
    }

    /**
     * Forgets every appliance kept.
     */
    public void deleteData() {
        mApplianceDataSource.clearCache();
    }
}
