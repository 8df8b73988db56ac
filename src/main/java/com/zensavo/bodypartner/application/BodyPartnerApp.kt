/*
 * Sets up the whole app process when it starts and keeps a few app-wide Bluetooth helpers. On
 * create it starts Koin with appModule, then initialises the library modules, navigation,
 * Firebase, the configuration-managed features, a reactive startup sequence, settings, the
 * database, BLE and Batch, in that order. On terminate it releases the database helper and the BLE
 * module. The companion object keeps the application context and readiness flags for the BFA and
 * DTM appliances, exposes the ORMLite DAOs from DatabaseManager, and turns those flags into the
 * Bluetooth notification text.
 */
package com.zensavo.bodypartner.application

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.batch.android.BatchActivityLifecycleHelper
import com.google.firebase.FirebaseApp
import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.application.helpers.BatchHelper
import com.zensavo.bodypartner.application.managers.BodyConfigurationManager
import com.zensavo.bodypartner.application.managers.BodySettingsManager
import com.zensavo.bodypartner.application.managers.DatabaseManager
import com.zensavo.bodypartner.application.managers.EnvironmentManager
import com.zensavo.bodypartner.di.appModule
import com.zensavo.bodypartner.legacy.ble.appliances.BFAAppliance
import com.zensavo.bodypartner.legacy.ble.appliances.DTMAppliance
import com.zensavo.bodypartner.legacy.databases.tables.Account
import com.zensavo.bodypartner.legacy.databases.tables.Device
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.databases.tables.Measure
import com.zensavo.bodypartner.legacy.databases.tables.Settings
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton
import com.zensavo.bodypartner.legacy.utils.Utils
import com.zensavo.modble.beans.GSBleAppliance
import com.zensavo.modconfiguration.integration.initModConfiguration
import com.zensavo.modcore.extension.ignoreDisposable
import com.zensavo.modcore.service.core.initCoreServices
import com.zensavo.moddatatracking.integration.initModDataTracking
import com.zensavo.modnavigation.service.NavigationManager
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.rxkotlin.subscribeBy
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class BodyPartnerApp : MultiDexApplication() {

    //Dependencies
    private val mBodyPartnerStartUpService: BodyPartnerStartUpService by inject()
    /**
     * Koin's inject() resolves lazily, so this and the other injected fields must not be read
     * before startKoin runs in initApplication, or resolution fails.
     */
    private val environmentManager: EnvironmentManager by inject()

    private val autoBus: IAutoBus<BusPacket> by inject()

    override fun onCreate() {
        super.onCreate()
        // Assigned before initApplication because the companion helpers read this lateinit field,
        // and reading it unassigned throws UninitializedPropertyAccessException.
        bodyPartnerAppContext = this
        initApplication()
    }

    private fun initApplication() {
        // Shared start time for both "Init done" log lines below.
        val timeStart = System.currentTimeMillis()

        /* Injection */
        startKoin {
            // startKoin must come before every get() and inject() use in this class, since those
            // look up this container.
            androidContext(applicationContext)
            modules(appModule)
        }

        // Init Modules
        initModConfiguration(applicationContext)
        initCoreServices(applicationContext)
        initModDataTracking(applicationContext)

        NavigationManager.init(
            getString(R.string.app_scheme),
            getString(R.string.app_host)
        )

        FirebaseApp.initializeApp(applicationContext)
        // Resolved from the Koin container started above; the same lookup is repeated in
        // tearDownApplication.
        val configurationManager = get<BodyConfigurationManager>()
        // User Module
        configurationManager.initUserModule("", applicationContext, "", "", "")
        // Legal Bus Modules
        configurationManager.initLegalsBus(this)
        // Init Analytics Module
        configurationManager.initAnalytics(applicationContext)
        // Feedback
        configurationManager.initAppFeedbackModule(applicationContext)

        //Start BodyPartner Specific Init
        mBodyPartnerStartUpService.start()
            .subscribeBy(
                onError = { error -> Timber.e(error, "Error on application Initialisation") },
                onComplete = { Timber.v("Init done in %s ms", System.currentTimeMillis() - timeStart) },
                onNext = { status -> Timber.d("Initialisation in progress actual status : %s", status) }
            )
            .ignoreDisposable()

        // Initialize the Logs
        configurationManager.initLog()

        // Settings Manager
        BodySettingsManager.initialize(
            get(),
            environmentManager.getEnvironmentUrl(),
            environmentManager.getEnvironmentApiKey(),
            255
        )

        // Database Manager
        DatabaseManager.getInstance().initDatabase(applicationContext)

        // Bluetooth Manager
        configurationManager.initBleModule(applicationContext)

        // Vector drawables compatibility
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Batch
        initBatch(applicationContext)

        // Logs the time up to the end of this method; the startup subscription's onComplete logs
        // the same start time again when its stream completes, so the two values can differ.
        Timber.v("Init done in %s ms", System.currentTimeMillis() - timeStart)
    }

    /**
     * Batch is initialised before its lifecycle callback is registered, and the language and
     * market come from the stored preferences at the moment of the call.
     */
    private fun initBatch(applicationContext: Context) {
        // Batch
        // Initialize Batch
        BatchHelper.initialize(applicationContext)
        // Register the Batch activity lifecycle callback
        registerActivityLifecycleCallbacks(BatchActivityLifecycleHelper())
        // Set user lang and market
        BatchHelper.updateUserLangAndMarket(
            applicationContext,
            BodyPartnerPreferences.getInstance().settingsMarketLang,
            BodyPartnerPreferences.getInstance().settingsMarketName
        )
    }

    override fun onTerminate() {
        super.onTerminate()
        tearDownApplication()
    }

    /**
     * The database helper is released before the BLE module. Android runs onTerminate only in
     * emulated process environments, so on a real device this teardown does not run.
     */
    private fun tearDownApplication() {
        DatabaseManager.getInstance().releaseHelper()
        get<BodyConfigurationManager>().releaseBleModule()
    }

    companion object {

        /**
         * Assigned in onCreate and read by setBleApplianceState to load strings.
         */
        lateinit var bodyPartnerAppContext: Context

        /**
         * The private setter means only setBleApplianceState changes this flag, so it is a cached
         * copy of the BFA appliance's isReady.
         */
        @JvmStatic
        var isBfaReady = false
            private set

        @JvmStatic
        var isDtmReady = false
            private set

        /**
         * Written only through setBluetoothDevicesDetected.
         */
        @JvmStatic
        var isDeviceAlreadyDetected = false
            private set

        /**
         * Unlike the other flags, this one has a public setter, so any caller can change it.
         */
        @JvmStatic
        var isDashboardAlreadyDisplayed = false

        // =============================================================================================
        // GENERAL METHODS
        // =============================================================================================

        @JvmStatic
        val accountDao: RuntimeExceptionDao<Account, Int>
            get() = DatabaseManager.getInstance().accountDao

        /**
         * Each of these getters calls DatabaseManager.getInstance() on every access, so they only
         * work once initDatabase has run in initApplication.
         */
        @JvmStatic
        val settingsDao: RuntimeExceptionDao<Settings, Int>
            get() = DatabaseManager.getInstance().settingsDao

        @JvmStatic
        val deviceDao: RuntimeExceptionDao<Device, Int>
            get() = DatabaseManager.getInstance().deviceDao

        @JvmStatic
        val measureDao: RuntimeExceptionDao<Measure, Int>
            get() =
                DatabaseManager.getInstance().measureDao

        @JvmStatic
        val goalDao: RuntimeExceptionDao<Goal, Int>
            get() = DatabaseManager.getInstance().goalDao

        // =============================================================================================
        // BUSINESS METHODS
        // =============================================================================================

        fun isBleApplianceReady(appliance: GSBleAppliance): Boolean {
            // Returns the cached flag, not the appliance's current isReady, so the answer is only
            // as fresh as the last setBleApplianceState call for that type. Any other appliance
            // type logs a warning and gives false.
            if (appliance is BFAAppliance) {
                return isBfaReady
            } else if (appliance is DTMAppliance) {
                return isDtmReady
            } else {
                Timber.w("Unknown GSBleAppliance !")
            }
            return false
        }

        /**
         * Stores the appliance's readiness in the flag for its type, then rebuilds the
         * notification from both flags. An unknown type changes no flag but still refreshes the
         * notification.
         */
        fun setBleApplianceState(appliance: GSBleAppliance) {
            var title: String
            var message: String

            if (appliance is BFAAppliance) {
                isBfaReady = appliance.isReady
            } else if (appliance is DTMAppliance) {
                isDtmReady = appliance.isReady
            }

            val bluetoothConnectedLabel =
                bodyPartnerAppContext.getString(R.string.notification_bluetooth_connected_message_android)
            val scaleLabel = bodyPartnerAppContext.getString(R.string.dashboard_scale_label)
            val measurerLabel = bodyPartnerAppContext.getString(R.string.dashboard_measurer_label)

            // Four cases, from both flags. Example: BFA ready and DTM not ready gives the
            // connected title with the connected label and the scale label. If neither is ready,
            // the scanning title and message are shown.
            if (isBfaReady && isDtmReady) {
                title =
                    bodyPartnerAppContext.getString(R.string.notification_bluetooth_connected_title_android)
                // Fills in the three labels with fixed separators, giving "connected scale -
                // measurer" in the current string values.
                message = String.format("%s %s - %s", bluetoothConnectedLabel, scaleLabel, measurerLabel)
            } else if (isBfaReady) {
                title =
                    bodyPartnerAppContext.getString(R.string.notification_bluetooth_connected_title_android)
                message = String.format("%s %s", bluetoothConnectedLabel, scaleLabel)
            } else if (isDtmReady) {
                title =
                    bodyPartnerAppContext.getString(R.string.notification_bluetooth_connected_title_android)
                message = String.format("%s %s", bluetoothConnectedLabel, measurerLabel)
            } else {
                title =
                    bodyPartnerAppContext.getString(R.string.notification_bluetooth_scanning_title_android)
                message =
                    bodyPartnerAppContext.getString(R.string.notification_bluetooth_scanning_message_android)
            }

            Utils.Notification.updateBleNotification(bodyPartnerAppContext, title, message)
        }

        /**
         * Cross-wires the two appliance types. Passing a BFA turns auto-scan-on-disconnect and
         * auto-connect-on-scan on or off for the DTM, and the reverse. The ?. calls skip an
         * appliance that is not in the singleton, and any other type does nothing.
         */
        fun enableOtherAppliancesConnection(appliance: GSBleAppliance, enable: Boolean) {
            if (appliance is BFAAppliance) {
                ConnectedAppliancesSingleton.getInstance().dtmAppliance?.setIsAutoScanOnDisconnect(enable)
                ConnectedAppliancesSingleton.getInstance().dtmAppliance?.setIsAutoConnectOnScan(enable)
            } else if (appliance is DTMAppliance) {
                ConnectedAppliancesSingleton.getInstance().bfaAppliance?.setIsAutoScanOnDisconnect(enable)
                ConnectedAppliancesSingleton.getInstance().bfaAppliance?.setIsAutoConnectOnScan(enable)
            }
        }

        /**
         * Overwrites the flag with the value given, with no check against its earlier state.
         */
        fun setBluetoothDevicesDetected(bluetoothDevicesDetected: Boolean) {
            isDeviceAlreadyDetected = bluetoothDevicesDetected
        }
    }
}
