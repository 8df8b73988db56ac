package com.zensavo.modcore.service.core.domain

/**
 * Represents a domain/module you want to display.
 *
 * @see GSMutableDomainService.configure
 *
 * @see GSDomainService.getDomains
 */
data class GSDomain(val key: String, val nameResourceId: Int, val image: Int)
