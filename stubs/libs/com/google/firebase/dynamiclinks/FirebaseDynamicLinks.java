/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served here; the real
 * one resolves short links on Google's servers). It resolves long dynamic links, whose deep link is their
 * "link" query parameter; any other uri carries no deep link. The Task is the real one (play-services-tasks).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks() {
        @Override
        public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLinkUri) {
            String link = dynamicLinkUri != null && dynamicLinkUri.isHierarchical()
                    ? dynamicLinkUri.getQueryParameter("link") : null;
            return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
        }
    };

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public abstract Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLinkUri);
}
