/*
 * Bus passenger whose three BehaviorSubjects keep the latest environment, HTTP client and app info
 * packets heard on the bus. getConfigurationForAppLocale takes the first full set, fetches the
 * configuration on the IO scheduler with a Retrofit service built from those packets, stores it as
 * JSON in private shared preferences and publishes a LocalePacket. When the call fails, the stored
 * configuration is used in its place. hasLocalData and invalidateCache read and clear that stored
 * copy.
 */
package com.zensavo.modconfiguration.api

import android.content.Context
import androidx.core.os.ConfigurationCompat
import com.google.gson.Gson
import com.zensavo.autobus.BusPassenger
import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.AppInfoPacket
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.autobus.packet.IdentityPacket
import com.zensavo.autobus.packet.LocalePacket
import com.zensavo.autobus.packet.NetworkPacket
import com.zensavo.autobus.packet.SebEnvPacket
import com.zensavo.modconfiguration.api.repository.model.sharedmodel.Configuration
import com.zensavo.modconfiguration.api.repository.remote.ConfigurationService
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * Gets the DCP configuration for the app's locale, from the environment, HTTP client and app info
 * that the app publishes on the bus, and publishes the locale of the market found. The last
 * configuration received is kept and stands in when the service can't be reached.
 */
class ConfigurationApi(private val context: Context, private val autoBus: IAutoBus<BusPacket>) : BusPassenger<BusPacket> {

    companion object {
        private const val PACKET_SOURCE = "MOD-Configuration"
        private const val PREFERENCES = "modconfiguration"
        private const val KEY_CONFIGURATION = "configuration"
    }

    /**
     * BehaviorSubject replays the latest packet, so packets published before the fetch is
     * requested still count.
     */
    private val environment = BehaviorSubject.create<SebEnvPacket>()
    private val network = BehaviorSubject.create<NetworkPacket>()
    private val appInfo = BehaviorSubject.create<AppInfoPacket>()

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val gson = Gson()

    init {
        // The listeners are registered inside hopInTheBus, before the identity packet is
        // published.
        autoBus.publish(hopInTheBus(autoBus))
    }

    override fun hopInTheBus(autoBus: IAutoBus<BusPacket>): IdentityPacket {
        autoBus.listen(SebEnvPacket::class.java).subscribe { environment.onNext(it) }
        autoBus.listen(NetworkPacket::class.java).subscribe { network.onNext(it) }
        autoBus.listen(AppInfoPacket::class.java).subscribe { appInfo.onNext(it) }
        // Declares which packet types this passenger reads and which one it publishes, under its
        // own source name.
        return IdentityPacket(
            receivedPacketsName = listOf(SebEnvPacket::class.java, NetworkPacket::class.java, AppInfoPacket::class.java),
            publishedPacketsName = listOf(LocalePacket::class.java),
            packetSource = PACKET_SOURCE
        )
    }

    /**
     * Waits for the app's environment, client and app info, then asks the service.
     */
    fun getConfigurationForAppLocale(): Single<Configuration> =
        Observables.combineLatest(environment, network, appInfo).firstOrError()
            .observeOn(Schedulers.io())
            .map { (environment, network, appInfo) -> fetchConfiguration(environment, network, appInfo) }
            .doOnSuccess { configuration ->
                autoBus.publish(LocalePacket(configuration.bestMatchMarket.name, configuration.bestMatchMarket.bestLocale.lang, PACKET_SOURCE))
            }

    /**
     * Parses the stored JSON on each call rather than only checking that a key exists.
     */
    fun hasLocalData(): Boolean = localConfiguration() != null

    fun invalidateCache() {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // hasLocalData is false straight after.
        preferences.edit().remove(KEY_CONFIGURATION).apply()
    }

    private fun fetchConfiguration(environment: SebEnvPacket, network: NetworkPacket, appInfo: AppInfoPacket): Configuration {
        // The first locale of the device's configuration; its language and country are sent to the
        // service.
        val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
        return try {
            // A new service is built on each fetch; trailing slashes are trimmed and one is added
            // back, since Retrofit needs a base URL ending with '/', so "api//" becomes "api/".
            val service = Retrofit.Builder()
                .baseUrl(environment.environmentUrl.trimEnd('/') + "/")
                .client(network.okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ConfigurationService::class.java)
            // execute is a blocking call, which is why the map runs on the IO scheduler.
            val response = service.getConfiguration(appInfo.packageName, appInfo.versionName, locale.language, locale.country).execute()
            val configuration = response.body()
            // A non-2xx response or an empty body is turned into an HttpException, so it takes the
            // same fallback as a network error.
            if (!response.isSuccessful || configuration == null) {
                throw HttpException(response)
            }
            // The stored copy is replaced only after a successful response.
            preferences.edit().putString(KEY_CONFIGURATION, gson.toJson(configuration)).apply()
            configuration
        } catch (e: Exception) {
            Timber.w(e, "Configuration service not reached")
            // Falls back to the stored configuration; with none stored the original error fails
            // the Single and no LocalePacket is published.
            localConfiguration() ?: throw e
        }
    }

    /**
     * Null when nothing has been stored or the cache was invalidated.
     */
    private fun localConfiguration(): Configuration? =
        preferences.getString(KEY_CONFIGURATION, null)?.let { gson.fromJson(it, Configuration::class.java) }
}
