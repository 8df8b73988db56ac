package com.zensavo.mod_android_sav.api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zensavo.mod_android_sav.api.beans.SavObjects;
import com.zensavo.modcore.GSModuleConfig;
import com.zensavo.modcore.callback.GSQueryCallback;
import com.zensavo.modcore.callback.GSSyncCallback;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

/**
 * Entry point of the after-sales (SAV) module: {@link #sync} reads the pages from the cloud and
 * keeps them in the module's own Realm, which answers {@link #getSav}. {@link #initialize} must
 * run before {@link #getInstance}.
 */
public class SavApi {

    private static SavApi sInstance;

    private final GSModuleConfig mConfig;
    private final RealmConfiguration mRealmConfiguration;
    private final SavService mService;

    private SavApi(Context context, GSModuleConfig config) {
        Realm.init(context);
        mConfig = config;
        mRealmConfiguration = new RealmConfiguration.Builder()
                .name("modsav.realm")
                .deleteRealmIfMigrationNeeded()
                .build();
        mService = new Retrofit.Builder()
                .baseUrl(config.getEnvironmentUrl())
                .client(config.getOkHttpClient())
                // Retrofit calls back on the main thread by itself only where java.vm.name is Dalvik.
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SavService.class);
    }

    /**
     * A later call replaces the module with one built on the new configuration; the pages already
     * kept stay.
     *
     * @param applianceId not used: the pages are the same for every appliance
     */
    public static void initialize(Context context, GSModuleConfig config, String applianceId) {
        sInstance = new SavApi(context, config);
    }

    public static SavApi getInstance() {
        return sInstance;
    }

    /**
     * Whether pages were kept by an earlier {@link #sync}.
     */
    public boolean isSAVAvailable() {
        try (Realm realm = Realm.getInstance(mRealmConfiguration)) {
            return !realm.where(SavObjects.class).findAll().isEmpty();
        }
    }

    /**
     * Gives the pages kept, in the order of the cloud.
     */
    public void getSav(GSQueryCallback<SavObjects> callback) {
        Realm realm = Realm.getInstance(mRealmConfiguration);
        callback.onQuerySuccess(realm.where(SavObjects.class).findAll());
    }

    /**
     * Replaces the pages kept with the cloud's; they stay as they were when the cloud cannot be
     * read.
     */
    public void sync(final GSSyncCallback callback) {
        mService.getSav(mConfig.getAPIVersion(), mConfig.getBrand(), mConfig.getMarket(), mConfig.getLang())
                .enqueue(new Callback<List<SavObjects>>() {
                    @Override
                    public void onResponse(Call<List<SavObjects>> call, Response<List<SavObjects>> response) {
                        final List<SavObjects> pages = response.body();
                        if (!response.isSuccessful() || pages == null) {
                            Timber.w("SAV pages not read: HTTP %d", response.code());
                            callback.onSyncFail();
                            return;
                        }
                        try (Realm realm = Realm.getInstance(mRealmConfiguration)) {
                            realm.executeTransaction(transactionRealm -> {
                                transactionRealm.delete(SavObjects.class);
                                transactionRealm.copyToRealm(pages);
                            });
                        }
                        callback.onSyncFinish();
                    }

                    @Override
                    public void onFailure(Call<List<SavObjects>> call, Throwable t) {
                        Timber.w(t, "SAV pages not read");
                        callback.onSyncFail();
                    }
                });
    }
}
