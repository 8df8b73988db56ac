/*
 * Reconciles the products on the user's remote profile with the devices paired locally with the
 * account. sync fetches the authenticated profile through ProductRepository, then checks every
 * local device against every remote product by serial number. A matched pair is merged through the
 * repository, and a device with a non-zero serial that matches nothing becomes a new remote
 * product. Each path through the profile callbacks ends in one onFinish call.
 */
package com.zensavo.bodypartner.synchronization.products

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest
import com.zensavo.bodypartner.legacy.databases.tables.Device
import com.zensavo.mod.user.api.GSUserManager
import com.zensavo.mod.user.data.UserDataSource
import com.zensavo.mod.user.data.error.UserError
import com.zensavo.mod.user.data.model.Product
import com.zensavo.mod.user.data.model.Profile
import timber.log.Timber

class ProductHelper(userManager: GSUserManager, deviceRequest: DeviceRequest) {

    interface ProductHelperSynchronizationCallback {
        fun onFinish(result: ProductSyncResult)
    }

    enum class ProductSyncResult {
        DONE, ERROR
    }

    private val productRepository: ProductRepository = ProductRepository(userManager, deviceRequest)

    /**
     * ERROR is reported only when the profile fails to load or has no household; otherwise the
     * comparison runs and reports DONE.
     */
    fun sync(callback: ProductHelperSynchronizationCallback) {
        Timber.d("Start product synchronization")

        productRepository.getRemoteProducts(object : UserDataSource.GetProfileCallback {
            override fun onProfileLoaded(loadedProfile: Profile?) {
                if (loadedProfile == null || loadedProfile.household == null) {
                    Timber.e("Loaded profile or household is null")
                    callback.onFinish(ProductSyncResult.ERROR)
                    return
                }

                compareProductsAndDevices(loadedProfile.household.products, productRepository.localDevices, callback)
            }

            override fun onProfileLoadedError(error: UserError?, errorCode: Int) {
                Timber.e("Error when loading authenticated profile: %s (%d)", error?.name, errorCode)
                callback.onFinish(ProductSyncResult.ERROR)
            }
        })
    }

    private fun compareProductsAndDevices(dcpProducts: List<Product>, localDevices: List<Device>, callback: ProductHelperSynchronizationCallback) {
        var serialNumberLong: Long = 0

        for (productBodyPartner in localDevices) {
            // Set when any product matches this device; despite its name, it only controls whether
            // a new product is created.
            var deleteProTable = false

            for (product in dcpProducts) {
                try {
                    if (product.serialNumber != null) {
                        // A decimal serial such as "12345" parses directly to 12345.
                        serialNumberLong = java.lang.Long.parseLong(product.serialNumber)
                    }
                } catch (e: NumberFormatException) {
                    // Serial numbers that are not decimal are read as hexadecimal
                    try {
                        // For example, "1A2B" fails as decimal but reads as 6699 in hexadecimal;
                        // the decimal failure is still recorded in Crashlytics.
                        serialNumberLong = java.lang.Long.parseLong(product.serialNumber, 16)
                        FirebaseCrashlytics.getInstance().recordException(e)
                    } catch (e2: NumberFormatException) {
                        FirebaseCrashlytics.getInstance().recordException(e2)
                    }
                }

                if (productBodyPartner.serialNumber.toLong() == serialNumberLong) {
                    productRepository.updateProductAndDevice(product, productBodyPartner)
                    deleteProTable = true
                } else {
                    // A product with no serial number whose domains include "PRO_SIL" is removed
                    // when it does not match the device.
                    if (product.serialNumber.isNullOrEmpty() && product.domains.contains("PRO_SIL")) {
                        productRepository.removeProduct(product)
                    }
                }
            }

            if (!deleteProTable && productBodyPartner.serialNumber != 0L) {
                productRepository.createNewProduct(productBodyPartner)
            }
        }
        // DONE does not reflect the update, create or delete calls, whose outcomes are only
        // logged.
        callback.onFinish(ProductSyncResult.DONE)
    }
}
