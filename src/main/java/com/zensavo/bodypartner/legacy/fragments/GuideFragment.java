/*
 * Builds the help screen: two fixed entries open the first-weighing and first-measuring flows, and
 * a list of sections is filled in at runtime from content sources. Once the view exists,
 * onViewCreated subscribes to the document APIs from the injected ApiWrapper and sends up to three
 * independent queries: FAQ entries, moderation-policy HTML content, and a single SAV entry when
 * the first API reports it available. Each result becomes a GuideSectionLayout appended to the
 * shared container, so rows appear in the order the callbacks arrive. Each destination gets the
 * household from the arguments, and the host activity is finished after each launch.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.firstweighing.FirstWeighingActivity;
import com.zensavo.bodypartner.legacy.activities.FaqActivity;
import com.zensavo.bodypartner.legacy.activities.FirstMeasuringHelpActivity;
import com.zensavo.bodypartner.legacy.activities.HTMLContentActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.layouts.GuideSectionLayout;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.mod.content.data.ContentDataSource;
import com.zensavo.mod.content.data.model.ContentObject;
import com.zensavo.mod.content.data.model.ContentType;
import com.zensavo.mod_android_sav.api.beans.SavObjects;
import com.zensavo.modcore.GSQueryException;
import com.zensavo.modcore.callback.GSQueryCallback;

import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;

import java.util.List;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * Also acts as the click listener for the two fixed entries inflated in onCreateView.
 */
public class GuideFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the household; every launch from this screen
     * reads it back and forwards it as "current_household".
     */
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";

    /**
     * Set in onCreateView and then used by the asynchronous callbacks, which append section rows
     * to this container.
     */
    LinearLayout mContainerLayout;
    /**
     * Hidden when the FAQ query finishes, succeeds or fails, or when the document-API stream
     * itself errors.
     */
    ProgressBar mProgressBar;

    /**
     * Resolved from the Koin container during field initialization, so an ApiWrapper definition
     * must be registered before this fragment is constructed.
     */
    private ApiWrapper mApiWrapper = KoinJavaComponent.get(ApiWrapper.class);

    /*
     ****************************************************************************
     * LIFECYCLE
     ****************************************************************************
     */
    public static GuideFragment newInstance(BodyPartnerHousehold household) {
        // Use this factory instead of the constructor: the household travels in the arguments
        // bundle, which the framework restores when it recreates the fragment, whereas a plain
        // field would be lost.
        GuideFragment fragment = new GuideFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View guideView = inflater.inflate(R.layout.fragment_guide, container, false);

        ((NavigationDrawerBaseActivity) getActivity()).setHeaderTitle(getString(R.string.guide_title));

        // Both fixed entries share this fragment's onClick, which tells them apart by view id.
        guideView.findViewById(R.id.first_weighting).setOnClickListener(this);
        guideView.findViewById(R.id.first_measuring).setOnClickListener(this);
        mContainerLayout = (LinearLayout) guideView.findViewById(R.id.container);
        mProgressBar = (ProgressBar) guideView.findViewById(R.id.progress);

        return guideView;
    }

    /**
     * Holds the document-API subscription so that onDestroyView can end it; it is reassigned on
     * each onViewCreated.
     */
    private Disposable mDisposable;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every success handler below may run after the view is gone, so each one checks getView()
        // first. If the stream itself fails, the error handler only hides the progress bar and
        // adds no rows.
        mDisposable = mApiWrapper.getDocumentApis()
                .subscribe(documentApis -> {
                    // FAQ content is requested for domain "PRO_SIL" and section "SECTION_1".
                    documentApis.getSecond().getContentsRepository()
                            .getContentsByTypeAndDomain(ContentType.FAQ, "PRO_SIL", "SECTION_1", null, new ContentDataSource.LoadContentsCallback() {
                                @Override
                                public void onContentsLoaded(List<ContentObject> contentObjects) {
                                    // The view may have been destroyed between request and reply;
                                    // returning here avoids adding rows to a detached container.
                                    if (getView() == null) {
                                        return;
                                    }
                                    for (final ContentObject content : contentObjects) {
                                        GuideSectionLayout sectionLayout = new GuideSectionLayout(getActivity());
                                        sectionLayout.setTitle(content.getTitle());
                                        // FAQ rows use type 0, while the moderation-policy and SAV
                                        // rows below use type 1.
                                        sectionLayout.setType(0);
                                        // The captured content supplies the id that FaqActivity
                                        // should open; the household is read from the arguments
                                        // again at click time.
                                        sectionLayout.setOnClickListener(view1 -> {
                                            Intent intent = new Intent(getActivity(), FaqActivity.class)
                                                    .putExtra("key_faq_id_to_display", content.getId())
                                                    .putExtra("current_household", (Parcelable) getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY));
                                            startActivity(intent);
                                            // Finishing the host activity means that leaving the
                                            // FAQ screen does not come back to this activity.
                                            getActivity().finish();
                                        });
                                        mContainerLayout.addView(sectionLayout);
                                    }
                                    // Runs after the loop, so the spinner is also hidden when the
                                    // list was empty and no row was added.
                                    mProgressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onDataNotAvailable(Throwable throwable) {
                                    // On failure the spinner is hidden so it does not keep
                                    // spinning; the error is only logged, and the other two
                                    // queries go on independently.
                                    mProgressBar.setVisibility(View.GONE);

                                    Timber.e("Error when trying to get FAQ: %s", throwable.getMessage());
                                }
                            });

                    // load all html cms content from 'moderation policy' when available

                    documentApis.getSecond().getContentsRepository()
                            .getContentsByType(ContentType.MODERATION_POLICY, null, null, new ContentDataSource.LoadContentsCallback() {
                                @Override
                                public void onContentsLoaded(List<ContentObject> contentObjects) {
                                    if (getView() == null) {
                                        return;
                                    }
                                    if (!contentObjects.isEmpty()) {
                                        for (final ContentObject content : contentObjects) {
                                            // Only items whose content-type string is non-null and
                                            // is none of personal data, legal notices or terms of
                                            // use become rows. For example, an item typed TOU is
                                            // skipped, and so is one with a null type.
                                            if (content.getContentType() != null
                                                    && !content.getContentType().equals(ContentType.PERSONAL_DATA.toString())
                                                    && !content.getContentType().equals(ContentType.LEGAL_NOTICES.toString())
                                                    && !content.getContentType().equals(ContentType.TOU.toString())) {
                                                GuideSectionLayout sectionLayout = new GuideSectionLayout(getActivity());
                                                sectionLayout.setTitle(content.getTitle());
                                                sectionLayout.setType(1);
                                                // Besides the content id and household, the HTML
                                                // screen is told it was opened from the guide.
                                                sectionLayout.setOnClickListener(view1 -> {
                                                    Intent intent = new Intent(getActivity(), HTMLContentActivity.class)
                                                            .putExtra("key_html_content_id_to_display", content.getId())
                                                            .putExtra("key_html_content_started_from", "started_from_guide")
                                                            .putExtra("current_household", (Parcelable) getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY));
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                });
                                                mContainerLayout.addView(sectionLayout);
                                            }
                                        }
                                    }

                                }

                                @Override
                                public void onDataNotAvailable(Throwable throwable) {
                                    // This failure is only logged: no row is added and the
                                    // progress bar is not changed here.
                                    Timber.e("Error when trying to get contents: %s", throwable.toString());
                                }
                            });

                    // Display the SAV content if the SAV is available
                    if (documentApis.getFirst().isSAVAvailable()) {
                        // Reached only when isSAVAvailable() returns true; otherwise no SAV row is
                        // requested at all.
                        documentApis.getFirst().getSav(new GSQueryCallback<SavObjects>() {

                            @Override
                            public void onQuerySuccess(RealmResults<SavObjects> contents) {
                                if (getView() == null) {
                                    return;
                                }
                                // At most one SAV row is added, built from the first result; an
                                // empty result adds nothing.
                                if (!contents.isEmpty()) {
                                    GuideSectionLayout sectionLayout = new GuideSectionLayout(getActivity());
                                    sectionLayout.setTitle(contents.first().getTitle());
                                    sectionLayout.setType(1);
                                    sectionLayout.setOnClickListener(view1 -> {
                                        // contents.first() is read again at click time from the
                                        // same RealmResults the query returned.
                                        Intent intent = new Intent(getActivity(), HTMLContentActivity.class)
                                                .putExtra("key_html_content_id_to_display", contents.first().getId())
                                                .putExtra("key_html_content_started_from", "started_from_guide")
                                                .putExtra("current_household", (Parcelable) getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY));
                                        startActivity(intent);
                                        getActivity().finish();
                                    });
                                    mContainerLayout.addView(sectionLayout);
                                }
                            }

                            @Override
                            public void onQueryFail(GSQueryException e) {
                                // Only logged; the screen keeps whatever rows the other queries
                                // added.
                                Timber.e("Error when trying to get AFTER_SALES content: %s", e.toString());
                            }
                        });
                    }
        }, throwable -> mProgressBar.setVisibility(View.GONE));


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onViewCreated assigned the subscription;
        // disposing ends the subscription to the document-API stream.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /*
     ****************************************************************************
     * EVENTS
     ****************************************************************************
     */
    @Override
    public void onClick(View v) {
        // Only the two fixed entries register this listener; any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.first_weighting:
                // Both flows receive the same "pairing_started_from_guide_fragment" origin tag and
                // the household from the arguments, and the host is finished afterwards.
                startActivity(new Intent(getActivity(), FirstWeighingActivity.class)
                        .putExtra("key_pairing_started_from", "pairing_started_from_guide_fragment")
                        .putExtra("current_household", (Parcelable) getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY)));
                getActivity().finish();
                break;
            case R.id.first_measuring:
                startActivity(new Intent(getActivity(), FirstMeasuringHelpActivity.class)
                        .putExtra("key_pairing_started_from", "pairing_started_from_guide_fragment")
                        .putExtra("current_household", (Parcelable) getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY)));
                getActivity().finish();
                break;
        }
    }

    /*
     ****************************************************************************
     * SEBANA
     ****************************************************************************
     */
    @Override
    public String getSebAnaElementType() {
        // Element type reported to analytics for this screen.
        return "Help_Home";
    }

    @Override
    public String getSebAnaSectionLabel() {
        // Section label reported to analytics for this screen.
        return "HELP";
    }
}
