/*
 * Loads the appliances for the "PRO_SIL" domain through the appliance API, stores each one as a
 * Device tied to the current account, and hands the view that account's devices split into
 * unpaired and paired lists. fetchDiscoverLink works the same way through the content API and
 * shows the first external link it finds. Both fetches add their API-obtaining subscription to one
 * CompositeDisposable, and stop() clears it. An empty list, a failed list request and a failed API
 * lookup all lead to the same error path. Each method that updates the view first checks isActive.
 */
package com.zensavo.bodypartner.onboarding

import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest
import com.zensavo.bodypartner.legacy.databases.tables.Device
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper
import com.zensavo.bodypartner.onboarding.mappers.ApplianceDeviceMapper
import com.zensavo.gsmodappliance.data.appliance.ApplianceDataSource
import com.zensavo.gsmodappliance.data.model.appliance.Appliance
import com.zensavo.mod.content.data.ContentDataSource
import com.zensavo.mod.content.data.model.ContentObject
import com.zensavo.mod.content.data.model.ContentType
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Presenter for [MyDevicesContract.View].
 */
class MyDevicesPresenter
/**
 * Constructor for [MyDevicesPresenter].

 * @param mApiWrapper the [ApiWrapper] singleton.
 * *
 * @param mView       the [MyDevicesContract.View] having a view implementation for this
 * *                    presenter
 */
(private val mApplianceDeviceMapper: ApplianceDeviceMapper,
 private val mApiWrapper: ApiWrapper, private val mView: MyDevicesContract.View) : MyDevicesContract.Presenter {

    // Holds the subscriptions added by fetchDevices and fetchDiscoverLink; only the step that
    // obtains each API is tracked here, while the data-source callbacks are passed on directly.
    private var mDisposable: CompositeDisposable

    init {
        mDisposable = CompositeDisposable()
        // Registers with the view during construction, so the view has its presenter as soon as
        // the constructor returns.
        mView.setPresenter(this)
    }

    // Does nothing, so no data loads until fetchDevices or fetchDiscoverLink is called.
    override fun start() {

    }

    override fun stop() {
        if (!mDisposable.isDisposed) {
            // clear() disposes the tracked subscriptions but keeps the container usable, so a
            // later fetch can still add to it; dispose() would make every later add dispose at
            // once.
            mDisposable.clear()
        }
    }

    /**
     * Fetch the device list from the appliance API and display it.

     * @param deviceRequest  the [DeviceRequest] instance
     * *
     * @param accountRequest the [AccountRequest] instance
     */
    override fun fetchDevices(deviceRequest: DeviceRequest, accountRequest: AccountRequest) {
        mDisposable.add(mApiWrapper.getApplianceApi().subscribe({ applianceApi ->
            applianceApi.applianceDataSource.getAppliancesForDomain("PRO_SIL", object : ApplianceDataSource.ApplianceListCallback {
                override fun onSuccess(appliances: List<Appliance>) {
                    // An empty result is treated as a failure and shows the network error
                    // fragment, not two empty lists.
                    if (appliances.isEmpty()) {
                        showError()
                    } else {
                        updateView(appliances, accountRequest, deviceRequest)
                    }
                }

                override fun onFailure(e: Throwable) {
                    Timber.e(e, "#fetchDevices: Couldn't fetch appliance list")
                    showError()
                }
            })
        }, { e ->
            Timber.e(e, "#fetchDevices: Couldn't obtain appliance API")
            showError()
        }))
    }

    /**
     * Update the view for fragment.

     * @param appliances     the appliance list fetched from the API
     * *
     * @param accountRequest the [AccountRequest] instance
     * *
     * @param deviceRequest  the [DeviceRequest] instance
     */
    internal fun updateView(appliances: List<Appliance>, accountRequest: AccountRequest,
            deviceRequest: DeviceRequest) {
        for (appliance in appliances) {
            // Stamping the current account id on each mapped device makes it part of the account's
            // devices read back below.
            val device = mApplianceDeviceMapper.toDevice(appliance)
            device.associatedAccountID = accountRequest.currentAccount.id
            // Add the device.
            deviceRequest.createOrUpdateDevice(device)
        }
        val pairedDevicesList = ArrayList<Device>()
        val unpairedDevicesList = ArrayList<Device>()
        // The lists are built from deviceRequest's account device list rather than from the
        // fetched appliances, so they show whatever the store returns for the account.
        for (device in deviceRequest.allDevicesAssociatedWithAccount) {
            if (device.isPaired) {
                pairedDevicesList.add(device)
            } else {
                unpairedDevicesList.add(device)
            }
        }
        // If the view is no longer active, the devices stay stored but nothing is shown.
        if (mView.isActive) {
            mView.hideProgress()
            mView.refreshBoundedDeviceCache()
            // Note the argument order: unpaired first, then paired.
            mView.refreshDeviceLists(unpairedDevicesList, pairedDevicesList)
        }
    }

    /**
     * Show the error fragment.
     */
    internal fun showError() {
        // Runs the same hide-progress and cache-refresh steps as updateView, then shows the error
        // fragment instead of the lists.
        if (mView.isActive) {
            mView.hideProgress()
            mView.refreshBoundedDeviceCache()
            mView.showNetworkErrorFragment()
        }
    }

    override fun fetchDiscoverLink() {
        mDisposable.add(mApiWrapper.getContentApi()
                .map { it.contentsRepository }
                .subscribe({ repository ->
                    repository.getContentsByTypeAndDomain(
                            ContentType.EXTERNAL_URL,
                            "PRO_SIL",
                            null,
                            null,
                            object : ContentDataSource.LoadContentsCallback {
                                override fun onContentsLoaded(contentList: List<ContentObject>?) {
                                    // Only the first item's externalLink is used; a null or empty
                                    // list leaves the discover button hidden.
                                    if (contentList != null && !contentList.isEmpty() && mView.isActive) {
                                        mView.displayDiscoverButton(contentList[0].externalLink)
                                    }
                                }

                                override fun onDataNotAvailable(throwable: Throwable) {
                                    // Failure is only logged; unlike fetchDevices, no error
                                    // fragment is shown.
                                    Timber.e(throwable)
                                }
                            })
                }, { Timber.e(it) }))

    }
}
