/*
 * Keeps an in-memory list of domains that configure appends to and key lookups search.
 */
package com.zensavo.modcore.service.core.domain

class GSDomainServiceImpl : GSMutableDomainService {

    private val mutableDomains = mutableListOf<GSDomain>()

    override val domains: List<GSDomain> = mutableDomains

    override fun configure(vararg domains: GSDomain) {
        mutableDomains.addAll(domains)
    }

    override fun getDomainByKey(key: String): GSDomain {
        // The first match wins; an unknown key gets a placeholder domain whose ids are -1.
        return domains.find { it.key == key } ?: GSDomain("Unknown", -1, -1)
    }
}
