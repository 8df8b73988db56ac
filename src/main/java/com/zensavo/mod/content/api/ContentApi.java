package com.zensavo.mod.content.api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zensavo.mod.content.data.ContentDataSource;
import com.zensavo.mod.content.data.ContentRepository;
import com.zensavo.mod.content.data.model.ContentObject;
import com.zensavo.mod.content.data.remote.ContentService;
import com.zensavo.mod.content.ui.ContentNavigator;
import com.zensavo.modcore.GSModuleConfig;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry point of the content module: the contents (FAQ, legal pages, external links) read from the
 * cloud and kept in the module's own Realm, and the screens that show them. {@link #initialize}
 * must run before {@link #getInstance}.
 */
public class ContentApi {

    private static ContentApi sInstance;
    private static final ContentNavigator CONTENT_NAVIGATOR = new ContentNavigator();

    private final GSModuleConfig mModuleConfiguration;
    private final RealmConfiguration mRealmConfiguration;
    private final ContentDataSource mContentsRepository;

    private ContentApi(Context context, GSModuleConfig moduleConfiguration) {
        Realm.init(context);
        mModuleConfiguration = moduleConfiguration;
        mRealmConfiguration = new RealmConfiguration.Builder()
                .name("modcontent.realm")
                .deleteRealmIfMigrationNeeded()
                .build();
        ContentService service = new Retrofit.Builder()
                .baseUrl(moduleConfiguration.getEnvironmentUrl())
                .client(moduleConfiguration.getOkHttpClient())
                // Retrofit calls back on the main thread by itself only where java.vm.name is Dalvik.
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ContentService.class);
        mContentsRepository = new ContentRepository(service, moduleConfiguration, mRealmConfiguration);
    }

    /**
     * A later call replaces the module with one built on the new configuration; the contents
     * already kept stay.
     */
    public static void initialize(Context context, GSModuleConfig moduleConfiguration) {
        sInstance = new ContentApi(context, moduleConfiguration);
    }

    public static ContentApi getInstance() {
        return sInstance;
    }

    public static ContentNavigator getContentNavigator() {
        return CONTENT_NAVIGATOR;
    }

    public GSModuleConfig getModuleConfiguration() {
        return mModuleConfiguration;
    }

    public ContentDataSource getContentsRepository() {
        return mContentsRepository;
    }

    /**
     * Forgets every content kept.
     */
    public void deleteData() {
        try (Realm realm = Realm.getInstance(mRealmConfiguration)) {
            realm.executeTransaction(transactionRealm -> transactionRealm.delete(ContentObject.class));
        }
    }
}
