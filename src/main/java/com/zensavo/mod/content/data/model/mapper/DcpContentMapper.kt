/*
 * Converts a remote DCP content bean into the shared ContentObject model. Plain fields are copied
 * one to one, while the media list and the appliance strings go through ModelUtil converters.
 */
package com.zensavo.mod.content.data.model.mapper

import com.zensavo.mod.content.data.model.ContentObject
import com.zensavo.mod.content.data.model.ContentType
import com.zensavo.mod.content.data.remote.bean.content.DcpContentObjects
import com.zensavo.mod.content.util.ModelUtil

fun DcpContentObjects.toSharedModel(): ContentObject {
    val contentObject = ContentObject()

    contentObject.id = id

    // Fall back to the raw type when it doesn't match a content type
    val correspondingContentType = type?.let { ContentType.fromType(it) }
    contentObject.contentType = correspondingContentType?.name ?: type

    contentObject.title = title
    contentObject.body = body
    // type keeps the raw value even when contentType holds the matched enum name, so both forms
    // stay available.
    contentObject.type = type
    contentObject.domain = domain
    contentObject.resourceMedias = ModelUtil.convertDCPContentResourceMediaToContentResourceMedia(resourceMedias)
    contentObject.order = order
    contentObject.appliances = ModelUtil.convertStringToRealmString(appliances)
    contentObject.externalLink = externalLink

    return contentObject
}
