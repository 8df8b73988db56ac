/*
 * Links the user-module API to the local device table for product sync. Reads come from the
 * authenticated profile and from the query for devices paired with the account. Writes go to the
 * local table through DeviceRequest and to the remote product API through
 * GSUserManager.productApi. updateProductAndDevice merges a matched pair field by field and writes
 * back only the sides it changed. createNewProduct and removeProduct each make one remote call
 * whose result is only logged, except that a created product's functional ID is copied back onto
 * its local device.
 */
package com.zensavo.bodypartner.synchronization.products

import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest
import com.zensavo.bodypartner.legacy.databases.tables.Device
import com.zensavo.bodypartner.legacy.utils.Utils
import com.zensavo.mod.user.api.GSUserManager
import com.zensavo.mod.user.api.interfaces.GSDCPCallback
import com.zensavo.mod.user.api.interfaces.GSDCPResponseCallback
import com.zensavo.mod.user.beans.GSNetworkError
import com.zensavo.mod.user.beans.GSNetworkResponse
import com.zensavo.mod.user.beans.GSResponse
import com.zensavo.mod.user.data.UserDataSource
import com.zensavo.mod.user.data.model.Product
import timber.log.Timber
import java.util.Date

class ProductRepository(private val userManager: GSUserManager,
                        private val deviceRequest: DeviceRequest) {

    fun getRemoteProducts(callback: UserDataSource.GetProfileCallback) {
        userManager.getAuthenticatedProfile(callback)
    }

    /**
     * With no backing field, every read runs a new query, so the helper's single read gives it one
     * snapshot per sync.
     */
    val localDevices: List<Device>
        get() = deviceRequest.allDevicePairedWithAccount

    fun updateProductAndDevice(product: Product, device: Device) {
        // Each flag records that its side was changed and must be written back.
        var canNeedToUpdateDevice = false
        var canNeedToUpdateProduct = false

        // A device with no date gets the current time; if the product has a past date, the else
        // branch below then copies that date onto the device.
        if (device.acquisitionDate == null) {
            device.acquisitionDate = Date()
            canNeedToUpdateDevice = true
        }

        // The earlier date wins: if the device has day 2 and the product has day 5, the product
        // takes day 2 and only the product is sent.
        if (product.acquisitionDate == null || device.acquisitionDate.before(product.acquisitionDate)) {
            product.acquisitionDate = device.acquisitionDate
            canNeedToUpdateProduct = true
        } else {
            if (product.acquisitionDate.before(device.acquisitionDate)) {
                device.acquisitionDate = product.acquisitionDate
                canNeedToUpdateDevice = true
            }
        }

        if (product.firmwareVersion.isNullOrEmpty()) {
            //Product has no firmware version, take the one of the device
            product.firmwareVersion = device.firmwareVersion
            canNeedToUpdateProduct = true
        } else {
            // Versions compare as numbers, so "1.10" reads as 1.1 and counts lower than "1.9". A
            // device with no version counts as 0 and takes the product's; a version that is no
            // number, such as "1.2.3", changes neither side.
            val deviceVersion = if (device.firmwareVersion.isNullOrEmpty()) 0f else device.firmwareVersion.toFloatOrNull()
            val productVersion = product.firmwareVersion.toFloatOrNull()
            val order = if (deviceVersion != null && productVersion != null) deviceVersion.compareTo(productVersion) else 0
            if (order > 0) {
                //we set the product data with the value of the device
                product.firmwareVersion = device.firmwareVersion
                canNeedToUpdateProduct = true
            } else if (order < 0) {
                //we set the device data with the value of the product
                device.firmwareVersion = product.firmwareVersion
                canNeedToUpdateDevice = true
            }
        }

        // A functional ID of 0 counts as unset and is taken from the remote product's identifier.
        if (device.functionalID == 0) {
            device.functionalID = product.identifier.functionalId.toInt()
            canNeedToUpdateDevice = true
        }

        // The local row is saved only if the date, the version or the functional ID changed.
        if (canNeedToUpdateDevice) {
            deviceRequest.updateDevice(device)
        }

        // The remote update is sent only when the product changed; a failure is logged and not
        // retried.
        if (canNeedToUpdateProduct) {
            userManager.productApi.updateProduct(product, object : GSDCPResponseCallback {
                override fun onResponse(response: GSNetworkResponse) {
                    Timber.d("Product %s updated successfully", product.name)
                }

                override fun onFailure(error: GSNetworkError) {
                    Timber.e("Update product on DCP failed: %s", Utils.Conversion.formatDCPErrorForLog(error))
                }
            })
        }
    }

    fun createNewProduct(device: Device) {
        val newProduct = Product()
        newProduct.name = device.name

        // An unknown type leaves appliance unset, but the product is still created.
        when (device.type) {
            0 -> newProduct.appliance = "APPLIANCE_1003"
            1 -> newProduct.appliance = "APPLIANCE_1002"
            2 -> newProduct.appliance = "APPLIANCE_1077"
            3 -> newProduct.appliance = "APPLIANCE_1076"
            else -> Timber.d("Tried to set a DCP Product appliance data reference from an unknown Device")
        }

        // The serial is sent as a decimal string, which the helper's first, decimal parse reads
        // back to the same number on a later sync.
        newProduct.serialNumber = "" + device.serialNumber
        newProduct.firmwareVersion = device.firmwareVersion
        newProduct.acquisitionDate = device.acquisitionDate

        userManager.productApi.createProduct(newProduct, object : GSDCPCallback<Product> {
            override fun onResponse(product: GSResponse<Product>) {
                Timber.d("Product %s created successfully", newProduct.name)
                // The local device is looked up with the returned serial number, and it stores the
                // functional ID the server assigned, so later merges see it as set.
                val deviceBodyPartner = deviceRequest.getDeviceFromProductId(product.item.serialNumber.toLong())
                if (deviceBodyPartner != null) {
                    deviceBodyPartner.functionalID = product.item.identifier.functionalId.toInt()
                    deviceRequest.updateDevice(deviceBodyPartner)
                }
            }

            override fun onFailure(error: GSNetworkError) {
                Timber.e("Create product on DCP failed : %s", Utils.Conversion.formatDCPErrorForLog(error))
            }
        })
    }

    fun removeProduct(product: Product) {
        // The product is deleted by its functional ID, so its serial number is not needed.
        userManager.productApi.deleteProduct(product.identifier.functionalId, object : GSDCPResponseCallback {
            override fun onResponse(response: GSNetworkResponse) {
                Timber.d("Product %s removed successfully", product.name)
            }

            override fun onFailure(error: GSNetworkError) {
                Timber.e("Remove product on DCP failed: %s", Utils.Conversion.formatDCPErrorForLog(error))
            }
        })
    }
}
