/*
 * Immutable settings object built with its nested Builder. The context and service class are given
 * to the builder's constructor, the notification and its id are optional, and build copies the
 * builder's current values into a new config. GSBleService reads the notification and id from the
 * config when it is created.
 */
package com.zensavo.modble.managers;

import android.app.Notification;
import android.content.Context;

import com.zensavo.modble.services.GSBleService;

/**
 * Configuration of the BLE module: the service class to start, and the notification it shows
 * while running in the foreground.
 */
public class GSBleModuleConfig {

    private final Context mContext;
    private final Class<? extends GSBleService> mServiceClass;
    private final Notification mNotification;
    private final int mNotificationId;

    private GSBleModuleConfig(Builder builder) {
        // Keeps the application context rather than the one passed in, so an activity context
        // given to the builder is not held for the life of the config; a null context throws here,
        // at build time.
        mContext = builder.mContext.getApplicationContext();
        mServiceClass = builder.mServiceClass;
        mNotification = builder.mNotification;
        mNotificationId = builder.mNotificationId;
    }

    public Context getContext() {
        return mContext;
    }

    public Class<? extends GSBleService> getServiceClass() {
        return mServiceClass;
    }

    /**
     * Null when setNotification was never called; GSBleService then does not go into the
     * foreground.
     */
    public Notification getNotification() {
        return mNotification;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public static class Builder {

        private final Context mContext;
        private final Class<? extends GSBleService> mServiceClass;
        private Notification mNotification;
        /**
         * Stays 1 unless set; the id is passed to startForeground, which does not accept 0.
         */
        private int mNotificationId = 1;

        public Builder(Context context, Class<? extends GSBleService> serviceClass) {
            mContext = context;
            mServiceClass = serviceClass;
        }

        public Builder setNotification(Notification notification) {
            mNotification = notification;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            mNotificationId = notificationId;
            return this;
        }

        /**
         * The config is built from the builder's values at the time of the call, so later setter
         * calls do not change configs built earlier.
         */
        public GSBleModuleConfig build() {
            return new GSBleModuleConfig(this);
        }
    }
}
