/*
 * Extensions on Context that read the app's own package version and derive a context whose
 * resources resolve in another locale.
 */
package com.zensavo.modcore.extension

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Falls back to an empty string when the package info has no version name.
 */
fun Context.getVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

@Suppress("DEPRECATION")
fun Context.getVersionCode(): Int = packageManager.getPackageInfo(packageName, 0).versionCode

/**
 * A context whose resources resolve in the given language and region.
 */
fun Context.wrap(lang: String, region: String): Context {
    // Works on a copy, so the original context's configuration stays unchanged.
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(Locale(lang, region))
    return createConfigurationContext(configuration)
}
