package com.zensavo.gsmodappliance

import com.zensavo.gsmodappliance.api.ApplianceApi
import com.zensavo.gsmodappliance.api.ApplianceModuleConfig
import com.zensavo.gsmodappliance.data.appliance.ApplianceDataSource
import com.zensavo.gsmodappliance.data.local.appliance.ApplianceLocalDataSource
import com.zensavo.gsmodappliance.data.model.appliance.Appliance
import com.zensavo.gsmodappliance.data.model.appliance.ApplianceConnectionType
import com.zensavo.mod.content.awaitMain
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ApplianceApiTest {

    @Before
    fun setUp() {
        StandInServer.start().reset()
        initialize(OkHttpClient())
        ApplianceApi.getInstance().deleteData()
    }

    private fun initialize(client: OkHttpClient) {
        ApplianceApi.initialize(RuntimeEnvironment.getApplication(),
            ApplianceModuleConfig.ApplianceBuilder(StandInServer.URL, "PRO", "GS_GB", "en", "key")
                .setOkHttpClient(client).build())
    }

    private fun appliancesForProSil(): List<Appliance> {
        var result: List<Appliance>? = null
        ApplianceApi.getInstance().applianceDataSource.getAppliancesForDomain("PRO_SIL", object : ApplianceDataSource.ApplianceListCallback {
            override fun onSuccess(appliances: List<Appliance>) {
                result = appliances
            }

            override fun onFailure(error: Throwable) {
                throw AssertionError(error)
            }
        })
        return awaitMain { result }
    }

    @Test
    fun catalogueForProSilGivesTheScaleAndTheTapeAndKeepsThem() {
        assertNull(ApplianceLocalDataSource().getApplianceById("APPLIANCE_1002"))

        val appliances = appliancesForProSil()

        assertEquals(listOf("APPLIANCE_1002", "APPLIANCE_1003"), appliances.map { it.id })
        assertEquals(listOf("APPLIANCE_GROUP_1016", "APPLIANCE_GROUP_1015"), appliances.map { it.applianceGroup.id })
        assertEquals(ApplianceConnectionType.BLE, appliances[0].connectionType)
        assertEquals(listOf("AC_BODY_METRIC_00001", "AC_BODY_METRIC_00002"), appliances[0].classifications.map { it.id })
        assertEquals("Measuring tape", ApplianceLocalDataSource().getApplianceById("APPLIANCE_1003").name)
    }

    @Test
    fun keptAppliancesAnswerWhenTheCatalogueIsUnreachable() {
        appliancesForProSil()
        initialize(OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build())

        assertEquals(listOf("APPLIANCE_1002", "APPLIANCE_1003"), appliancesForProSil().map { it.id })
    }
}
