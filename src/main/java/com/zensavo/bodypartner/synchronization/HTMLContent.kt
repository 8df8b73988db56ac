/*
 * Runs a two-step sync: it downloads the settings and checks for a market matching the device
 * locale, then runs the SavApi content sync. The caller's callback gets true only if both steps
 * succeed. If the settings step fails, the content sync is skipped and the callback gets false.
 */
package com.zensavo.bodypartner.synchronization

import com.zensavo.bodypartner.application.managers.BodyConfigurationManager
import com.zensavo.bodypartner.application.managers.BodySettingsManager
import com.zensavo.bodypartner.legacy.dcp.models.Setting
import com.zensavo.bodypartner.legacy.utils.Utils
import com.zensavo.mod_android_sav.api.SavApi
import com.zensavo.modcore.callback.GSSyncCallback
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber
import java.util.Locale

class HTMLContent(private val mSettingsManager: BodySettingsManager, private val mConfigurationManager: BodyConfigurationManager, private val mSavApi: SavApi) {

    fun sync(callback: (Boolean) -> Unit) {
        syncSettingsJson { settingsSyncOk ->
            if (settingsSyncOk) {
                // The second step starts only after the settings succeed, and its result goes
                // straight to the caller.
                syncSavContent { savContentSyncOk -> callback(savContentSyncOk) }
            } else {
                callback(false)
            }
        }
    }

    internal fun syncSettingsJson(callback: (Boolean) -> Unit) {
        mSettingsManager.downloadSettings(object : BodySettingsManager.OnSettingsJsonDownload {
            override fun onSuccess(response: Response<*>, settings: Setting?) {
                // The market key is "GS_" plus the default locale's country code; for example, a
                // locale whose country is FR looks up "GS_FR".
                val currentMarket = mSettingsManager.getMarket("GS_" + Locale.getDefault().country)

                // Both a successful HTTP response and a known market are needed, so a valid
                // download without the locale's market still fails the sync.
                if (response.isSuccessful && currentMarket != null) {
                    //Save the market, update analytics and notify the callback
                    mSettingsManager.saveMarketIntoPreferences(currentMarket)
                    // Analytics are updated only after the market has been saved to preferences.
                    mConfigurationManager.updateAnalytics()
                    Timber.i("Settings.json sync done")
                    callback(true)
                } else {
                    Timber.w("Market GS_%s not found in settings.json", Locale.getDefault().country)
                    callback(false)
                }
            }

            override fun onFailure(call: Call<Setting>, t: Throwable) {
                // The log entry is built from the failed call, not from the throwable t.
                Timber.e("Fail to get settings.json from DCP: %s", Utils.Conversion.formatDCPError(call))
                callback(false)
            }
        })
    }

    internal fun syncSavContent(callback: (Boolean) -> Unit) {
        mSavApi.sync(object : GSSyncCallback {
            // SavApi's finish and fail signals are turned into true and false for the callback.
            override fun onSyncFinish() {
                Timber.i("AFTER_SALES content sync done")
                callback(true)
            }

            override fun onSyncFail() {
                Timber.e("Fail to get AFTER_SALES from DCP")
                callback(false)
            }
        })
    }
}
