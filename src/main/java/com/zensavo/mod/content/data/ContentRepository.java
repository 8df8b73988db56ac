/*
 * Content data source that asks ContentService first for every query and falls back to the
 * module's Realm when the request fails. A successful response is mapped into ContentObject trees
 * by toContentObject, written to Realm by keep and keepTree, and returned. A failed request is
 * answered from Realm with detached copies, filtered in memory on the same type, domain, parent
 * and appliance criteria. getContentDetail and getContentsByType reuse the two main queries.
 */
package com.zensavo.mod.content.data;

import com.zensavo.mod.content.data.model.ContentObject;
import com.zensavo.mod.content.data.model.ContentType;
import com.zensavo.mod.content.data.model.RealmString;
import com.zensavo.mod.content.data.model.mapper.DcpContentMapperKt;
import com.zensavo.mod.content.data.remote.ContentService;
import com.zensavo.mod.content.data.remote.bean.content.DcpContentObjects;
import com.zensavo.modcore.GSModuleConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Reads the contents from the cloud and keeps each of them, children included, in the module's
 * Realm. When the cloud cannot be reached, the contents kept before answer.
 */
public class ContentRepository implements ContentDataSource {

    private final ContentService mService;
    private final GSModuleConfig mConfig;
    private final RealmConfiguration mRealmConfiguration;

    public ContentRepository(ContentService service, GSModuleConfig config, RealmConfiguration realmConfiguration) {
        mService = service;
        mConfig = config;
        mRealmConfiguration = realmConfiguration;
    }

    @Override
    public void getContentById(final String contentId, final GetContentCallback callback) {
        mService.getContent(mConfig.getAPIVersion(), contentId, mConfig.getBrand(), mConfig.getMarket(), mConfig.getLang())
                .enqueue(new Callback<DcpContentObjects>() {
                    @Override
                    public void onResponse(Call<DcpContentObjects> call, Response<DcpContentObjects> response) {
                        // A 404 is checked before the generic error test and means that no content
                        // has this id. It is answered with null and never falls back to Realm,
                        // even when an older copy is kept.
                        if (response.code() == 404) {
                            callback.onContentLoaded(null);
                        } else if (!response.isSuccessful() || response.body() == null) {
                            // Other HTTP errors and null bodies take the same path as network
                            // failures.
                            onFailure(call, new IOException("HTTP " + response.code()));
                        } else {
                            // The single content and its children are stored, then the mapped
                            // object is returned at index 0.
                            List<ContentObject> contents = keep(Collections.singletonList(response.body()));
                            callback.onContentLoaded(contents.get(0));
                        }
                    }

                    @Override
                    public void onFailure(Call<DcpContentObjects> call, Throwable t) {
                        Timber.w(t, "Content %s unreachable, the kept one answers", contentId);
                        // The Realm closes when the block ends. copyFromRealm hands the callback a
                        // detached object that can still be read after that.
                        try (Realm realm = Realm.getInstance(mRealmConfiguration)) {
                            ContentObject content = realm.where(ContentObject.class).equalTo("id", contentId).findFirst();
                            if (content == null) {
                                callback.onDataNotAvailable(t);
                            } else {
                                callback.onContentLoaded(realm.copyFromRealm(content));
                            }
                        }
                    }
                });
    }

    @Override
    public void getContentDetail(String contentId, GetContentCallback callback) {
        getContentById(contentId, callback);
    }

    @Override
    public void getContentsByType(ContentType contentType, String parentId, String applianceId, LoadContentsCallback callback) {
        // A null domain disables the domain filter in the fallback below.
        getContentsByTypeAndDomain(contentType, null, parentId, applianceId, callback);
    }

    @Override
    public void getContentsByTypeAndDomain(final ContentType contentType, final String domain, final String parentId,
            final String applianceId, final LoadContentsCallback callback) {
        mService.getContents(mConfig.getAPIVersion(), mConfig.getBrand(), mConfig.getMarket(), mConfig.getLang(),
                contentType.name(), domain, parentId, applianceId).enqueue(new Callback<List<DcpContentObjects>>() {
            @Override
            public void onResponse(Call<List<DcpContentObjects>> call, Response<List<DcpContentObjects>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else {
                    // keep writes to Realm before returning, so the caller receives the contents
                    // only after they are stored.
                    callback.onContentsLoaded(keep(response.body()));
                }
            }

            @Override
            public void onFailure(Call<List<DcpContentObjects>> call, Throwable t) {
                Timber.w(t, "Contents %s unreachable, the kept ones answer", contentType);
                // The fallback loads every kept content and filters the results in code; each null
                // criterion matches everything.
                List<ContentObject> contents = new ArrayList<>();
                try (Realm realm = Realm.getInstance(mRealmConfiguration)) {
                    for (ContentObject content : realm.where(ContentObject.class).findAll()) {
                        // Example: for type X, a null domain, parent p1 and appliance a9, a
                        // content passes only if its type name is X, its parent id is p1 and its
                        // appliance list holds a9. Its domain is not checked.
                        if (contentType.name().equals(content.getContentType())
                                && (domain == null || domain.equals(content.getDomain()))
                                && (parentId == null || parentId.equals(content.getParentId()))
                                && (applianceId == null || isAbout(content, applianceId))) {
                            contents.add(realm.copyFromRealm(content));
                        }
                    }
                }
                // When nothing kept matches, onDataNotAvailable is called with the error that
                // started the fallback.
                if (contents.isEmpty()) {
                    callback.onDataNotAvailable(t);
                } else {
                    callback.onContentsLoaded(contents);
                }
            }
        });
    }

    /**
     * Returns true when any appliance id of the content equals the one asked for; an empty
     * appliance list gives false.
     */
    private static boolean isAbout(ContentObject content, String applianceId) {
        for (RealmString appliance : content.getAppliances()) {
            if (applianceId.equals(appliance.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the cloud's contents and keeps them and every child below them, each under its own id.
     */
    private List<ContentObject> keep(List<DcpContentObjects> dcpContents) {
        // The whole tree is mapped before Realm is opened, so the transaction only writes.
        List<ContentObject> contents = new ArrayList<>();
        for (DcpContentObjects dcpContent : dcpContents) {
            contents.add(toContentObject(dcpContent));
        }
        try (Realm realm = Realm.getInstance(mRealmConfiguration)) {
            // A single transaction covers the whole list. If any write throws, Realm cancels the
            // transaction and none of the contents are kept.
            realm.executeTransaction(transactionRealm -> keepTree(transactionRealm, contents));
        }
        // The objects returned are the ones built here, not Realm-managed copies, so callers can
        // use them after the Realm closes.
        return contents;
    }

    /**
     * Depth first: copyToRealmOrUpdate replaces any kept content that has the same primary key,
     * then the recursion writes each child in its own right.
     */
    private static void keepTree(Realm realm, List<ContentObject> contents) {
        for (ContentObject content : contents) {
            realm.copyToRealmOrUpdate(content);
            // For trees built by toContentObject this list is never null, since every node gets a
            // list. An empty list ends the recursion.
            keepTree(realm, content.getSonContents());
        }
    }

    private static ContentObject toContentObject(DcpContentObjects dcpContent) {
        // The mapper fills the base fields; the parent id and the children are set afterwards.
        ContentObject content = DcpContentMapperKt.toSharedModel(dcpContent);
        // The Realm fallback filters on this parent id.
        content.setParentId(dcpContent.getParentId());
        RealmList<ContentObject> sonContents = new RealmList<>();
        // A null children list from the cloud becomes an empty RealmList, so leaf nodes carry an
        // empty list rather than null.
        if (dcpContent.getChildren() != null) {
            for (DcpContentObjects child : dcpContent.getChildren()) {
                // Each child is mapped with the same method, so the kept tree matches the cloud
                // tree at every depth.
                sonContents.add(toContentObject(child));
            }
        }
        content.setSonContents(sonContents);
        return content;
    }
}
