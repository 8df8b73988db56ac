/*
 * Sets up the app's feature modules (settings, user, appliance, after-sales, content, feedback,
 * BLE, analytics) from environment values and the market and language saved in preferences. A
 * single instance is created through getInstance, which also builds the shared module config that
 * the after-sales and content modules read. All network-facing modules get clients built from one
 * static OkHttp builder, so they share its timeouts and interceptors. The user manager is only
 * assigned once the remote configuration loads in refreshUserModuleWithApplicationSettings.
 * resetAndReconfigure and initFabricKeys use that user manager, so they need that load to have
 * succeeded first.
 */
package com.zensavo.bodypartner.application.managers;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.zensavo.autobus.IAutoBus;
import com.zensavo.autobus.packet.AppInfoPacket;
import com.zensavo.autobus.packet.BusPacket;
import com.zensavo.autobus.packet.NetworkPacket;
import com.zensavo.autobus.packet.SebEnvPacket;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.application.helpers.BatchHelper;
import com.zensavo.bodypartner.legacy.ble.GSBleService;
import com.zensavo.bodypartner.legacy.ble.appliances.BFAAppliance;
import com.zensavo.bodypartner.legacy.ble.appliances.DTMAppliance;
import com.zensavo.bodypartner.legacy.ble.parsers.BFAFrameParser;
import com.zensavo.bodypartner.legacy.ble.parsers.DTMFrameParser;
import com.zensavo.bodypartner.legacy.configuration.bean.feature.FeedbackFeature;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.gsmodappliance.api.ApplianceApi;
import com.zensavo.gsmodappliance.api.ApplianceModuleConfig;
import com.zensavo.mod.content.api.ContentApi;
import com.zensavo.mod.user.api.Builder;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.data.remote.interceptors.HeaderInterceptor;
import com.zensavo.mod.user.data.remote.interceptors.ResponseInterceptor;
import com.zensavo.mod_android_sav.api.SavApi;
import com.zensavo.modappfeedback.service.FeedbackManager;
import com.zensavo.modappfeedback.service.FeedbackModuleConfig;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.modble.managers.GSBleModuleConfig;
import com.zensavo.modconfiguration.api.ConfigurationApi;
import com.zensavo.modconfiguration.api.repository.model.sharedmodel.BestMarket;
import com.zensavo.modconfiguration.api.repository.model.sharedmodel.Configuration;
import com.zensavo.modcore.GSModuleConfig;
import com.zensavo.modcore.extension.ContextKt;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.moddatatracking.api.DataTrackingModuleConfig;
import com.zensavo.moddatatracking.api.legal.gateway.DataTrackingGateway;
import com.zensavo.moddatatracking.integration.autobus.LegalPacket;
import com.zensavo.modeventcollector.GSEventCollector;
import com.zensavo.modimageloader.api.GSImageLoaderConfiguration;
import com.zensavo.modimageloader.api.GSImageLoaderManager;
import com.zensavo.modnavigation.bean.NavigationPath;
import com.zensavo.modnavigation.service.NavigationManager;
import com.zensavo.moduser.ui.navigation.UserNavigationDictionary;
import com.zensavo.moduser.ui.navigation.UserNavigator;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;

import okhttp3.OkHttpClient;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public class BodyConfigurationManager {

    /**
     * Set once by getInstance and never cleared, so the first arguments passed to getInstance stay
     * in force for the whole process.
     */
    private static BodyConfigurationManager sInstance;

    /**
     * Resolved from Koin when the object is constructed, so the bus must be registered with Koin
     * before the first getInstance call.
     */
    private final IAutoBus<BusPacket> mAutoBus = KoinJavaComponent.get(IAutoBus.class);
    private final ConfigurationApi mConfigurationApi;
    private final Context mContext;
    private final DataTrackingApi mDataTrackingApi;
    private final GSEventCollector mGSEventCollector;
    private final DataTrackingGateway mDataTrackingGateway;
    private EnvironmentManager mEnvironmentManager = KoinJavaComponent.get(EnvironmentManager.class);

    /**
     * Holds the builder itself, not a built client. Every caller builds its own client from it,
     * and those clients share one set of timeouts and interceptors.
     */
    private static OkHttpClient.Builder sOkHttpClient;
    /**
     * Rebuilt by initGSModuleConf, so it always reflects the market and language saved in
     * preferences at the time of the last build.
     */
    private GSModuleConfig mGSModuleConfig;

    /**
     * Stays null until refreshUserModuleWithApplicationSettings succeeds.
     */
    private GSUserManager mGSUserManager = null;

    public BodyConfigurationManager(ConfigurationApi configurationApi, Context context, DataTrackingApi dataTrackingApi, GSEventCollector gsEventCollector,
            DataTrackingGateway dataTrackingGateway) {
        mConfigurationApi = configurationApi;
        mContext = context;
        mDataTrackingApi = dataTrackingApi;
        mGSEventCollector = gsEventCollector;
        mDataTrackingGateway = dataTrackingGateway;
    }

    /**
     * Only the first call builds the instance and its module config. Later calls return that same
     * instance and ignore every argument.
     */
    public static BodyConfigurationManager getInstance(Context context, ConfigurationApi configurationApi, DataTrackingApi dataTrackingApi, GSEventCollector gsEventCollector,
            DataTrackingGateway dataTrackingGateway) {
        if (sInstance == null) {
            BodyConfigurationManager manager = new BodyConfigurationManager(configurationApi, context, dataTrackingApi, gsEventCollector, dataTrackingGateway);
            manager.initGSModuleConf(context);
            sInstance = manager;
        }
        return sInstance;
    }

    /**
     * Reads the market name and language from preferences at call time. That is why
     * resetAndReconfigure calls this again before re-initialising the modules that take
     * mGSModuleConfig.
     */
    private void initGSModuleConf(Context context) {
        mGSModuleConfig = new GSModuleConfig.Builder(
                mEnvironmentManager.getEnvironmentUrl(), "PRO", BodyPartnerPreferences.getInstance().getSettingsMarketName(),
                BodyPartnerPreferences.getInstance().getSettingsMarketLang(), mEnvironmentManager.getEnvironmentApiKey())
                .setOkHttpClient(getOkHttpClient(context, mEnvironmentManager.getEnvironmentApiKey()).build())
                .setAPIVersion("v2")
                .setEventCollector(mGSEventCollector)
                .build();
    }

    /**
     * The module config is rebuilt first because initSavModule and initContentModule read it.
     * mGSUserManager must already be set by a successful configuration load, or the setLang call
     * fails on null. The configuration cache is invalidated last, so the next configuration
     * request fetches fresh data for the new market.
     */
    public void resetAndReconfigure(Context context) {
//        MODULE CONFIGURATION
        initGSModuleConf(context);
        initApplianceModule(context);
        initSavModule(context);
        initContentModule(context);
        mGSUserManager.setLang(BodyPartnerPreferences.getInstance().getSettingsMarketLang());
        mGSUserManager.setMarket(BodyPartnerPreferences.getInstance().getSettingsMarketName());

        mConfigurationApi.invalidateCache();
    }

    public ConfigurationApi getConfigurationApi() {
        return mConfigurationApi;
    }

    public void initAnalytics(Context context) {
        String settingsMarketNameAndLang = BodyPartnerPreferences.getInstance().getSettingsMarketName();
        // Takes the text after the first underscore and lowercases it, so "ab_CD" gives "cd". With
        // no underscore, indexOf returns -1, the start index becomes 0, and the whole name is used
        // in lowercase.
        String market = settingsMarketNameAndLang.substring(settingsMarketNameAndLang.indexOf('_') + 1)
                .toLowerCase();
        String deviceLang = Locale.getDefault().getLanguage();
        mDataTrackingApi.initialize(new DataTrackingModuleConfig.Builder(
                context.getResources().getString(R.string.sebanalytics_ssid),
                context.getResources().getString(R.string.sebanalytics_environment),
                market, deviceLang, "fr", "123456")
                .build());
    }

    /**
     * Changes the market and language on the existing analytics config in place, using the same
     * underscore rule as initAnalytics. The config must already exist, so initAnalytics has to run
     * first.
     */
    public void updateAnalytics() {
        String settingsMarketNameAndLang = BodyPartnerPreferences.getInstance().getSettingsMarketName();
        mDataTrackingApi.getModuleConfig().setAppMarket(settingsMarketNameAndLang.substring(settingsMarketNameAndLang.indexOf('_') + 1).toLowerCase());
        mDataTrackingApi.getModuleConfig().setAppLanguage(BodyPartnerPreferences.getInstance().getSettingsMarketLang());
    }

    /**
     * The builder is created on the first call only. The apiKey and context passed then fix the
     * header interceptor and timeouts, and later arguments are ignored.
     */
    private static OkHttpClient.Builder getOkHttpClient(Context context, String apiKey) {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(context.getResources().getInteger(R.integer.dcp_timeout_in_secs), TimeUnit.SECONDS)
                    .readTimeout(context.getResources().getInteger(R.integer.dcp_timeout_in_secs), TimeUnit.SECONDS)
                    .addInterceptor(new ResponseInterceptor(new Lazy<GSUserManager>() {
                        @Override
                        public GSUserManager getValue() {
                            return GSUserManager.getInstance();
                        }

                        @Override
                        public boolean isInitialized() {
                            return GSUserManager.isInitialized();
                        }
                    }))
                    .addInterceptor(new HeaderInterceptor(apiKey, true));
        }
        return sOkHttpClient;
    }

    public void initSavModule(Context context) {
        SavApi.initialize(context, mGSModuleConfig, "");
    }

    public void initContentModule(Context context) {
        ContentApi.initialize(context, mGSModuleConfig);
    }

    public void initAppFeedbackModule(Context context) {
        // The feature object only carries the resource value across. Its min-measure count is read
        // straight back into the feedback config.
        FeedbackFeature feedbackFeature = new FeedbackFeature();
        feedbackFeature.setMinMeasureMadeLaunches(context.getResources().getInteger(R.integer.min_measure_made));
        //init moduleFeedBack
        FeedbackManager.init(context, new FeedbackModuleConfig.Builder()
                .setMinMeasureMade(feedbackFeature.getMinMeasureMadeLaunches())
                .setEventCollector(mGSEventCollector)
                .build());
    }

    /**
     * Appliances are configured and registered before the BLE manager is initialised. The frame
     * parsers are added after GSBleManager.initialize, because getInstance is only used once
     * initialize has run. The receiver is registered last.
     */
    public void initBleModule(Context context) {

        //Create BleAppliances, set Context & finally activate autoScan
        BFAAppliance bfaAppliance = new BFAAppliance();
        DTMAppliance dtmAppliance = new DTMAppliance();
        bfaAppliance.setContext(context);
        dtmAppliance.setContext(context);
        bfaAppliance.setIsAutoConnectOnScan(true);
        bfaAppliance.setIsAutoScanOnDisconnect(true);
        dtmAppliance.setIsAutoConnectOnScan(true);
        dtmAppliance.setIsAutoScanOnDisconnect(true);
        ConnectedAppliancesSingleton.initialize(context);
        ConnectedAppliancesSingleton.getInstance().addAppliance(bfaAppliance);
        ConnectedAppliancesSingleton.getInstance().addAppliance(dtmAppliance);

        GSBleModuleConfig.Builder builder = new GSBleModuleConfig.Builder(context, GSBleService.class);

        Notification bluetoothScanningNotification = Utils.Notification.getBleNotification(context,
                context.getString(R.string.notification_bluetooth_scanning_title_android),
                context.getString(R.string.notification_bluetooth_scanning_message_android));

        // The notification and its id are set only when the helper returns one. Otherwise the BLE
        // config is built without a notification.
        if (bluetoothScanningNotification != null) {
            builder.setNotification(bluetoothScanningNotification);
            builder.setNotificationId(1);
        }

        GSBleManager.initialize(builder.build());

        //Add specify FrameParser
        GSBleManager.getInstance().addFrameParser(new BFAFrameParser(context, BFAAppliance.class));
        GSBleManager.getInstance().addFrameParser(new DTMFrameParser(context, DTMAppliance.class));

        GSBleManager.getInstance().registerBleReceiver();
    }

    /**
     * Reverses the registerBleReceiver call made at the end of initBleModule.
     */
    public void releaseBleModule() {
        GSBleManager.getInstance().unregisterBleReceiver();
    }

    public void initApplianceModule(Context context) {
        //Initialize Appliance Module
        ApplianceApi.initialize(context, new ApplianceModuleConfig.ApplianceBuilder(
                mEnvironmentManager.getEnvironmentUrl(), "PRO", BodyPartnerPreferences.getInstance().getSettingsMarketName(),
                BodyPartnerPreferences.getInstance().getSettingsMarketLang(), mEnvironmentManager.getEnvironmentApiKey())
                .setOkHttpClient(getOkHttpClient(context, mEnvironmentManager.getEnvironmentApiKey()).build())
                .build());

        GSImageLoaderManager.init(context, new GSImageLoaderConfiguration.Builder()
                .useDefaultImpl()
                .build());
    }

    /**
     * Builds and returns a new user manager but does not store it. The caller in
     * refreshUserModuleWithApplicationSettings assigns the result to mGSUserManager.
     */
    public GSUserManager initUserModule(String sfBaseUrl, Context context, String marketName, String lang, String clientId) {
        Builder gsUserManagerBuilder = new Builder(context, mEnvironmentManager.getEnvironmentUrl(), marketName, lang,
                mEnvironmentManager.getEnvironmentApiKey(), "PRO",
                getUserAgent(context))
                .setActivityTheme(R.style.GSBodyPartnerTheme)
                .setEventCollector(mGSEventCollector)
                .setOkHttpClient(getOkHttpClient(context, mEnvironmentManager.getEnvironmentApiKey()).build())
                .setSFOkHttpClient(getOkHttpClient(context, mEnvironmentManager.getEnvironmentApiKey()))
                .setSFBaseUrl(sfBaseUrl)
                .setClientId(clientId)
                .setSuccessfulRegistrationRedirectionPath(context.getString(R.string.authentication_result_success_path))
                .setFailRegistrationRedirectionPath(context.getString(R.string.authentication_result_fail_path));


        // INIT USER MODULE NAVIGATOR
        UserNavigator userNavigator = KoinJavaComponent.get(UserNavigator.class);
        // The navigator is initialised before the RCU redirect paths are replaced below.
        userNavigator.initNavigator(context);

        // In RCU mode, the navigation paths for authentication success and failure are replaced
        // with the redirect paths set on the builder above. Each one is skipped if its path is
        // null.
        if (gsUserManagerBuilder.isRcuMode()) {
            if (gsUserManagerBuilder.getSuccessfulRegistrationRedirectionPath() != null) {
                NavigationManager.getInstance().replaceNavigationPath(UserNavigationDictionary.RcuAuthenticationSuccessPath.TAG,
                        new NavigationPath.Builder(UserNavigationDictionary.RcuAuthenticationSuccessPath.TAG, gsUserManagerBuilder.getSuccessfulRegistrationRedirectionPath())
                                .build());
            }
            if (gsUserManagerBuilder.getFailRegistrationRedirectionPath() != null) {
                NavigationManager.getInstance().replaceNavigationPath(UserNavigationDictionary.RcuAuthenticationFailPath.TAG,
                        new NavigationPath.Builder(UserNavigationDictionary.RcuAuthenticationFailPath.TAG, gsUserManagerBuilder.getFailRegistrationRedirectionPath())
                                .build());
            }
        }

        return gsUserManagerBuilder.build();
    }

    public void refreshUserModuleWithApplicationSettings(GetConfigurationCallback callback) {
        // GET CONFIGURATION
        mConfigurationApi.getConfigurationForAppLocale()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Configuration>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Configuration conf) {
                        Timber.d(conf.toString());
                        BestMarket bestMatchMarket = conf.getBestMatchMarket();
                        // The user module is built from the market and locale the configuration
                        // chose as the best match, not from the ones saved in preferences.
                        mGSUserManager = initUserModule(conf.getBestMatchMarket().getRcuBaseUrl(), mContext, bestMatchMarket.getName(),
                                bestMatchMarket.getBestLocale().getLang(),
                                conf.getRcuClientId());
                        // SET BRAND, MARKET, LANG & PROFILE PERIMETER
                        mGSUserManager.getRcuApi().setBrand(bestMatchMarket.getRcuBrand());
                        mGSUserManager.getRcuApi().setMarket(bestMatchMarket.getRcuMarket());
                        mGSUserManager.getRcuApi().setLang(bestMatchMarket.getBestLocale().getRcuLang());
                        mGSUserManager.getRcuApi().setProfilePerimeter(bestMatchMarket.getProfilePerimeter());
                        // The callback is optional. When it is null, the configuration is still
                        // applied to the user module and only the notification is skipped.
                        if (callback != null) {
                            callback.onConfigurationLoaded(conf);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        // On failure mGSUserManager keeps its previous value, which is null if no
                        // load has succeeded yet.
                        if (callback != null) {
                            callback.onConfigurationLoadedError(e);
                        }
                    }
                });
    }

    public void initSettingsModule(Context context) {
        initConfigurationModule(context, mAutoBus);
    }

    private String getUserAgent(Context context) {
        // Joins app name, version, brand, model and OS release with slashes. For example "My App",
        // version "1.2", brand "X", model "Y" and release "11" give "MyApp/1.2/X/Y/11".
        return context.getString(R.string.sebanalytics_app_name).replace(" ", "") +
                "/" +
                getActualVersionName(context) +
                "/" +
                Build.BRAND +
                "/" +
                Build.MODEL +
                "/" +
                Build.VERSION.RELEASE;
    }

    /**
     * Returns an empty string when the package lookup fails, which leaves an empty version segment
     * in the user agent, such as "MyApp//X/Y/11".
     */
    private String getActualVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }
        return versionName;

    }

    public void initLog() {
    }

    /**
     * The market and language are read from ContentApi's config, so the content module must be
     * initialised first. mGSUserManager must already be set by a successful configuration load.
     */
    public void initFabricKeys() {
        FabricManager.INSTANCE.setDeviceLang(Locale.getDefault().getDisplayLanguage());
        FabricManager.INSTANCE.setDeviceCountry(Locale.getDefault().getCountry());
        FabricManager.INSTANCE.setCurrentMarket(ContentApi.getInstance().getModuleConfiguration().getMarket());
        FabricManager.INSTANCE.setCurrentLang(ContentApi.getInstance().getModuleConfiguration().getLang());
        FabricManager.INSTANCE.setIsConnectToRCU(mGSUserManager.isUserAuthenticated());
        FabricManager.INSTANCE.setIsConnectToAccess(BodyPartnerApp.Companion.isBfaReady());
        FabricManager.INSTANCE.setIsConnectToScale(BodyPartnerApp.Companion.isDtmReady());
        // Any stored Google Fit user id other than "-1" counts as connected.
        FabricManager.INSTANCE.setIsConnectedToGoogleFit(!BodyPartnerPreferences.getInstance().getUserIdBoundWithGoogleFit().equals("-1"));
    }

    /**
     * Publishes the legal packet on the bus, then follows the audience-tracking state for as long
     * as the stream emits.
     */
    public void initLegalsBus(final Context context) {
        mAutoBus.publish(new LegalPacket(mEnvironmentManager.getLegalUrl(), context.getString(R.string.legal_webview_api_version), "BODY_APP"));

        //Listen DataTracking policy state to link it Google analytics policy state
        mDataTrackingGateway.getAudienceTrackerState()
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        //nothing to do
                    }

                    @Override
                    public void onNext(Boolean policyState) {
                        // Each emitted state switches performance, analytics and crash collection
                        // on or off together, then refreshes the custom user id through
                        // BatchHelper.
                        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(policyState);
                        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(policyState);
                        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(policyState);
                        BatchHelper.INSTANCE.updateCustomUserID(context);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                    }

                    @Override
                    public void onComplete() {
                        // Nothing to do
                    }
                });
    }

    /**
     * Publishes three packets, each tagged "BODY_APP": environment settings, a client built from
     * the shared OkHttp builder, and the app's version and package details.
     */
    private void initConfigurationModule(Context context, IAutoBus<BusPacket> autoBus) {
        autoBus.publish(new SebEnvPacket(
                mEnvironmentManager.getEnvironmentApiKey(),
                "PRO_SIL",
                mEnvironmentManager.getEnvironmentUrl(),
                "PRO",
                "BODY_APP"));
        autoBus.publish(new NetworkPacket(getOkHttpClient(context, mEnvironmentManager.getEnvironmentApiKey()).build(), "BODY_APP"));
        autoBus.publish(new AppInfoPacket(ContextKt.getVersionName(context),
                context.getPackageName(),
                ContextKt.getVersionCode(context),
                "BODY_APP"));
    }

}
