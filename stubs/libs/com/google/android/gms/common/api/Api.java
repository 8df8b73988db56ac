/*
 * Stand-in for Google Play services' Api (com.google.android.gms:play-services-base; the served one binds to
 * the Google Play services app, which this host doesn't have): names an API a client is built for.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
