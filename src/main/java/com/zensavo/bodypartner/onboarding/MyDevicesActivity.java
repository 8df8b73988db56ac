/*
 * Shows the current household's devices in two lists, connected and not connected, and sends the
 * user either on to pairing or on to the main screen. Loading is left to the presenter. onCreate
 * builds the views and the presenter, and onResume listens for bluetooth changes and asks for
 * devices and the discover link. The presenter answers through refreshDeviceLists,
 * displayDiscoverButton, hideProgress and showNetworkErrorFragment. Tapping Done or a not
 * connected device marks the initiation route done in Settings, then leaves this screen for good,
 * since back is disabled.
 */
package com.zensavo.bodypartner.onboarding;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.EnableBluetoothActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.bodypartner.onboarding.adapters.ConnectedDevicesListAdapter;
import com.zensavo.bodypartner.onboarding.adapters.NotConnectedDevicesListAdapter;
import com.zensavo.bodypartner.onboarding.mappers.ApplianceDeviceMapper;

import java.util.List;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public class MyDevicesActivity extends BleActivity implements MyDevicesContract.View {

    /**
     * Read from the "current_household" extra. Its current profile's functional id keys the
     * Settings row, and it is passed on to the next activity, so callers must supply this extra.
     */
    private BodyPartnerHousehold mHousehold;
    private AppCompatButton mDiscoverButton;
    private TextView mConnectedDevicesTitle;
    private RecyclerView mConnectedDevicesRecyclerView;
    private ProgressBar mConnectedDeviceProgress;
    private TextView mNotConnectedDevicesTitle;
    private RecyclerView mNotConnectedDevicesRecyclerView;
    private ProgressBar mNotConnectedDeviceProgress;
    private ScrollView mScrollView;
    /**
     * Only assigned in setPresenter.
     */
    private MyDevicesContract.Presenter mPresenter;
    /**
     * Created lazily on the first network error and then reused, so repeated errors do not stack
     * several dialogs.
     */
    private CustomDialogFragment mNetworkErrorFragment;
    private ApiWrapper mApiWrapper = KoinJavaComponent.get(ApiWrapper.class);

    /**
     * Listens to bluetooth state changes and fetches the devices again
     * when bluetooth switches to "STATE_ON".
     */
    private BroadcastReceiver bluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent
                        .getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (BluetoothAdapter.STATE_ON == state) {
                    mPresenter.fetchDevices(new DeviceRequest(), new AccountRequest());
                }
            }
        }
    };

    //region LifeCycle

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_devices);

        mHousehold = getIntent().getParcelableExtra("current_household");

        //region fonts
        TextView title = (TextView) findViewById(R.id.headerTitle);
        title.setTypeface(mTfBold);

        TextView explanation = (TextView) findViewById(R.id.explanation);
        explanation.setTypeface(mTfReg);
        //end region fonts

        mScrollView = (ScrollView) findViewById(R.id.sv_root);

        mConnectedDevicesTitle = (TextView) findViewById(R.id.connected_devices_label);
        mConnectedDevicesTitle.setTypeface(mTfReg);
        mConnectedDevicesRecyclerView = (RecyclerView) findViewById(R.id.connected_devices_list);
        mConnectedDeviceProgress = (ProgressBar) findViewById(R.id.progress_connected);

        mNotConnectedDevicesTitle = (TextView) findViewById(R.id.not_connected_devices_label);
        mNotConnectedDevicesTitle.setTypeface(mTfReg);
        mNotConnectedDevicesRecyclerView = (RecyclerView) findViewById(R.id.not_connected_devices_list);
        mNotConnectedDeviceProgress = (ProgressBar) findViewById(R.id.progress_not_connected);

        mDiscoverButton = (AppCompatButton) findViewById(R.id.discover_button);

        // The presenter is not stored here. The start() call on the next line relies on the
        // constructor having passed itself back through setPresenter, the only place mPresenter is
        // set.
        new MyDevicesPresenter(ApplianceDeviceMapper.getInstance(), mApiWrapper, this);
        mPresenter.start();

        Button doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setTypeface(mTfReg);

        // Loads the Settings for the current profile, or creates one keyed by its functional id if
        // none exists. It marks the initiation route done, copies the profile's modification date
        // and saves. It then opens the navigation drawer with the household and finishes this
        // activity.
        doneButton.setOnClickListener(v -> {
            //Mark the initiation route as done
            Settings settings = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId());
            if (settings == null) {
                settings = new Settings();
                settings.setSebUserId(mHousehold.getCurrentProfile().getFunctionalId());
            }
            settings.setInitiationRouteDone(true);
            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
            new SettingsRequest().saveSettings(settings);

            startActivity(new Intent(this, NavigationDrawerBaseActivity.class).putExtra("current_household", mHousehold));
            finish();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This pairs with unregisterReceiver in onPause. Each resume also refetches devices and
        // the discover link, so the lists pick up changes made on other screens.
        registerReceiver(bluetoothBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mPresenter.fetchDevices(new DeviceRequest(), new AccountRequest());
        mPresenter.fetchDiscoverLink();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the presenter before the receiver goes away, so neither bluetooth events nor
        // presenter callbacks arrive while paused.
        mPresenter.stop();
        unregisterReceiver(bluetoothBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        //Going back is disabled on this screen
    }

    /**
     * Builds both sections again on every call, with new layout managers and adapters, so a
     * refetch replaces the old contents. An empty list hides both its title and its list. For
     * example, no connected devices and two not connected ones show only the not connected
     * section.
     */
    @Override
    public void refreshDeviceLists(List<Device> myNotConnectedDevices, List<Device> myConnectedDevices) {
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        //The recyclerView cannot be scrollable apart from the scrollView
        mConnectedDevicesRecyclerView.setNestedScrollingEnabled(false);
        //Set the recyclerView Manager
        mConnectedDevicesRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        //For connected devices
        if (myConnectedDevices.isEmpty()) {
            mConnectedDevicesTitle.setVisibility(View.GONE);
            mConnectedDevicesRecyclerView.setVisibility(View.GONE);

        } else {
            mConnectedDevicesTitle.setVisibility(View.VISIBLE);
            mConnectedDevicesRecyclerView.setVisibility(View.VISIBLE);

            ConnectedDevicesListAdapter connectedAdapter = new ConnectedDevicesListAdapter(myConnectedDevices);
            mConnectedDevicesRecyclerView.setAdapter(connectedAdapter);
        }

        //For not connected devices
        //The recyclerView cannot be scrollable apart from the scrollView
        mNotConnectedDevicesRecyclerView.setNestedScrollingEnabled(false);
        //Set the recyclerView Manager
        mNotConnectedDevicesRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        if (myNotConnectedDevices.isEmpty()) {
            mNotConnectedDevicesTitle.setVisibility(View.GONE);
            mNotConnectedDevicesRecyclerView.setVisibility(View.GONE);


        } else {
            mNotConnectedDevicesTitle.setVisibility(View.VISIBLE);
            mNotConnectedDevicesRecyclerView.setVisibility(View.VISIBLE);

            NotConnectedDevicesListAdapter notConnectedAdapter = new NotConnectedDevicesListAdapter(myNotConnectedDevices);
            // The click first saves Settings exactly as the Done button does. It then builds the
            // pairing intent for EnableBluetoothActivity, tagged as started from this screen.
            notConnectedAdapter.setOnItemClickListener((view, position) -> {
                Settings settings = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId());
                if (settings == null) {
                    settings = new Settings();
                    settings.setSebUserId(mHousehold.getCurrentProfile().getFunctionalId());
                }
                settings.setInitiationRouteDone(true);
                settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                new SettingsRequest().saveSettings(settings);

                //If the user select an unconnected device we direct him to the pairing phase.
                Intent intent = new Intent(this, EnableBluetoothActivity.class)
                        .putExtra("key_pairing_started_from", "pairing_started_from_my_devices_activity")
                        .putExtra("current_household", mHousehold);

                // The appliance group decides pairing_from_scale: APPLIANCE_GROUP_1016 gives true
                // and APPLIANCE_GROUP_1015 gives false. Any other group logs an error and returns
                // before startActivity, so the user stays here, although the Settings were already
                // saved above.
                switch (notConnectedAdapter.getDevices().get(position).getApplianceGroupId()) {
                    case "APPLIANCE_GROUP_1016":
                        intent.putExtra("pairing_from_scale", true);
                        break;
                    case "APPLIANCE_GROUP_1015":
                        intent.putExtra("pairing_from_scale", false);
                        break;
                    default:
                        Timber.e("#refreshListsData - Unexpected device: %s", myNotConnectedDevices.get(position));
                        return;
                }

                // The device type picks the expected appliance id: 0 gives APPLIANCE_1003, 1 gives
                // APPLIANCE_1002, 2 gives APPLIANCE_1077 and 3 gives APPLIANCE_1076. Any other
                // type only logs a warning, and pairing still starts without that extra.
                switch (notConnectedAdapter.getDevices().get(position).getType()) {
                    case 0:
                        intent.putExtra("key_expected_appliance_id", "APPLIANCE_1003");
                        break;
                    case 1:
                        intent.putExtra("key_expected_appliance_id", "APPLIANCE_1002");
                        break;
                    case 2:
                        intent.putExtra("key_expected_appliance_id", "APPLIANCE_1077");
                        break;
                    case 3:
                        intent.putExtra("key_expected_appliance_id", "APPLIANCE_1076");
                        break;
                    default:
                        Timber.w("Tried to set a DCP Product appliance dataref from an unknown Device %s", notConnectedAdapter.getDevices().get(position).getType());
                        break;
                }
                intent.putExtra("key_expected_appliance_name", notConnectedAdapter.getDevices().get(position).getName());
                startActivity(intent);

                // Finishing means back from the pairing flow cannot return to this screen.
                finish();
            });

            mNotConnectedDevicesRecyclerView.setAdapter(notConnectedAdapter);
        }
    }

    @Override
    public void displayDiscoverButton(String link) {
        // The button stays hidden until the presenter supplies a link. Each call loads the font
        // from assets again and replaces the click listener, which opens the link with ACTION_VIEW
        // in whatever app handles that URI.
        mDiscoverButton.setVisibility(View.VISIBLE);
        mDiscoverButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.otf"));
        mDiscoverButton.setOnClickListener(view -> {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse(link));
            startActivity(myIntent);
        });
    }

    @Override
    public void hideProgress() {
        // Both spinners are hidden together, whichever list finished loading.
        mNotConnectedDeviceProgress.setVisibility(View.GONE);
        mConnectedDeviceProgress.setVisibility(View.GONE);
    }

    @Override
    public void refreshBoundedDeviceCache() {
        Utils.Connectivity.refreshBondedDeviceCache();
    }

    @Override
    public void showNetworkErrorFragment() {
        if (mNetworkErrorFragment == null) {
            mNetworkErrorFragment = CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_INFO,
                    getString(R.string.popup_network_error_title), getString(R.string.popup_network_error_message), 0);
        }

        // Checking both isVisible and isAdded keeps a second call from showing the dialog again
        // while it is showing or pending. The page load event is logged only when the dialog is
        // actually shown.
        if (!mNetworkErrorFragment.isVisible() && !mNetworkErrorFragment.isAdded()) {
            mNetworkErrorFragment.show(getSupportFragmentManager(), "network_required_popup_dialog");
            Utils.Navigation.generatePageLoadEvent("COMMON", "Common_Popup_Internet_KO", mEventCollector);
        }
    }

    @Override
    public void setPresenter(MyDevicesContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Active here means visible, as reported by the base activity.
        return isActivityVisible();
    }

    @Override
    public String getSebAnaElementType() {
        // Fixed element type and section labels that identify this screen.
        return "My_Devices";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "PAIRING";
    }
}
