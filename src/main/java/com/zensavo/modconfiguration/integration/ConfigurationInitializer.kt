package com.zensavo.modconfiguration.integration

import android.content.Context
import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.modconfiguration.api.ConfigurationApi
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/**
 * Registers ConfigurationApi in the started Koin; it boards the app's bus when first resolved.
 */
fun initModConfiguration(context: Context) {
    loadKoinModules(module {
        single { ConfigurationApi(context, get<IAutoBus<BusPacket>>()) }
    })
}
