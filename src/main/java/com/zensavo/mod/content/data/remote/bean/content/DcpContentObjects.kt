package com.zensavo.mod.content.data.remote.bean.content

/**
 * A content as the cloud sends it, with its parent's id and its children.
 */
class DcpContentObjects(
    val id: String?,
    val type: String?,
    val title: String?,
    val body: String?,
    val domain: String?,
    val resourceMedias: List<DcpContentResourceMedia>?,
    val order: Int,
    val appliances: List<String>?,
    val externalLink: String?,
    val parentId: String?,
    val children: List<DcpContentObjects>?
)

/**
 * A picture of a content as the cloud sends it.
 */
class DcpContentResourceMedia(val thumbs: String?)
