package com.zensavo.modcore.extension.realm

import io.realm.Realm

/**
 * Runs the block in one write transaction, then closes the Realm.
 */
fun Realm.useInTransaction(block: (Realm) -> Unit) = use { realm -> realm.executeTransaction { block(it) } }
