/*
 * Shows a household's devices in two lists, connected and not connected, and starts pairing for a
 * device that isn't connected yet. The presenter is built in onCreateView and hands itself back
 * through setPresenter, so it is in place before start() runs. Each onResume registers a Bluetooth
 * state receiver and asks the presenter for the device lists and the discover link, and onPause
 * stops the presenter and unregisters the receiver. The presenter calls back into
 * refreshDeviceLists, displayDiscoverButton, hideProgress and showNetworkErrorFragment. Tapping a
 * not-connected device opens EnableBluetoothActivity with the device's details and closes the host
 * activity.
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
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.EnableBluetoothActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.bodypartner.onboarding.adapters.ConnectedDevicesListAdapter;
import com.zensavo.bodypartner.onboarding.adapters.NotConnectedDevicesListAdapter;
import com.zensavo.bodypartner.onboarding.mappers.ApplianceDeviceMapper;

import java.util.List;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * Acts as the View half of MyDevicesContract and assumes it is hosted by a
 * NavigationDrawerBaseActivity, which onCreateView casts to.
 */
public class DeviceFragment extends CustomFragment implements MyDevicesContract.View {

    /**
     * Argument key for the household passed to newInstance; the click handler reads it back and
     * forwards it to the pairing activity.
     */
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";

    private AppCompatButton mDiscoverButton;
    private RecyclerView mConnectedDevicesRecyclerView;
    private RecyclerView mNotConnectedDevicesRecyclerView;
    private TextView mConnectedDevicesTitle;
    private TextView mNotConnectedDevicesTitle;
    private ProgressBar mNotConnectedDeviceProgress;
    private ProgressBar mConnectedDeviceProgress;
    private ScrollView mScrollView;
    /**
     * Created on first need and kept, so repeated network errors reuse one dialog.
     */
    private CustomDialogFragment mNetworkErrorFragment;

    /**
     * Set only through setPresenter, which the MyDevicesPresenter constructor call in onCreateView
     * is relied on to trigger.
     */
    private MyDevicesContract.Presenter mPresenter;
    /**
     * Resolved from Koin when the fragment is constructed and handed to the presenter.
     */
    private ApiWrapper mApiWrapper = KoinJavaComponent.get(ApiWrapper.class);

    /**
     * Stores the household in the fragment arguments, which survive fragment recreation, instead
     * of in a field.
     */
    public static DeviceFragment newInstance(BodyPartnerHousehold household) {
        DeviceFragment fragment = new DeviceFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        ((NavigationDrawerBaseActivity) getActivity()).setHeaderTitle(getString(R.string.devices_title));
        ((TextView) view.findViewById(R.id.explanation)).setTypeface(tfReg);

        mScrollView = (ScrollView) view.findViewById(R.id.sv_root);
        mConnectedDevicesTitle = (TextView) view.findViewById(R.id.connected_devices_label);
        mConnectedDevicesTitle.setTypeface(tfReg);
        mConnectedDevicesRecyclerView = (RecyclerView) view.findViewById(R.id.connected_devices_list);
        mConnectedDeviceProgress = (ProgressBar) view.findViewById(R.id.progress_connected);
        mNotConnectedDevicesTitle = (TextView) view.findViewById(R.id.not_connected_devices_label);
        mNotConnectedDevicesTitle.setTypeface(tfReg);
        mNotConnectedDevicesRecyclerView = (RecyclerView) view.findViewById(R.id.not_connected_devices_list);
        mNotConnectedDeviceProgress = (ProgressBar) view.findViewById(R.id.progress_not_connected);
        mDiscoverButton = (AppCompatButton) view.findViewById(R.id.discover_button);

        // The presenter registers itself on this view through setPresenter()
        new MyDevicesPresenter(ApplianceDeviceMapper.getInstance(), mApiWrapper, this);
        // Works only because the constructor on the previous line has already called setPresenter;
        // otherwise mPresenter would still be null here.
        mPresenter.start();

        return view;
    }

    /**
     * Fetches on every resume, so the lists and link are reloaded each time the screen returns to
     * the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the receiver is only live while the
        // fragment is resumed.
        getActivity().registerReceiver(bluetoothBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mPresenter.fetchDevices(new DeviceRequest(), new AccountRequest());
        mPresenter.fetchDiscoverLink();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.stop();
        getActivity().unregisterReceiver(bluetoothBroadcastReceiver);
    }

    /**
     * Rebuilds both lists with fresh adapters on each call. An empty list hides both its title and
     * its RecyclerView, so a section with no devices takes no space.
     */
    @Override
    public void refreshDeviceLists(final List<Device> notConnectedDevices, final List<Device> connectedDevices) {
        // Letting the ScrollView take focus ahead of its children keeps a RecyclerView from
        // grabbing focus and scrolling the page when it is filled.
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Nested scrolling is turned off so each list scrolls along with the outer ScrollView
        // instead of on its own.
        mConnectedDevicesRecyclerView.setNestedScrollingEnabled(false);

        mConnectedDevicesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (connectedDevices.isEmpty()) {
            mConnectedDevicesTitle.setVisibility(View.GONE);
            mConnectedDevicesRecyclerView.setVisibility(View.GONE);
        } else {
            mConnectedDevicesTitle.setVisibility(View.VISIBLE);
            mConnectedDevicesRecyclerView.setVisibility(View.VISIBLE);
            ConnectedDevicesListAdapter adapter = new ConnectedDevicesListAdapter(connectedDevices);
            mConnectedDevicesRecyclerView.setAdapter(adapter);
        }

        mNotConnectedDevicesRecyclerView.setHasFixedSize(true);
        mNotConnectedDevicesRecyclerView.setNestedScrollingEnabled(false);
        mNotConnectedDevicesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (notConnectedDevices.isEmpty()) {
            mNotConnectedDevicesTitle.setVisibility(View.GONE);
            mNotConnectedDevicesRecyclerView.setVisibility(View.GONE);
        } else {
            mNotConnectedDevicesTitle.setVisibility(View.VISIBLE);
            mNotConnectedDevicesRecyclerView.setVisibility(View.VISIBLE);
            final NotConnectedDevicesListAdapter adapter = new NotConnectedDevicesListAdapter(notConnectedDevices);
            mNotConnectedDevicesRecyclerView.setAdapter(adapter);

            // The position is read against adapter.getDevices(), the list this adapter was built
            // with.
            adapter.setOnItemClickListener((view, position) -> {
                Intent intent = new Intent(getActivity(), EnableBluetoothActivity.class)
                        .putExtra("key_pairing_started_from", "pairing_started_from_devices_fragment");

                // The group decides the pairing_from_scale flag; a group matching neither case is
                // logged and the click ends here, with no activity started.
                switch (adapter.getDevices().get(position).getApplianceGroupId()) {
                    case "APPLIANCE_GROUP_1016":
                        intent.putExtra("pairing_from_scale", true);
                        break;
                    case "APPLIANCE_GROUP_1015":
                        intent.putExtra("pairing_from_scale", false);
                        break;
                    default:
                        Timber.e("#refreshListsData - Unexpected device: %s", notConnectedDevices.get(position));
                        return;
                }

                // Example: group "APPLIANCE_GROUP_1016" with type 2 gives pairing_from_scale true
                // and expected appliance id "APPLIANCE_1077".
                switch (adapter.getDevices().get(position).getType()) {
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
                    // An unknown type is only logged; the intent is still sent, without the
                    // expected appliance id extra.
                    default:
                        Timber.w("Tried to set a DCP Product appliance dataref from an unknown Device %s", adapter.getDevices().get(position).getType());
                }

                intent.putExtra("key_expected_appliance_name", adapter.getDevices().get(position).getName());
                // Passes on the same household object newInstance stored, cast to Parcelable to
                // select the matching putExtra overload.
                intent.putExtra("current_household", (Parcelable) getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY));
                startActivity(intent);
                // Closes the host activity once pairing starts, so going back from pairing does
                // not return to this screen.
                getActivity().finish();
            });
        }
    }

    /**
     * Shown only once the presenter has a link; tapping it opens the link with an ACTION_VIEW
     * intent, letting the system pick the handler.
     */
    @Override
    public void displayDiscoverButton(final String discoverLink) {
        mDiscoverButton.setVisibility(View.VISIBLE);
        mDiscoverButton.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.otf"));
        mDiscoverButton.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(discoverLink));
            startActivity(intent);
        });
    }

    /**
     * Hides both spinners together, since one fetch fills both lists.
     */
    @Override
    public void hideProgress() {
        mNotConnectedDeviceProgress.setVisibility(View.GONE);
        mConnectedDeviceProgress.setVisibility(View.GONE);
    }

    @Override
    public void refreshBoundedDeviceCache() {
        Utils.Connectivity.refreshBondedDeviceCache();
    }

    /**
     * Shows the dialog only when it is neither added nor visible, so calls that arrive while it is
     * already up show nothing new and log no extra page-load event.
     */
    @Override
    public void showNetworkErrorFragment() {
        if (mNetworkErrorFragment == null) {
            mNetworkErrorFragment = CustomDialogFragment.newInstance(getActivity(),
                    CustomDialogFragment.Style.POPUP_INFO, getString(R.string.popup_network_error_title),
                    getString(R.string.popup_network_error_message), 0);
        }

        if (!mNetworkErrorFragment.isVisible() && !mNetworkErrorFragment.isAdded()) {
            mNetworkErrorFragment.show(getChildFragmentManager(), "network_required_popup_dialog");
            Utils.Navigation.generatePageLoadEvent("COMMON", "Common_Popup_Internet_KO", mEventCollector);
        }
    }

    /**
     * Called by the presenter's constructor; the parameter shadows the field, hence the this
     * qualifier.
     */
    @Override
    public void setPresenter(MyDevicesContract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    /**
     * Lets the presenter check that the fragment is still attached before it pushes results back.
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    /**
     * Element type and section label used by the analytics code for this screen.
     */
    @Override
    public String getSebAnaElementType() {
        return "My_Devices";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "PAIRING";
    }

    /**
     * Re-fetches the device lists when Bluetooth turns on while the screen is resumed.
     */
    private BroadcastReceiver bluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // ERROR is the fallback when the extra is missing, and it never equals STATE_ON,
                // so such an intent is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                // Only the switch to on triggers a fetch; turning off and the in-between states
                // are ignored.
                if (state == BluetoothAdapter.STATE_ON) {
                    mPresenter.fetchDevices(new DeviceRequest(), new AccountRequest());
                }
            }
        }
    };
}
