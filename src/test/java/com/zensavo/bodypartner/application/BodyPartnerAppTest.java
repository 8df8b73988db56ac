package com.zensavo.bodypartner.application;

import com.zensavo.autobus.IAutoBus;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.application.managers.BodyConfigurationManager;
import com.zensavo.bodypartner.application.managers.EnvironmentManager;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.modconfiguration.api.ConfigurationApi;
import com.zensavo.modcore.service.core.brand.GSBrandService;
import com.zensavo.modcore.service.core.locale.GSLocaleService;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.moddatatracking.api.legal.LegalRepository;
import com.zensavo.moddatatracking.api.legal.gateway.DataTrackingGateway;
import com.zensavo.moddatatracking.api.legal.usecase.ShouldShowLegalWebViewUseCase;
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper;
import com.zensavo.modeventcollector.GSEventCollector;
import com.zensavo.moduser.ui.navigation.UserNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class BodyPartnerAppTest {

    @Before
    public void setUp() {
        // start() hands back the server the runner already started, and reset() gives this test
        // its starting state instead of what an earlier test left.
        StandInServer.start().reset();
    }

    @Test
    public void theManifestApplicationStartsWithEveryTypeTheAppAsksKoinFor() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BodyPartnerApp);
        // Each type is resolved one at a time, with its simple name as the failure message, so a
        // missing Koin definition names itself.
        for (Class<?> type : Arrays.asList(IAutoBus.class, ConfigurationApi.class, DataTrackingApi.class,
                DataTrackingPrefHelper.class, DataTrackingGateway.class, LegalRepository.class,
                ShouldShowLegalWebViewUseCase.class, GSLocaleService.class, GSBrandService.class,
                GSEventCollector.class, GSUserManager.class, UserNavigator.class, BodyConfigurationManager.class,
                BodyPartnerStartUpService.class, EnvironmentManager.class, ApiWrapper.class)) {
            assertNotNull(type.getSimpleName(), KoinJavaComponent.get(type));
        }
        // The modules the Application starts itself
        assertNotNull(GSBleManager.getInstance());
        assertEquals(StandInServer.URL + "/", KoinJavaComponent.get(EnvironmentManager.class).getEnvironmentUrl());
    }
}
