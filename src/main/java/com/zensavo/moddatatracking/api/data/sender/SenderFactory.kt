/*
 * Maps a Sender.Type to a newly built sender, giving each implementation only the constructor
 * arguments it takes.
 */
package com.zensavo.moddatatracking.api.data.sender

import android.content.Context
import com.zensavo.moddatatracking.api.DataTrackingModuleConfig
import com.zensavo.moddatatracking.api.data.sender.kibana.KibanaSender
import com.zensavo.moddatatracking.api.data.sender.sebanalytics.SebAnalyticsSender
import okhttp3.Interceptor

internal object SenderFactory {

    fun create(type: Sender.Type, context: Context, moduleConfig: DataTrackingModuleConfig, interceptor: Interceptor?): Sender {
        // The when is the return value, so it must cover every Sender.Type; a new type without a
        // branch here will not compile.
        return when(type) {
            Sender.Type.KIBANA -> KibanaSender(context, interceptor)
            Sender.Type.SEBANA -> SebAnalyticsSender(context, moduleConfig, interceptor)
        }
    }
}
