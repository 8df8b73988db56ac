/*
 * Shows one HTML document or FAQ entry in a web view and decides which screen to open when the
 * user leaves. onCreate reads the content id and the launch origin from the starting intent.
 * onResume fetches the document APIs and loads the content by id, with an after-sales entry or an
 * FAQ id as fallbacks. The FAQ load records a parent id that onBackPressed later uses, together
 * with the launch origin, to choose the next screen. onPause pauses the web view and clears
 * pending subscriptions.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.bodypartner.legacy.views.CustomWebView;
import com.zensavo.bodypartner.splashscreen.SplashScreenActivity;
import com.zensavo.mod.content.api.ContentApi;
import com.zensavo.mod.content.data.ContentDataSource;
import com.zensavo.mod.content.data.model.ContentObject;
import com.zensavo.mod_android_sav.api.SavApi;
import com.zensavo.mod_android_sav.api.beans.SavObjects;
import com.zensavo.modcore.GSQueryException;
import com.zensavo.modcore.callback.GSQueryCallback;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.RealmResults;

import java.util.Locale;
import java.util.Objects;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * This Activity allow to have a WebView to display FAQ or Document HTML contents.
 */

public class HTMLContentActivity extends BleActivity implements View.OnClickListener {

    /**
     * Used as the Timber tag for every error logged by this screen.
     */
    static final String LOG_TAG = HTMLContentActivity.class.getSimpleName();
    /**
     * Resolved from Koin when the field is initialised, so it is already available in onCreate and
     * onResume.
     */
    private ApiWrapper mApiWrapper = KoinJavaComponent.get(ApiWrapper.class);
    private String contentIdToDisplay;
    /**
     * Assigned inside the else-if condition of displayHtmlContent, and only when no content id was
     * passed.
     */
    private String faqIdToDisplay;
    private String activityStartedFrom;
    /**
     * Set only after an FAQ entry loads successfully; onBackPressed reads it to reopen the parent
     * FAQ.
     */
    private String documentParentId;
    private CustomWebView mWebView;
    private TextView headerTitle;
    /**
     * Holds the subscriptions made in onResume and onBackPressed; onPause clears it but never
     * disposes it, so later subscriptions can still be added.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Kept so later callbacks can read the FAQ id and forward the current_household extra.
     */
    Intent receivedIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_content);

        this.receivedIntent = getIntent();
        // May be null; displayHtmlContent then looks for an FAQ id in the same intent instead.
        contentIdToDisplay = this.receivedIntent.getStringExtra("key_html_content_id_to_display");
        activityStartedFrom = this.receivedIntent.getStringExtra("key_html_content_started_from");

        // Normalised to an empty string because the string switch in onBackPressed would throw a
        // NullPointerException on null.
        if (activityStartedFrom == null) {
            activityStartedFrom = "";
        }

        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setTypeface(mTfBold);

        final TextView btnBack = findViewById(R.id.btn_back);
        btnBack.setTypeface(mTfLight);
        btnBack.setOnClickListener(this);

        mWebView = findViewById(R.id.content);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Makes the web view render in software rather than through a hardware layer.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onResume()  {
        super.onResume();

        // Restarts the rendering and JavaScript timers that onPause stopped; resumeTimers applies
        // to every WebView in the process, not only this one.
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }

        // Runs on every resume, so the page is reloaded each time the screen comes back; the pair
        // gives the after-sales API first and the content API second. Any error leaves the screen
        // through onBackPressed.
        disposable.add(mApiWrapper.getDocumentApis()
                .subscribe(
                        pair -> displayHtmlContent(contentIdToDisplay, pair.getFirst(), pair.getSecond()),
                        e -> onBackPressed()));
    }

    /**
     * A content id takes priority; the FAQ id is consulted only when the content id is null, and
     * if both are missing nothing is loaded.
     */
    private void displayHtmlContent(final String contentIdToDisplay, final SavApi savApi,
                                    final ContentApi contentApi) {
        if (contentIdToDisplay != null ) {
            ContentDataSource.GetContentCallback contentCallback = new ContentDataSource.GetContentCallback () {
                @Override
                public void onContentLoaded(ContentObject contentObject) {
                    // The loaded object must carry exactly the requested id; otherwise the same id
                    // is looked for among the after-sales entries.
                    if (contentObject != null && contentIdToDisplay.equals(contentObject.getId())) {
                        displayHtmlContent(contentObject.getTitle(), contentObject.getBody());
                        Utils.Navigation.generatePageLoadEvent("LIBRARY", "Library_Document",
                                contentObject.getId(), contentObject.getTitle(), mEventCollector);
                    } else {
                        savApi.getSav(new GSQueryCallback<SavObjects>() {
                            @Override
                            public void onQuerySuccess(RealmResults<SavObjects> resultList) {
                                // Only the first after-sales entry is compared, so a match further
                                // down the list is not displayed.
                                SavObjects sav = resultList.isEmpty() ? null : resultList.first();
                                if (!resultList.isEmpty() && sav != null && contentIdToDisplay.equals(sav.getId())) {
                                    displayHtmlContent(sav.getTitle(), sav.getBody());
                                    Utils.Navigation.generatePageLoadEvent("LIBRARY", "Library_Document",
                                            sav.getId(), sav.getTitle(), mEventCollector);
                                }
                            }

                            @Override
                            public void onQueryFail(GSQueryException e) {
                                Timber.tag(LOG_TAG).e("Error when trying to get AFTER_SALES : %s", e.toString());
                            }
                        });
                    }
                }

                @Override
                public void onDataNotAvailable(Throwable e) {
                    Timber.tag(LOG_TAG).e(e, "Error when trying to get content");
                }
            };

            contentApi.getContentsRepository().getContentById(contentIdToDisplay, contentCallback);
        } else if ((faqIdToDisplay = receivedIntent.getStringExtra("key_faq_id_to_display")) != null) {
            ContentDataSource.GetContentCallback contentCallback = new ContentDataSource.GetContentCallback () {
                @Override
                public void onContentLoaded(ContentObject contentObject) {
                    if (contentObject != null && contentObject.getId().equals(faqIdToDisplay)) {
                        // Remembered so that back navigation can open the FAQ this entry belongs
                        // to.
                        documentParentId = contentObject.getParentId();

                        boolean hasMedia = contentObject.getResourceMedias() != null
                                && !contentObject.getResourceMedias().isEmpty();
                        boolean hasBody = contentObject.getBody() != null;

                        final StringBuilder htmlBody = new StringBuilder();
                        // The image is added only when the first media has a thumbnail URL. The
                        // placeholder is filled in, for example ".../{size}/a.jpg" becomes
                        // ".../200x200/a.jpg". requireNonNull throws if first() returns null.
                        if (hasMedia && Objects
                                .requireNonNull(contentObject.getResourceMedias().first())
                                .getThumbs() != null) {
                            htmlBody.append("<img alt='image_resized' src=").append(
                                    Objects
                                            .requireNonNull(contentObject.getResourceMedias().first())
                                            .getThumbs().replace("{size}", "200x200"))
                                    .append(">");
                        }
                        // The body follows the image; with neither present, an empty string is
                        // loaded and only the title changes.
                        if (hasBody) {
                            htmlBody.append(contentObject.getBody());
                        }

                        displayHtmlContent(contentObject.getTitle(), htmlBody.toString());
                        Utils.Navigation.generatePageLoadEvent("LIBRARY", "Library_Document",
                                contentObject.getId(), contentObject.getTitle(), mEventCollector);
                    }
                }

                @Override
                public void onDataNotAvailable(Throwable e) {
                    Timber.tag(LOG_TAG).e("Error when trying to get FAQ document: %s", e.getMessage());
                }
            };

            contentApi.getContentsRepository().getContentById(faqIdToDisplay, contentCallback);
        }
    }

    private void displayHtmlContent (String title, String htmlBody) {
        // The title is upper-cased with the device locale and must not be null.
        headerTitle.setText(title.toUpperCase(Locale.getDefault()));

        mWebView.loadData(htmlBody, "text/html; charset=utf-8", "UTF-8", true);
    }

    /**
     * Both section getters return null, so this screen supplies no section label or element type.
     */
    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so no other view id is expected.
        switch (v.getId()) {
            case R.id.btn_back :
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = null;

        // Each origin maps to a target screen; "base_activity_fragment_selected" is set to 10 for
        // the guide and FAQ fallbacks and 9 for settings.
        switch (activityStartedFrom) {
            case "started_from_guide":
                intent = new Intent(HTMLContentActivity.this, NavigationDrawerBaseActivity.class)
                        .putExtra("base_activity_fragment_selected", 10);
                break;
            case "started_from_faq":
                // With a parent id, the next screen is chosen only after the parent loads: the
                // parent's FaqActivity if found, otherwise the drawer screen with value 10.
                if (documentParentId != null) {
                    disposable.add(mApiWrapper.getContentApi()
                            .subscribe(api ->
                                    api.getContentsRepository().getContentById(documentParentId, new ContentDataSource.GetContentCallback() {
                                        @Override
                                        public void onContentLoaded(ContentObject contentObject) {
                                            Intent intent1;
                                            if (contentObject != null) {
                                                intent1 = new Intent(HTMLContentActivity.this, FaqActivity.class)
                                                        .putExtra("key_faq_id_to_display", contentObject.getId());
                                            } else {
                                                intent1 = new Intent(HTMLContentActivity.this, NavigationDrawerBaseActivity.class)
                                                        .putExtra("base_activity_fragment_selected", 10);
                                            }

                                            // The household extra is forwarded here because this
                                            // path never reaches the common code at the end of the
                                            // method.
                                            intent1.putExtra("current_household", (Parcelable) receivedIntent.getParcelableExtra("current_household"));
                                            startActivity(intent1);
                                            finish();
                                        }

                                        @Override
                                        public void onDataNotAvailable(Throwable e) {
                                            Timber.tag(LOG_TAG).e("Error when trying to get FAQ parent: %s", e.getMessage());
                                            HTMLContentActivity.this.startActivity(new Intent(HTMLContentActivity.this, NavigationDrawerBaseActivity.class)
                                                    .putExtra("base_activity_fragment_selected", 10)
                                                    .putExtra("current_household", (Parcelable) receivedIntent.getParcelableExtra("current_household")));
                                            finish();
                                        }
                                    })
                            ));
                    // Returning keeps this activity open until the callback starts the next screen
                    // and calls finish.
                    return;
                } else {
                    intent = new Intent(HTMLContentActivity.this, NavigationDrawerBaseActivity.class)
                            .putExtra("base_activity_fragment_selected", 10);
                }
                break;
            case "started_from_settings":
                intent = new Intent(HTMLContentActivity.this, NavigationDrawerBaseActivity.class)
                        .putExtra("base_activity_fragment_selected", 9);
                break;
            case "started_from_splash_screen":
                intent = new Intent(HTMLContentActivity.this, SplashScreenActivity.class);
                break;
            case "" :
            default:
                // With no logged account, or an id of -1, the user goes to DiscoverActivity. A
                // logged account whose last profile id is "-1" goes to CongratulationActivity. Any
                // other account goes to the drawer screen without a fragment extra.
                int accountIdLogged = BodyPartnerPreferences.getInstance().getLastAccountIdLogged();
                Account accountToDisplay = new AccountRequest().getAccount(accountIdLogged);

                if (accountToDisplay == null || accountIdLogged == -1) {
                    intent = new Intent(HTMLContentActivity.this, DiscoverActivity.class);
                } else {
                    // The profile id is compared as the string "-1"; a null profile id would throw
                    // here.
                    if (accountToDisplay.getLastProfileIDLogged().equals(String.valueOf(-1))) {
                        intent = new Intent(HTMLContentActivity.this, CongratulationActivity.class);
                    } else {
                        intent = new Intent(HTMLContentActivity.this, NavigationDrawerBaseActivity.class);
                    }
                }
                break;
        }

        // The FAQ branch with a parent id has returned above: its callback starts the next screen.
        if (intent == null) {
            intent = new Intent(HTMLContentActivity.this, NavigationDrawerBaseActivity.class)
                    .putExtra("base_activity_fragment_selected", 10);
        }

        // Every synchronous path forwards the same household parcelable the screen was started
        // with, even when it is null.
        intent.putExtra("current_household", (Parcelable) this.receivedIntent.getParcelableExtra("current_household"));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWebView != null) {
            // Pairs with onResume; pauseTimers stops timers for all WebViews in the process until
            // resumeTimers is called again.
            mWebView.onPause();

            mWebView.pauseTimers();
        }

        // Clearing cancels any API request still pending when the screen is paused; the composite stays usable.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.clear();
        }
    }
}
