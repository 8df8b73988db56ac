/*
 * Implements SenderProvider by keeping the context, module config and optional interceptor and
 * forwarding them to SenderFactory.
 */
package com.zensavo.moddatatracking.api.data.sender

import android.content.Context
import com.zensavo.moddatatracking.api.DataTrackingModuleConfig
import okhttp3.Interceptor

class SenderProviderImpl(private val context: Context, private val moduleConfig: DataTrackingModuleConfig, private val interceptor: Interceptor?) : SenderProvider {
    /**
     * Each call builds a new sender, so nothing is cached here.
     */
    override fun createSender(type: Sender.Type): Sender {
        return SenderFactory.create(type, context, moduleConfig, interceptor)
    }
}
