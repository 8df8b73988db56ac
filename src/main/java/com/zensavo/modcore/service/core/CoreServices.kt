/*
 * Adds one Koin module holding three singletons, each built when first resolved. loadKoinModules
 * needs Koin to be started already.
 */
package com.zensavo.modcore.service.core

import android.content.Context
import com.zensavo.modcore.service.core.brand.GSBrandService
import com.zensavo.modcore.service.core.brand.GSBrandServiceImpl
import com.zensavo.modcore.service.core.domain.GSDomainServiceImpl
import com.zensavo.modcore.service.core.domain.GSMutableDomainService
import com.zensavo.modcore.service.core.locale.GSLocaleService
import com.zensavo.modcore.service.core.locale.GSLocaleServiceImpl
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/**
 * Registers the brand, locale and domain services in the started Koin.
 */
fun initCoreServices(context: Context) {
    loadKoinModules(module {
        // The services are registered under their interface types, so callers resolve
        // GSBrandService, GSLocaleService and GSMutableDomainService, not the implementations.
        single<GSBrandService> { GSBrandServiceImpl() }
        // The locale service holds this context for as long as the singleton lives.
        single<GSLocaleService> { GSLocaleServiceImpl(context) }
        single<GSMutableDomainService> { GSDomainServiceImpl() }
    })
}
