/*
 * Runs one app-wide synchronization at a time, held in the static sInstance, as a chain of
 * asynchronous steps that doInBackground starts. With network and in a mode other than BLE_ONLY,
 * the chain goes HTML documents, then users read from the server, then a measure sync, then BLE
 * data, then a measure write, and each step's callback calls the next. BLE_ONLY goes straight to
 * BLE, and without network the other modes either stop or skip to BLE. The chain ends in
 * finishSynchronization, which broadcasts the status and the sorted profiles locally, releases the
 * receiver and the subscription, and clears sInstance.
 */
package com.zensavo.bodypartner.legacy.dcp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zensavo.bodypartner.application.managers.BodyConfigurationManager;
import com.zensavo.bodypartner.application.managers.BodySettingsManager;
import com.zensavo.bodypartner.application.receivers.ApplianceDataChangedReceiver;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.dcp.models.SynchronizationStatus;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.bodypartner.synchronization.BleHelper;
import com.zensavo.bodypartner.synchronization.HTMLContent;
import com.zensavo.bodypartner.synchronization.UserHelper;
import com.zensavo.bodypartner.synchronization.UserPreferenceHelper;
import com.zensavo.bodypartner.synchronization.measures.MeasureHelper;
import com.zensavo.bodypartner.synchronization.products.ProductHelper;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.modeventcollector.GSEventCollector;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.Collections;
import java.util.List;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * Only the first Integer parameter is read, as a delay in milliseconds. doInBackground returns
 * null and both pre and post hooks are empty, so callers learn the outcome only from the end
 * broadcast.
 */
public class DCPSynchronization extends AsyncTask<Integer, Integer, String> {

    private static final String LOG_TAG = DCPSynchronization.class.getSimpleName();

    /**
     * The watchdog counts in 100 ms sleeps, so 10000 gives 100 ticks before it gives up on BLE.
     */
    private static final int BLE_WATCHDOG_TIMEOUT = 10000; // in ms
    private static final String EMPTY_STRING = "";

    private BodyConfigurationManager mConfigurationManager;
    private DataTrackingApi mDataTrackingApi;
    private GSEventCollector mEventCollector;
    private ApiWrapper mApiWrapper;

    private MeasureHelper mMeasureHelper;
    private UserHelper mUserHelper;
    private UserPreferenceHelper mUserPreferenceHelper;
    private BleHelper mBleHelper;
    private Context mContext;
    private SYNCHRONIZATION_MODE mSynchronizationMode;
    private int mRequestCode;
    private ApplianceDataChangedReceiver mApplianceDataChangedReceiver;
    /**
     * Subscription to the document list request, disposed in finishSynchronization if it is still
     * active.
     */
    private Disposable disposable;

    /**
     * Filled only by a successful user read. It is passed to both measure syncs, then sorted and
     * broadcast at the end, and stays empty when the user read fails or is skipped.
     */
    private ArrayList<BodyPartnerProfile> profilesOfCurrentAccount;

    // houseHoldId Variable
    private String mHouseholdId;
    /**
     * Created in doInBackground. Each step records its outcome flags here, and the object is sent
     * as the "key_dcp_status" extra.
     */
    private SynchronizationStatus status;
    /**
     * Set once, by whichever of the BLE callback and the watchdog handles the BLE result first.
     */
    private final AtomicBoolean mBleHandled = new AtomicBoolean(false);
    /**
     * Ends the BLE step when no BLE result arrives in time. An interrupt, sent from
     * syncNetworkWrite when the chain moves on, makes it return without acting. On timeout it
     * marks BLE as failed and continues the chain the same way the BLE callback would.
     */
    private Thread bleWatchdog = new Thread(() -> {
        Timber.i("BLE watchdog started");
        int timeout = 0;
        while (timeout < BLE_WATCHDOG_TIMEOUT) {
            try {
                Thread.sleep(100);
                timeout += 100;
            } catch (InterruptedException e) {
                Timber.e(e, "BLE watchdog interrupted");
                // Restores the interrupt flag and leaves, so an interrupt cancels the timeout
                // action instead of shortening the wait.
                Thread.currentThread().interrupt();
                return;
            }
        }
        Timber.w("BLE watchdog timeout!");
        // When sInstance is no longer this run, it was reset or already finished (BLE_ONLY ends
        // without interrupting the watchdog), so nothing more is done.
        if (DCPSynchronization.sInstance == this && mBleHandled.compareAndSet(false, true)) {
            status.setBleSyncSuccessfullyPerformed(false);
            if (mSynchronizationMode == SYNCHRONIZATION_MODE.BLE_ONLY) {
                finishSynchronization();
            } else {
                syncNetworkWrite();
            }
        }
    });

    /**
     * Non-null while a run owns the synchronization; every start overload does nothing while it is
     * set. finishSynchronization clears it only when it still points at the finishing run, and
     * resetActualSync clears it unconditionally.
     */
    private static DCPSynchronization sInstance;

    public enum SYNCHRONIZATION_MODE {
        SYNC_ALL,
        HTML_CONTENT_ONLY,
        DCP_ONLY,
        BLE_ONLY,
    }

    public static boolean isRunning() {
        return sInstance != null;
    }

    /**
     * Starts a DCP synchronization.
     * The synchronization takes place asynchronously and does not block the caller.
     * When the synchronization is completed, a "key_dcp_synchronization_end"
     * intent is broadcast to local ({@link LocalBroadcastManager LocalBroadcastManager}) subscribers.
     *
     * @param context the request context.
     */
    public static void start(final Context context) {
        // A call made while a run is active is dropped, not queued, and the caller gets no sign of
        // it.
        if (sInstance == null) {
            sInstance = new DCPSynchronization(context, SYNCHRONIZATION_MODE.SYNC_ALL, 0);
            sInstance.execute();
        }
    }

    /**
     * Starts a DCP synchronization for one part of the whole synchronization
     * @param context
     * @param mode the synchronization mode : DCP, BLE, or ALL.
     */
    public static void start(final Context context, final SYNCHRONIZATION_MODE mode) {
        start(context, mode, 0);
    }

    /**
     * Starts a DCP synchronization
     * @param context
     * @param mode
     */
    public static void start(final Context context, final SYNCHRONIZATION_MODE mode, int requestCode) {
        // requestCode is echoed back as "key_request_code" in the end broadcast, so a caller can
        // recognize the answer to its own request.
        if (sInstance == null) {
            sInstance = new DCPSynchronization(context, mode, requestCode);
            sInstance.execute();
        }
    }

    /**
     * Starts a DCP synchronization with delay
     * @param context
     * @param delay the delay of the synchronization
     */
    public static void startWithDelay(final Context context, final int delay) {
        if (sInstance == null) {
            sInstance = new DCPSynchronization(context, SYNCHRONIZATION_MODE.SYNC_ALL, 0);
            // The delay becomes params[0], and doInBackground sleeps that long on the background
            // thread before syncAll; for example, 2000 waits 2 s.
            sInstance.execute(delay);
        }
    }

    /**
     * Reset the sInstance from synchro
     */
    public static void resetActualSync() {
        // Only drops the reference; the running task keeps going. Its BLE callback and watchdog
        // then see that sInstance is not theirs and stop, and its finishSynchronization leaves any
        // newer run in place.
        if (sInstance != null) {
            sInstance = null;
        }
    }

    private DCPSynchronization(final Context context, final SYNCHRONIZATION_MODE mode, final int requestCode) {
        mConfigurationManager = KoinJavaComponent.get(BodyConfigurationManager.class);
        mDataTrackingApi = KoinJavaComponent.get(DataTrackingApi.class);
        mEventCollector = KoinJavaComponent.get(GSEventCollector.class);
        mApiWrapper = KoinJavaComponent.get(ApiWrapper.class);

        profilesOfCurrentAccount = new ArrayList<>();
        // Starts empty and is replaced only by a successful user read.
        mHouseholdId = EMPTY_STRING;

        mContext = context;
        mSynchronizationMode = mode;
        mRequestCode = requestCode;

        Timber.d("Start synchronization");
    }

    @Override
    protected String doInBackground(Integer... params) {
        FirebaseCrashlytics.getInstance().log(LOG_TAG + " #startSynchronization");

        status = new SynchronizationStatus();
        // The receiver is registered before any step runs, so BLE frames broadcast under
        // "key_intent_ble_frame_type" reach the BleHelper during the BLE step. It is unregistered
        // in finishSynchronization.
        mApplianceDataChangedReceiver = new ApplianceDataChangedReceiver();
        mApplianceDataChangedReceiver.setOnReceivedBleApplianceDataChanged(this::onReceivedBleApplianceDataChanged);
        IntentFilter intentFilter = new IntentFilter("key_intent_ble_frame_type");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mApplianceDataChangedReceiver, intentFilter);

        if (params.length > 0) {
            try {
                Thread.sleep(params[0]);
            } catch (InterruptedException e) {
                Timber.e(e);
                // Re-sets the interrupt flag, but the synchronization still goes ahead without the
                // full delay.
                Thread.currentThread().interrupt();
            }
        }

        Timber.d("Start %s sync", mSynchronizationMode);
        // Only launches the first step; the rest run in callbacks, so doInBackground can return
        // before the synchronization ends.
        syncAll();
        return null;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {
    }

    // ********************** Getters ************************
    private UserHelper getUserHelper() {
        // Each helper getter builds its helper on first use and reuses it for the rest of this
        // run. This UserHelper shares the UserPreferenceHelper returned by
        // getUserPreferenceHelper.
        if (null == mUserHelper) {
            final GSUserManager userManager = GSUserManager.getInstance();
            mUserHelper = new UserHelper(userManager, BodyPartnerPreferences.getInstance(),
                    new AccountRequest(), new GoalRequest(), new SettingsRequest(), getUserPreferenceHelper(), new ProductHelper(userManager, new DeviceRequest()));
        }
        return mUserHelper;
    }

    private BleHelper getBleHelper() {
        if (null == mBleHelper) {
            mBleHelper = new BleHelper(GSUserManager.getInstance(), ConnectedAppliancesSingleton.getInstance(), new MeasureRequest(),
                    new GoalRequest(), new SettingsRequest(), mDataTrackingApi, mEventCollector);
        }
        return mBleHelper;
    }

    private MeasureHelper getMeasureHelper() {
        if (null == mMeasureHelper) {
            mMeasureHelper = new MeasureHelper(mContext, GSUserManager.getInstance().getMeasureApi(),
                    new MeasureRequest(), new GoalRequest(), new SettingsRequest(),
                    new DeviceRequest(), BodyPartnerPreferences.getInstance());
        }
        return mMeasureHelper;
    }

    private UserPreferenceHelper getUserPreferenceHelper() {
        if (null == mUserPreferenceHelper) {
            mUserPreferenceHelper = new UserPreferenceHelper(new GoalRequest(), new SettingsRequest(), GSUserManager.getInstance());
        }
        return mUserPreferenceHelper;
    }

    // ********************** Synchronization steps ************************

    /**
     * All synchronization steps run one after the other in the sequence :
     * <ol>
     * <li> HTML content
     * <li> DCP read (users)
     * <li> DCP read (measures)
     * <li> BLE data
     * <li> DCP write
     * </ol>
     */
    private void syncAll() {
        // BLE_ONLY ignores the network entirely. DCP_ONLY and SYNC_ALL take the same path here,
        // starting with HTML content when the network is up.
        if (mSynchronizationMode == SYNCHRONIZATION_MODE.BLE_ONLY) {
            syncBLE();
        } else if (Utils.Connectivity.isNetworkConnected()) {
            syncHTMLContents();
        } else {
            // Offline, every mode except HTML_CONTENT_ONLY still does BLE; syncNetworkWrite then
            // checks the network again and finishes.
            status.setNetworkAvailable(false);
            // Mode html only, we finish the synchronization as network is not available
            if (mSynchronizationMode == SYNCHRONIZATION_MODE.HTML_CONTENT_ONLY) {
                finishSynchronization();
            } else {
                syncBLE();
            }
        }
    }

    private void syncBLE() {
        Timber.d("syncBLE");

        // The callback and the watchdog race through mBleHandled.compareAndSet, so only one of
        // them continues the chain. The three DONE values count as success, and every other result
        // counts as failure.
        getBleHelper().sync(result -> {
            // Check that the synchronization has not been cancelled while waiting for answer
            if(sInstance != null && mBleHandled.compareAndSet(false, true)) {
                switch (result) {
                    case BOTH_SYNC_DONE:
                    case ONLY_BFA_SYNC_DONE:
                    case ONLY_DTM_SYNC_DONE:
                        status.setBleSyncSuccessfullyPerformed(true);
                        break;
                    default:
                        status.setBleSyncSuccessfullyPerformed(false);
                        break;
                }

                if (mSynchronizationMode == SYNCHRONIZATION_MODE.BLE_ONLY) {
                    finishSynchronization();
                } else {
                    syncNetworkWrite();
                }
            }
        });

        // A Thread can be started only once, so the NEW check keeps a repeated syncBLE call from
        // throwing IllegalThreadStateException.
        if (bleWatchdog.getState() == Thread.State.NEW) {
            // Start watchdog for the first time
            bleWatchdog.start();
        }
    }

    private void syncNetworkWrite() {
        Timber.d("syncNetworkWrite");
        // Stops the watchdog once the chain has moved on. When the watchdog itself timed out and
        // called this, the call sets the flag on its own thread.
        if (!bleWatchdog.isInterrupted()) {
            bleWatchdog.interrupt();
        }

        // The network is checked again because this step can follow an offline BLE step. The write
        // uses the household id and profiles from the user read, its result is ignored, and the
        // run finishes either way.
        if (Utils.Connectivity.isNetworkConnected()) {
            // synchronization with DCP : write
            getMeasureHelper().sync(mHouseholdId, profilesOfCurrentAccount, (result, measureIds) -> finishSynchronization());
        } else {
            status.setNetworkAvailable(false);

            finishSynchronization();
        }
    }

    private void readDataFromDCP() {
        // On success, the household id and the profile list are replaced, then measures sync. On
        // failure, the DCP error flag is set and the run finishes, skipping measures, BLE and the
        // write.
        getUserHelper().syncUsers(new UserHelper.UserHelperSynchronizationCallback() {
            @Override
            public void onSuccess(@NonNull String householdId, @NonNull List<BodyPartnerProfile> usersProfileList) {
                mHouseholdId = householdId;
                profilesOfCurrentAccount.clear();
                profilesOfCurrentAccount.addAll(usersProfileList);

                syncMeasures();
            }

            @Override
            public void onFailure(@NonNull UserHelper.UserSyncResult userSyncResult) {
                Timber.e("Read data from DCP failed");
                status.setDcpCommunicationErrorOccurred(true, null);
                // If the failure left no authenticated user, the stored last account id is set to
                // -1, DiscoverActivity is opened and tracking is told the user disconnected,
                // before finishing.
                if (!GSUserManager.getInstance().isUserAuthenticated()) {
                    BodyPartnerPreferences.getInstance().setLastAccountIdLogged(-1);

                    mContext.startActivity(new Intent(mContext, DiscoverActivity.class));
                    mDataTrackingApi.getConfigService().onUserConnectionChanged(false, null, null);
                    finishSynchronization();
                } else {
                    finishSynchronization();
                }
            }
        });
    }

    private void syncHTMLContents() {
        // The first element of the returned pair feeds HTMLContent. A failed content sync and a
        // failed document request both set the error flag and then continue exactly as a success
        // would: finish in HTML_CONTENT_ONLY mode, otherwise read users.
        disposable = mApiWrapper.getDocumentApis()
                .subscribe(pair -> {
                    HTMLContent htmlContent = new HTMLContent(BodySettingsManager.getInstance(), mConfigurationManager, pair.getFirst());
                    htmlContent.sync(success -> {
                        status.setDcpCommunicationErrorOccurred(!success, null);

                        // Mode Html only, then finish synchronization
                        if (mSynchronizationMode == SYNCHRONIZATION_MODE.HTML_CONTENT_ONLY) {
                            finishSynchronization();
                        } else {
                            readDataFromDCP();
                        }
                        return null;
                    });
                }, throwable -> {
                    Timber.e(throwable, "Document list request failed");
                    status.setDcpCommunicationErrorOccurred(true, null);
                    if (mSynchronizationMode == SYNCHRONIZATION_MODE.HTML_CONTENT_ONLY) {
                        finishSynchronization();
                    } else {
                        readDataFromDCP();
                    }
                });
    }

    private void syncMeasures() {
        // The measure result is ignored; BLE follows whatever the outcome.
        getMeasureHelper().sync(mHouseholdId, profilesOfCurrentAccount, (result, measureIds) -> syncBLE());
    }

    // ******************* Utilities ************************
    private void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE frameType, Constant.Ble.DEVICE_TYPE deviceType) {
        // Forward the received bluetooth frame to the BLE helper
        getBleHelper().handleBleFrame(frameType, deviceType);
    }

    /**
     * Ends a DCP synchronization and notifies subscribers.
     * When the synchronization is completed, a "key_dcp_synchronization_end"
     * intent is broadcast to local ({@link LocalBroadcastManager LocalBroadcastManager}) subscribers.
     */
    private void finishSynchronization() {
        FirebaseCrashlytics.getInstance().log(LOG_TAG + " #finishSynchronization");

        Timber.d("finishSynchronization");

        // Sort by functionnal ID
        Collections.sort(profilesOfCurrentAccount, (obj1, obj2) -> obj1.getFunctionalId().compareTo(obj2.getFunctionalId()));

        Intent intent = new Intent("key_dcp_synchronization_end");
        intent.putExtra("key_dcp_status", status);
        intent.putExtra("key_request_code", mRequestCode);
        intent.putParcelableArrayListExtra("key_dcp_profile_list", profilesOfCurrentAccount);
        // The broadcast goes out before cleanup, so subscribers are notified even while the
        // receiver and subscription are still live.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        if (mApplianceDataChangedReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mApplianceDataChangedReceiver);
        }

        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // A run that was reset with resetActualSync leaves a newer run's sInstance untouched.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
