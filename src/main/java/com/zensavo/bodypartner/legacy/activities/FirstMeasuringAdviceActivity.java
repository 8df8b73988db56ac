/*
 * Shows a three-page help slideshow for one body zone before measuring, and records in the
 * profile's stored settings that this zone's help has been seen. onCreate turns the
 * "advice_body_zone" extra into adviceType, builds two static pages and one animated page from it,
 * and starts a background thread that steps the animation while the last page is shown. Appliance
 * frames that reach onReceivedBleApplianceDataChanged can close the slideshow, show a wrong-user
 * popup, or schedule a relaunch of this same activity for another zone through displayAdvice.
 * onBackPressed cancels any scheduled relaunch and returns to the screen the flow came from, and
 * onDestroy stops the animation thread.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.adapters.AdvicesAdapter;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.fragments.AdviceFragment;
import com.zensavo.bodypartner.legacy.fragments.AnimatedAdviceFragment;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import timber.log.Timber;

/**
 * Activity guiding the first measuring of a body zone with a three-page slideshow (two static pages and one
 * animated page). The body zone is read from the "advice_body_zone" extra.
 */
public class FirstMeasuringAdviceActivity extends BleActivity implements View.OnClickListener {

    /**
     * Tag for the android.util.Log calls; generatePageLoadEvent logs its warnings through Timber
     * instead.
     */
    private static final String LOG_TAG = FirstMeasuringAdviceActivity.class.getSimpleName();

    /**
     * Holds the three slideshow fragments in page order; the animation thread calls
     * updateAnimation on it to advance the frames of the last page.
     */
    private AdvicesAdapter adapter;
    /**
     * Intent that launched this instance, kept because onBackPressed and the frame handler read
     * its navigation extras long after onCreate.
     */
    private Intent receivedIntent;
    /**
     * Household from the "current_household" extra; its current profile's functional id keys the
     * Settings row and is compared with the appliance UID. It is passed on unchanged to every
     * activity this one starts.
     */
    private BodyPartnerHousehold mHousehold;

    /**
     * Slideshow shown by this instance: 1 arm, 2 calf, 3 chest, 4 hip, 5 thigh, 6 waist. It is set
     * once in onCreate, and only when the body zone extra is present; the frame handler compares
     * it with the appliance's zone to avoid relaunching the slideshow already on screen.
     */
    private int adviceType;
    private ViewPager viewPager;

    /**
     * Info popup saying the appliance belongs to another profile; built once in onCreate and shown
     * by the frame handler, never twice at the same time.
     */
    private CustomDialogFragment popupWrongUser;
    /**
     * Pause in milliseconds between two animation steps, read from preferences in onCreate and
     * used as the sleep of the animation thread.
     */
    private int timeFrame;
    /**
     * Handler and runnable of a scheduled relaunch. displayAdvice sets both together, so
     * adviceHandler is non-null whenever pendingAdvice is, and once pendingAdvice is set no
     * further relaunch can be scheduled by this instance.
     */
    private Handler adviceHandler;
    private Runnable pendingAdvice;
    /**
     * Background loop driving the animated page; its only exit is an interruption, which onDestroy
     * sends.
     */
    private Thread animationThread;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Received intent and extract Household (further used when displaying advice)
        receivedIntent = getIntent();
        mHousehold = receivedIntent.getParcelableExtra("current_household");

        // Read before the extra is checked, so it is available to the animation thread started
        // further down.
        timeFrame = BodyPartnerPreferences.getInstance().getSettingsOnBoardingMeasuringHelpSlideshowTimeFrame();

        SettingsRequest settingsRequest = new SettingsRequest();
        // The settings row is loaded before the extra is checked, but it is only changed and saved
        // in the branch that has the extra.
        Settings settings = settingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId());
        // Without the extra no layout is set and the else branch leaves straight away; everything
        // between here and the else relies on the extra.
        if (receivedIntent.hasExtra("advice_body_zone")) {
            // The fallback 1 is never used because hasExtra was checked just above.
            final int bodyZone = receivedIntent.getIntExtra("advice_body_zone", 1);
            // Body zone: 2 calf, 3 chest, 4 hip, 5 thigh, 6 waist, anything else arm
            switch (bodyZone) {
                // Any value outside 2..6, such as 0 or 7, lands here and is treated as arm:
                // adviceType 1 and the arm help flag is set. The position of default first does
                // not change Java's matching of the numbered cases.
                default:
                    adviceType = 1;
                    settings.setArmMeasuringHelpSeen(true);
                    break;

                case 2:
                    adviceType = 2;
                    settings.setCalfMeasuringHelpSeen(true);
                    break;

                case 3:
                    adviceType = 3;
                    settings.setChestMeasuringHelpSeen(true);
                    break;

                case 4:
                    adviceType = 4;
                    settings.setHipMeasuringHelpSeen(true);
                    break;

                case 5:
                    adviceType = 5;
                    settings.setThighMeasuringHelpSeen(true);
                    break;

                case 6:
                    adviceType = 6;
                    settings.setWaistMeasuringHelpSeen(true);
                    break;
            }

            // In any case, associate the modification date to the settings
            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());

            // Saving here means that merely opening the slideshow marks its zone as seen, so a
            // later frame for the same zone will not schedule it again unless display is forced.
            settingsRequest.saveSettings(settings);

            // The layout is set only in this branch, and every findViewById below depends on it.
            setContentView(R.layout.activity_first_measuring_advice);

            Button backButton = (Button) findViewById(R.id.button_back);
            backButton.setTypeface(mTfLight);
            backButton.setOnClickListener(this);

            // The pager is kept in a field because onClick and the animation thread read its
            // current page.
            viewPager = (ViewPager) findViewById(R.id.pager);

            // First static page (title + message + image + video id)
            AdviceFragment fragment0 = new AdviceFragment();
            Bundle args0 = new Bundle();
            // adviceType is always one of 1..6 at this point, so this switch and the two that
            // follow need no default. The int array holds, in order, the title string, the zone
            // message and the illustration; the page also gets the zone's video id from
            // preferences.
            switch (adviceType) {
                case 1:
                    args0.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page1_title,
                            R.string.first_measuring_arm_page1_message,
                            R.drawable.illu_advicebras_01});
                    args0.putString("advice_youtube_video_id", BodyPartnerPreferences.getInstance().getYoutubeVideoIdHelpArm());
                    break;

                case 2:
                    args0.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page1_title,
                            R.string.first_measuring_calf_page1_message,
                            R.drawable.illu_advicemollet_01});
                    args0.putString("advice_youtube_video_id", BodyPartnerPreferences.getInstance().getYoutubeVideoIdHelpCalf());
                    break;

                case 3:
                    args0.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page1_title,
                            R.string.first_measuring_chest_page1_message,
                            R.drawable.illu_advicepoitrine_01});
                    args0.putString("advice_youtube_video_id",
                            BodyPartnerPreferences.getInstance().getYoutubeVideoIdHelpChest());
                    break;

                case 4:
                    args0.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page1_title,
                            R.string.first_measuring_hip_page1_message,
                            R.drawable.illu_advicehanche_01});
                    args0.putString("advice_youtube_video_id",
                            BodyPartnerPreferences.getInstance().getYoutubeVideoIdHelpHip());
                    break;

                case 5:
                    args0.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page1_title,
                            R.string.first_measuring_thigh_page1_message,
                            R.drawable.illu_advicecuisse_01});
                    args0.putString("advice_youtube_video_id",
                            BodyPartnerPreferences.getInstance().getYoutubeVideoIdHelpThigh());
                    break;

                case 6:
                    args0.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page1_title,
                            R.string.first_measuring_waist_page1_message,
                            R.drawable.illu_advicetaille_01});
                    args0.putString("advice_youtube_video_id",
                            BodyPartnerPreferences.getInstance().getYoutubeVideoIdHelpWaist());
                    break;
            }
            // Arguments must be attached before the adapter hands the fragment to the pager.
            fragment0.setArguments(args0);

            // Second static page (title + message + image)
            AdviceFragment fragment1 = new AdviceFragment();
            Bundle args1 = new Bundle();
            // Same layout of title, message and image as page one, but the second page carries no
            // video id.
            switch (adviceType) {
                case 1:
                    args1.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page2_title,
                            R.string.first_measuring_arm_page2_message,
                            R.drawable.illu_advicebras_02});
                    break;

                case 2:
                    args1.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page2_title,
                            R.string.first_measuring_calf_page2_message,
                            R.drawable.illu_advicemollet_02});
                    break;

                case 3:
                    args1.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page2_title,
                            R.string.first_measuring_chest_page2_message,
                            R.drawable.illu_advicepoitrine_02});
                    break;

                case 4:
                    args1.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page2_title,
                            R.string.first_measuring_hip_page2_message,
                            R.drawable.illu_advicehanche_02});
                    break;

                case 5:
                    args1.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page2_title,
                            R.string.first_measuring_thigh_page2_message,
                            R.drawable.illu_advicecuisse_02});
                    break;

                case 6:
                    args1.putIntArray("advice_content_id", new int[]{
                            R.string.first_measuring_page2_title,
                            R.string.first_measuring_waist_page2_message,
                            R.drawable.illu_advicetaille_02});
                    break;
            }
            fragment1.setArguments(args1);


            // Third (and last) page, animated (title + message + frames)
            AnimatedAdviceFragment fragment2 = new AnimatedAdviceFragment();
            Bundle args2 = new Bundle();
            // The last page receives two text ids and a frame sequence whose length depends on the
            // zone: 7 frames for arm, 5 for chest, hip and waist, 4 for calf and thigh.
            switch (adviceType) {
                case 1:
                    args2.putIntArray("animated_advice_texts_id", new int[]{
                            R.string.first_measuring_page3_title,
                            R.string.first_measuring_arm_page3_message});
                    args2.putIntArray("animated_advice_images_id", new int[]{
                            R.drawable.illu_advicebras_03_01,
                            R.drawable.illu_advicebras_03_02,
                            R.drawable.illu_advicebras_03_03,
                            R.drawable.illu_advicebras_03_04,
                            R.drawable.illu_advicebras_03_05,
                            R.drawable.illu_advicebras_03_06,
                            R.drawable.illu_advicebras_03_07});
                    break;

                case 2:
                    args2.putIntArray("animated_advice_texts_id", new int[]{
                            R.string.first_measuring_page3_title,
                            R.string.first_measuring_calf_page3_message});
                    args2.putIntArray("animated_advice_images_id", new int[]{
                            R.drawable.illu_advicemollet_03_01,
                            R.drawable.illu_advicemollet_03_02,
                            R.drawable.illu_advicemollet_03_03,
                            R.drawable.illu_advicemollet_03_04});
                    break;

                case 3:
                    args2.putIntArray("animated_advice_texts_id", new int[]{
                            R.string.first_measuring_page3_title,
                            R.string.first_measuring_chest_page3_message});
                    args2.putIntArray("animated_advice_images_id", new int[]{
                            R.drawable.illu_advicepoitrine_03_01,
                            R.drawable.illu_advicepoitrine_03_02,
                            R.drawable.illu_advicepoitrine_03_03,
                            R.drawable.illu_advicepoitrine_03_04,
                            R.drawable.illu_advicepoitrine_03_05});
                    break;

                case 4:
                    args2.putIntArray("animated_advice_texts_id", new int[]{
                            R.string.first_measuring_page3_title,
                            R.string.first_measuring_hip_page3_message});
                    args2.putIntArray("animated_advice_images_id", new int[]{
                            R.drawable.illu_advicehanche_03_01,
                            R.drawable.illu_advicehanche_03_02,
                            R.drawable.illu_advicehanche_03_03,
                            R.drawable.illu_advicehanche_03_04,
                            R.drawable.illu_advicehanche_03_05});
                    break;

                case 5:
                    args2.putIntArray("animated_advice_texts_id", new int[]{
                            R.string.first_measuring_page3_title,
                            R.string.first_measuring_thigh_page3_message});
                    args2.putIntArray("animated_advice_images_id", new int[]{
                            R.drawable.illu_advicecuisse_03_01,
                            R.drawable.illu_advicecuisse_03_02,
                            R.drawable.illu_advicecuisse_03_03,
                            R.drawable.illu_advicecuisse_03_04});
                    break;

                case 6:
                    args2.putIntArray("animated_advice_texts_id", new int[]{
                            R.string.first_measuring_page3_title,
                            R.string.first_measuring_waist_page3_message});
                    args2.putIntArray("animated_advice_images_id", new int[]{
                            R.drawable.illu_advicetaille_03_01,
                            R.drawable.illu_advicetaille_03_02,
                            R.drawable.illu_advicetaille_03_03,
                            R.drawable.illu_advicetaille_03_04,
                            R.drawable.illu_advicetaille_03_05});
                    break;
            }
            fragment2.setArguments(args2);

            // The order of the addFragment calls fixes the page positions 0, 1 and 2, which
            // generatePageLoadEvent and the animation thread's check on index 2 rely on.
            adapter = new AdvicesAdapter(getSupportFragmentManager());
            adapter.addFragment(fragment0);
            adapter.addFragment(fragment1);
            adapter.addFragment(fragment2);

            viewPager.setAdapter(adapter);
            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            // The indicator follows the pager's pages, so it must be linked after setAdapter.
            indicator.setViewPager(viewPager);
            // Kept final so the page listener below can hide and show it.
            final TextView nextButton = (TextView) findViewById(R.id.next);
            nextButton.setTypeface(mTfReg);
            nextButton.setOnClickListener(this);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int position) {
                    // With three pages the count minus one is 2, so the next button disappears
                    // only on the animated page and comes back when the user swipes back to page 0
                    // or 1.
                    if (position == viewPager.getAdapter().getCount() - 1) {
                        nextButton.setVisibility(View.INVISIBLE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                    // Sends one analytics event per page selection, including repeated visits to
                    // the same page.
                    generatePageLoadEvent(position);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });


            // The pager does not call onPageSelected for the page shown at start, so the event for
            // page 0 is sent explicitly here.
            generatePageLoadEvent(0);

            // Thread updating the animation of the last page
            animationThread = new Thread(() -> {
                // The loop ticks every timeFrame milliseconds for the whole life of the activity,
                // not only while the last page is visible.
                while (true) {
                    try {
                        Thread.sleep(timeFrame);
                        // Only steps the animation when the animated page, index 2, is current and
                        // the activity is not finishing; otherwise the tick is skipped and the
                        // loop sleeps again.
                        if (!isFinishing() && viewPager.getCurrentItem() == 2) {
                            // Posted to the main thread because updateAnimation changes the
                            // fragment's views.
                            runOnUiThread(() -> adapter.updateAnimation());
                        }
                    } catch (InterruptedException e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                        // Restores the interrupted flag and returns, which ends the thread; this
                        // is how onDestroy stops it.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            });
            animationThread.start();
        } else {
            Log.w(LOG_TAG, "No body zone parameter received");
            // Leaves at once through the normal back navigation; pendingAdvice is still null here,
            // so no handler is touched.
            onBackPressed();
        }

        // Wrong user popup creation
        popupWrongUser = CustomDialogFragment.newInstance(FirstMeasuringAdviceActivity.this,
                CustomDialogFragment.Style.POPUP_INFO,
                getString(R.string.first_measuring_help_popup_wrong_user_title),
                getString(R.string.first_measuring_help_popup_wrong_user_message) + " "
                        + mHousehold.getCurrentProfile().getPseudo(), 0);
    }

    /**
     * Handles the two click listeners registered in onCreate; other view ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // The bound keeps the next button from moving past the last page, even though the
                // page listener already hides it there.
                if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;

            case R.id.button_back:
                // The back button uses the same navigation as the system back key.
                onBackPressed();
                break;
        }
    }

    /**
     * Stops the animation thread; the null check covers the no-extra path, where the thread is
     * never created.
     */
    @Override
    protected void onDestroy() {
        if (animationThread != null) {
            animationThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Also reached from the back button, from onCreate when the extra is missing, and from a
     * CURRENT_MEASURE frame.
     */
    @Override
    public void onBackPressed() {
        // Cancels a relaunch scheduled by displayAdvice so it cannot start a new slideshow after
        // the user has navigated away.
        if (pendingAdvice != null) {
            adviceHandler.removeCallbacks(pendingAdvice);
        }
        String from = receivedIntent.getStringExtra("key_body_measure_advice_started_from");
        final Intent intent;
        // Example: with "started_from_first_measuring" the user returns to FirstMeasuringActivity
        // with the pairing origin and household; a null or any other value hands the choice to
        // Utils.Navigation.goBackFromWherePairingStarted.
        if (null != from && from.equals("started_from_first_measuring")) {
            intent = new Intent(this, FirstMeasuringActivity.class)
                    .putExtra("key_pairing_started_from",
                            receivedIntent.getStringExtra("key_pairing_started_from"))
                    .putExtra("current_household", mHousehold);
        } else {
            intent = Utils.Navigation.goBackFromWherePairingStarted(this, receivedIntent);
        }
        // The next screen is started before this one finishes, and the transition override is
        // applied after finish.
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.from_right, R.anim.lo_left);
    }

    /**
     * Reacts only to frames from the DTM device; frames from other device types are ignored.
     */
    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE frameType, Constant.Ble.DEVICE_TYPE dtype) {
        if (dtype == Constant.Ble.DEVICE_TYPE.DTM_DEVICE) {
            if (frameType == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE) {
                // A live measurement from the appliance ends the slideshow through the same
                // navigation as back.
                onBackPressed();
            } else if (frameType == Constant.Ble.FRAME_TYPE.PRODUCT_STATUS) {

                // The appliance UID is turned into text so it can be compared with the profile's
                // functional id; any difference means the appliance is paired to another profile.
                if (!String.valueOf(ConnectedAppliancesSingleton.getInstance().getDTMAppliance().getSebUID())
                        .equals(mHousehold.getCurrentProfile().getFunctionalId())) {
                    // Showing only when visible and not already added prevents a second copy when
                    // several status frames arrive in a row.
                    if (isActivityVisible() && !popupWrongUser.isAdded()) {
                        popupWrongUser.show(getSupportFragmentManager(), "measuring_popup_dialog");
                    }
                } else {
                    // -- User has blowed up, let's check which slideshow associated to its measuring zone will be displayed:

                    // 1- Force the display unless pairing started from the guide fragment:
                    boolean forceDisplay = false;
                    // Example: a null origin or "pairing_started_from_guide_fragment" leaves
                    // forceDisplay false; any other origin sets it true, so help for a zone is
                    // shown again even if already seen.
                    if (null != receivedIntent.getStringExtra("key_pairing_started_from")
                            && !receivedIntent.getStringExtra("key_pairing_started_from").equals
                            ("pairing_started_from_guide_fragment")) {
                        forceDisplay = true;
                    }

                    // 2- Get the measure zone currently active on the appliance
                    // (1 chest, 2 waist, 3 hip, 4 thigh, 5 calf, 6 arm):
                    int measuringZone = ConnectedAppliancesSingleton.getInstance().getDTMAppliance().getActiveMeasureZone();

                    // 3- Load settings of the concerned profile:
                    SettingsRequest settingsRequest = new SettingsRequest();
                    // Re-read on each frame so that flags saved by onCreate or by earlier frames
                    // are taken into account.
                    Settings settings = settingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId());

                    // 4- Then process
                    switch (measuringZone) {
                        // Every case follows the same steps: same zone as shown means only a log;
                        // seen and not forced means break out of the switch; otherwise schedule
                        // the relaunch and mark the zone seen. Example: chest slideshow on screen
                        // (adviceType 3), appliance reports 6 with arm unseen, so displayAdvice(1)
                        // runs and the arm flag is saved.
                        case 6:
                            // -- Check if the already displayed activity is not the same as next...
                            if (adviceType == 1) {
                                Log.d(LOG_TAG, "Received PRODUCT_STATUS frame of ARM which is already displayed");
                            } else {
                                // -- If the help has already been seen (unless forced), nothing to do (e.g. this is the
                                // 2nd blowup of the arm...)
                                if (settings.isArmMeasuringHelpSeen() && !forceDisplay) {
                                    break;
                                } else {
                                    displayAdvice(1);
                                    // Set current Body Zone measuring help already seen + save settings
                                    settings.setArmMeasuringHelpSeen(true);
                                    // The flag is saved when the relaunch is scheduled, not when
                                    // it runs, so pressing back during the delay still leaves the
                                    // zone marked as seen.
                                    settingsRequest.saveSettings(settings);
                                }
                            }
                            break;

                        case 5:
                            if (adviceType == 2) {
                                Log.d(LOG_TAG, "Received PRODUCT_STATUS frame of CALF which is already displayed");
                            } else {
                                // -- If the help has already been seen (unless forced), nothing to do (e.g. this is the
                                // 2nd blowup of the calf...)
                                if (settings.isCalfMeasuringHelpSeen() && !forceDisplay) {
                                    break;
                                } else {
                                    displayAdvice(2);
                                    // Set current Body Zone measuring help already seen + save settings
                                    settings.setCalfMeasuringHelpSeen(true);
                                    settingsRequest.saveSettings(settings);
                                }
                            }
                            break;

                        case 1:
                            if (adviceType == 3) {
                                Log.d(LOG_TAG, "Received PRODUCT_STATUS frame of CHEST which is already displayed");
                            } else {
                                // -- If the help has already been seen (unless forced), nothing to do (e.g. this is the
                                // 2nd blowup of the chest...)
                                if (settings.isChestMeasuringHelpSeen() && !forceDisplay) {
                                    break;
                                } else {
                                    displayAdvice(3);
                                    // Set current Body Zone measuring help already seen + save settings
                                    settings.setChestMeasuringHelpSeen(true);
                                    // Only the chest case copies the profile's modification date
                                    // into the settings before saving; the other cases save the
                                    // settings with their date unchanged.
                                    settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                                    settingsRequest.saveSettings(settings);
                                }
                            }
                            break;

                        case 3:
                            if (adviceType == 4) {
                                Log.d(LOG_TAG, "Received PRODUCT_STATUS frame of HIP which is already displayed");
                            } else {
                                // -- If the help has already been seen (unless forced), nothing to do (e.g. this is the
                                // 2nd blowup of the hip...)
                                if (settings.isHipMeasuringHelpSeen() && !forceDisplay) {
                                    break;
                                } else {
                                    displayAdvice(4);
                                    // Set current Body Zone measuring help already seen + save settings
                                    settings.setHipMeasuringHelpSeen(true);
                                    settingsRequest.saveSettings(settings);
                                }
                            }
                            break;

                        case 4:
                            if (adviceType == 5) {
                                Log.d(LOG_TAG, "Received PRODUCT_STATUS frame of THIGH which is already displayed");
                            } else {
                                // -- If the help has already been seen (unless forced), nothing to do (e.g. this is the
                                // 2nd blowup of the thigh...)
                                if (settings.isThighMeasuringHelpSeen() && !forceDisplay) {
                                    break;
                                } else {
                                    displayAdvice(5);
                                    // Set current Body Zone measuring help already seen + save settings
                                    settings.setThighMeasuringHelpSeen(true);
                                    settingsRequest.saveSettings(settings);
                                }
                            }
                            break;

                        case 2:
                            if (adviceType == 6) {
                                Log.d(LOG_TAG, "Received PRODUCT_STATUS frame of WAIST which is already displayed");
                            } else {
                                // -- If the help has already been seen (unless forced), nothing to do (e.g. this is the
                                // 2nd blowup of the waist...)
                                if (settings.isWaistMeasuringHelpSeen() && !forceDisplay) {
                                    break;
                                } else {
                                    displayAdvice(6);
                                    // Set current Body Zone measuring help already seen + save settings
                                    settings.setWaistMeasuringHelpSeen(true);
                                    settingsRequest.saveSettings(settings);
                                }
                            }
                            break;

                        // An appliance zone outside 1..6 is only logged and changes no settings.
                        default:
                            Log.w(LOG_TAG, "Unknown body zone");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Method to display next slideshow after a specific delay.
     *
     * @param bodyZone corresponding to next slideshow
     */
    private void displayAdvice(final int bodyZone) {
        // Only the first call of an instance schedules anything: pendingAdvice is never cleared,
        // so later calls are ignored even for another zone. Example: displayAdvice(1) followed by
        // displayAdvice(3) before the delay ends still relaunches on arm.
        if (pendingAdvice != null) {
            return;
        }
        // Waiting time in milliseconds before the relaunch, read from preferences on each call.
        long delay = BodyPartnerPreferences.getInstance().getSettingsMeasuringHelpWaitingTime();

        // The no-argument Handler binds to the Looper of the calling thread, and the runnable runs
        // there after the delay.
        adviceHandler = new Handler();
        pendingAdvice = () -> {
            // Open this activity again with the body zone extra added, and finish the current one
            Intent intent = new Intent(this, FirstMeasuringAdviceActivity.class)
                    .putExtra("advice_body_zone", bodyZone)
                    .putExtra("key_pairing_started_from", getIntent().getStringExtra
                            ("key_pairing_started_from"))
                    .putExtra("current_household", mHousehold);
            startActivity(intent);
            // Finishing right after starting the new instance keeps only one slideshow in the back
            // stack; the new onCreate sets the zone flag again.
            finish();
            overridePendingTransition(R.anim.from_right, R.anim.lo_left);
        };
        adviceHandler.postDelayed(pendingAdvice, delay);
    }

    /**
     * Generates an "onPageLoad" event, based on the position
     *
     * @param position the page position to generate the event for
     */
    private void generatePageLoadEvent(final int position) {
        // The event name is "Help_Measuring_" plus the zone and the page number, which is position
        // plus one. Example: adviceType 4 on position 1 sends "Help_Measuring_Hip_2".
        switch (position) {
            case 0:
                switch (adviceType) {
                    case 1:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Arm_1", mEventCollector);
                        break;
                    case 2:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Calf_1", mEventCollector);
                        break;
                    case 3:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Chest_1", mEventCollector);
                        break;
                    case 4:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Hip_1", mEventCollector);
                        break;
                    case 5:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Thigh_1", mEventCollector);
                        break;
                    case 6:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Waist_1", mEventCollector);
                        break;
                    // Only reached if adviceType is outside 1..6, which the onCreate switch does
                    // not produce; the event is skipped and a warning logged.
                    default:
                        Timber.w("#onPageSelected: unexpected advice type %s", adviceType);
                        break;
                }
                break;
            case 1:
                switch (adviceType) {
                    case 1:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Arm_2", mEventCollector);
                        break;
                    case 2:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Calf_2", mEventCollector);
                        break;
                    case 3:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Chest_2", mEventCollector);
                        break;
                    case 4:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Hip_2", mEventCollector);
                        break;
                    case 5:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Thigh_2", mEventCollector);
                        break;
                    case 6:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Waist_2", mEventCollector);
                        break;
                    default:
                        Timber.w("#onPageSelected: unexpected advice type %s", adviceType);
                        break;
                }
                break;
            case 2:
                switch (adviceType) {
                    case 1:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Arm_3", mEventCollector);
                        break;
                    case 2:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Calf_3", mEventCollector);
                        break;
                    case 3:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Chest_3", mEventCollector);
                        break;
                    case 4:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Hip_3", mEventCollector);
                        break;
                    case 5:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Thigh_3", mEventCollector);
                        break;
                    case 6:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_Waist_3", mEventCollector);
                        break;
                    default:
                        Timber.w("#onPageSelected: unexpected advice type %s", adviceType);
                        break;
                }
                break;
            // The pager has three pages, so positions other than 0..2 only log a warning.
            default:
                Timber.w("#onPageSelected: unexpected position %s", position);
                break;
        }
    }

    /**
     * Both analytics label overrides return null for this screen.
     */
    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }
}
