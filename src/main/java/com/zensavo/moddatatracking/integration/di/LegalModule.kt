/*
 * Koin module that wires the legal feature: two gateways over the app's bus, a repository that
 * combines a local store with the legal gateway, and the use case built on the repository. All
 * four are singletons.
 */
package com.zensavo.moddatatracking.integration.di

import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.moddatatracking.api.legal.LegalRepository
import com.zensavo.moddatatracking.api.legal.LegalRepositoryImpl
import com.zensavo.moddatatracking.api.legal.gateway.DataTrackingGateway
import com.zensavo.moddatatracking.api.legal.gateway.LegalMutableGateway
import com.zensavo.moddatatracking.api.legal.local.LegalLocalDataSourceImpl
import com.zensavo.moddatatracking.api.legal.usecase.ShouldShowLegalWebViewUseCase
import com.zensavo.moddatatracking.api.legal.usecase.ShouldShowLegalWebViewUseCaseImpl
import com.zensavo.moddatatracking.integration.autobus.DataTrackingGatewayImpl
import com.zensavo.moddatatracking.integration.autobus.LegalGatewayImpl
import org.koin.dsl.module

/**
 * The legal feature: its gateways on the app's bus, the selection store and the use case.
 */
val legalModule = module {
    // Both gateways need an IAutoBus<BusPacket> already registered in Koin, otherwise resolving
    // them throws.
    single<LegalMutableGateway> { LegalGatewayImpl(get<IAutoBus<BusPacket>>()) }
    single<DataTrackingGateway> { DataTrackingGatewayImpl(get<IAutoBus<BusPacket>>()) }
    // Here get() resolves LegalMutableGateway, because that is the type the repository constructor
    // takes. The local store is created inline, so it is not shared through Koin.
    single<LegalRepository> { LegalRepositoryImpl(LegalLocalDataSourceImpl(), get()) }
    single<ShouldShowLegalWebViewUseCase> { ShouldShowLegalWebViewUseCaseImpl(get()) }
}
