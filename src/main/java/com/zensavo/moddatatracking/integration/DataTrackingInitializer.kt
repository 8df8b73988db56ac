/*
 * Sets up this module's dependencies: Realm, a Koin container started on demand, and Koin
 * definitions for the tracking pref helper, DataTrackingApi and the legal modules. Each
 * registration step first asks Koin whether its type already resolves, and loads its modules only
 * if it does not, so the public entry points can be called repeatedly or in any mix.
 * initModDataTracking runs the full sequence. The other two public functions each start Koin
 * themselves, so each can also be called on its own.
 */
package com.zensavo.moddatatracking.integration

import android.content.Context
import com.zensavo.modcore.extension.isKoinStarted
import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.legal.LegalRepository
import com.zensavo.moddatatracking.api.legal.gateway.DataTrackingGateway
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper
import com.zensavo.moddatatracking.integration.di.legalModule
import com.zensavo.moddatatracking.ui.di.legalUiModule
import io.realm.Realm
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent

/**
 * Order matters here: Koin must be running before any loadKoinModules call, and the pref helper is
 * registered before the DataTrackingApi definition that will get() it.
 */
fun initModDataTracking(context: Context) {
    initRealm(context)
    startKoinIfNeeded(context)
    initModDataTrackingPrefHelper(context)
    initDataTracking(context)
    initModLegal(context)
}

fun initModDataTrackingPrefHelper(context: Context) {
    startKoinIfNeeded(context)
    initDataTrackingPrefHelper(context)
}

fun initModLegal(context: Context) {
    startKoinIfNeeded(context)
    initDataTrackingLegalModules()
}

private fun initDataTracking(context: Context) {
    if (KoinJavaComponent.getKoin().getOrNull<DataTrackingApi>() == null) {
        loadKoinModules(
            module {
                // This single is lazy, so the pref helper and gateway are resolved only when
                // DataTrackingApi is first requested. A DataTrackingGateway definition must be
                // loaded by then, or Koin's get() fails.
                single {
                    val trackingPrefHelper: DataTrackingPrefHelper = get()
                    val gateway: DataTrackingGateway = get()

                    DataTrackingApi(
                        context,
                        trackingPrefHelper,
                        gateway
                    )
                }
            }
        )
    }
}

private fun initDataTrackingPrefHelper(context: Context) {
    if (KoinJavaComponent.getKoin().getOrNull<DataTrackingPrefHelper>() == null) {
        loadKoinModules(
            module(override = false, createdAtStart = false) {
                single { DataTrackingPrefHelper(context) }
            }
        )
    }
}

private fun initDataTrackingLegalModules() {
    if (KoinJavaComponent.getKoin().getOrNull<LegalRepository>() == null) {
        loadKoinModules(
            modules = listOf(
                legalModule,
                legalUiModule
            )
        )
    }
}

private fun startKoinIfNeeded(context: Context) {
    if (!KoinContextHandler.isKoinStarted()) {
        startKoin {
            androidLogger()
            androidContext(context)
        }
    }
}

private fun initRealm(context: Context) {
    Realm.init(context)
}
