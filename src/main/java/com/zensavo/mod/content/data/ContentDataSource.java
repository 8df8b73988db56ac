package com.zensavo.mod.content.data;

import com.zensavo.mod.content.data.model.ContentObject;
import com.zensavo.mod.content.data.model.ContentType;

import java.util.List;

/**
 * Source of the contents. A null parent, appliance or domain does not filter.
 */
public interface ContentDataSource {

    /**
     * Gives null to {@link GetContentCallback#onContentLoaded} when no content has the id.
     */
    void getContentById(String contentId, GetContentCallback callback);

    void getContentDetail(String contentId, GetContentCallback callback);

    void getContentsByType(ContentType contentType, String parentId, String applianceId, LoadContentsCallback callback);

    void getContentsByTypeAndDomain(ContentType contentType, String domain, String parentId, String applianceId,
            LoadContentsCallback callback);

    interface GetContentCallback {

        void onContentLoaded(ContentObject content);

        void onDataNotAvailable(Throwable t);
    }

    interface LoadContentsCallback {

        void onContentsLoaded(List<ContentObject> contents);

        void onDataNotAvailable(Throwable t);
    }
}
