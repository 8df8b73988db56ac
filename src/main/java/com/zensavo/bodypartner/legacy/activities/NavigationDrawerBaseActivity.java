package com.zensavo.bodypartner.legacy.activities;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.firstweighing.FirstWeighingActivity;
import com.zensavo.bodypartner.fixgoal.FixGoalsActivity;
import com.zensavo.bodypartner.legacy.activities.ble.BleFragmentActivity;
import com.zensavo.bodypartner.legacy.adapters.CarouselAdapter;
import com.zensavo.bodypartner.legacy.adapters.MenuAdapter;
import com.zensavo.bodypartner.legacy.beans.AutoSelectionProfileHandler;
import com.zensavo.bodypartner.legacy.ble.appliances.DTMAppliance;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.fragments.DashboardFragment;
import com.zensavo.bodypartner.legacy.fragments.GuideFragment;
import com.zensavo.bodypartner.legacy.fragments.LightCoachingFragment;
import com.zensavo.bodypartner.legacy.fragments.ProfileFragment;
import com.zensavo.bodypartner.legacy.fragments.SettingsFragment;
import com.zensavo.bodypartner.legacy.fragments.TrackingGoalIdealWeightFragment;
import com.zensavo.bodypartner.legacy.fragments.TrackingGoalMuscleFragment;
import com.zensavo.bodypartner.legacy.fragments.TrackingGoalStabilizedFragment;
import com.zensavo.bodypartner.legacy.fragments.TrackingGoalToneUpFragment;
import com.zensavo.bodypartner.legacy.fragments.debug.DebugFragment;
import com.zensavo.bodypartner.legacy.fragments.histories.HistoricFragment;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.bodypartner.legacy.views.ConnectionStatusBarView;
import com.zensavo.bodypartner.legacy.views.LightCoachWebView;
import com.zensavo.bodypartner.onboarding.DeviceFragment;
import com.zensavo.bodypartner.onboarding.MyDevicesActivity;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.GSBleUtils;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * Base activity hosting the navigation drawer, the profile carousel and the menu fragments
 */
public class NavigationDrawerBaseActivity extends BleFragmentActivity implements View.OnTouchListener, ConnectionStatusBarView.OnActionButtonClickListener {

    // Menu item positions which can be displayed
    public static final int MENU_DASHBOARD_POSITION = 0;
    public static final int MENU_SILHOUETTE_POSITION = 1;
    public static final int MENU_CHART_POSITION = 2;
    public static final int MENU_HISTORY_POSITION = 3;
    public static final int MENU_OBJECTIVE_POSITION = 4;
    public static final int MENU_LIGHT_COACHING = 5;
    public static final int MENU_PROFILE_POSITION = 6;
    public static final int MENU_BLANK_POSITION = 7;
    public static final int MENU_DEVICES_POSITION = 8;
    public static final int MENU_SETTINGS_POSITION = 9;
    public static final int MENU_GUIDE_POSITION = 10;
    public static final int MENU_DISCONNECT_POSITION = 11;
    public static final int MENU_DEBUG_POSITION = 12;

    /**
     * Duration of the new-data state on the status bar, in milliseconds.
     */
    private static final int CONNECTION_STATUS_BAR_NEW_DATA_STATE_DURATION = 4000;
    private DataTrackingApi mDataTrackingApi;
    private DataTrackingPrefHelper mDataTrackingPrefHelper;
    private ApiWrapper mApiWrapper;

    private BodyPartnerHousehold mHousehold;

    private DrawerLayout menuLayout;
    private ViewPager carousel;
    private CarouselAdapter carouselAdapter;
    private List<String> profileList;
    private List<String> pictureList;
    private CircleImageView profilePicture;
    private TextView headerProfilePseudo;
    private TextView headerTitle;
    private float abscissaActionDown = 0;
    private float abscissaActionUp = 0;
    private int mCurrentFragmentPosition;
    private Intent photoIntent = null; // use this to store the intent of the camera to call it after request permission result
    private long lastPressTime = 0; // use this to manage double tap on main activity
    private BodyPartnerPreferences preferences;

    // Profile auto selection indicator handler
    private AutoSelectionProfileHandler mAutoSelectionProfileHandler;
    /**
     * Registered only between onResume and onPause. A synchronization end while paused is not seen
     * until the next refresh.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCarousel();
        }
    };
    private boolean displayChartActivityOnBackPress;
    private Uri mDeepLinkUri;
    private int photoRequestCode;

    private Disposable mDisposable;

    private Toolbar mToolbar;
    private ConnectionStatusBarView mConnectionStatusBarView;

    /**
     * Dependencies are resolved at construction, before onCreate runs.
     */
    public NavigationDrawerBaseActivity() {
        mDataTrackingApi = KoinJavaComponent.get(DataTrackingApi.class);
        mDataTrackingPrefHelper = KoinJavaComponent.get(DataTrackingPrefHelper.class);
        mApiWrapper = KoinJavaComponent.get(ApiWrapper.class);
    }

    /**
     * Launched when activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init UX elements
        setContentView(R.layout.activity_navigation_drawer_layout);

        // Receiving intent from previous activity to initialize
        Intent intent = getIntent();

        // Initialize preferences helper
        this.preferences = BodyPartnerPreferences.getInstance();

        // When present, the light coaching screen opens on this URI instead of the household-based
        // page.
        mDeepLinkUri = intent.getParcelableExtra("key_light_coaching_goal_uri");

        // Receiving household from previous activity
        mHousehold = intent.getParcelableExtra("current_household");

        // Without a household, the disconnect branch logs out, starts DiscoverActivity and
        // finishes. The early return leaves the views, the carousel and the auto-selection handler
        // uninitialised.
        if (mHousehold == null) {
            // Without a household, the user is logged out
            setFragment(MENU_DISCONNECT_POSITION);
            return;
        }

        // In order to manage the scroll of the appbar layout with the coordinator layout and the nested scroll view (see fragments),
        // we add in layout/xml an appbarLayout with a toolbar
        mToolbar = findViewById(R.id.toolbar);

        // Recover the connection status bar view
        mConnectionStatusBarView = findViewById(R.id.connectionStatusBar);
        mConnectionStatusBarView.setOnActionButtonClickListener(this);

        // Creating the menu from the drawer layout
        menuLayout = findViewById(R.id.drawer_layout);
        menuLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Nothing to do
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Send analytics page load event
                Utils.Navigation.generatePageLoadEvent("HOME", "Home_Menu", mEventCollector);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Nothing to do
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Hides the keyboard as soon as the drawer starts settling, whether it is opening
                // or closing.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    // We will hide the keyboard (if present) when the drawer is settling
                    closeKeyboardIfOpened();
                }
            }
        });

        profileList = getPseudoList();
        // The picture list is built before the header reads the current settings further down.
        // getPseudoPicture creates and saves a missing Settings row for every member, so
        // getSettings for the current profile is expected to return a row by then.
        pictureList = getPseudoPicture();

        // Creating carousel from view pager
        carousel = findViewById(R.id.carousel);
        carouselAdapter = new CarouselAdapter(this, getSupportFragmentManager(), profileList, pictureList);
        carousel.setAdapter(carouselAdapter);
        carousel.addOnPageChangeListener(carouselAdapter);
        // Keeps up to 7 pages on each side alive, so the neighbouring profile pictures stay
        // rendered under the negative margin.
        carousel.setOffscreenPageLimit(7);
        // A negative page margin makes the neighbouring pages overlap the current one
        carousel.setPageMargin((int) Utils.Conversion.pxFromDp(-190.0F));

        // Initializing profile auto selector manager
        this.mAutoSelectionProfileHandler = new AutoSelectionProfileHandler(new WeakReference<>(this));

        // Set touch listener on carousel to be able to manage auto selection profile action.
        carousel.setOnTouchListener(this);

        int actualPosition = 0;
        // Linear search for the current profile's pseudo in the carousel list. The first matching
        // entry wins when pseudos repeat. If the pseudo is absent, the loop runs past the end and
        // get() throws IndexOutOfBoundsException, so the current profile must be a member of the
        // household.
        while (!this.profileList.get(actualPosition).equals(mHousehold.getCurrentProfile().getPseudo())) {
            actualPosition++;
        }

        // If the household is not full, the first carousel item is not a profile,
        // so the carousel index is the actual position + 1
        // Otherwise we keep the actual position calculated in the while loop
        if (this.profileList.size() < 8) {
            // Shift by one for the leading non-profile page. For example, with 3 members and the
            // current profile at list index 1, the carousel opens on item 2. At 8 or more members
            // there is no extra page and the index is used as is.
            actualPosition += 1;
        }

        carousel.setCurrentItem(actualPosition, false);

        // Display menu from list view
        ListView list = findViewById(R.id.menu_list);
        // Labels and icons are indexed by the MENU_*_POSITION constants and must stay in the same
        // order. MENU_DEBUG_POSITION has no entry here and is only reachable through the
        // fragment-selected extra.
        List<String> menuLabels = new ArrayList<>();
        menuLabels.add(getString(R.string.menu_dashboard));
        menuLabels.add(getString(R.string.menu_shape));
        menuLabels.add(getString(R.string.menu_trace));
        menuLabels.add(getString(R.string.menu_history));
        menuLabels.add(getString(R.string.menu_goals));
        menuLabels.add(getString(R.string.menu_lightcoaching));
        menuLabels.add(getString(R.string.menu_profil));
        menuLabels.add("");
        menuLabels.add(getString(R.string.menu_devices));
        menuLabels.add(getString(R.string.menu_config));
        menuLabels.add(getString(R.string.menu_guide));
        menuLabels.add(getString(R.string.menu_disconnect));

        // Populate the icons list
        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.dashboard_selector);
        icons.add(R.drawable.silhouette_selector);
        icons.add(R.drawable.suivi_selector);
        icons.add(R.drawable.historic_selector);
        icons.add(R.drawable.objectif_selector);
        icons.add(R.drawable.coaching_selector);
        icons.add(R.drawable.profil_selector);
        // The blank slot has no icon; the adapter is told its position.
        icons.add(0); // blank
        icons.add(R.drawable.devices_selector);
        icons.add(R.drawable.reglages_selector);
        icons.add(R.drawable.guide_selector);
        icons.add(R.drawable.deconnexion_selector);

        // Link the adapter to the list view
        list.setAdapter(new MenuAdapter(this, menuLabels, icons, MENU_BLANK_POSITION));


        // Adding function on menu items
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position != mCurrentFragmentPosition) {
                // Only a new menu selection clears the return to the charts. Reselecting the
                // current entry just closes the drawer.
                displayChartActivityOnBackPress = false; // a menu selection cancels the return to the charts on back press
                setFragment(position);
            }
            menuLayout.closeDrawers();
        });

        // Initialize the click listener on the menu vignette for open the menu drawer
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setTypeface(mTfBold);
        ImageView burgerButton = findViewById(R.id.headerBurger);

        // Populate the current picture for the current profile in the menu
        profilePicture = findViewById(R.id.headerProfilePicture);
        // Relies on the Settings rows that getPseudoPicture created above. Moving this before that
        // call can yield null for a profile that never had settings.
        Settings settings = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId());
        setHeaderPicture(settings.getPicturePath());

        // Populate the current pseudo for the current profile in the menu
        headerProfilePseudo = findViewById(R.id.headerProfileName);
        setHeaderProfilePseudo(mHousehold.getCurrentProfile().getPseudo());

        // Define the listener to the elements that could open the drawer
        View.OnClickListener openMenuDrawerListener = v -> menuLayout.openDrawer(Gravity.START);
        burgerButton.setOnClickListener(openMenuDrawerListener);
        profilePicture.setOnClickListener(openMenuDrawerListener);
        headerProfilePseudo.setOnClickListener(openMenuDrawerListener);
        // Get the selected fragment
        int selectedFragment = intent.getIntExtra("base_activity_fragment_selected", 0);
        setFragment(selectedFragment);
        // Read after the initial setFragment, so it only affects later back presses from the
        // history screen.
        displayChartActivityOnBackPress = intent.getBooleanExtra("start_from_chart_activity", false);
    }

    /**
     * Use onResume to register local receiver
     */
    @Override
    public void onResume() {
        super.onResume();

        // register broadcast outside of activity
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("key_dcp_synchronization_end"));

        // Close keyboard if it is still open
        closeKeyboardIfOpened();
    }

    /**
     * Use onPause to unregister local receiver
     */
    @Override
    public void onPause() {
        super.onPause();

        // unregister broadcast outside of activity
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

        // Reset the auto selection profile handler, if the view is not visible anymore
        this.mAutoSelectionProfileHandler.removeMessages(AutoSelectionProfileHandler.AUTO_SELECTION_PENDING);

        if ((mDisposable != null) && (!mDisposable.isDisposed())) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE frameType, Constant.Ble.DEVICE_TYPE deviceType) {
        switch (frameType) {
            case PRODUCT_STATUS: {
                // We have data from the appliance (Product status)
                showHelp(deviceType);
                break;
            }
            case CURRENT_MEASURE: {
                // Send the new data available signal to the connection status bar
                if (deviceType == Constant.Ble.DEVICE_TYPE.DTM_DEVICE) {
                    setConnectionStatusBarNewDataState(ConnectionStatusBarView.ConnectionState.NEW_DATA_FROM_MEASURER);
                } else {
                    setConnectionStatusBarNewDataState(ConnectionStatusBarView.ConnectionState.NEW_DATA_FROM_SCALE);
                }
                break;
            }
            case PROFILE_HISTORY: {

                if (deviceType == Constant.Ble.DEVICE_TYPE.DTM_DEVICE) {
                    // The status bar is only flagged for history frames whose stream value equals
                    // 0x17. Other history frames leave it unchanged.
                    if (ConnectedAppliancesSingleton.getInstance().getDTMAppliance().getHistoryDataStream() == 0x17) {
                        setConnectionStatusBarNewDataState(ConnectionStatusBarView.ConnectionState.NEW_DATA_FROM_MEASURER);
                    }
                } else {
                    if (ConnectedAppliancesSingleton.getInstance().getBFAAppliance().getHistoryDataStream() == 0x17) {
                        setConnectionStatusBarNewDataState(ConnectionStatusBarView.ConnectionState.NEW_DATA_FROM_SCALE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDeviceDetected(BluetoothDevice bluetoothDevice, int batteryWarningLevel, byte[] data, UUID uuid) {
        Utils.Connectivity.connectToDevice(this, bluetoothDevice, mEventCollector, data);
    }

    @Override
    public void onDeviceReady(GSBleAppliance appliance) {
        // Refresh the connection status bar while the appliance is not ready yet
        if (!BodyPartnerApp.Companion.isBleApplianceReady(appliance)) {
            updateToolbarState();
        }

        super.onDeviceReady(appliance);
    }

    @Override
    public void onDeviceDisconnected(GSBleAppliance appliance) {
        super.onDeviceDisconnected(appliance);
        updateToolbarState();
    }

    @Override
    public void onLocationHardwareStateChanged(int oldState) {
        updateToolbarState();
    }

    @Override
    public void onBluetoothHardwareStateChanged(int oldState) {
        updateToolbarState();
    }

    // This method is used to display BLE data status
    private void setConnectionStatusBarNewDataState(ConnectionStatusBarView.ConnectionState newState) {
        switch (newState) {
            case NEW_DATA_FROM_SCALE:
            case NEW_DATA_FROM_MEASURER: {
                // Send the new data available signal to the connection status bar
                mConnectionStatusBarView.setState(newState);
                // After 4000 ms the bar falls back to the state computed from the BLE situation.
                // Several measures in a row queue several fallbacks, and the first one to run ends
                // the new-data display.
                new Handler().postDelayed(() -> {
                    // If we are not on the current activity any more, don't recover the status bar state
                    if (!isActivityVisible()) {
                        return;
                    }

                    updateToolbarState();
                }, CONNECTION_STATUS_BAR_NEW_DATA_STATE_DURATION);
                break;
            }
            default: {
                // This case should never happen
                Timber.w("#setConnectionStatusBarNewDataState - Unexpected state received: %s", newState.name());
                break;
            }
        }
    }

    /**
     * Managed auto selection profile of carousel in activity context.
     *
     * @param v View clicked by user.
     * @param m Motion event
     * @return True to stop treatments.
     */
    @Override
    public boolean onTouch(View v, MotionEvent m) {
        if (v.getId() == carousel.getId()) {
            int pictureWidth = carousel.getWidth();

            switch (m.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    this.abscissaActionDown = m.getX();

                    // Lock the drawer in order to manage carousel actions
                    menuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

                    // If the pressed position is on the carousel middle (so on the current fragment) set as it
                    if (this.abscissaActionDown > pictureWidth / 3 && this.abscissaActionDown < pictureWidth * 2 / 3) {
                        setCurrentFragmentPressed(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    setCurrentFragmentPressed(false);

                    this.abscissaActionUp = m.getX();
                    // A tap is a press and release less than 20 dp apart horizontally. Any longer
                    // move counts as a swipe and only rearms the auto-selection timer.
                    if (Math.abs(this.abscissaActionUp - this.abscissaActionDown) < Utils.Conversion.pxFromDp(20)) {
                        // AUTO_SELECTION_PENDING is the auto-selection message. It must be used
                        // for every send and remove, or a pending selection is never cancelled.
                        this.mAutoSelectionProfileHandler.removeMessages(AutoSelectionProfileHandler.AUTO_SELECTION_PENDING);

                        int index = carousel.getCurrentItem();
                        // A tap in the left third steps one profile back, but never below item 0.
                        // The profile is not loaded yet: auto-selection fires after the delay
                        // configured in the preferences unless another tap cancels it.
                        if (this.abscissaActionUp < pictureWidth / 3) {
                            if (index > 0) {
                                carousel.setCurrentItem(index - 1, true);
                            }
                            this.mAutoSelectionProfileHandler.sendMessageDelayed(
                                    this.mAutoSelectionProfileHandler.obtainMessage(AutoSelectionProfileHandler.AUTO_SELECTION_PENDING),
                                    BodyPartnerPreferences.getInstance().getSettingsAutoSelectionProfileTime());

                        } else if (this.abscissaActionUp > pictureWidth * 2 / 3) {
                            if (index < carouselAdapter.getCount()) {
                                carousel.setCurrentItem(index + 1, true);
                            }
                            this.mAutoSelectionProfileHandler.sendMessageDelayed(
                                    this.mAutoSelectionProfileHandler.obtainMessage(AutoSelectionProfileHandler.AUTO_SELECTION_PENDING),
                                    BodyPartnerPreferences.getInstance().getSettingsAutoSelectionProfileTime());

                        } else {
                            // A tap in the middle third loads the centred profile at once, keeping
                            // the current menu position. The drawer is closed 100 ms later.
                            loadCurrentProfile();
                            // Close menu by delaying closing
                            new Handler().postDelayed(() -> menuLayout.closeDrawers(), 100);
                        }
                    } else {
                        // If the user move his finger, rearm the auto selection profile notification
                        this.mAutoSelectionProfileHandler.removeMessages(AutoSelectionProfileHandler.AUTO_SELECTION_PENDING);
                        this.mAutoSelectionProfileHandler.sendMessageDelayed(
                                this.mAutoSelectionProfileHandler.obtainMessage(AutoSelectionProfileHandler.AUTO_SELECTION_PENDING),
                                BodyPartnerPreferences.getInstance().getSettingsAutoSelectionProfileTime());
                    }
                    // Reset the menu to the no locked state
                    menuLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    break;
                }
            }
        }

        // must return false otherwise it can't detect when the view is scrolled.
        return false;
    }


    /**
     * Display a popup that indicates to the user that it is necessary to make a first weight / measurement.
     * The user can choose to change the objective, which opens the goal selection activity.
     *
     * @param weighingKind indicates if it's from the scale (1) or the measurer (0)
     */
    private void showPopupInfo(int weighingKind) {
        // Populate the context sensitive message popup
        String popupDialogTitle;
        String popupDialogText;

        if (weighingKind == 1) { // it's from the scale
            popupDialogTitle = getString(R.string.popup_first_weighting_title);
            popupDialogText = getString(R.string.popup_first_weighting_message);
        } else { // it's from the measurer
            popupDialogTitle = getString(R.string.popup_first_measuring_title);
            popupDialogText = getString(R.string.popup_first_measuring_message);
        }

        CustomDialogFragment confirm = CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_GENERIC, popupDialogTitle,
                popupDialogText, 0, getString(R.string.popup_objective_ok), getString(R.string.popup_objective_change));
        // Set the listener
        confirm.setCancelDialogFragmentListener(() -> {
            // Open the goal selection in order to choose a new objective
            startActivity(new Intent(this, FixGoalsActivity.class).putExtra("current_household", mHousehold));
            finish();
        });
        confirm.show(getSupportFragmentManager(), "change_objective_popup_dialog");

        // Send analytics page load event
        Utils.Navigation.generatePageLoadEvent("GOAL", "Goal_Popup_Make_Measure", mEventCollector);
    }


    /**
     * Used to replace the fragment of the menu layout
     *
     * @param value Position of the fragment in the list
     */
    private void setFragment(int value) {
        Fragment fragment = null;
        Class<?> activityClass = null;

        // Check the position to replace the right fragment and decide which one we want to display
        switch (value) {
            case MENU_DASHBOARD_POSITION:
                DashboardFragment dashboardFragment = DashboardFragment.newInstance(mHousehold);

                // If we have a scroll position for the dashboard, set it
                dashboardFragment.saveScrollPosition(getIntent().getIntExtra("scroll_position", 0));

                fragment = dashboardFragment;
                break;
            case MENU_SILHOUETTE_POSITION:
                activityClass = SilhouetteActivity.class;
                break;
            case MENU_CHART_POSITION:
                activityClass = ChartsActivity.class;
                break;
            case MENU_HISTORY_POSITION:
                fragment = HistoricFragment.newInstance(mHousehold.getCurrentProfile());
                break;
            case MENU_OBJECTIVE_POSITION:
                if (!mHousehold.getCurrentProfile().isChild()) {
                    // See if a goal is defined
                    GoalRequest goalRequest = new GoalRequest();
                    Goal goal = goalRequest.getCurrentGoal(mHousehold.getCurrentProfile().getFunctionalId());

                    // A goal row is expected for every adult profile; a missing goal is stored as
                    // GOAL_TYPE_NONE.
                    if (goal.getType() == Goal.GoalType.GOAL_TYPE_NONE) {
                        // An objective is not defined yet: go to the activity which allows to the user to choose one
                        activityClass = FixGoalsActivity.class;
                    } else {
                        if (goal.getType() == Goal.GoalType.GOAL_TYPE_SLIM) {

                            // Slim and muscle goals need a measurer measurement. Without one, only
                            // the measurer popup (0) is shown and the screen does not change.
                            if (goal.existMeasurerMeasureForObjective()) {

                                fragment = TrackingGoalToneUpFragment.newInstance(mHousehold);
                            } else {

                                showPopupInfo(0);
                            }
                        } else if (goal.getType() == Goal.GoalType.GOAL_TYPE_MUSCLE) {

                            if (goal.existMeasurerMeasureForObjective()) {

                                fragment = TrackingGoalMuscleFragment.newInstance(mHousehold);
                            } else {

                                showPopupInfo(0);
                            }
                        } else if (goal.getType() == Goal.GoalType.GOAL_TYPE_STABLE) {

                            // Stable and ideal weight goals need a reference weight above zero.
                            // Otherwise the scale popup (1) is shown.
                            if (!(goal.getWeightRefValue() <= 0)) {

                                fragment = TrackingGoalStabilizedFragment.newInstance(mHousehold);
                            } else {

                                showPopupInfo(1);
                            }
                        } else {
                            if (!(goal.getWeightRefValue() <= 0)) {
                                fragment = TrackingGoalIdealWeightFragment.newInstance(mHousehold);
                            } else {

                                showPopupInfo(1);
                            }

                        }
                    }
                } else {

                    // Populate a popup to indicate the user he is too young for managing goals
                    CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_INFO,
                            getString(R.string.popup_objective_error_young_title), getString(R.string.popup_objective_error_young_message), 0)
                            .show(getSupportFragmentManager(), "dashboard_popup_info_objective_young");
                    // Send analytics page load event
                    Utils.Navigation.generatePageLoadEvent("GOAL", "Goal_Popup_Minor", mEventCollector);

                    // Automatically kick the object selection out if it was selected
                    if (mCurrentFragmentPosition == MENU_OBJECTIVE_POSITION) {
                        setFragment(MENU_DASHBOARD_POSITION);
                    }
                }
                break;
            case MENU_LIGHT_COACHING:
                // Get the view from fragment_coaching
                fragment = getLightCoachingFragment();
                break;
            case MENU_PROFILE_POSITION:
                fragment = ProfileFragment.newInstance(mHousehold);
                break;
            case MENU_DEVICES_POSITION:
                fragment = DeviceFragment.newInstance(mHousehold);
                break;
            case MENU_SETTINGS_POSITION:
                fragment = SettingsFragment.newInstance(mHousehold);
                break;
            case MENU_GUIDE_POSITION:
                fragment = GuideFragment.newInstance(mHousehold);
                break;
            case MENU_DISCONNECT_POSITION:
                // Log the user out
                Utils.User.logOutUser();
                // Go back to the discover screen
                activityClass = DiscoverActivity.class;

                break;
            case MENU_DEBUG_POSITION:
                fragment = DebugFragment.newInstance(mHousehold);
                break;
            default:
                // nothing to do
                break;
        }

        // A fragment takes priority over an activity. When both are null (a popup was shown, or
        // the position is unknown), nothing is replaced and mCurrentFragmentPosition keeps its
        // previous value.
        if (fragment != null) {
            // Calls the method that allows fragment replacement
            replaceFragment(value, fragment);
        } else if (activityClass != null) {
            Intent intent = new Intent(getBaseContext(), activityClass).putExtra("current_household", mHousehold);
            // Activity targets clear the whole task and this activity finishes, so back never
            // returns here. DiscoverActivity is also kept out of the history.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (activityClass == DiscoverActivity.class) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * Replaces the fragment displayed in the main activity and stores its menu position
     *
     * @param newFragmentPosition This is the position in the list of the fragments
     * @param fragment            This is the fragment to display
     */
    public void replaceFragment(int newFragmentPosition, Fragment fragment) {
        // replace current fragment by fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();

        // The menu position is only recorded when a fragment is actually replaced. Back-press
        // routing, activity-result forwarding and status bar visibility all depend on this value.
        this.mCurrentFragmentPosition = newFragmentPosition;

        // Update connection status bar visibility
        updateConnectionStatusBarVisibility();

        // The status bar is only visible on the dashboard, so its state is only recomputed there.
        if (mCurrentFragmentPosition == MENU_DASHBOARD_POSITION) {
            updateToolbarState();
        }
    }

    /**
     * Allows to load the selected profile
     */
    public void loadCurrentProfile() {
        loadNewProfile(carousel.getCurrentItem(), mCurrentFragmentPosition);
    }

    /**
     * Allows to load a new profile
     *
     * @param profilePosition in the List, refers to the selected profile
     * @param menuPosition    represents the fragment we want to display
     */
    public void loadNewProfile(int profilePosition, int menuPosition) {
        // If the household is not full, the first carousel item is not a profile, so the profile index is the position - 1
        // else we keep the position
        if (this.profileList.size() < 8) {
            // Inverse of the mapping in onCreate. Below 8 members, carousel item 0 is the extra
            // page and opens CongratulationActivity instead of selecting a profile. Item 3 selects
            // member index 2. At 8 or more members, the item is the member index.
            if (profilePosition == 0) {
                // start activity CongratulationActivity
                startActivity(new Intent(this, CongratulationActivity.class)
                        .putExtra("start_from_navigation_drawer", true).putExtra("current_household", mHousehold));
                finish();
                return;
            } else {
                mHousehold.setCurrentProfileIndex(profilePosition - 1);
            }
        } else {
            mHousehold.setCurrentProfileIndex(profilePosition);
        }

        // Tracking and the last-logged profile are updated before the header and the screen are
        // rebuilt for the new profile.
        mDataTrackingApi.getConfigService().onUserConnectionChanged(true, mHousehold.getCurrentProfile().getFunctionalId(), GSUserManager.getInstance().getRcuApi().getAccountId());
        new AccountRequest().changeLastProfileLogged(mHousehold.getCurrentProfile().getFunctionalId());

        Settings settings = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId());
        setHeaderPicture(settings.getPicturePath());
        setHeaderProfilePseudo(mHousehold.getCurrentProfile().getPseudo());
        setFragment(menuPosition);

        // Update the carousel with the new position
        carousel.setCurrentItem(profilePosition);
        carouselAdapter.notifyCurrentItemChanged();
    }

    public void updateCurrentProfile(BodyPartnerProfile currentProfile) {
        mHousehold.updateCurrentProfile(currentProfile);
    }

    /**
     * Receive the household with the user removed. Calling this method will update the current profile settings
     *
     * @param household household that has been modified
     */
    public void onUserRemoved(BodyPartnerHousehold household) {
        mHousehold = household;
        new AccountRequest().changeLastProfileLogged(mHousehold.getCurrentProfile().getFunctionalId());
        mDataTrackingApi.getConfigService().onUserConnectionChanged(true, mHousehold.getCurrentProfile().getFunctionalId(), GSUserManager.getInstance().getRcuApi().getAccountId());
        // refreshCarousel compares against the list from before the removal, so it resets the
        // current index to 0 whenever a member was removed.
        refreshCarousel();
        profileList = getPseudoList();
        pictureList = getPseudoPicture();

        // After refresh, push first settings
        setHeaderPicture(new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId()).getPicturePath());
        setHeaderProfilePseudo(mHousehold.getCurrentProfile().getPseudo());

        // Show dashboard
        setFragment(MENU_DASHBOARD_POSITION);
    }

    private void refreshCarousel() {
        List<String> previousProfileList = profileList;
        profileList = getPseudoList();
        pictureList = getPseudoPicture();

        // Update carousel
        carouselAdapter.update(profileList, pictureList);

        // Compare previous and current user list, if there is a change, define the first user as current.
        if (previousProfileList.size() != profileList.size()) {
            // After a membership change, the first member becomes the current profile and is
            // stored as the last logged profile.
            mHousehold.setCurrentProfileIndex(0);
            new AccountRequest().changeLastProfileLogged(mHousehold.getCurrentProfile().getFunctionalId());

            // Load dashboard fragment
            setFragment(MENU_DASHBOARD_POSITION);
        }

        Settings settings = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId());
        setHeaderPicture(settings.getPicturePath());
        setHeaderProfilePseudo(mHousehold.getCurrentProfile().getPseudo());
    }

    /**
     * Method to fill the profile list with all profile names
     */
    public List<String> getPseudoList() {
        List<String> pseudoList = new ArrayList<>();
        // Household member order defines the carousel order and the profile index used by
        // loadNewProfile.
        List<BodyPartnerProfile> fullProfileList = mHousehold.getHouseholdMembers();

        // Extraction of the pseudo list
        for (BodyPartnerProfile profile : fullProfileList) {
            pseudoList.add(profile.getPseudo());
        }
        return pseudoList;
    }

    /**
     * Method to fill the picture list with all picture paths
     */
    private List<String> getPseudoPicture() {
        List<String> pictureList = new ArrayList<>();

        List<BodyPartnerProfile> fullProfileList = mHousehold.getHouseholdMembers();
        SettingsRequest settingsRequest = new SettingsRequest();

        // Extraction of the picture list
        for (BodyPartnerProfile profile : fullProfileList) {
            Settings settings = settingsRequest.getSettings(profile.getFunctionalId());
            if (settings == null) {
                settings = new Settings();
                settings.setSebUserId(profile.getFunctionalId());
                // A created row takes the current profile's modification date, whichever member it
                // belongs to.
                settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                settingsRequest.saveSettings(settings);
            }
            pictureList.add(settings.getPicturePath());
        }
        // Same order as getPseudoList, so carousel pages, pseudos and pictures share one index.
        return pictureList;
    }

    public void setHeaderPicture(String path) {
        if (path != null) {
            profilePicture.setImageBitmap(Utils.Photo.getBitmapFromPath(path));
        } else {
            // A null path shows a transparent header picture instead of keeping the previous one.
            profilePicture.setImageResource(android.R.color.transparent);
        }
    }

    public void setHeaderProfilePseudo(String pseudo) {
        headerProfilePseudo.setText(pseudo);
    }

    public void setHeaderTitle(String title) {
        // Upper-cased with the device's default locale.
        headerTitle.setText(title.toUpperCase(Locale.getDefault()));
    }

    /**
     * Update the current pseudo on the carousel with the new one
     *
     * @param newPseudo new pseudo of the current user
     */
    public void updateCurrentPseudo(String newPseudo) {
        // Uses the carousel item index, which includes the leading extra page below 8 members.
        carouselAdapter.updateFragmentTitle(carousel.getCurrentItem(), newPseudo);
    }

    /**
     * Updates the current picture of the carousel with the new one
     *
     * @param path the path of the new picture
     */
    public void updateCurrentPicture(String path) {
        if (path != null) {
            carouselAdapter.updateFragmentPicture(carousel.getCurrentItem(), path);
        }
    }

    public void updateCarousel() {
        carouselAdapter.update(getPseudoList(), getPseudoPicture());
    }

    /**
     * Changes the pressed state of the current profile picture of the carousel.
     *
     * @param selected: indicates if the picture is in selected state or in released state
     */
    private void setCurrentFragmentPressed(boolean selected) {
        // A null adapter state is treated as an unready carousel, and the whole activity is
        // recreated.
        try {
            carouselAdapter.setPressedFragmentPicture(selected);
        } catch (NullPointerException npe) {
            // The carousel is not ready, recreate the activity
            recreate();
        }
    }

    /**
     * Depends on the device call the method to determines whether to display the help
     *
     * @param deviceType indicates if the measurer or the scale
     */
    private void showHelp(Constant.Ble.DEVICE_TYPE deviceType) {
        SettingsRequest settingsRequest = new SettingsRequest();
        Settings settings = settingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId());
        if (settings == null) { // The settings of the user are not available
            return;
        }

        // In the case of the scale, if it is the first weighting, send him to the activity who shows him how to do the first weighting.
        // Otherwise display the normal popup for the battery
        if (deviceType == Constant.Ble.DEVICE_TYPE.BFA_DEVICE) {
            // The first weighing flag is saved before FirstWeighingActivity starts, so the advice
            // opens only once per profile. It opens only when the scale's user ID matches the
            // current profile: the product info frame read just before the status holds only its
            // low byte, so that byte is compared.
            if ((byte) ConnectedAppliancesSingleton.getInstance().getBFAAppliance().getSebUID()
                    == (byte) Long.parseLong(mHousehold.getCurrentProfile().getFunctionalId()) && !settings.isFirstWeighingDone()) {

                // Store in settings the first weight has been done
                settings.setFirstWeighingDone(true);
                settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                settingsRequest.saveSettings(settings);

                // Display the advice for the first weighting of the scale
                startActivity(new Intent(this, FirstWeighingActivity.class).putExtra("current_household", mHousehold));
                finish();
            } else {
                showMessageLowBattery(deviceType);
            }
        }

        if (deviceType == Constant.Ble.DEVICE_TYPE.DTM_DEVICE) {
            DTMAppliance dtmAppliance = ConnectedAppliancesSingleton.getInstance().getDTMAppliance();
            // Measure help is only shown when the measurer's user ID matches the current profile;
            // any other user gets the low battery check.
            if (String.valueOf(dtmAppliance.getSebUID()).equals(mHousehold.getCurrentProfile().getFunctionalId())) {
                // Measure zone of the appliance, mapped to the advice body zone
                switch (dtmAppliance.getActiveMeasureZone()) {
                    case 1: // chest
                        if (!settings.isChestMeasuringHelpSeen()) {
                            displayAdvice(3);
                            settings.setChestMeasuringHelpSeen(true);
                            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            settingsRequest.saveSettings(settings);
                        } else {
                            showMessageLowBattery(deviceType);
                        }
                        break;
                    case 2: // waist
                        if (!settings.isWaistMeasuringHelpSeen()) {
                            displayAdvice(6);
                            settings.setWaistMeasuringHelpSeen(true);
                            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            settingsRequest.saveSettings(settings);
                        } else {
                            showMessageLowBattery(deviceType);
                        }
                        break;
                    case 3: // hip
                        if (!settings.isHipMeasuringHelpSeen()) {
                            displayAdvice(4);
                            settings.setHipMeasuringHelpSeen(true);
                            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            settingsRequest.saveSettings(settings);
                        } else {
                            showMessageLowBattery(deviceType);
                        }
                        break;
                    case 4: // thigh
                        if (!settings.isThighMeasuringHelpSeen()) {
                            displayAdvice(5);
                            settings.setThighMeasuringHelpSeen(true);
                            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            settingsRequest.saveSettings(settings);
                        } else {
                            showMessageLowBattery(deviceType);
                        }
                        break;
                    case 5: // calf
                        if (!settings.isCalfMeasuringHelpSeen()) {
                            displayAdvice(2);
                            settings.setCalfMeasuringHelpSeen(true);
                            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            settingsRequest.saveSettings(settings);
                        } else {
                            showMessageLowBattery(deviceType);
                        }
                        break;
                    case 6: // arm
                        if (!settings.isArmMeasuringHelpSeen()) {
                            displayAdvice(1);
                            settings.setArmMeasuringHelpSeen(true);
                            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            settingsRequest.saveSettings(settings);
                        } else {
                            showMessageLowBattery(deviceType);
                        }
                        break;
                    default: {
                        // If the zone is unknown, do not display advice
                        Timber.w("Unknown body zone");
                        showMessageLowBattery(deviceType);
                    }
                }
            } else {
                showMessageLowBattery(deviceType);
            }
        }
    }

    /**
     * Displays the first measure help for the corresponding body part
     *
     * @param value is the value of the body part
     */
    private void displayAdvice(int value) {
        Intent intent = new Intent(this, FirstMeasuringAdviceActivity.class).
                putExtra("advice_body_zone", value).
                putExtra("key_body_measure_advice_started_from", "started_from_dashboard").
                putExtra("current_household", mHousehold);
        startActivity(intent);
        finish();

        // Called after startActivity so the custom slide replaces the default transition.
        overridePendingTransition(R.anim.from_right, R.anim.lo_left);
    }

    /**
     * Display popup for indicates users that battery is low
     *
     * @param deviceType indicates if the measurer or the scale
     */
    private void showMessageLowBattery(Constant.Ble.DEVICE_TYPE deviceType) {

        // No popup is shown when the activity is not visible. Only a battery level of exactly 2
        // triggers it, and both devices share the same dialog tag.
        if (isActivityVisible()) {
            // Popup indicates to the user that it should change the battery
            if (deviceType == Constant.Ble.DEVICE_TYPE.BFA_DEVICE &&
                    ConnectedAppliancesSingleton.getInstance().getBFAAppliance().getBatteryLevel() == 2) {

                CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_INFO, getString(R.string.popup_battery_title_label),
                        getString(R.string.popup_battery_message_label_scale), 0).show(getSupportFragmentManager(), "dashboard_popup_info_low_battery");
            }
            if (deviceType == Constant.Ble.DEVICE_TYPE.DTM_DEVICE &&
                    ConnectedAppliancesSingleton.getInstance().getDTMAppliance().getBatteryLevel() == 2) {

                CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_INFO, getString(R.string.popup_battery_title_label),
                        getString(R.string.popup_battery_message_label_measurer), 0).show(getSupportFragmentManager(), "dashboard_popup_info_low_battery");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Profile photo results and debug location results are forwarded only while that
            // fragment is shown. Otherwise they are dropped. The forwarding assumes a fragment is
            // attached to content_frame.
            case Constant.RequestCode.REQUEST_CODE_IMAGE_CAPTURE:
            case Constant.RequestCode.REQUEST_CODE_TAKE_PHOTO: {
                if (mCurrentFragmentPosition == MENU_PROFILE_POSITION) {
                    // Send the activity result to the current fragment
                    getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            case Constant.RequestCode.REQUEST_CODE_CHECK_LOCATION: {
                if (mCurrentFragmentPosition == MENU_DEBUG_POSITION) {
                    // Send the activity result to the current fragment
                    getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            default: {
                Timber.w("Unexpected activity result received: %d", requestCode);
                break;
            }
        }
    }

    /**
     * Use onBackPressed to close the menu, go back to the dashboard or quit the application
     */
    @Override
    public void onBackPressed() {

        // Close the menu first if it is open
        if (menuLayout.isDrawerOpen(Gravity.START)) {
            menuLayout.closeDrawers();
            return;
        }

        switch (mCurrentFragmentPosition) {
            case MENU_DASHBOARD_POSITION:
                // Quit the application on a second press within 2 seconds
                long currentTime = System.currentTimeMillis();
                // Two presses within TOAST_QUIT_APP_DURATION close the app. Presses at t and
                // t+1500 quit; presses at t and t+2500 show the toast again and restart the window.
                if (currentTime - lastPressTime > Constant.Global.TOAST_QUIT_APP_DURATION) {
                    Toast.makeText(this, getString(R.string.quit_app_confirmation), Toast.LENGTH_SHORT).show();
                    lastPressTime = currentTime;
                } else {
                    Utils.Navigation.closeApplication(this);
                }
                break;
            case MENU_LIGHT_COACHING:
                LightCoachWebView lightCoachingWebview = findViewById(R.id.light_coaching_webview);
                // Web history is consumed before leaving light coaching.
                if (lightCoachingWebview.canGoBack()) {
                    lightCoachingWebview.goBack();
                    return;
                }
                setFragment(MENU_DASHBOARD_POSITION);
                break;
            case MENU_PROFILE_POSITION:
                // With the special case of picture editing mode, change this mode
                LinearLayout rotateLayout = findViewById(R.id.crop_ll);
                // While the crop panel is visible, back only hides it.
                if (rotateLayout != null && rotateLayout.getVisibility() == View.VISIBLE) {
                    rotateLayout.setVisibility(View.GONE);
                } else {
                    setFragment(MENU_DASHBOARD_POSITION);
                }
                break;
            case MENU_HISTORY_POSITION:
                // According to the status of displayChartActivityOnBackPress go to the Chart activity or to the dashboard
                if (displayChartActivityOnBackPress) {
                    setFragment(MENU_CHART_POSITION);
                } else {
                    setFragment(MENU_DASHBOARD_POSITION);
                }
                break;
            default:
                setFragment(MENU_DASHBOARD_POSITION);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Forwarded only while the debug screen is shown.
            case 150:
                if (mCurrentFragmentPosition == MENU_DEBUG_POSITION) {
                    getSupportFragmentManager().findFragmentById(R.id.content_frame).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            // The camera intent stored through setPhotoIntent is started once permission is
            // granted, then cleared so it cannot start twice. On denial it stays stored.
            case Constant.RequestCode.REQUEST_CODE_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (photoIntent != null) {
                        startActivityForResult(photoIntent, photoRequestCode);
                        photoIntent = null;
                    }
                }
                break;
            default: {
                Timber.w("Unexpected permission request result received: %d", requestCode);
                break;
            }
        }
    }

    public void setPhotoIntent(Intent photoIntent, int requestCode) {
        this.photoIntent = photoIntent;
        this.photoRequestCode = requestCode;
    }

    private void closeKeyboardIfOpened() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();

        // If no view currently has focus, create a new one, just so we can grab a window token from
        if (view == null) {
            // A placeholder view is used when nothing has focus, only to supply a window token.
            view = new View(this);
        }

        if (inputMethodManager != null) {
            // Hide the keyboard
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * This method is called by the fragment to indicate the activity of the position of the current fragment
     *
     * @param position represents the current position of the fragment
     */
    public void setCurrentFragmentPosition(int position) {
        // Updates only the stored position; the status bar visibility is not recomputed.
        this.mCurrentFragmentPosition = position;
    }

    /**
     * Update the state of the toolbar depending on the BLE state
     */
    private void updateToolbarState() {

        // Recover the list of associated devices with the current account
        DeviceRequest deviceRequest = new DeviceRequest();
        // The checks are ordered by priority: no paired device, Bluetooth off, location off
        // (Marshmallow and newer only), then both appliances ready, scale only, measurer only, and
        // finally scanning. Reordering them changes which state wins.
        if (deviceRequest.getAllDevicePairedWithAccount().isEmpty()) {

            mConnectionStatusBarView.setState(ConnectionStatusBarView.ConnectionState.NO_APPLIANCE_PAIRED);

        } else if (!GSBleUtils.isBluetoothEnabled()) {

            mConnectionStatusBarView.setState(ConnectionStatusBarView.ConnectionState.BLUETOOTH_OFF);

        } else if (GSBleUtils.isMarshmallowOrNewer() && !Utils.Connectivity.isLocationEnabledAndPermissionGranted()) {

            mConnectionStatusBarView.setState(ConnectionStatusBarView.ConnectionState.LOCATION_OFF);

        } else if (ConnectedAppliancesSingleton.getInstance().getBFAAppliance().isReady() && ConnectedAppliancesSingleton.getInstance().getDTMAppliance().isReady()) {

            mConnectionStatusBarView.setState(ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_SCALE_AND_MEASURER);

        } else if (ConnectedAppliancesSingleton.getInstance().getBFAAppliance().isReady()) {

            mConnectionStatusBarView.setState(ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_SCALE);

        } else if (ConnectedAppliancesSingleton.getInstance().getDTMAppliance().isReady()) {

            mConnectionStatusBarView.setState(ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_MEASURER);

        } else {

            // If BLE scan is not active yet, and we are able to scan BLE devices, then start scanning
            if (mConnectionStatusBarView.getState() != ConnectionStatusBarView.ConnectionState.BLE_SCANNING && Utils.Connectivity.isBluetoothLowEnergyCompliant()) {
                if (GSBleManager.getInstance().isBleReady(this)) {
                    Utils.Connectivity.startBleScan(this);
                }
            }

            mConnectionStatusBarView.setState(ConnectionStatusBarView.ConnectionState.BLE_SCANNING);
        }
    }

    /**
     * Update the toolbar scroll flags and the connection status bar visibility depending on the current fragment
     */
    private void updateConnectionStatusBarVisibility() {

        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();

        if (mCurrentFragmentPosition == MENU_DASHBOARD_POSITION) {

            // Let the toolbar scroll and show the connection status bar
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

            mConnectionStatusBarView.setVisibility(View.VISIBLE);

        } else {

            // Stop the toolbar scroll and hide the connection status bar
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

            mConnectionStatusBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionButtonClick(ConnectionStatusBarView.ConnectionState state) {
        switch (state) {
            // Other states have no action.
            case NO_APPLIANCE_PAIRED: {
                displayOnBoardingActivity();
                break;
            }
            case BLUETOOTH_OFF:
            case LOCATION_OFF: {
                // Use same action for both BLUETOOTH_OFF & LOCATION_OFF
                displayPrerequisiteBluetoothActivity();
                break;
            }
            case BLE_SCANNING: {
                showRecoverDataPopup();
                break;
            }
        }
    }

    private void displayOnBoardingActivity() {
        startActivity(new Intent(this, MyDevicesActivity.class)
                .putExtra("key_initiation_route", false)
                .putExtra("current_household", mHousehold));
        finish();
    }

    private void displayPrerequisiteBluetoothActivity() {
        startActivity(new Intent(this, PrerequisiteBluetoothActivity.class)
                .putExtra("Title", getString(R.string.pairing_connection_lost_title))
                .putExtra("Instruction", getString(R.string.pairing_connection_lost_detail))
                .putExtra("footer_button_message", getString(R.string.pairing_connection_lost_later_button))
                .putExtra("current_household", mHousehold));
        finish();
    }

    private void showRecoverDataPopup() {
        // Populate an information popup providing advice to recover data
        CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_INFO, getString(R.string.popup_data_title_label),
                getString(R.string.popup_data_message_label), 0).show(getSupportFragmentManager(), "dashboard_popup_recover_data");
        // Send analytics page load event
        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Popup_Recover_Measure", mEventCollector);
    }

    private Fragment getLightCoachingFragment() {
        // If the connected user is too young for light coaching, we display a warning dialog and go back to Dashboard
        if (mHousehold.getCurrentProfile().isChild()) {
            CustomDialogFragment dialog = CustomDialogFragment.newInstance(this,
                    CustomDialogFragment.Style.POPUP_INFO,
                    getString(R.string.popup_coaching_error_too_young_title),
                    getString(R.string.popup_coaching_error_too_young_message),
                    0);
            // Dismissing the too-young dialog always returns to the dashboard. Returning null
            // makes setFragment leave the screen unchanged.
            dialog.setOnDismissDialogFragmentListener(() -> setFragment(MENU_DASHBOARD_POSITION));
            dialog.show(getSupportFragmentManager(), "light_coaching_webview_connexion");
            // Send analytics page load event
            Utils.Navigation.generatePageLoadEvent("COACHING", "Coaching_Popup_Minor", mEventCollector);
            return null;
        } else {
            if (mDeepLinkUri != null) {
                return LightCoachingFragment.newInstance(mDeepLinkUri);
            } else {
                return LightCoachingFragment.newInstance(mHousehold);
            }
        }
    }

    public void displayLightCoachingFragment() {
        // Builds the fragment first, then sets the position without going through replaceFragment.
        Fragment fragment = getLightCoachingFragment();
        if (fragment == null) {
            return;
        }
        mCurrentFragmentPosition = MENU_LIGHT_COACHING;
        updateConnectionStatusBarVisibility();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onReceiveBleData(Intent intent) {
        // NOT USED
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }

    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }
}
