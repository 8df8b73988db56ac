/*
 * Shows one level of a content tree whose id comes from the "key_faq_id_to_display" extra, and
 * lists its children as tappable rows. On each resume it subscribes to the content API, loads the
 * content by id, sets the header and fills the container, with non-document children first and
 * documents after. Tapping a section row starts a fresh instance of this screen for that child and
 * finishes this one. Tapping a document opens the HTML content screen. Back either reloads the
 * parent section the same way or returns to the navigation drawer. The "current_household" extra
 * is forwarded on every transition.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.layouts.GuideSectionLayout;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.mod.content.api.ContentApi;
import com.zensavo.mod.content.data.ContentDataSource;
import com.zensavo.mod.content.data.model.ContentObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;
import io.realm.Sort;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public class FaqActivity extends BleActivity implements View.OnClickListener {
    static final String LOG_TAG = FaqActivity.class.getSimpleName();

    private static final String[] SORT_FIELD_NAMES = {"order", "title"};
    private static final Sort[] SORT_ORDER = {
            Sort.ASCENDING,
            Sort.ASCENDING
    };

    /**
     * Set only once a content load succeeds; while null, back leaves for the navigation drawer
     * instead of a parent section.
     */
    String faqParentId;
    TextView mHeaderTitle;
    private ApiWrapper mApiWrapper = KoinJavaComponent.get(ApiWrapper.class);
    /**
     * Created in each onResume and disposed in onPause, so the content API result is not consumed
     * while the screen is paused.
     */
    private Disposable mDisposable;
    private String mFaqSectionIdToDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq_section);

        mHeaderTitle = (TextView) findViewById(R.id.headerTitle);
        mHeaderTitle.setTypeface(mTfBold);

        TextView textView = (TextView) findViewById(R.id.btn_back);
        textView.setTypeface(mTfLight);
        textView.setOnClickListener(this);

        // get data
        mFaqSectionIdToDisplay = getIntent().getStringExtra("key_faq_id_to_display");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because this runs on every resume, the list is rebuilt each time; a failure to obtain
        // the API is treated like pressing back.
        mDisposable = mApiWrapper.getContentApi().subscribe(
                contentApi -> displayFaq(mFaqSectionIdToDisplay, contentApi),
                throwable -> onBackPressed()
        );
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    private void displayFaq(final String faqSectionId, ContentApi contentApi) {
        // A null id loads nothing, leaving the header and container as inflated.
        if (faqSectionId != null) {
            // Fetch the FAQ object
            contentApi.getContentsRepository().getContentById(faqSectionId, new ContentDataSource.GetContentCallback() {
                @Override
                public void onContentLoaded(ContentObject content) {
                    // A missing item only logs, so the screen stays empty and faqParentId stays
                    // null.
                    if (content == null) {
                        Timber.tag(LOG_TAG).w("Can not get any FAQ matching with ID=%s", faqSectionId);
                    } else {
                        // Save the parent ID in case we press the back button
                        faqParentId = content.getParentId();
                        mHeaderTitle.setText(content.getTitle().toUpperCase(Locale.getDefault()));
                        LinearLayout container = (LinearLayout) findViewById(R.id.container);
                        // Clears rows from an earlier resume so they are not duplicated.
                        container.removeAllViews();

                        // Sort the child contents by order, then by title
                        List<ContentObject> sonContents = content.getSonContents();
                        // Sorts the returned list in place by order, then by case-sensitive title:
                        // (order 2,"B"), (1,"C"), (1,"A") become A, C, B.
                        Collections.sort(sonContents, (ContentObject c1, ContentObject c2) -> {
                            int order = c1.getOrder() - c2.getOrder();
                            if (order != 0) {
                                return order;
                            }
                            return c1.getTitle().compareTo(c2.getTitle());
                        });

                        // Create the "sub-FAQ" describing each object that is not a document
                        for (ContentObject contentObject : sonContents) {
                            // Type is matched by exact string; two passes over the sorted list
                            // keep each group in sort order, so section rows always precede
                            // document rows.
                            if (!contentObject.getType().equals("DOCUMENT")) {
                                container.addView(buildGuideSectionLayout(contentObject));
                            }
                        }
                        // Create the documents after
                        for (ContentObject contentObject : sonContents) {
                            if (contentObject.getType().equals("DOCUMENT")) {
                                container.addView(buildGuideSectionLayout(contentObject));
                            }
                        }

                        // Page-load analytics is sent only after a successful load, carrying this
                        // section's id and title.
                        Utils.Navigation.generatePageLoadEvent(
                                "LIBRARY",
                                "Library_Section",
                                content.getId(),
                                content.getTitle(),
                                mEventCollector);
                    }
                }

                @Override
                public void onDataNotAvailable(Throwable throwable) {
                    Timber.tag(LOG_TAG).e("Error when trying to get FAQ: %s", throwable.getMessage());
                    // Skips navigation when the screen is already closing, avoiding a second
                    // start.
                    if (!isFinishing()) {
                        onBackPressed();
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sections are replaced rather than stacked, so back is emulated by reloading the parent;
        // a root section goes to the drawer with fragment selector 10.
        if (faqParentId != null) {
            // Get back to parent FAQ
            displayFaqSection(faqParentId);
        } else {
            // Get back to the app
            startActivity(new Intent(this, NavigationDrawerBaseActivity.class)
                    .putExtra("base_activity_fragment_selected", 10)
                    .putExtra("current_household", (Parcelable) getIntent().getParcelableExtra("current_household")));
            finish();
        }
    }

    final GuideSectionLayout buildGuideSectionLayout(final ContentObject contentObject) {
        final GuideSectionLayout guideSectionLayout = new GuideSectionLayout(this);
        guideSectionLayout.setTitle(contentObject.getTitle());

        // Documents get layout type 1 and open HTML content; anything else gets type 0 and drills
        // down.
        if (contentObject.getType().equals("DOCUMENT")) {
            guideSectionLayout.setType(1);
            guideSectionLayout.setOnClickListener(v -> {
                startActivity(new Intent(FaqActivity.this, HTMLContentActivity.class)
                        .putExtra("key_html_content_started_from", "started_from_faq")
                        .putExtra("key_faq_id_to_display", contentObject.getId())
                        .putExtra("current_household", (Parcelable) getIntent().getParcelableExtra("current_household")));
                // The document screen replaces this one, so this activity does not stay behind it.
                finish();
            });
        } else {
            guideSectionLayout.setType(0);
            guideSectionLayout.setOnClickListener(v -> {
                displayFaqSection(contentObject.getId());
            });
        }

        return guideSectionLayout;
    }

    /**
     * Starts a new instance for the given id and finishes the current one, so moving between
     * sections never grows the back stack.
     */
    private void displayFaqSection(String faqSectionId) {
        startActivity(new Intent(FaqActivity.this, FaqActivity.class)
                .putExtra("key_faq_id_to_display", faqSectionId)
                .putExtra("current_household", (Parcelable) getIntent().getParcelableExtra("current_household")));
        finish();
    }

    /**
     * No analytics element type or section label is given for this screen.
     */
    @Override
    public String getSebAnaElementType() {
        return null;
    }

    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }
}
