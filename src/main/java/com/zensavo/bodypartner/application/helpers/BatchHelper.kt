package com.zensavo.bodypartner.application.helpers

import android.app.Activity
import android.content.Context
import com.batch.android.Batch
import com.batch.android.Config
import com.zensavo.bodypartner.R
import com.zensavo.modchartev2.CharteUtils
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper
import kotlin.jvm.JvmStatic
import org.koin.java.KoinJavaComponent

/**
 * Wraps Batch push setup and the user data sent to it.
 */
object BatchHelper {


    /**
     * To get the data tracking preference helper
     */
    private val dataTrackingPrefHelper: DataTrackingPrefHelper by KoinJavaComponent.inject(DataTrackingPrefHelper::class.java)

    /**
     * Key to save the market to batch
     */
    private const val ATTR_MARKET = "market"

    @JvmStatic
    fun initialize(context: Context) {
        Batch.setConfig(Config(context.getString(R.string.batch_api_key)))
        Batch.Push.setSmallIconResourceId(R.mipmap.ic_status_bar)
        Batch.Push.setNotificationsColor(CharteUtils.getColor(context, R.attr.gs_accent_color_main))
    }

    @JvmStatic
    fun enableBatch(activity: Activity, context: Context, isEnabled: Boolean) {
        if (isEnabled) {
            Batch.optIn(context)
            Batch.onStart(activity)
            updateCustomUserID(context)
        } else {
            Batch.optOut(context)
        }
    }

    /**
     * Update the anonymous id
     * @param context the context to access the shared preferences
     */
    fun updateCustomUserID(context: Context) {
        // Skipped while opted out, so no identifier is sent then.
        if (!Batch.isOptedOut(context)) {
            val anonymousId = dataTrackingPrefHelper.anonymousId
            val userEditor = Batch.User.editor()

            // Save required information
            userEditor.setIdentifier(anonymousId)
                    .save()
        }
    }


    /**
     * Update the locale parameters
     * @param context the context to access the shared preferences
     */
    fun updateUserLangAndMarket(context: Context, lang: String, market: String) {
        // Skipped while opted out; the market goes in the "market" attribute.
        if (!Batch.isOptedOut(context)) {
            val userEditor = Batch.User.editor()

            // Save required information
            userEditor.setLanguage(lang)
                    .setAttribute(ATTR_MARKET, market)
                    .save()
        }
    }
}
