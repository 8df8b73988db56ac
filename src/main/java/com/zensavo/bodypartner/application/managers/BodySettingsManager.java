/*
 * Keeps one process-wide copy of the remote settings and turns a country code into a market whose
 * values are copied into user preferences. initialize must run before getInstance, which otherwise
 * throws. downloadSettings fetches the settings asynchronously and stores the result in mSettings
 * before notifying its callback. getMarket reads that stored copy, trying direct markets, then
 * secondary markets that point at a reference market, then the default market.
 * saveMarketIntoPreferences writes the chosen market's flags, language, timings and video ids, and
 * asks the configuration manager to reset and reconfigure when the market name or language
 * changed.
 */
package com.zensavo.bodypartner.application.managers;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.dcp.GSSettingsService;
import com.zensavo.bodypartner.legacy.dcp.GSSettingsInterface;
import com.zensavo.bodypartner.legacy.dcp.models.Market;
import com.zensavo.bodypartner.legacy.dcp.models.SecondaryMarket;
import com.zensavo.bodypartner.legacy.dcp.models.Setting;
import com.zensavo.bodypartner.legacy.dcp.models.VideoLinks;
import com.zensavo.bodypartner.legacy.dcp.models.YoutubeVideoLinks;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class BodySettingsManager {
    private static final String TAG = BodySettingsManager.class.getSimpleName();

    /**
     * Null until initialize runs; each later initialize call replaces it.
     */
    private static BodySettingsManager sInstance;
    /**
     * Null until a download answers, and null again after a network failure or a response without
     * a body; lookups check for null before use.
     */
    private Setting mSettings;
    private BodyConfigurationManager mConfigurationManager;

    private String mBaseUrl;
    private String mApiKey;
    /**
     * Sent as the argument of every settings request.
     */
    private int mAppVersion;

    private BodySettingsManager(final BodyConfigurationManager configurationManager,
                                final String baseUrlArg,
                                final String apiKeyArg,
                                final int appVersionArg) {
        mConfigurationManager = configurationManager;
        mBaseUrl = baseUrlArg;
        mApiKey = apiKeyArg;
        mAppVersion = appVersionArg;
    }

    public static void initialize(BodyConfigurationManager configurationManager, String baseUrlArg,
                                  String apiKeyArg, int appVersionArg) {
        // Replacing the instance also drops any settings already downloaded into the previous one.
        sInstance =
            new BodySettingsManager(configurationManager, baseUrlArg, apiKeyArg, appVersionArg);
    }

    public static BodySettingsManager getInstance() {
        if (sInstance == null) {
            // The instance cannot be created lazily here because the constructor needs the
            // arguments given to initialize.
            throw new IllegalStateException(TAG + " must be initialized before instantiated!");
        }
        return sInstance;
    }

    /**
     * Downloads the settings.json file in background
     */
    public void downloadSettings(final OnSettingsJsonDownload onSettingsJsonDownload) {
        // A new service is built for each download from the base URL and key captured at
        // initialize time.
        GSSettingsInterface service =
            GSSettingsService.create(mBaseUrl, mApiKey);

        Call<Setting> settingCall = service.getSettings(mAppVersion);
        // enqueue returns at once; the result arrives later in one of the two callbacks, so
        // mSettings is not yet updated when this method returns.
        settingCall.enqueue(new Callback<Setting>() {
            @Override
            public void onResponse(Call<Setting> call, Response<Setting> response) {
                // Retrofit gives a null body for a non-successful HTTP status, so onSuccess can
                // receive null settings and mSettings becomes null.
                mSettings = response.body();
                onSettingsJsonDownload.onSuccess(response, mSettings);
            }

            @Override
            public void onFailure(Call<Setting> call, Throwable t) {
                // Cleared so that lookups after a failure return null.
                mSettings = null;
                Timber.e("BodySettingsManager download failed %s", call.toString());
                onSettingsJsonDownload.onFailure(call, t);
            }
        });
    }

    /**
     * Retrieve the default market
     */
    private Market getDefaultMarket() {
        // Reached only through getMarket, which has already checked that mSettings is non-null.
        String defaultMarketName = mSettings.getDefaultMarket();
        if (defaultMarketName != null) {
            for (Market market : getMarkets()) {
                if (market.getName() != null && market.getName().equalsIgnoreCase(defaultMarketName)) {
                    return market;
                }
            }
        }
        return null;
    }

    /**
     * Retrieve the market linked to the available market or secondary market next to the country/language given
     *
     * @param countryIso the country iso (like fr)
     */
    public Market getMarket(String countryIso) {
        // Without downloaded settings no market can be resolved, not even the default one.
        if (mSettings == null) {
            return null;
        }

        // First, we check in the markets section
        for (Market market : getMarkets()) {
            // Calling equalsIgnoreCase on countryIso lets market names be null, and matching
            // ignores case: "FR" matches a market named "fr".
            if (countryIso.equalsIgnoreCase(market.getName())) {
                return market;
            }
        }

        // Then, we check in the secondary markets section, which will link to a reference market
        for (SecondaryMarket secondaryMarket : mSettings.getSecondaryMarkets()) {
            if (countryIso.equalsIgnoreCase(secondaryMarket.getName())) {
                // Then we must find in markets section the reference market
                for (Market market : getMarkets()) {
                    // If the reference names no market, the search moves on to the remaining
                    // secondary markets and then to the default.
                    if (market.getName() != null && market.getName().equalsIgnoreCase(secondaryMarket.getReferenceMarket())) {
                        return market;
                    }
                }
            }
        }

        // This can still be null when the settings name no default market or none matches it.
        return getDefaultMarket();
    }

    private List<Market> getMarkets() {
        if (mSettings == null) {
            // An empty list makes the callers' loops run zero times.
            return new ArrayList<>();
        }

        return mSettings.getMarkets();
    }

    public Setting getSettings() {
        return mSettings;
    }

    public void saveMarketIntoPreferences(Market market) {
        BodyPartnerPreferences preferences = BodyPartnerPreferences.getInstance();
        // The old name and language are read before they are overwritten, so the check further
        // down can tell whether either one changed.
        final String oldMarketName = preferences.getSettingsMarketName();
        final String oldLang = preferences.getSettingsMarketLang();

        // Save from market object into preferences
        preferences.setSettingsShouldUpgrade(market.isShouldUpgrade());
        preferences.setSettingsMustUpgrade(market.isMustUpgrade());
        preferences.setSettingsMarketName(market.getName());

        // check language if it exists for this market
        String newMarketDevicelanguage = Locale.getDefault().getLanguage();

        // The device language, for example "de", is kept only when the market lists it. Otherwise
        // the market's default language is stored.
        if (market.getAvailableLang() != null && market.getAvailableLang().contains(newMarketDevicelanguage)) {
            preferences.setSettingsMarketLang(newMarketDevicelanguage);
        } else {
            preferences.setSettingsMarketLang(market.getDefaultLang());
        }

        // The reset runs only on a change of name or language, and only after both new values have
        // been written.
        if (!oldMarketName.equals(preferences.getSettingsMarketName())
            || !oldLang.equals(preferences.getSettingsMarketLang())) {
            mConfigurationManager.resetAndReconfigure(BodyPartnerApp.Companion.getBodyPartnerAppContext());
        }

        // Language used to pick the youtube videos
        String currentLang = preferences.getSettingsMarketLang();

        // Save from market object into preferences
        preferences.setSettingsMeasuringHelpWaitingTime(market.getMeasuringHelpWaitingTime());
        preferences.setSettingsOnBoardingMeasuringHelpSlideshowTimeFrame(
            market.getOnBoardingMeasuringHelpSlideshowTimeFrame());
        preferences.setSettingsPairingValidationDisplayTime(market.getPairingValidationDisplayTime());
        preferences.setSettingsBleTimeout(market.getBleTimeout());
        preferences.setSettingsPairingScanMaxTime(market.getPairingScanMaxTime());
        preferences.setSettingsBleScanInterval(market.getBleScanInterval());
        preferences.setSettingsSplashScreenDisplayTime(market.getSplashScreenDuration());
        preferences.setSettingsDefaultUserSize(market.getDefaultUserSize());
        preferences.setSettingsDefaultHeightUnit(market.getDefaultHeightUnit());
        preferences.setSettingsDefaultWeightUnit(market.getDefaultWeightUnit());
        preferences.setSettingsAutoSelectionProfileTime(market.getAutoSelectionProfileTime());
        preferences.setSnackBarDisplayTime(market.getSnackBarDisplayTime());
        // Each setter repeats the lookup. The lookup never returns null, so the getter calls do
        // not fail, but any single id may still be null.
        preferences.setYoutubeVideoIdDiscover(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdDiscover());
        preferences.setYoutubeVideoIdPairingBFA(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdPairingBFA());
        preferences.setYoutubeVideoIdPairingDTM(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdPairingDTM());
        preferences.setYoutubeVideoIdHelpWeight(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdHelpWeight());
        preferences.setYoutubeVideoIdHelpArm(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdHelpArm());
        preferences.setYoutubeVideoIdHelpCalf(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdHelpCalf());
        preferences.setYoutubeVideoIdHelpChest(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdHelpChest());
        preferences.setYoutubeVideoIdHelpHip(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdHelpHip());
        preferences.setYoutubeVideoIdHelpThigh(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdHelpThigh());
        preferences.setYoutubeVideoIdHelpWaist(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdHelpWaist());
        preferences.setYoutubeVideoIdGoogleFit(getYoutubeVideoLinks(market, currentLang).getYoutubeVideoIdGoogleFit());
        preferences.setFeedbackEmail(market.getFeedbackEmail());

        // These values are read back from preferences, so they reflect the language fallback.
        FabricManager.INSTANCE.setCurrentMarket(preferences.getSettingsMarketName());
        FabricManager.INSTANCE.setCurrentLang(preferences.getSettingsMarketLang());
    }

    /**
     * get the youtubeVideoLinks with the wanted lang in market, if can not find we take the first one which is available.
     * /!\ this method can return null values param keys
     *
     * @return a not null object
     */
    private YoutubeVideoLinks getYoutubeVideoLinks(final Market market, final String wishedLang) {

        // The first entry whose language matches and whose links are non-null wins. For "es" with
        // entries [en, es] the es links are returned; with [en, de] the search falls through to
        // en.
        final List<VideoLinks> videoLinks = market.getVideoLinks();
        for (VideoLinks videoLink : videoLinks) {
            if (videoLink.getLang().equals(wishedLang) && videoLink.getYoutubeVideoLinks() != null) {
                return videoLink.getYoutubeVideoLinks();
            }
        }

        //we can not find the wantedLang, let's take the first if exists
        if (!videoLinks.isEmpty() && videoLinks.get(0).getYoutubeVideoLinks() != null) {
            return videoLinks.get(0).getYoutubeVideoLinks();
        }

        //we map all values to null;
        Timber.e("#getYoutubeVideoLinks: can not find video links for market/lang couple " + market + "/" + wishedLang);
        // An empty links object with all ids null is returned, so callers always get an object and
        // never null.
        return new YoutubeVideoLinks();
    }

    /**
     * Callback associated to the network call to retrieve the settings
     */
    public interface OnSettingsJsonDownload {

        void onFailure(Call<Setting> call, Throwable t);

        /**
         * settings is the same object stored in mSettings and is null when the HTTP response was
         * not successful.
         */
        void onSuccess(Response response, Setting settings);
    }
}
