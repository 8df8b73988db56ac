package com.zensavo.mod.content.data.model;

/**
 * The kinds of content the cloud serves.
 */
public enum ContentType {
    FAQ,
    MANUAL,
    PERSONAL_DATA,
    LEGAL_NOTICES,
    TOU,
    WEBVIEW_FAQ,
    EXTERNAL_URL,
    MODERATION_POLICY;

    /**
     * The content type that a type of the cloud names, whatever its case, or null for a type that
     * is none of them (such as DOCUMENT).
     */
    public static ContentType fromType(String type) {
        for (ContentType contentType : values()) {
            if (contentType.name().equalsIgnoreCase(type)) {
                return contentType;
            }
        }
        return null;
    }
}
