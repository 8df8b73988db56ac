/*
 * Checks that an appliance list fetched once is still returned when every later network call
 * fails. setUp resets the server, initializes ApplianceApi with a plain client and deletes stored
 * data, so each test starts with empty storage. The test then re-initializes the API mid-test with
 * a client that always fails and expects the earlier results to come back. appliancesForProSil
 * turns the callback into a return value by polling with Await.until.
 */
package com.zensavo.gsmodappliance

import android.app.Application
import org.robolectric.annotation.Config
import com.zensavo.bodypartner.Await
import com.zensavo.gsmodappliance.api.ApplianceApi
import com.zensavo.gsmodappliance.api.ApplianceModuleConfig
import com.zensavo.gsmodappliance.data.appliance.ApplianceDataSource
import com.zensavo.gsmodappliance.data.model.appliance.Appliance
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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
        // A failure raises an AssertionError instead of setting the result, so Await.until only
        // ever returns a successful list.
        ApplianceApi.getInstance().applianceDataSource.getAppliancesForDomain("PRO_SIL", object : ApplianceDataSource.ApplianceListCallback {
            override fun onSuccess(appliances: List<Appliance>) {
                result = appliances
            }

            override fun onFailure(error: Throwable) {
                throw AssertionError(error)
            }
        })
        return Await.until { result }
    }

    @Test
    fun keptAppliancesAnswerWhenTheCatalogueIsUnreachable() {
        // The first call fetches from the server while it is reachable, which fills the kept data.
        appliancesForProSil()
        // The interceptor throws on every request, so the expected ids below can come only from
        // what the first call kept.
        initialize(OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build())

        assertEquals(listOf("APPLIANCE_1002", "APPLIANCE_1003"), appliancesForProSil().map { it.id })
    }
}
