/*
 * Holds one content of the cloud as a Realm object, so it can be stored and read back with its
 * pictures, the appliances it concerns and its child contents. Children are reachable downward
 * through sonContents, and a content can also point up through parentId. The class is plain state
 * with getters and setters; its lists are filled by callers such as the ModelUtil converters,
 * which turn the cloud's lists into Realm lists.
 */
package com.zensavo.mod.content.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A content of the cloud (FAQ section or document, legal page, external link) as the module keeps
 * it, with its children.
 */
public class ContentObject extends RealmObject {

    /**
     * Realm keeps at most one stored object per id, so two contents with the same id cannot sit
     * side by side.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String body;
    /**
     * The type as the cloud gives it, such as FAQ or DOCUMENT.
     */
    private String type;
    /**
     * The name of the matching {@link ContentType}, or the cloud's type when none matches.
     */
    private String contentType;
    private String domain;
    private String externalLink;
    private String parentId;
    /**
     * Position among its siblings as the cloud numbers it; 0 when never set, since it is a
     * primitive.
     */
    private int order;
    /**
     * Realm lists stay null on an object built here until a setter gives them one; the ModelUtil
     * converters always return a list, which is empty for missing input.
     */
    private RealmList<ContentResourceMedia> resourceMedias;
    private RealmList<RealmString> appliances;
    private RealmList<ContentObject> sonContents;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public RealmList<ContentResourceMedia> getResourceMedias() {
        return resourceMedias;
    }

    public void setResourceMedias(RealmList<ContentResourceMedia> resourceMedias) {
        this.resourceMedias = resourceMedias;
    }

    public RealmList<RealmString> getAppliances() {
        return appliances;
    }

    public void setAppliances(RealmList<RealmString> appliances) {
        this.appliances = appliances;
    }

    public RealmList<ContentObject> getSonContents() {
        return sonContents;
    }

    public void setSonContents(RealmList<ContentObject> sonContents) {
        this.sonContents = sonContents;
    }
}
