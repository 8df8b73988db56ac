/*
 * Pairs the devices screen with its presenter: the view asks the presenter to fetch devices and
 * the discover link and to stop, and the presenter answers through the view's callbacks.
 */
package com.zensavo.bodypartner.onboarding;

import com.zensavo.bodypartner.base.BasePresenter;
import com.zensavo.bodypartner.base.BaseView;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;

import java.util.List;

public interface MyDevicesContract {

    interface Presenter extends BasePresenter {

        void fetchDevices(DeviceRequest deviceRequest, AccountRequest accountRequest);

        void fetchDiscoverLink();

        void stop();
    }

    interface View extends BaseView<Presenter> {

        /**
         * The not connected list comes first and the connected list second.
         */
        void refreshDeviceLists(List<Device> myNotConnectedDevices, List<Device> myConnectedDevices);

        void displayDiscoverButton(String link);

        void hideProgress();

        void refreshBoundedDeviceCache();

        void showNetworkErrorFragment();
    }
}
