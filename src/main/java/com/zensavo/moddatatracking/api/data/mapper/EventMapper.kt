/*
 * Converts between the public event beans and the Realm beans in both directions, one mapper per
 * nested type (flags, context, user, sender). toEventRealm builds a stored row by calling the
 * flag, context, user and sender mappers and storing the params as a Gson JSON string. toEvent
 * rebuilds an Event from a row, parsing that string back through toEventParams. A missing flags
 * row becomes all three flags false.
 */
package com.zensavo.moddatatracking.api.data.mapper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zensavo.moddatatracking.api.data.beans.Event
import com.zensavo.moddatatracking.api.data.beans.EventContext
import com.zensavo.moddatatracking.api.data.beans.EventFlags
import com.zensavo.moddatatracking.api.data.beans.EventParam
import com.zensavo.moddatatracking.api.data.beans.EventSender
import com.zensavo.moddatatracking.api.data.beans.EventUser
import com.zensavo.moddatatracking.api.data.local.beans.EventContextRealm
import com.zensavo.moddatatracking.api.data.local.beans.EventFlagRealm
import com.zensavo.moddatatracking.api.data.local.beans.EventRealm
import com.zensavo.moddatatracking.api.data.local.beans.EventSenderRealm
import com.zensavo.moddatatracking.api.data.local.beans.EventUserRealm

import io.realm.RealmList

/**
 * Map [EventRealm] to [Event].
 *
 * @return [Event].
 */
fun EventRealm.toEvent(): Event =
        Event(this.eventId,
                this.eventType,
                this.eventDate,
                this.eventLibVersion,
                this.eventSsid,
                this.eventContext.toEventContext(),
                this.eventFlags.toEventFlags(),
                this.eventUser.toEventUser(),
                this.toEventParams(),
                this.eventSender)

/**
 * Map [EventFlagRealm] to [EventFlags]
 */
fun EventFlagRealm?.toEventFlags(): EventFlags =
        EventFlags(this?.flagAudience ?: false,
                this?.flagCustom ?: false,
                this?.flagAdvertising ?: false)

/**
 * Map [EventFlags] to [EventFlagRealm].
 */
fun EventFlags.toEventFlagRealm(): EventFlagRealm {
    // Inside apply the receiver is the new Realm object, so the labelled this@toEventFlagRealm is
    // needed to read the source bean.
    return EventFlagRealm().apply {
        flagAdvertising = this@toEventFlagRealm.flagAdvertising
        flagAudience = this@toEventFlagRealm.flagAudience
        flagCustom = this@toEventFlagRealm.flagCustom
    }
}

/**
 * Map [EventContext] to [EventContextRealm].
 */
fun EventContext.toEventContextRealm(): EventContextRealm {
    return EventContextRealm().apply {
        applicationLangMarket = this@toEventContextRealm.applicationMarket
        applicationLang = this@toEventContextRealm.applicationLang
        appLocale = this@toEventContextRealm.locale
        appModel = this@toEventContextRealm.model
        appPlatform = this@toEventContextRealm.platform
        appVersion = this@toEventContextRealm.applicationVersion
        osVersion = this@toEventContextRealm.osVersion
        deviceType = this@toEventContextRealm.deviceType
        schemaVersion = this@toEventContextRealm.schemaVersion
        // The spread turns the list into vararg arguments, so the RealmList gets its own copy of
        // the IDs rather than wrapping the source list.
        applianceIdsList = RealmList(*this@toEventContextRealm.applianceIdsList.toTypedArray())
    }
}

/**
 * Map [EventContextRealm] to [EventContext].
 */
fun EventContextRealm.toEventContext(): EventContext {
    // The arguments are positional, so their order must match EventContext's constructor. Fields
    // that share a type would be swapped without any error if they were reordered.
    return EventContext(this.appVersion,
            this.appLocale,
            this.applicationLang,
            this.applicationLangMarket,
            this.appModel,
            this.osVersion,
            this.appPlatform,
            this.deviceType,
            this.applianceIdsList,
            this.schemaVersion)
}

/**
 * Map [EventUser] to [EventUserRealm].
 */
fun EventUser.toEventUserRealm(): EventUserRealm {
    // Each field is set by name here, while toEventUser passes them by position in the order
    // userId, anonymousId, rcuId.
    return EventUserRealm().apply {
        anonymousId = this@toEventUserRealm.anonymousId
        userId = this@toEventUserRealm.userId
        rcuId = this@toEventUserRealm.rcuId
    }
}

/**
 * Map [EventUserRealm] to [EventUser].
 */
fun EventUserRealm.toEventUser(): EventUser {
    return EventUser(this.userId, this.anonymousId, this.rcuId)
}

/**
 * Map [Event] to [EventRealm].
 */
fun Event.toEventRealm(): EventRealm {
    // Only the id goes through the constructor; every other column is assigned in the apply block.
    return EventRealm(this.eventId).apply {
        eventDate = this@toEventRealm.eventDate
        eventLibVersion = this@toEventRealm.libVersion
        eventType = this@toEventRealm.eventType
        eventSsid = this@toEventRealm.ssid
        eventContext = this@toEventRealm.context.toEventContextRealm()
        eventUser = this@toEventRealm.user.toEventUserRealm()
        // Params are stored as one JSON string and are read back only by toEventParams below.
        eventParamsJsonFormat = Gson().toJson(this@toEventRealm.eventParams)
        // Each EventSender becomes its own EventSenderRealm, and its isFlagOn value is copied into
        // flag.
        setEventSender(RealmList(*this@toEventRealm.senders.map(EventSender::toEventSenderRealm).toTypedArray()))
        eventFlags = this@toEventRealm.flags.toEventFlagRealm()
    }
}

/**
 * Deserialize [EventRealm.eventParamsJsonFormat] to [List<EventParam>].
 */
fun EventRealm.toEventParams(): List<EventParam> {
    // The anonymous TypeToken subclass keeps the generic List<EventParam> type, which erasure
    // would otherwise lose, so Gson can build EventParam items.
    val type = object : TypeToken<List<EventParam>>() {}.type
    // If a param value is typed Any, Gson reads any JSON number back as a Double. For example, a
    // stored 3 returns as 3.0, which EventSerializer later writes as 3 again.
    return Gson().fromJson(this.eventParamsJsonFormat, type)
}

/**
 * Map [EventSender] to [EventSenderRealm].
 */
fun EventSender.toEventSenderRealm(): EventSenderRealm {
    // senderType and isFlagOn are the only two values copied.
    return EventSenderRealm().apply {
        senderType = this@toEventSenderRealm.senderType
        flag = this@toEventSenderRealm.isFlagOn
    }
}
