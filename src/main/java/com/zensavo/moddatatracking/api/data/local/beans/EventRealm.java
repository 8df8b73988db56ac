/*
 * Holds one tracked event as a Realm object keyed by a string id, which is a random UUID unless
 * the caller supplies one. Alongside type, date, ssid and library version, it keeps three
 * per-destination "already sent" flags, nested context, flag and user objects, params as a JSON
 * string, and a list of sender entries. getEventSender turns the stored sender entries into plain
 * EventSender objects for callers outside the storage layer.
 */
package com.zensavo.moddatatracking.api.data.local.beans;

import com.zensavo.moddatatracking.api.data.beans.EventSender;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EventRealm extends RealmObject {

    /**
     * ID and DATE spell out the names of mEventId and mEventDate, so field-name queries can use
     * these constants; renaming either field means updating its constant too.
     */
    public static final String ID = "mEventId";
    public static final String DATE = "mEventDate";

    /**
     * As primary key, each stored event needs a distinct id; both constructors set it, randomly or
     * from the argument.
     */
    @PrimaryKey
    private String mEventId;
    private String mEventType;
    private String mEventDate;
    private String mEventSsid;
    private String mEventLibVersion;
    /**
     * The three sent flags start false in both constructors, so a new event counts as not yet sent
     * anywhere.
     */
    private boolean mIsAlreadySentOnKibana;
    private boolean mIsAlreadySentOnSebAnalytics;
    private boolean mIsAlreadySentOnGoogleAna;
    private EventContextRealm mEventContext;
    private EventFlagRealm mEventFlags;
    private EventUserRealm mEventUser;
    /**
     * Params stay a single JSON string, not structured fields, so readers must parse it
     * themselves.
     */
    private String mEventParamsJsonFormat;
    private RealmList<EventSenderRealm> mEventSender;

    /**
     * Realm needs a public no-argument constructor; this one also gives each new event a fresh
     * random UUID id.
     */
    public EventRealm() {
        mIsAlreadySentOnSebAnalytics = false;
        mIsAlreadySentOnKibana = false;
        mIsAlreadySentOnGoogleAna = false;
        mEventId = UUID.randomUUID().toString();
    }

    /**
     * Keeps the given id as is, which lets an event be rebuilt or matched under an id known in
     * advance.
     */
    public EventRealm(String eventId) {
        mIsAlreadySentOnSebAnalytics = false;
        mIsAlreadySentOnKibana = false;
        mIsAlreadySentOnGoogleAna = false;
        mEventId = eventId;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getEventType() {
        return mEventType;
    }

    public void setEventType(String eventType) {
        mEventType = eventType;
    }

    public String getEventDate() {
        return mEventDate;
    }

    public void setEventDate(String eventDate) {
        mEventDate = eventDate;
    }

    public String getEventLibVersion() {
        return mEventLibVersion;
    }

    public void setEventLibVersion(String eventLibVersion) {
        mEventLibVersion = eventLibVersion;
    }

    public String getEventSsid() {
        return mEventSsid;
    }

    public void setEventSsid(String eventSsid) {
        mEventSsid = eventSsid;
    }

    public boolean isAlreadySentOnSebAnalytics() {
        return mIsAlreadySentOnSebAnalytics;
    }

    public void setAlreadySentOnSebAnalytics(boolean alreadySentOnSebAnalytics) {
        mIsAlreadySentOnSebAnalytics = alreadySentOnSebAnalytics;
    }

    public boolean isAlreadySentOnKibana() {
        return mIsAlreadySentOnKibana;
    }

    public void setAlreadySentOnKibana(boolean alreadySentOnKibana) {
        mIsAlreadySentOnKibana = alreadySentOnKibana;
    }

    public boolean isAlreadySentOnGoogleAna() {
        return mIsAlreadySentOnGoogleAna;
    }

    public void setAlreadySentOnGoogleAna(boolean alreadySentOnGoogleAna) {
        mIsAlreadySentOnGoogleAna = alreadySentOnGoogleAna;
    }

    public EventContextRealm getEventContext() {
        return mEventContext;
    }

    public void setEventContext(EventContextRealm eventContext) {
        mEventContext = eventContext;
    }

    public EventFlagRealm getEventFlags() {
        return mEventFlags;
    }

    public void setEventFlags(EventFlagRealm eventFlags) {
        mEventFlags = eventFlags;
    }

    public EventUserRealm getEventUser() {
        return mEventUser;
    }

    public void setEventUser(EventUserRealm eventUser) {
        mEventUser = eventUser;
    }

    public String getEventParamsJsonFormat() {
        return mEventParamsJsonFormat;
    }

    public void setEventParamsJsonFormat(String eventParamsJsonFormat) {
        mEventParamsJsonFormat = eventParamsJsonFormat;
    }

    /**
     * Returns the stored list itself, so changes made through it change this event's senders.
     */
    public RealmList<EventSenderRealm> getEventSenderRealm() {
        return mEventSender;
    }

    /**
     * Builds a new list with one EventSender per stored entry, copying its type and flag; if
     * mEventSender was never set, the loop throws NullPointerException.
     */
    public List<EventSender> getEventSender() {
        List<EventSender> eventSenderList = new ArrayList<>();
        for(EventSenderRealm senderRealm : mEventSender) {
            EventSender sender = new EventSender(senderRealm.getSenderType());
            sender.setFlagOn(senderRealm.isFlag());
            eventSenderList.add(sender);
        }
        return eventSenderList;
    }

    public void setEventSender(RealmList<EventSenderRealm> eventSender) {
        mEventSender = eventSender;
    }

    /**
     * Only id, type, context, user and params appear here; date, ssid, version, flags and senders
     * are left out.
     */
    @Override
    public String toString() {
        return "EventRealm{" +
                "eventId='" + mEventId + '\'' +
                ", eventType='" + mEventType + '\'' +
                ", eventContext='" + mEventContext + '\'' +
                ", eventUser='" + mEventUser + '\'' +
                ", eventParams=[" + mEventParamsJsonFormat + "]";
    }
}
