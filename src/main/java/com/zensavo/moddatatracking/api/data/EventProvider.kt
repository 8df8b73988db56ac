/*
 * Assembles a complete tracking Event from a ClientEvent by combining module configuration, values
 * stored in DataTrackingPrefHelper and device data. buildEvent is the only public entry point, and
 * it calls the private builders for context, flags, user and senders. Each builder reads its
 * sources at call time, so every event reflects the preferences as they are when it is built.
 * Nothing is cached between calls, so one instance can build many events.
 */
package com.zensavo.moddatatracking.api.data

import android.content.Context
import android.os.Build
import com.zensavo.moddatatracking.api.DataTrackingModuleConfig
import com.zensavo.moddatatracking.api.R
import com.zensavo.moddatatracking.api.data.beans.Event
import com.zensavo.moddatatracking.api.data.beans.EventContext
import com.zensavo.moddatatracking.api.data.beans.EventFlags
import com.zensavo.moddatatracking.api.data.beans.EventSender
import com.zensavo.moddatatracking.api.data.beans.EventUser
import com.zensavo.moddatatracking.api.data.mapper.toEventParams
import com.zensavo.moddatatracking.api.data.sender.Sender
import com.zensavo.moddatatracking.api.events.ClientEvent
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper
import com.zensavo.moddatatracking.api.utils.DevicesUtils
import com.zensavo.moddatatracking.api.utils.EventContextUtils
import com.zensavo.moddatatracking.api.utils.EventUserUtils
import java.util.Date
import java.util.Locale
import java.util.UUID

internal class EventProvider(private val moduleConfig: DataTrackingModuleConfig, private val prefHelper: DataTrackingPrefHelper){

    private fun buildEventContext(context: Context): EventContext {

        val appVersion = moduleConfig.applicationVersion
        val deviceLocale = moduleConfig.deviceLocale
        val appLang = moduleConfig.appLanguage
        // The market code is lowercased with the device's default locale, so a configured value
        // such as "FR" becomes "fr".
        val market = moduleConfig.appMarket.lowercase(Locale.getDefault())
        val model = DevicesUtils.deviceName
        // The OS field is the numeric SDK level as text; for example, level 33 becomes "33".
        val os = Build.VERSION.SDK_INT.toString()
        val platform = context.getString(R.string.platform_value)
        val device = EventContextUtils.getDeviceType(context)
        val appliancesSelected = getAppliancesSelected()
        val schemaVersion = context.resources.getString(R.string.schema_version)

        return EventContext(appVersion, deviceLocale, appLang, market, model, os, platform, device, appliancesSelected, schemaVersion)
    }

    private fun getAppliancesSelected() : List<String> = prefHelper.appliancesList

    private fun buildEventFlags() : EventFlags = EventFlags(
            prefHelper.userFlagAudience,
            prefHelper.userFlagCustom,
            prefHelper.userFlagAdvertising
    )

    private fun buildEventUser() : EventUser {

        // A stored anonymous id is reused, and only when none is stored is a new one built through
        // EventUserUtils with the same prefHelper.
        val anonymousId = prefHelper.anonymousId ?: EventUserUtils.buildNewAnonymousId(prefHelper)
        val storedUserId = prefHelper.userId
        // A null, empty or whitespace-only stored user id is replaced by the literal "#anonym", so
        // userId is never blank.
        val userId = if(storedUserId.isNullOrBlank()) "#anonym" else storedUserId
        // A missing rcuId becomes an empty string rather than null.
        val rcuId = prefHelper.rcuId?: ""

        return EventUser(userId, anonymousId, rcuId)
    }

    private fun buildEventSenders() : List<EventSender> {
        // SEBANA is always the first sender and debug mode appends KIBANA, so the list holds one
        // or two entries.
        val senders = mutableListOf(EventSender(Sender.Type.SEBANA))
        if(moduleConfig.isDebugModeEnabled) {
            senders.add(EventSender(Sender.Type.KIBANA))
        }

        return senders
    }

    fun buildEvent(context: Context, masterEvent: ClientEvent): Event {

        // A fresh random UUID on every call gives each built event its own id, even when the same
        // ClientEvent is built twice.
        val id = UUID.randomUUID().toString()
        val action = masterEvent.type
        val time = EventContextUtils.getFormattedDate(Date())
        val api = "18.0.5"
        val ssid = moduleConfig.ssid
        val eventContext = buildEventContext(context)
        val flags = buildEventFlags()
        val user = buildEventUser()
        val params = masterEvent.paramValues.toEventParams()
        val senders = buildEventSenders()

        return Event(id, action, time, api, ssid, eventContext, flags, user, params, senders)
    }

}
