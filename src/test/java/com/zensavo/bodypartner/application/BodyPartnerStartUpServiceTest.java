/*
 * Waits until the start-up service reports FINISHED, then checks what start-up stored: the client
 * id in preferences, local configuration data, and the user module's market.
 */
package com.zensavo.bodypartner.application;

import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.application.managers.BodyConfigurationManager;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.modconfiguration.api.ConfigurationApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class BodyPartnerStartUpServiceTest {

    @Test
    public void theApplicationsStartUpEndsFinishedWithTheServersConfiguration() {
        BodyPartnerStartUpService service = KoinJavaComponent.get(BodyPartnerStartUpService.class);
        // Each poll reads the current status with blockingFirst; Await idles the main looper
        // between polls so start-up can advance, failing after 60 s.
        Await.until(() -> service.getStatus().blockingFirst() == BodyPartnerStartUpService.InitStatus.FINISHED);

        assertEquals("bodypartner-android", BodyPartnerPreferences.getInstance().getRcuClientID());
        ConfigurationApi configurationApi = KoinJavaComponent.get(BodyConfigurationManager.class).getConfigurationApi();
        assertTrue(configurationApi.hasLocalData());
        // The expected market comes from the stored configuration for the app locale, so the check
        // holds whichever market the server returns.
        assertEquals(configurationApi.getConfigurationForAppLocale().blockingGet().getBestMatchMarket().getName(),
                GSUserManager.getInstance().getMarket());
    }
}
