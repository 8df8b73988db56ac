/*
 * Shows the coaching web page in a LightCoachWebView, taking its URL either from a deep-link Uri
 * or from the household's current goal. onCreateView reads the arguments, derives the goal from
 * the household, builds the URL through buildCoachingUri, loads it, and uses the same URL string
 * as the analytics element label. Every URL starts from getCoachingBaseURI, which joins the
 * environment URL, a fixed asset path and the market language and name from preferences. The web
 * view calls back through the fragment interface to show unreachable-page or no-network dialogs
 * and to pop this fragment, and its timers follow onResume and onPause.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.managers.EnvironmentManager;
import com.zensavo.bodypartner.fixgoal.utils.GoalUtils;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.listeners.LightCoachingFragmentInterface;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.bodypartner.legacy.views.LightCoachWebView;

import java.util.Objects;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * This Fragment is used to display the lightcoaching
 * Url content depend on the goal status.
 * The fragment will load the correct Url with Uri builder.
 */

public class LightCoachingFragment extends CustomFragment
        implements LightCoachingFragmentInterface {

    /**
     * The category values below are appended as the "category" query parameter for each goal type;
     * NO_OBJECTIVE_ASSET instead names a page file reached without a category.
     */
    private final static String STABILIZE_ASSET = "stabilize";
    private final static String IDEAL_WEIGHT_ASSET_GAIN = "gain_weight";
    private final static String IDEAL_WEIGHT_ASSET_LOSE = "lose_weight";
    private final static String GAIN_MUSCLE_ASSET = "gain_muscle";
    private final static String TONE_UP_ASSET = "tone_up";
    private final static String NO_OBJECTIVE_ASSET = "no_objective";
    private final static String HTML_EXTENSION = ".html";
    private final static String BUNDLE_HOUSEHOLD_KEY = "arg_household";
    private final static String AJAX_COACHING_EXTENSION = "coaching";
    private final static String AJAX_WELCOME_EXTENSION = "welcome";
    private final static String AJAX_CATEGORY_EXTENSION = "category";

    private LightCoachWebView mWebView;
    /**
     * Read from the household in onCreateView; it stays null when no household was passed.
     */
    private Goal mGoal;
    private BodyPartnerHousehold mBodyPartnerHousehold;
    /**
     * Resolved from Koin at construction; it supplies the root of every coaching URL.
     */
    private EnvironmentManager mEnvironmentManager = KoinJavaComponent.get(EnvironmentManager.class);
    /**
     * Non-null when the arguments carry a deep-link Uri, in which case the deep link decides the
     * URL instead of the goal.
     */
    private Uri mDeepLinkUri = null;


    /**
     * Household entry point: the page is chosen from the goal of this household.
     */
    public static LightCoachingFragment newInstance(BodyPartnerHousehold bodyPartnerHousehold) {
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, bodyPartnerHousehold);
        LightCoachingFragment lightCoachingFragment = new LightCoachingFragment();
        lightCoachingFragment.setArguments(args);
        return lightCoachingFragment;
    }

    /**
     * Deep-link entry point: no household is stored, so onCreateView leaves mGoal null and builds
     * the URL from the Uri.
     */
    public static LightCoachingFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("key_light_coaching_goal_uri", uri);
        LightCoachingFragment lightCoachingFragment = new LightCoachingFragment();
        lightCoachingFragment.setArguments(args);
        return lightCoachingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get current household object
        if (getArguments() != null) {
            // A missing key returns null, so a fragment made with the Uri factory gets a null
            // household here.
            mBodyPartnerHousehold = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);

            // check if we arrive from a deeplink
            mDeepLinkUri = getArguments().getParcelable("key_light_coaching_goal_uri");
            // When a household is present, removed after reading so that a later onCreateView on
            // the same instance builds the goal-based page instead of replaying the deep link. A
            // missing key reads back as null.
            if (mBodyPartnerHousehold != null) {
                getArguments().remove("key_light_coaching_goal_uri");
            }
        }

        // Get goal object
        if (mBodyPartnerHousehold != null) {
            mGoal = new GoalUtils(mBodyPartnerHousehold).getGoal();
        }

        // Inflate views
        View rootView = inflater.inflate(R.layout.fragment_light_coaching, container, false);
        ((NavigationDrawerBaseActivity) Objects.requireNonNull(getActivity())).setHeaderTitle(getString(R.string.coaching_title));

        // Init fields
        mWebView = rootView.findViewById(R.id.light_coaching_webview);

        // Registers this fragment so the web view can request the dialogs and the back-stack pop
        // defined below.
        mWebView.setLightCoachingFragmentInterface(this);

        // Built before loading so the same value can be both loaded and reported to analytics.
        Uri uriToCoachingPage = buildCoachingUri();

        Timber.d("DEEPLINK : Coaching URI %s", uriToCoachingPage);

        mWebView.loadCoachingLight(uriToCoachingPage);
        // The full coaching URL string becomes the analytics element label.
        setSebAnaElementLabel(uriToCoachingPage.toString());

        return rootView;
    }

    private Uri buildCoachingUri() {
        // Without a deep link the URL comes from the goal type, so this branch expects mGoal to
        // have been set from a household. With a deep link, the base builder and the link are
        // handed to Utils.Mapper, which returns the final Uri.
        if (mDeepLinkUri == null) return getCoachingUriFromGoalType(mGoal.getType());
        return Utils.Mapper.getGoalTypeFromDeeplink(getCoachingBaseURI(), mDeepLinkUri);
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Called after onCreateView, so the restored household is kept for later use and does not
        // change the URL already loaded for this view.
        if (savedInstanceState != null) {
            mBodyPartnerHousehold = savedInstanceState.getParcelable(BUNDLE_HOUSEHOLD_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The household may be null here; the bundle stores that null as is.
        outState.putParcelable(BUNDLE_HOUSEHOLD_KEY, mBodyPartnerHousehold);
    }

    /**
     * Worked example: for GOAL_TYPE_IDEAL_WEIGHT with a weight variation of 3, the result is
     * base/coaching/welcome.html?category=gain_weight. Any goal type without its own case falls to
     * default, which gives base/no_objective.html with no query.
     */
    private Uri getCoachingUriFromGoalType(Goal.GoalType goalType) {
        Uri.Builder builder = getCoachingBaseURI();

        switch (goalType) {
            case GOAL_TYPE_IDEAL_WEIGHT:
                // Only a strictly positive variation means gaining; zero or a negative value
                // selects lose_weight.
                if (mGoal.getWeightVariation() > 0) {
                    builder.appendPath(AJAX_COACHING_EXTENSION)
                            .appendPath(AJAX_WELCOME_EXTENSION + HTML_EXTENSION)
                            .appendQueryParameter(AJAX_CATEGORY_EXTENSION, IDEAL_WEIGHT_ASSET_GAIN);
                } else {
                    builder.appendPath(AJAX_COACHING_EXTENSION)
                            .appendPath(AJAX_WELCOME_EXTENSION + HTML_EXTENSION)
                            .appendQueryParameter(AJAX_CATEGORY_EXTENSION, IDEAL_WEIGHT_ASSET_LOSE);
                }
                break;
            case GOAL_TYPE_STABLE:
                builder.appendPath(AJAX_COACHING_EXTENSION)
                        .appendPath(AJAX_WELCOME_EXTENSION + HTML_EXTENSION)
                        .appendQueryParameter(AJAX_CATEGORY_EXTENSION, STABILIZE_ASSET);
                break;
            case GOAL_TYPE_MUSCLE:
                builder.appendPath(AJAX_COACHING_EXTENSION)
                        .appendPath(AJAX_WELCOME_EXTENSION + HTML_EXTENSION)
                        .appendQueryParameter(AJAX_CATEGORY_EXTENSION, GAIN_MUSCLE_ASSET);
                break;
            case GOAL_TYPE_SLIM:
                builder.appendPath(AJAX_COACHING_EXTENSION)
                        .appendPath(AJAX_WELCOME_EXTENSION + HTML_EXTENSION)
                        .appendQueryParameter(AJAX_CATEGORY_EXTENSION, TONE_UP_ASSET);
                break;
            default:
                builder.appendPath(NO_OBJECTIVE_ASSET + HTML_EXTENSION);
                break;
        }

        return builder.build();
    }

    private Uri.Builder getCoachingBaseURI() {
        // Returned unbuilt so callers can append more segments or query parameters. Example:
        // environment URL E, language "fr" and market "FR" give
        // E/assets/PRO_SIL/app/coaching/live/fr-FR.
        return Uri.parse(mEnvironmentManager.getEnvironmentUrl())
                .buildUpon()
                .appendPath("assets")
                .appendPath("PRO_SIL")
                .appendPath("app")
                .appendPath("coaching")
                .appendPath("live")
                .appendPath(BodyPartnerPreferences.getInstance().getSettingsMarketLang() + "-" + BodyPartnerPreferences.getInstance().getSettingsMarketName());
    }

    @Override
    public CustomDialogFragment showHttpDialog() {
        // Create dialog
        CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(getActivity(), CustomDialogFragment.Style.POPUP_INFO, getString(R.string.popup_coaching_unreachable_page_title), getString(R.string.popup_coaching_unreachable_page_message), 0);
        // Both dialogs use the tag "light_coaching_webview_connexion". The dialog is returned so
        // the web view keeps a reference to it.
        customDialogFragment.show(getActivity().getSupportFragmentManager(), "light_coaching_webview_connexion");

        // Send analytics
        Utils.Navigation.generatePageLoadEvent("COACHING", "Coaching_Popup_Servor_KO", mEventCollector);

        return customDialogFragment;
    }

    @Override
    public CustomDialogFragment showConnexionDialog() {
        // Create dialog
        CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(getActivity(), CustomDialogFragment.Style.POPUP_INFO, getString(R.string.popup_coaching_unreachable_network_title), getString(R.string.popup_coaching_unreachable_network_message), 0);
        // Same tag as the unreachable-page dialog, shown through the activity's fragment manager.
        customDialogFragment.show(getActivity().getSupportFragmentManager(), "light_coaching_webview_connexion");

        // Send analytics
        Utils.Navigation.generatePageLoadEvent("COACHING", "Coaching_Popup_No_Internet", mEventCollector);

        return customDialogFragment;
    }

    @Override
    public void popFragment() {
        // The back stack is popped and the drawer position reset to 0 only while this fragment is
        // visible; otherwise the request is ignored.
        if (isVisible()) {
            getActivity().getSupportFragmentManager().popBackStack();
            ((NavigationDrawerBaseActivity) getActivity()).setCurrentFragmentPosition(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView.resumeTimers and pauseTimers act globally on all WebViews in the process, not
        // only on this one, so they are paired with this fragment's resume and pause.
        mWebView.onResume();
        mWebView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public String getSebAnaElementType() {
        // Element type reported to analytics for this screen.
        return "Coaching";
    }

    @Override
    public String getSebAnaSectionLabel() {
        // Section label reported to analytics for this screen.
        return "COACHING";
    }
}
