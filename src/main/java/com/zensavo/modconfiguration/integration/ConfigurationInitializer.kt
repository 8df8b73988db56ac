package com.zensavo.modconfiguration.integration

import android.content.Context
import com.zensavo.modconfiguration.api.ConfigurationApi
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/**
 * Registers ConfigurationApi in the started Koin.
 */
fun initModConfiguration(context: Context) {
    loadKoinModules(module {
        single { ConfigurationApi(context) }
    })
}
