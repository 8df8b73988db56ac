/*
 * Registers the app's Koin bindings: an event bus, user navigation, configuration, event
 * collection, startup, environment and user-manager singletons, plus a fresh ApiWrapper per
 * request. Dependencies resolve by type when first requested. The chain runs from ApiWrapper to
 * the startup service, then to BodyConfigurationManager, which needs the GSEventCollector binding
 * and several APIs not declared here.
 */
package com.zensavo.bodypartner.di

import com.zensavo.autobus.AutoBus
import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.bodypartner.application.BodyPartnerStartUpService
import com.zensavo.bodypartner.application.BodyPartnerStartUpServiceImpl
import com.zensavo.bodypartner.application.managers.BodyConfigurationManager
import com.zensavo.bodypartner.application.managers.BodyEventCollector
import com.zensavo.bodypartner.application.managers.EnvironmentManager
import com.zensavo.bodypartner.application.navigators.BodyAppUserNavigator
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper
import com.zensavo.mod.user.api.GSUserManager
import com.zensavo.modconfiguration.api.ConfigurationApi
import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.legal.gateway.DataTrackingGateway
import com.zensavo.modeventcollector.GSEventCollector
import com.zensavo.modnavigation.service.NavigationManager
import com.zensavo.moduser.ui.navigation.UserNavigator
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val appModule: Module = module {

    // Bound only as IAutoBus<BusPacket>, so consumers must request that interface type; asking for
    // AutoBus itself would not resolve.
    single<IAutoBus<BusPacket>> { AutoBus() }

    single<UserNavigator>{
        val navigationManager = NavigationManager.getInstance()
        // User manager is resolved lazily from the container
        val snsAppUserManager = inject<GSUserManager>()
        BodyAppUserNavigator(navigationManager, snsAppUserManager)
    }

    single {
        // The GSEventCollector argument resolves to the BodyEventCollector binding below;
        // declaration order is irrelevant because Koin builds singletons on first get.
        BodyConfigurationManager.getInstance(
            androidContext(),
            get<ConfigurationApi>(),
            get<DataTrackingApi>(),
            get<GSEventCollector>(),
            get<DataTrackingGateway>()
        )
    }

    single<GSEventCollector> {
        BodyEventCollector(get<DataTrackingApi>())
    }

    single<BodyPartnerStartUpService> {
        BodyPartnerStartUpServiceImpl(
            androidContext(),
            get<BodyConfigurationManager>()
        )
    }

    single {
        EnvironmentManager(androidContext())
    }

    // Supplies the GSUserManager that the navigator's lazy inject resolves.
    single {
        GSUserManager.getInstance()
    }

    // A factory builds a new ApiWrapper on every get, and every instance shares the one startup
    // service singleton.
    factory {
        ApiWrapper(get<BodyPartnerStartUpService>())
    }
}
