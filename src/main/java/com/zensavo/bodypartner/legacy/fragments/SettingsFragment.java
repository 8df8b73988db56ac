/*
 * Builds the settings screen for the household passed to newInstance. onCreateView wires rows to
 * onClick, fills the profile list, shows or hides the Google Fit and sharing rows from a stored
 * binding, and fills three content rows once the content API arrives. The dashboard tile order
 * lives as a list of display titles: manageDashboardTitle builds it from stored tile types, a drag
 * marks it changed and emits an order event, and onStop maps the titles back to tile types and
 * saves them. onResume re-checks the session and logs out when the profile can no longer be
 * fetched.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.managers.EnvironmentManager;
import com.zensavo.bodypartner.dashboard.DashboardOrderUtils;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.event.bean.EventDisplayOrder;
import com.zensavo.bodypartner.legacy.activities.CongratulationActivity;
import com.zensavo.bodypartner.legacy.activities.GoogleFitActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.adapters.SettingsProfileListAdapter;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.bodypartner.legacy.views.CustomDragItemAdapter;
import com.zensavo.mod.content.api.ContentApi;
import com.zensavo.mod.content.data.ContentDataSource;
import com.zensavo.mod.content.data.model.ContentObject;
import com.zensavo.mod.content.data.model.ContentType;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.moddatatracking.ui.LegalWebViewActivity;
import com.zensavo.moduser.ui.navigation.UserNavigator;
import com.woxthebox.draglistview.DragListView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;

import org.json.JSONArray;
import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public class SettingsFragment extends CustomFragment implements View.OnClickListener {
    static final String TAG = SettingsFragment.class.getSimpleName();
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";
    /**
     * First item of each content list, set by the content callbacks in onCreateView; legalNotices
     * is also read by the terms callback to decide whether the legal section label stays.
     */
    ContentObject personalData;
    ContentObject legalNotices;
    ContentObject tou;

    // This fragment members order is managed by household member
    private String mDashboardThumbnailTitle;
    private String mDashboardBmiTitle;
    private String mDashboardBodyCompositionTitle;
    private String mDashboardBodyMeasureTitle;
    /**
     * Titles in on-screen dashboard order; this same list is handed to the drag adapter and is
     * read back by onStop and generateDisplayOrderEvent.
     */
    private List<String> mDashboardItemArray = new ArrayList<>();
    /**
     * Set only by a drag that ends at a different position; onStop saves the order only when it is
     * true.
     */
    private boolean mDashboardItemOrderHasChanged = false;

    /**
     * Subscription to the content API made in onCreateView and disposed in onDestroyView.
     */
    private Disposable mDisposable;

    // Externals dependencies
    private Lazy<UserNavigator> mUserNavigator = KoinJavaComponent.inject(UserNavigator.class);
    private Lazy<DataTrackingApi> mDataTrackingApi = KoinJavaComponent.inject(DataTrackingApi.class);
    private EnvironmentManager mEnvironmentManager = KoinJavaComponent.get(EnvironmentManager.class);
    private ApiWrapper mApiWrapper = KoinJavaComponent.get(ApiWrapper.class);
    private Lazy<UserNavigator> userNavigator = KoinJavaComponent.<UserNavigator>inject(UserNavigator.class);

    private BodyPartnerHousehold mHousehold;

    /**
     * The household goes into the arguments bundle because onCreateView reads it from there; a
     * fragment built without this factory has no arguments and fails in onCreateView.
     */
    public static SettingsFragment newInstance(BodyPartnerHousehold household) {
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        settingsFragment.setArguments(args);
        return settingsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when online; offline, no session check is made on resume.
        if (Utils.Connectivity.isNetworkConnected()) {
            // The user cache is invalidated first so that the profile request that follows is not
            // answered from stale cached data.
            GSUserManager.getInstance().invalidCache(new UserDataSource.GenericCallback() {
                @Override
                public void onSuccess() {
                    GSUserManager.getInstance().getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
                        @Override
                        public void onProfileLoadedError(UserError error, int httpCode) {
                            // Fail fetching profile means user is now disconnected
                            BodyPartnerPreferences.getInstance().setLastAccountIdLogged(-1);

                            // The host may already be detached when the callback arrives;
                            // navigation is skipped then, but the tracking update and logout below
                            // still run.
                            if (getActivity() != null) {
                                startActivity(new Intent(getContext(), DiscoverActivity.class));
                                getActivity().finish();
                            }

                            mDataTrackingApi.getValue().getConfigService().onUserConnectionChanged(false, null, null);

                            GSUserManager.getInstance().logout(new GSUserManager.UserCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(UserError error, int httpCode) {
                                    Timber.tag(TAG).w("Failed sign out: " + error.toString());
                                }
                            });
                        }

                        @Override
                        public void onProfileLoaded(Profile profile) {
                        }
                    });
                }

                @Override
                public void onError(UserError error, int httpCode) {
                    Timber.tag(TAG).w("Fail to invalidate user cache");
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        super.onCreateView(inflater, container, savedInstanceState);
        // Requires arguments set by newInstance; getArguments() is null otherwise and this line
        // throws.
        mHousehold = ((BodyPartnerHousehold) getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY));

        view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Update activity drawer title
        ((NavigationDrawerBaseActivity) getActivity()).setHeaderTitle(getString(R.string.settings_title));

        // Notifications step
        TextView fragmentTitle = (TextView) view.findViewById(R.id.notification_label);
        fragmentTitle.setTypeface(tfReg);
        TextView toggleLabelTextView = (TextView) view.findViewById(R.id.notification_toggle_label);
        toggleLabelTextView.setTypeface(tfReg);
        ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.notification_toggle_button);
        toggleButton.setOnClickListener(this);

        // Settings Account
        TextView accountLabel = (TextView) view.findViewById(R.id.account_label);
        accountLabel.setTypeface(tfReg);
        TextView accountSubtitleLabel = (TextView) view.findViewById(R.id.account_subtitle_label);
        accountSubtitleLabel.setTypeface(tfReg);

        Button accessAccount = (Button) view.findViewById(R.id.access_account);
        accessAccount.setTypeface(tfReg);
        accessAccount.setOnClickListener(this);

        TextView profilesLabel = (TextView) view.findViewById(R.id.profiles_label);
        profilesLabel.setTypeface(tfReg);

        ListView profilesList = (ListView) view.findViewById(R.id.profiles_list);
        List<BodyPartnerProfile> profiles = mHousehold.getHouseholdMembers();
        SettingsProfileListAdapter adapter = new SettingsProfileListAdapter(getActivity(), profiles);

        profilesList.setAdapter(adapter);
        Utils.setListViewHeight(profilesList, adapter);
        // The activity receives the row position shifted by one, so tapping the first member row
        // passes 1.
        profilesList.setOnItemClickListener((parent, view1, position, id) -> ((NavigationDrawerBaseActivity) getActivity()).loadNewProfile(position + 1,
                6));

        Button addProfile = (Button) view.findViewById(R.id.add_profile);
        addProfile.setTypeface(tfReg);
        addProfile.setOnClickListener(this);
        // Maximum number of profiles
        if (profiles.size() > 7) {
            // The check is strictly greater than 7, so the add button is disabled once the
            // household has 8 or more members and stays enabled at 7.
            addProfile.setEnabled(false);
        }

        TextView dashboardOrderLabel = (TextView) view.findViewById(R.id.dashboard_order_label);
        dashboardOrderLabel.setTypeface(tfReg);

        DragListView dashboardDragList = (DragListView) view.findViewById(R.id.dashboard_order_dad_lv);
        dashboardDragList.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // The two positions are different means that the order has changed
                if (fromPosition != toPosition) {
                    mDashboardItemOrderHasChanged = true;
                    generateDisplayOrderEvent();
                }
            }
        });
        // Scrolling and horizontal dragging are turned off so that items move only vertically
        // within the list.
        dashboardDragList.getRecyclerView().setVerticalScrollBarEnabled(false);
        dashboardDragList.setLayoutManager(new LinearLayoutManager(getActivity()));
        dashboardDragList.setCanDragHorizontally(false);
        dashboardDragList.setScrollingEnabled(false);

        // Dashboard titles
        mDashboardThumbnailTitle = getString(R.string.dashboard_title_page_goal).replace('\n', ' ');
        mDashboardBmiTitle = getString(R.string.dashboard_title_page_1).replace('\n', ' ');
        mDashboardBodyCompositionTitle = getString(R.string.dashboard_title_page_2).replace('\n', ' ');
        mDashboardBodyMeasureTitle = getString(R.string.dashboard_title_page_3).replace('\n', ' ');

        // Get the tiles order of the current profile and generate the list to display
        manageDashboardTitle(mHousehold.getCurrentProfile().getFunctionalId());

        CustomDragItemAdapter dragListAdapter = new CustomDragItemAdapter(mDashboardItemArray);
        dashboardDragList.setAdapter(dragListAdapter, true);

        // Send only my data
        TextView sharingLabel = (TextView) view.findViewById(R.id.sharing_label);
        sharingLabel.setTypeface(tfReg);
        TextView sendAllDataLabel = (TextView) view.findViewById(R.id.send_all_data_label);
        sendAllDataLabel.setTypeface(tfReg);
        LinearLayout sharingLayout = (LinearLayout) view.findViewById(R.id.sharing_layout);
        View sharingInfo = view.findViewById(R.id.sharing_info);
        sharingInfo.setOnClickListener(this);

        // Newsletters
        TextView newsletters_section_label = (TextView) view.findViewById(R.id.newsletters_section_label);
        newsletters_section_label.setTypeface(tfReg);
        TextView newsletters_label = (TextView) view.findViewById(R.id.newsletters_label);
        newsletters_label.setTypeface(tfReg);
        View newslettersLayout = view.findViewById(R.id.newsletters_layout);
        newslettersLayout.setOnClickListener(this);

        // Google Fit
        TextView google_fit_label = (TextView) view.findViewById(R.id.google_fit_label);
        google_fit_label.setTypeface(tfReg);
        RelativeLayout googleFitLayout = (RelativeLayout) view.findViewById(R.id.layout_google_fit);
        googleFitLayout.setOnClickListener(this);

        // The stored value is either "-1" when nothing is bound or the functional id of the bound
        // profile, compared below against the current profile and the household.
        String googleFitBinding = BodyPartnerPreferences.getInstance().getUserIdBoundWithGoogleFit();

        if ("-1".equals(googleFitBinding)) {
            // Google Fit not bound to any profile yet
            googleFitLayout.setVisibility(View.VISIBLE);
            sharingLayout.setVisibility(View.VISIBLE);
        } else {
            if (mHousehold.getCurrentProfile().getFunctionalId().equals(googleFitBinding)) {
                // Google Fit is bound to this profile
                googleFitLayout.setVisibility(View.VISIBLE);
                sharingLayout.setVisibility(View.VISIBLE);
            } else {
                // A non-null result means the bound id belongs to another member of this
                // household, so binding from this profile is blocked.
                if (mHousehold.getProfile(googleFitBinding) != null) {
                    // Google Fit is bound to another profile of the household, we should not let other bind with it
                    googleFitLayout.setVisibility(View.GONE);
                    sharingLayout.setVisibility(View.GONE);
                } else {
                    // In other cases, we consider that Google Fit binding is not still performed
                    BodyPartnerPreferences.getInstance().resetUserIdBoundWithGoogleFit();
                    googleFitLayout.setVisibility(View.VISIBLE);
                    sharingLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Feedback - Assistance
        TextView feedback_section_label = (TextView) view.findViewById(R.id.feedback_section_label);
        feedback_section_label.setTypeface(tfReg);
        TextView feedback_label = (TextView) view.findViewById(R.id.feedback_label);
        feedback_label.setTypeface(tfReg);
        View feedbackLayout = view.findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(this);

        // Enable cookies
        TextView personalDataSection = (TextView) view.findViewById(R.id.personal_data_section_label);
        personalDataSection.setTypeface(tfReg);
        RelativeLayout cookiesLayout = (RelativeLayout) view.findViewById(R.id.cookies_layout);
        cookiesLayout.setOnClickListener(this);
        TextView cookiesLabel = (TextView) view.findViewById(R.id.cookies_label);
        cookiesLabel.setTypeface(tfReg);

        // Enable Me data
        RelativeLayout personalDataLayout = (RelativeLayout) view.findViewById(R.id.personal_data_layout);
        personalDataLayout.setOnClickListener(this);
        TextView personalDataLabel = (TextView) view.findViewById(R.id.personal_data_label);
        personalDataLabel.setTypeface(tfReg);

        //Enable Legal notices
        TextView legalNoticesSectionLabel = (TextView) view.findViewById(R.id.legal_notices_section_label);
        legalNoticesSectionLabel.setTypeface(tfReg);

        RelativeLayout touLayout = (RelativeLayout) view.findViewById(R.id.tou_layout);
        touLayout.setOnClickListener(this);
        TextView touLabel = (TextView) view.findViewById(R.id.tou_label);
        touLabel.setTypeface(tfReg);

        RelativeLayout legalNoticesLayout = (RelativeLayout) view.findViewById(R.id.legal_notices_layout);
        legalNoticesLayout.setOnClickListener(this);
        TextView legalNoticesLabel = (TextView) view.findViewById(R.id.legal_notices_label);
        legalNoticesLabel.setTypeface(tfReg);

        TextView applicationVersionLabel = (TextView) view.findViewById(R.id.application_version_label);
        // The label reads as "app name, fixed build label - environment name", built from three
        // format arguments.
        String version = String.format("%s %s - %s", getString(R.string.app_name), "4.4.3-255",
                mEnvironmentManager.getEnvironmentName());
        applicationVersionLabel.setText(version);
        applicationVersionLabel.setTypeface(tfReg);

        // Three content types are requested once the content API is available. Each row shows the
        // title of the first returned item, or is hidden when the list is empty. The callbacks use
        // views captured from this onCreateView. The subscription is disposed in onDestroyView.
        mDisposable = mApiWrapper.getContentApi().subscribe(contentApi -> {
            //Get the Content of the Personal Data
            contentApi.getContentsRepository().getContentsByType(ContentType.PERSONAL_DATA, null, null,
                    new ContentDataSource.LoadContentsCallback() {
                        @Override
                        public void onContentsLoaded(List<ContentObject> contentObjects) {
                            // An empty list hides the row; a non-empty one shows the first item's
                            // title and makes the row clickable again.
                            if (!contentObjects.isEmpty()) {
                                personalData = contentObjects.get(0);
                                personalDataLabel.setTypeface(tfReg);
                                personalDataLabel.setText(personalData.getTitle());
                                personalDataLayout.setOnClickListener(SettingsFragment.this);
                                personalDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Hidden rows stay hidden if the list is empty; onDataNotAvailable
                                // here leaves the row as inflated.
                                personalDataLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onDataNotAvailable(Throwable throwable) {
                        }
                    });

            contentApi.getContentsRepository().getContentsByType(ContentType.LEGAL_NOTICES, null, null,
                    new ContentDataSource.LoadContentsCallback() {
                        @Override
                        public void onContentsLoaded(List<ContentObject> contentObjects) {
                            if (!contentObjects.isEmpty()) {
                                // Assigning this field also tells the terms callback below that
                                // legal content exists, which keeps the shared section label
                                // visible.
                                legalNotices = contentObjects.get(0);
                                legalNoticesLabel.setTypeface(tfReg);
                                legalNoticesLabel.setText(legalNotices.getTitle());
                                legalNoticesLayout.setOnClickListener(SettingsFragment.this);
                                legalNoticesLayout.setVisibility(View.VISIBLE);
                            } else {
                                legalNoticesLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onDataNotAvailable(Throwable throwable) {
                            Timber.tag(TAG).e(throwable, "Fail to get LEGAL_NOTICE from Legal API");
                        }
                    });

            //Get the Content of the TOU
            contentApi.getContentsRepository().getContentsByType(ContentType.TOU, null, null,
                    new ContentDataSource.LoadContentsCallback() {
                        @Override
                        public void onContentsLoaded(List<ContentObject> contentObjects) {
                            if (!contentObjects.isEmpty()) {
                                tou = contentObjects.get(0);
                                touLabel.setTypeface(tfReg);
                                touLabel.setText(tou.getTitle());
                                touLayout.setOnClickListener(SettingsFragment.this);
                                touLayout.setVisibility(View.VISIBLE);
                            } else {
                                touLayout.setVisibility(View.GONE);
                                // The section label is hidden only if legalNotices is still null
                                // at this moment, that is, the legal notices request has not
                                // delivered an item before this callback ran.
                                if (legalNotices == null) {
                                    legalNoticesSectionLabel.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onDataNotAvailable(Throwable throwable) {
                            // On a failed terms request the same rule applies: the label goes only
                            // when no legal notice item has been stored so far.
                            if (legalNotices == null) {
                                legalNoticesSectionLabel.setVisibility(View.GONE);
                            }
                        }
                    });
        }, throwable -> Timber.tag(TAG).e(throwable, "Fail to get the Content API"));


        return view;
    }

    /**
     * Generates the dashboard page titles in the right order (corresponding to the page order
     * chosen by the user).
     */
    private void manageDashboardTitle(String currentProfileId) {
        // Clears and refills the title list in the stored tile order; types not named in the
        // switch add nothing. For an order of BMI then BODY_THUMBNAIL the list becomes the BMI
        // title followed by the goal title.
        List<DashboardOrderUtils.DashboardTileType> orderedTypes = DashboardOrderUtils.Companion.getTilesDashboardOrder(currentProfileId);
        mDashboardItemArray.clear();
        for (DashboardOrderUtils.DashboardTileType type : orderedTypes) {
            switch (type) {
                case BODY_THUMBNAIL:
                    mDashboardItemArray.add(mDashboardThumbnailTitle);
                    break;
                case BMI:
                    mDashboardItemArray.add(mDashboardBmiTitle);
                    break;
                case BODY_COMPOSITION:
                    mDashboardItemArray.add(mDashboardBodyCompositionTitle);
                    break;
                case BODY_MEASURE:
                    mDashboardItemArray.add(mDashboardBodyMeasureTitle);
                    break;
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onCreateView subscribed; an
        // already-disposed subscription is left alone.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Customize Dashboard order
        if (mDashboardItemOrderHasChanged) {
            List<DashboardOrderUtils.DashboardTileType> tilesTypeOrderList = new ArrayList<>();
            for (String item : mDashboardItemArray) {
                if (item.equals(mDashboardThumbnailTitle)) {
                    tilesTypeOrderList.add(DashboardOrderUtils.DashboardTileType.BODY_THUMBNAIL);
                } else if (item.equals(mDashboardBmiTitle)) {
                    tilesTypeOrderList.add(DashboardOrderUtils.DashboardTileType.BMI);
                } else if (item.equals(mDashboardBodyCompositionTitle)) {
                    tilesTypeOrderList.add(DashboardOrderUtils.DashboardTileType.BODY_COMPOSITION);
                } else if (item.equals(mDashboardBodyMeasureTitle)) {
                    tilesTypeOrderList.add(DashboardOrderUtils.DashboardTileType.BODY_MEASURE);
                }
            }
            BodyPartnerPreferences.getInstance().setDashboardFragmentsOrder(mHousehold.getCurrentProfile().getFunctionalId(), tilesTypeOrderList);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add-profile and Google Fit branches set this intent; the other branches start
        // their screens or dialogs directly and leave the host activity running.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.personal_data_layout:
                userNavigator.getValue().startRcuPersonalInformation(getActivity());
                break;
            case R.id.access_account:
                // Account and newsletter screens need the network; offline, a network-required
                // popup is shown instead of navigating.
                if (Utils.Connectivity.isNetworkConnected()) {
                    mUserNavigator.getValue().startRcuConnectionIdentifiers(this.getActivity());
                } else {
                    Utils.Popup.buildPopupNetworkRequired(getContext())
                            .show(getChildFragmentManager(), "network_required_popup_dialog");
                }
                break;
            case R.id.notification_toggle_button:
                // The toggle only shows a short toast of its new state; nothing is stored.
                if (((ToggleButton) v).isChecked()) {
                    Toast.makeText(getActivity(), "Notification turn ON", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Notification turn OFF", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.add_profile:
                intent = new Intent(getActivity(), CongratulationActivity.class);
                intent.putExtra("start_from_navigation_drawer", true);
                break;
            case R.id.newsletters_layout:
                if (Utils.Connectivity.isNetworkConnected()) {
                    mUserNavigator.getValue().startRcuNewsletters(this.getActivity());
                } else {
                    Utils.Popup.buildPopupNetworkRequired(getContext())
                            .show(getChildFragmentManager(), "network_required_popup_dialog");
                }
                break;
            case R.id.layout_google_fit:
                intent = new Intent(getActivity(), GoogleFitActivity.class)
                        .putExtra("key_google_fit_bonding_started_from",
                                "started_from_settings");
                break;
            case R.id.feedback_layout:
                Utils.Feedback.createFeedbackDialog(getActivity()).show(getFragmentManager());
                break;
            case R.id.cookies_layout:
                startActivity(new Intent(getActivity(), LegalWebViewActivity.class));
                break;
            case R.id.sharing_info:
                CustomDialogFragment infoDialog = CustomDialogFragment.newInstance(getActivity(), CustomDialogFragment.Style.POPUP_INFO, getString(R.string.popup_sharing_data_title), getString(R.string.popup_sharing_data_message), 0);
                infoDialog.show(getActivity().getSupportFragmentManager(), "sharing_data_popup_dialog");
                // Besides showing the popup, a page-load tracking event is sent for the sharing
                // help.
                Utils.Navigation.generatePageLoadEvent("HELP", "Help_Popup_Info_Synchro", mEventCollector);
                break;
            case R.id.legal_notices_layout:
                ContentApi.getContentNavigator().startContentsActivity(
                        getActivity(),
                        ContentType.LEGAL_NOTICES,
                        null,
                        null,
                        getString(R.string.settings_legals_notice_label_title));

                break;
            case R.id.tou_layout:
                ContentApi.getContentNavigator().startContentsActivity(
                        getActivity(),
                        ContentType.TOU,
                        null,
                        null,
                        getString(R.string.settings_terms_of_use_label_title));
                break;
            default:
                //DO NOTHING
        }
        // Intent branches pass the household along, start the target activity and finish the host,
        // so the settings screen is left rather than stacked under it.
        if (intent != null) {
            intent.putExtra("current_household", mHousehold);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public String getSebAnaElementType() {
        // Constant element type returned to the overridden tracking hook.
        return "Settings_Home";
    }

    @Override
    public String getSebAnaSectionLabel() {
        // Constant section label returned to the overridden tracking hook.
        return "SETTINGS";
    }

    /**
     * Generate EventDisplayOrder when the cardType order is changed
     */
    private void generateDisplayOrderEvent() {
        // Builds a JSON array of card keys in the current title order and sends it through the
        // inherited event collector. For the order BMI, goal, composition, measure it sends
        // ["card_weight","card_monitoring_objectives","card_body_composition","card_measure"].
        JSONArray displayOrder = new JSONArray();

        for (String item : mDashboardItemArray) {
            if (mDashboardThumbnailTitle.equals(item)) {
                displayOrder.put("card_monitoring_objectives");
            } else if (mDashboardBmiTitle.equals(item)) {
                displayOrder.put("card_weight");
            } else if (mDashboardBodyCompositionTitle.equals(item)) {
                displayOrder.put("card_body_composition");
            } else if (mDashboardBodyMeasureTitle.equals(item)) {
                displayOrder.put("card_measure");
            }
        }
        mEventCollector.collectEvent(new EventDisplayOrder("dashboard_cards", displayOrder));
    }

    private void displayLegalContent(String link) {
        // A null link opens nothing and only logs a warning; otherwise the link is opened with an
        // ACTION_VIEW intent.
        if (link != null) {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browser);
        } else {
            Timber.w("#displayLegalContent: External link not available");
        }
    }

}
