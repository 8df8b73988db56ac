package com.zensavo.modcore.service.core.domain

/**
 * The domains (modules) an app shows, as the app configures them.
 */
interface GSMutableDomainService {

    val domains: List<GSDomain>

    fun configure(vararg domains: GSDomain)

    fun getDomainByKey(key: String): GSDomain
}
