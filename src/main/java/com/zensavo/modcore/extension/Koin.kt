/*
 * Reports whether a global Koin application is currently started.
 */
package com.zensavo.modcore.extension

import org.koin.core.context.KoinContextHandler

fun KoinContextHandler.isKoinStarted(): Boolean = getOrNull() != null
