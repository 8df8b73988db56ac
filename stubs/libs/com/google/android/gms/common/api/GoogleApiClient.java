/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms:play-services-base; the served
 * one binds to the Google Play services app, which this host doesn't have). Connecting succeeds on the main
 * thread, as the real client reports it, with no account to pick: sign-in is not rebuilt here, so it never
 * fails.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {
    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        /**
         * The API and the scope are ignored, while the real Builder records them.
         */
        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        /**
         * Connections never fail here, so this listener is not even kept; the real client calls it
         * when a connection fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new Client(this);
        }
    }

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final class Client extends GoogleApiClient {
        private final Handler mainThread = new Handler(Looper.getMainLooper());
        private final Builder builder;
        private volatile boolean connecting;
        private volatile boolean connected;

        Client(Builder builder) {
            this.builder = builder;
        }

        @Override
        public void connect() {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            mainThread.post(() -> {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callbacks : builder.connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            // This stub never calls onConnectionSuspended, whatever happens, while the real client
            // calls it when its link to the service drops.
            connecting = false;
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }
    }
}
