/*
 * Hosts the dashboard screen: up to four tile fragments (BMI, body measures, body composition and
 * goals thumbnail) placed into containers fragment0 to fragment3 inside a scroll view, plus an
 * app-feedback banner. Each onResume rebuilds the tiles from the household in the arguments, picks
 * a tile order, commits the tiles in one child transaction and then sizes each container from the
 * display height. While resumed, it listens for the local "key_dcp_synchronization_end" broadcast.
 * That broadcast updates the household profiles, refreshes or re-places tiles, and may show a
 * Bluetooth advice popup or switch to the initiation route. mFragmentOrder is set while the order
 * is chosen, and refreshFragments later reads it to find the container that holds the body
 * composition tile.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.dashboard.DashboardOrderUtils;
import com.zensavo.bodypartner.goalsthumbnail.GoalsThumbnailFragment;
import com.zensavo.bodypartner.goalsthumbnail.GoalsThumbnailPresenter;
import com.zensavo.bodypartner.goalsthumbnail.prefs.ThumbnailSharedPreferences;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.dcp.models.SynchronizationStatus;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modappfeedback.service.FeedbackManager;
import com.zensavo.modble.components.GSPermissionUtils;
import com.zensavo.modble.managers.GSBleManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as click listener for the two feedback banner images registered in onCreateView.
 */
public class DashboardFragment extends BleFragment implements View.OnClickListener {

    /**
     * Key under which newInstance stores the household and onResume reads it back.
     */
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";
    /**
     * Scroll offset supplied from outside through saveScrollPosition. onResume restores it only
     * when it is non-zero and the first-time scroll hint is not played.
     */
    private int mSaveYScrollPosition = 0;
    /**
     * Re-read from the arguments at every onResume, then changed in place by the sync broadcast
     * with the received main profile and members.
     */
    private BodyPartnerHousehold mHousehold;
    private View mRootView;
    /**
     * Records which branch getFragmentsOrder last took. refreshFragments uses it to find the
     * container of a body composition tile that is added or hidden after the first layout.
     */
    private FRAGMENT_ORDER mFragmentOrder = FRAGMENT_ORDER.ORDER_1;
    private ScrollView mScrollView;
    private ConstraintLayout mFeedbackThumbnail;
    private FeedbackManager.FeedbackListener mFeedbackListener;
    /**
     * Tile instances are created again on every onResume by initializeDashboardFragment.
     * mBodyCompositionFragment stays null while the current profile's age is 6 or less.
     */
    private BMIFragment mBmiFragment = null;
    private BodyCompositionFragment mBodyCompositionFragment = null;
    private BodyMeasuresFragment mBodyMeasuresFragment = null;
    private GoalsThumbnailFragment mGoalsThumbnailFragment = null;

    /**
     * The household is stored as a parcelable argument, which the system keeps when it re-creates
     * the fragment; onResume reads it back.
     */
    public static DashboardFragment newInstance(BodyPartnerHousehold household) {
        DashboardFragment mDashBoardFragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        mDashBoardFragment.setArguments(args);
        return mDashBoardFragment;
    }

    /**
     * Starts a scan only when the device is BLE compliant and GSBleManager reports BLE ready for
     * this context; otherwise it does nothing. onPause stops the scan.
     */
    private static void startBleScan(Context context) {
        if (Utils.Connectivity.isBluetoothLowEnergyCompliant() && GSBleManager.getInstance().isBleReady(context))
            Utils.Connectivity.startBleScan(context);
    }

    /**
     * Requires the host activity to be a NavigationDrawerBaseActivity, because the activity is
     * cast directly to set the header title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        ((NavigationDrawerBaseActivity) getActivity()).setHeaderTitle(getString(R.string.app_name));

        // The banner keeps its layout visibility until displayAppFeedback sets it at each
        // onResume; after that, the listener below shows or hides it when the manager triggers or
        // dismisses an item.
        mFeedbackThumbnail = (ConstraintLayout) mRootView.findViewById(R.id.rl_feedback_thumbnail);
        mRootView.findViewById(R.id.im_feedback_cross).setOnClickListener(this);
        mRootView.findViewById(R.id.im_feedback_smiley).setOnClickListener(this);
        ((TextView) mRootView.findViewById(R.id.tv_feedback_label)).setTypeface(tfReg);

        // Get scrollView.
        mScrollView = (ScrollView) mRootView.findViewById(R.id.scrollView);

        // Only trigger and dismiss change the thumbnail; the other two callbacks are ignored. The
        // listener goes with this view, in onDestroyView.
        mFeedbackListener = new FeedbackManager.FeedbackListener() {
            @Override
            public void onFeedbackItemTriggered() {
                mFeedbackThumbnail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFeedbackItemHasToBeRemoved() {

            }

            @Override
            public void onFeedbackItemHasToBeTriggered() {

            }

            @Override
            public void onFeedbackDismissed() {
                mFeedbackThumbnail.setVisibility(View.GONE);
            }
        };
        FeedbackManager.getInstance().addFeedBackListener(mFeedbackListener);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView, so the manager stops calling into a thumbnail view
        // that is being torn down.
        FeedbackManager.getInstance().removeFeedBackListener(mFeedbackListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        startBleScan(getContext());
        // Schedules a DCPSynchronization run with a 5000 delay. Its end is reported through the
        // broadcast registered further down, so the result reaches this fragment only if it
        // arrives while the fragment is still resumed.
        DCPSynchronization.startWithDelay(getActivity(), 5000);
        Utils.Connectivity.refreshBondedDeviceCache();

        // Must be read first, because initializeDashboardFragment and getFragmentsOrder both
        // dereference the current profile of mHousehold.
        mHousehold = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);
        initializeDashboardFragment(mHousehold);

        //Get the List of all supported dashboard fragments for given account
        List<DashboardOrderUtils.DashboardTileType> dashboardTileOrder = getFragmentsOrder(
                mHousehold.getCurrentProfile().getFunctionalId());
        //Instantiate the corresponding Fragment based on the dashboard order
        List<BleFragment> bleFragments = displayDashboardCards(dashboardTileOrder);

        // Order matters here. instantiateFragments sets the container visibilities that
        // computeDashboardCardSize reads for fragment1, and both index the list at positions 0 to
        // 3, so the tile order must yield at least four entries.
        instantiateFragments(bleFragments);
        computeDashboardCardSize(bleFragments);
        displayAppFeedback();
        // Registered here and unregistered in onPause, so sync results are handled only while the
        // dashboard is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("key_dcp_synchronization_end"));

        AccountRequest accountRequest = new AccountRequest();
        Account account = accountRequest.getCurrentAccount();
        // The scroll hint plays when the account has not seen it yet or when the app-level flag
        // says the dashboard was not displayed yet; the account is then marked as seen and saved.
        // Otherwise a saved non-zero offset is restored, and an offset of 0 keeps the view at the
        // top.
        if (account != null && (!account.isDashboardScrollingSeen() || !BodyPartnerApp.isDashboardAlreadyDisplayed())) {
            triggerDashboardScrolling();
            account.setDashboardScrollingSeen(true);
            accountRequest.saveAccount(account);
        } else if (mSaveYScrollPosition != 0) {
            restoreScrollPosition(mSaveYScrollPosition);
        }
        // Set only after the check above, so the first resume with the flag unset still plays the
        // hint.
        if (!BodyPartnerApp.isDashboardAlreadyDisplayed())
            BodyPartnerApp.setDashboardAlreadyDisplayed(true);

    }

    /**
     * Builds fresh tile fragments for the household. The body composition tile exists only when
     * the current profile's age is above 6: age 7 gets one, while age 6 gets null, which later
     * leaves an empty slot. The age test reads mHousehold rather than the parameter; onResume
     * passes that same object.
     */
    private void initializeDashboardFragment(BodyPartnerHousehold household) {
        mBmiFragment = BMIFragment.newInstance(household);
        mBodyMeasuresFragment = BodyMeasuresFragment.newInstance(household);
        if (mHousehold.getCurrentProfile().getAge() > 6) {
            mBodyCompositionFragment = BodyCompositionFragment.newInstance(household);
        } else {
            mBodyCompositionFragment = null;
        }
        mGoalsThumbnailFragment = GoalsThumbnailFragment.Companion.newInstance(household);

        // The presenter is built with the goals fragment, the current profile, thumbnail
        // preferences and a GoalRequest, and no reference to it is kept in this class.
        new GoalsThumbnailPresenter(mGoalsThumbnailFragment,
                household.getCurrentProfile(),
                new ThumbnailSharedPreferences(BodyPartnerApp.bodyPartnerAppContext),
                new GoalRequest());
    }

    /**
     * Defers scrollTo until the next global layout, when the content of the scroll view has been
     * measured, because scrollTo clamps to the content range. The listener removes itself so it
     * runs once. isAlive is checked because adding a listener to a dead observer throws
     * IllegalStateException.
     */
    private void restoreScrollPosition(final int yPosition) {
        final ViewTreeObserver observer = mRootView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removal goes through a fresh getViewTreeObserver call, because the observer
                    // captured earlier may no longer be alive when layout happens.
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mScrollView.scrollTo(0, yPosition);
                }
            });
        }
    }

    /**
     * Plays a one-time hint that the dashboard scrolls. After the first layout it jumps to the
     * bottom, waits 1000 ms, then animates scrollY back to 0 over 750 ms.
     */
    private void triggerDashboardScrolling() {
        final ViewTreeObserver observer = mRootView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                    // The no-argument Handler binds to the looper of the current thread, which is
                    // the main thread because layout callbacks run there.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        ObjectAnimator anim = ObjectAnimator.ofInt(mScrollView, "scrollY", 0);
                        anim.setDuration(750).start();
                    }, 1000);
                }
            });
        }
    }

    /**
     * Handles the end of a DCPSynchronization run using the key_dcp_profile_list and
     * key_dcp_status extras. It first updates the household and the drawer header. It then either
     * leaves for the initiation route or refreshes the tiles, and finally reacts to whether a BLE
     * sync took place.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<BodyPartnerProfile> listProfiles = intent.getParcelableArrayListExtra("key_dcp_profile_list");

            // The first received profile becomes the main profile and the rest become members.
            // Three profiles give one main profile and two members; a single profile leaves the
            // members unchanged; a null or empty list leaves the household untouched.
            if (listProfiles != null && !listProfiles.isEmpty()) {
                mHousehold.setMainProfile(listProfiles.get(0));
                if (listProfiles.size() > 1)
                    mHousehold.setMembers(listProfiles.subList(1, listProfiles.size()));
            }

            ((NavigationDrawerBaseActivity) getActivity()).updateCurrentProfile(mHousehold.getCurrentProfile());

            if (mHousehold.getCurrentProfile() != null) {
                // Leaves the dashboard only when settings exist for the profile, the initiation
                // intent targets a component other than NavigationDrawerBaseActivity, and the
                // initiation route is not done; the activity is then finished. Otherwise the order
                // is computed again, which also updates mFragmentOrder, and the tiles are
                // refreshed.
                Intent initIntent = Utils.Navigation.getInitiationRouteState(getActivity(), mHousehold);
                Settings settings = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId());
                if (settings != null && initIntent.getComponent() != null
                        && !initIntent.getComponent().getClassName().equals(NavigationDrawerBaseActivity.class.getName()) && !settings.isInitiationRouteDone()) {
                    startActivity(initIntent);
                    getActivity().finish();
                } else
                    refreshFragments(getFragmentsOrder(mHousehold.getCurrentProfile().getFunctionalId()));
            }
            ((NavigationDrawerBaseActivity) getActivity()).setHeaderPicture(new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId()).getPicturePath());
            ((NavigationDrawerBaseActivity) getActivity()).setHeaderProfilePseudo(mHousehold.getCurrentProfile().getPseudo());
            ((NavigationDrawerBaseActivity) getActivity()).updateCarousel();

            // Retrieve the status to know if sync was performed or not.
            SynchronizationStatus syncStatus = (SynchronizationStatus)
                    intent.getSerializableExtra("key_dcp_status");
            SettingsRequest settingsRequest = new SettingsRequest();

            // Without a BLE sync, the popup appears only after more than 15 days since the last
            // connection: 16 days shows it, 15 does not. A successful sync instead stamps the
            // current date as the last DCP sync measure date.
            if (!syncStatus.isBleSyncSuccessfullyPerformed()) {
                int nbDays = settingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId()).getDaysSinceLastConnexion();

                //check the corresponding popup to be displayed
                if (nbDays > 15) {
                    CustomDialogFragment popupAdvice = CustomDialogFragment.newInstance(
                            getActivity(),
                            CustomDialogFragment.Style.POPUP_GENERIC,
                            getString(R.string.popup_bluetooth_disconnected_title),
                            getString(R.string.popup_bluetooth_disconnected_message),
                            0);

                    // On validation, Android 12 and above needs the runtime BLE permission, so it
                    // is requested when missing; otherwise, and on older versions, Bluetooth is
                    // enabled directly. Either way, a new sync is then scheduled with a 2000
                    // delay, without waiting for any permission answer.
                    popupAdvice.setValidateDialogFragmentListener(() -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (!GSPermissionUtils.isBlePermissionGranted(BodyPartnerApp.bodyPartnerAppContext)) {
                                GSPermissionUtils.forceRequestBlePermission(getActivity());
                            } else {
                                Utils.Connectivity.enableBluetooth();
                            }
                        } else {
                            Utils.Connectivity.enableBluetooth();
                        }

                        DCPSynchronization.startWithDelay(getActivity(), 2000);
                    });

                    popupAdvice.show(getChildFragmentManager(), "dashboard_popup_info_ble_synchronization_advice");
                    // A page load event is logged each time the popup is shown.
                    Utils.Navigation.generatePageLoadEvent(
                            "PAIRING",
                            "Pairing_Popup_Synchronization_Advice",
                            mEventCollector
                    );
                }
            } else {
                Settings settings = settingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId());
                if (settings != null) {
                    settings.setLastDCPSyncMeasureDate(new Date());
                    settingsRequest.saveSettings(settings);
                }
            }
        }
    };


    /**
     * Resets the banner at each resume from the current state of the manager, rather than relying
     * only on listener events.
     */
    private void displayAppFeedback() {
        if (FeedbackManager.getInstance().shouldTriggerCustomBehavior())
            mFeedbackThumbnail.setVisibility(View.VISIBLE);
        else
            mFeedbackThumbnail.setVisibility(View.GONE);
    }

    /**
     * Derives two container heights from the display size and the status bar dimension.
     * doubleFragmentHeight is 85% of the display minus the status bar. singleFragmentHeight is the
     * full display minus the status bar and 50 dp. For a 2000 px display with a 60 px status bar,
     * doubleFragmentHeight is 1700 - 60 = 1640; if 50 dp is 150 px, singleFragmentHeight is 2000 -
     * 60 - 150 = 1790.
     */
    private void computeDashboardCardSize(List<BleFragment> bleFragments) {
        Point realSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(realSize);

        // Looks up the platform status_bar_height dimension by name at run time.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
        int doubleFragmentHeight = (int) (realSize.y * 0.85);
        doubleFragmentHeight -= statusBarHeight;

        int singleFragmentHeight = realSize.y;
        singleFragmentHeight -= statusBarHeight;

        singleFragmentHeight -= (int) Utils.Conversion.pxFromDp(50.0F);

        // The height of each container depends on its slot and its tile type; see
        // setFragmentHeight.
        setFragmentHeight(R.id.fragment0, bleFragments.get(0), doubleFragmentHeight, singleFragmentHeight);
        setFragmentHeight(R.id.fragment1, bleFragments.get(1), doubleFragmentHeight, singleFragmentHeight);
        setFragmentHeight(R.id.fragment2, bleFragments.get(2), doubleFragmentHeight, singleFragmentHeight);
        setFragmentHeight(R.id.fragment3, bleFragments.get(3), doubleFragmentHeight, singleFragmentHeight);
    }

    /**
     * Get a list of tile corresponding to a specific order based on the current profile:
     * - If DTM only and do not have weight information: put body measure tile first
     * - Otherwise use the custom order if any, or the default order
     *
     * @return a List<> representing the order to be placed for each dashboard tiles
     */
    private List<DashboardOrderUtils.DashboardTileType> getFragmentsOrder(String functionalId) {

        // A custom order is copied into this new list, so changes to the returned list do not
        // touch the list held by the preferences. The generic orders are returned as
        // DashboardOrderUtils gives them.
        List<DashboardOrderUtils.DashboardTileType> fragmentOrder = new ArrayList<>();

        //Check if custom dashboard order exists
        List<DashboardOrderUtils.DashboardTileType> customDashboard = BodyPartnerPreferences.getInstance().getDashboardFragmentsOrder(functionalId);

        // 1 - get custom order if present
        if (customDashboard != null && !customDashboard.isEmpty()) {
            mFragmentOrder = FRAGMENT_ORDER.CUSTOM;
            fragmentOrder.addAll(customDashboard);
        }
        // 2 - check if DTM only
        else if(DashboardOrderUtils.Companion.hasDTM(functionalId) && !DashboardOrderUtils.Companion.hasWeightMeasurement(functionalId)){
            new DashboardOrderUtils();
            // refreshFragments assumes that body composition sits in fragment3 for ORDER_2 and in
            // fragment2 for ORDER_1.
            mFragmentOrder = FRAGMENT_ORDER.ORDER_2;
            fragmentOrder = DashboardOrderUtils.Companion.getGenericTileOrder(DashboardOrderUtils.BodyMeasurePosition.BODY_MEASURE_FIRST);
        }
        // 3 - get default order
        else {
            mFragmentOrder = FRAGMENT_ORDER.ORDER_1;
            fragmentOrder = DashboardOrderUtils.Companion.getGenericTileOrder(DashboardOrderUtils.BodyMeasurePosition.BODY_MEASURE_LAST);
        }

        return fragmentOrder;
    }

    /**
     * Based on the previous step we will instantiate the enabled dashboard tiles in the corresponding order
     *
     * @param dashboardFragments List from previous step
     * @return List containing all the Dashboard fragment ORDERED.
     */
    private List<BleFragment> displayDashboardCards(List<DashboardOrderUtils.DashboardTileType> dashboardFragments) {

        // Keeps one entry per recognised tile type, in order. It may hold null for
        // BODY_COMPOSITION when no such tile was created, so positions still line up with
        // containers fragment0 to fragment3. Unknown types are skipped, which moves later tiles
        // one slot up. A type listed twice adds the same instance twice.
        List<BleFragment> enabledDashboardFragments = new ArrayList<>();

        for (DashboardOrderUtils.DashboardTileType tileType : dashboardFragments) {

            switch (tileType) {
                case BMI:
                    enabledDashboardFragments.add(mBmiFragment);
                    break;
                case BODY_MEASURE:
                    enabledDashboardFragments.add(mBodyMeasuresFragment);
                    break;
                case BODY_COMPOSITION:
                    enabledDashboardFragments.add(mBodyCompositionFragment);
                    break;
                case BODY_THUMBNAIL:
                    enabledDashboardFragments.add(mGoalsThumbnailFragment);
                    break;
                default:
                    break;
            }
        }
        return enabledDashboardFragments;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the scan started in onResume and unregisters the sync receiver registered there.
        GSBleManager.getInstance().scanStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * BLE data intents that reach this fragment are ignored.
     */
    @Override
    protected void onReceiveBleData(Intent intent) {
    }

    /**
     * Constant labels for this screen, returned as the element type and the section label.
     */
    @Override
    public String getSebAnaElementType() {
        return "Dashboard";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "DASHBOARD";
    }

    /**
     * Replaces each non-null tile into its container within one child transaction, adds each
     * replace to the back stack, and shows that container. A null tile hides its container with
     * GONE. Needs at least four entries, indexed by the Constant.Storage.DashboardPosition values.
     */
    private void instantiateFragments(List<BleFragment> bleFragmentList) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (bleFragmentList.get(Constant.Storage.DashboardPosition.ZERO_POSITION.value()) != null) {
            transaction.replace(R.id.fragment0, bleFragmentList.get(Constant.Storage.DashboardPosition.ZERO_POSITION.value())).addToBackStack(null);
             mRootView.findViewById(R.id.fragment0).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.fragment0).setVisibility(View.GONE);
        }
        if (bleFragmentList.get(Constant.Storage.DashboardPosition.FIRST_POSITION.value()) != null) {
            transaction.replace(R.id.fragment1, bleFragmentList.get(Constant.Storage.DashboardPosition.FIRST_POSITION.value())).addToBackStack(null);
            mRootView.findViewById(R.id.fragment1).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.fragment1).setVisibility(View.GONE);
        }
        if (bleFragmentList.get(Constant.Storage.DashboardPosition.SECOND_POSITION.value()) != null) {
            transaction.replace(R.id.fragment2, bleFragmentList.get(Constant.Storage.DashboardPosition.SECOND_POSITION.value())).addToBackStack(null);
            mRootView.findViewById(R.id.fragment2).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.fragment2).setVisibility(View.GONE);
        }
        if (bleFragmentList.get(Constant.Storage.DashboardPosition.THIRD_POSITION.value()) != null) {
            transaction.replace(R.id.fragment3, bleFragmentList.get(Constant.Storage.DashboardPosition.THIRD_POSITION.value())).addToBackStack(null);
            mRootView.findViewById(R.id.fragment3).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.fragment3).setVisibility(View.GONE);
        }
        // One commit covers all the replaces. The transaction runs asynchronously, while the
        // visibility changes above take effect at once.
        transaction.commit();
    }

    /**
     * Sets the layout params of a container. No tile gives height 0, and the goals thumbnail gives
     * wrap content; otherwise the height comes from the slot. BMI and body composition tiles get a
     * fixed height, and other tiles get at least that height through setFullFragmentHeight, so
     * they may grow taller.
     */
    private void setFragmentHeight(int fragmentId, BleFragment fragment, int doubleFragmentHeight, int singleFragmentHeight) {
        final FrameLayout fragmentFrameLayout = (FrameLayout) mRootView.findViewById(fragmentId);
        if (fragment == null) {
            fragmentFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0));
        } else if(fragment instanceof GoalsThumbnailFragment) {
            fragmentFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            // fragment0 uses doubleFragmentHeight. fragment1 and fragment2 also use
            // doubleFragmentHeight when fragment1 is hidden; otherwise they fall through to the
            // fragment3 case and use singleFragmentHeight. For example, a body measures tile in
            // fragment2 with fragment1 visible gets a minimum of singleFragmentHeight.
            switch (fragmentId) {
                case R.id.fragment0:
                    if ((fragment instanceof BMIFragment) || (fragment instanceof BodyCompositionFragment)) {
                        fragmentFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                doubleFragmentHeight));
                    } else {
                        setFullFragmentHeight(fragmentFrameLayout, doubleFragmentHeight);
                    }
                    break;
                case R.id.fragment1:
                case R.id.fragment2:
                    // Reads the visibility set by instantiateFragments, so this must run after it.
                    // Called from onResume, fragment1 is hidden only when its own tile is null,
                    // which the null branch above already handles, so in practice this path
                    // affects only fragment2.
                    if (mRootView.findViewById(R.id.fragment1).getVisibility() == View.GONE) {
                        fragmentFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                doubleFragmentHeight));
                        break;
                    }
                // Reached directly for fragment3, and by fall-through from fragment1 and
                // fragment2.
                case R.id.fragment3:
                    if ((fragment instanceof BMIFragment) || (fragment instanceof BodyCompositionFragment)) {
                        fragmentFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                singleFragmentHeight));
                    } else {
                        setFullFragmentHeight(fragmentFrameLayout, singleFragmentHeight);
                    }
                    break;
                default:
                    Timber.w("Unexpected container ID: %d", fragmentId);
                    break;
            }
        }
    }

    /**
     * Lets the container lay out with its current params first, then raises it to minHeight only
     * if it measured shorter; a taller measured height is kept. Runs once per call because the
     * listener removes itself.
     */
    private void setFullFragmentHeight(final FrameLayout fragmentLayout, final int minHeight) {
        final ViewTreeObserver observer = fragmentLayout.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    fragmentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (fragmentLayout.getHeight() < minHeight)
                        fragmentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                minHeight));
                }
            });
        }
    }


    //Click
    @Override
    public void onClick(View v) {
        // The cross tells FeedbackManager to dismiss and hides the banner at once. The smiley
        // opens the feedback dialog on the fragment manager of this fragment, not on the child
        // manager.
        switch (v.getId()) {

            // When the user clicks the cross image
            case R.id.im_feedback_cross:
                FeedbackManager.getInstance().dismissRatingThumb();
                mFeedbackThumbnail.setVisibility(View.GONE);
                break;
            // When the user clicks the smiley image
            case R.id.im_feedback_smiley:
                Utils.Feedback.createFeedbackDialog(getActivity()).show(getFragmentManager());
                break;
            default:
                Timber.w("Unexpected clicked view");
                break;
        }
    }

    /**
     * Updates the existing tiles in place after a sync instead of rebuilding them. BMI and body
     * measures are refreshed. Body composition follows the age > 6 rule: it is refreshed if
     * present, created and committed into a slot if newly allowed, or dropped with its slot hidden
     * if no longer allowed. The container heights set in onResume are not computed again here.
     */
    private void refreshFragments(List<DashboardOrderUtils.DashboardTileType> fragmentsOrder) {
        mBmiFragment.refreshData(mHousehold);

        if (mHousehold.getCurrentProfile().getAge() > 6) {
            if (mBodyCompositionFragment != null) {
                mBodyCompositionFragment.refreshData(mHousehold);
            } else {
                mBodyCompositionFragment = BodyCompositionFragment.newInstance(mHousehold);
                // The slot for a new body composition tile comes from mFragmentOrder: fragment2
                // for ORDER_1 and fragment3 for ORDER_2. For CUSTOM it is the tile's index in
                // fragmentsOrder, so index 1 puts it in fragment1. An index of -1 or above 3 only
                // logs a warning, and the new tile is not committed.
                switch (mFragmentOrder) {

                    case ORDER_1:
                        getChildFragmentManager().beginTransaction().replace(R.id.fragment2, mBodyCompositionFragment).addToBackStack(null).commit();
                        mRootView.findViewById(R.id.fragment2).setVisibility(View.VISIBLE);
                        break;

                    case ORDER_2:
                        getChildFragmentManager().beginTransaction().replace(R.id.fragment3, mBodyCompositionFragment).addToBackStack(null).commit();
                        mRootView.findViewById(R.id.fragment3).setVisibility(View.VISIBLE);
                        break;
                    case CUSTOM:

                        //BC
                        switch (fragmentsOrder.indexOf(DashboardOrderUtils.DashboardTileType.BODY_COMPOSITION)) {

                            //zero
                            case 0:
                                getChildFragmentManager().beginTransaction().replace(R.id.fragment0, mBodyCompositionFragment).addToBackStack(null).commit();
                                mRootView.findViewById(R.id.fragment0).setVisibility(View.VISIBLE);
                                break;
                            //first
                            case 1:
                                getChildFragmentManager().beginTransaction().replace(R.id.fragment1, mBodyCompositionFragment).addToBackStack(null).commit();
                                mRootView.findViewById(R.id.fragment1).setVisibility(View.VISIBLE);
                                break;
                            //second
                            case 2:
                                getChildFragmentManager().beginTransaction().replace(R.id.fragment2, mBodyCompositionFragment).addToBackStack(null).commit();
                                mRootView.findViewById(R.id.fragment2).setVisibility(View.VISIBLE);
                                break;
                            //third
                            case 3:
                                getChildFragmentManager().beginTransaction().replace(R.id.fragment3, mBodyCompositionFragment).addToBackStack(null).commit();
                                mRootView.findViewById(R.id.fragment3).setVisibility(View.VISIBLE);
                                break;
                            default:
                                Timber.w("Unexpected position for body composition fragment: %d", fragmentsOrder.indexOf(DashboardOrderUtils.DashboardTileType.BODY_COMPOSITION));
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (mBodyCompositionFragment != null) {
            // Only the reference is cleared and the container hidden, using the same slot mapping
            // as above; no transaction here removes the tile already placed in that container.
            mBodyCompositionFragment = null;

            switch (mFragmentOrder) {
                case ORDER_1:
                    mRootView.findViewById(R.id.fragment2).setVisibility(View.GONE);
                    break;
                case ORDER_2:
                    mRootView.findViewById(R.id.fragment3).setVisibility(View.GONE);
                    break;
                case CUSTOM:

                    //BC
                    switch (fragmentsOrder.indexOf(DashboardOrderUtils.DashboardTileType.BODY_COMPOSITION)) {

                        //zero
                        case 0:
                            mRootView.findViewById(R.id.fragment0).setVisibility(View.GONE);
                            break;
                        //first
                        case 1:
                            mRootView.findViewById(R.id.fragment1).setVisibility(View.GONE);
                            break;
                        //second
                        case 2:
                            mRootView.findViewById(R.id.fragment2).setVisibility(View.GONE);
                            break;
                        //third
                        case 3:
                            mRootView.findViewById(R.id.fragment3).setVisibility(View.GONE);
                            break;
                        default:
                            Timber.w("Unexpected position for body composition fragment: %d", fragmentsOrder.indexOf(DashboardOrderUtils.DashboardTileType.BODY_COMPOSITION));
                            break;
                    }
                    break;
                default:
                    break;
            }

        }
        mBodyMeasuresFragment.refreshData(mHousehold);
    }

    /**
     * Stores an offset for the next onResume, which restores it only when it is non-zero and the
     * first-time scroll hint is not played.
     */
    public void saveScrollPosition(int position) {
        mSaveYScrollPosition = position;
    }

    /**
     * Returns 0 until onCreateView has set the scroll view.
     */
    public int getScrollViewYPosition() {
        return mScrollView != null ? mScrollView.getScrollY() : 0;
    }

    /**
     * The ordering branch taken by getFragmentsOrder; see mFragmentOrder.
     */
    private enum FRAGMENT_ORDER {
        ORDER_1,
        ORDER_2,
        CUSTOM;

    }

}
