/*
 * Runs the first-weighing walkthrough, a three-page advice pager shown while waiting for a measure
 * from the connected BFA appliance. onCreate builds a FirstWeighingPresenter, which registers
 * itself through setPresenter, then passes it the adapter and the three page fragments; the
 * presenter fills the adapter and calls back addPagerAdapter. Page changes go to the presenter,
 * which starts or stops the image animation and calls back setButtonText and
 * generateAnalyticPageLoadEvent. On resume and on device-ready the presenter is asked to activate
 * the stored profile on the appliance, and a CURRENT_MEASURE frame for that profile opens the
 * result screen and finishes this one.
 */
package com.zensavo.bodypartner.firstweighing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.firstweighing.pagerfragments.FirstWeighingAdviceFragment;
import com.zensavo.bodypartner.firstweighing.pagerfragments.FirstWeighingAnimatedAdviceFragment;
import com.zensavo.bodypartner.firstweighing.pagerfragments.FirstWeighingStepOnScaleFragment;
import com.zensavo.bodypartner.legacy.activities.FirstWeighingResultActivity;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.adapters.AdvicesAdapter;
import com.zensavo.bodypartner.legacy.ble.appliances.BFAAppliance;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modble.beans.GSBleAppliance;
import com.viewpagerindicator.CirclePageIndicator;

import timber.log.Timber;

public class FirstWeighingActivity
        extends BleActivity
        implements FirstWeighingContract.View, ViewPager.OnPageChangeListener {

    /**
     * Functional id of the household's current profile; stays null when the household has none,
     * and is compared with the appliance's SebUID string when a measure arrives.
     */
    private String mCurrentProfileFunctionalId;

    private TextView mSkipWeighingButtonText;

    private ViewPager mViewPager;

    private FirstWeighingContract.Presenter mPresenter;

    /**
     * Launching intent, kept so its pairing-origin and household extras can be forwarded on skip
     * or on result.
     */
    private Intent mReceivedIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the presenter, which registers itself on this view
        new FirstWeighingPresenter(this, ConnectedAppliancesSingleton.getInstance().getBFAAppliance());
        setContentView(R.layout.activity_first_weighing);
        mReceivedIntent = getIntent();
        // The launching intent must carry a current_household extra, since the household is used
        // without a null check on the next line.
        BodyPartnerHousehold household = mReceivedIntent.getParcelableExtra("current_household");

        BodyPartnerProfile currentProfile = household.getCurrentProfile();
        if (currentProfile != null) {
            mCurrentProfileFunctionalId = currentProfile.getFunctionalId();
        }

        // Pagers
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Listen to page changes
        mViewPager.addOnPageChangeListener(this);

        // Initialize the pager adapter
        AdvicesAdapter pagerAdapter = new AdvicesAdapter(getSupportFragmentManager());
        FirstWeighingAdviceFragment adviceFragment = new FirstWeighingAdviceFragment();
        FirstWeighingAnimatedAdviceFragment animatedAdviceFragment = new FirstWeighingAnimatedAdviceFragment();
        FirstWeighingStepOnScaleFragment stepOnScaleFragment = new FirstWeighingStepOnScaleFragment();
        // initPagerAdapter adds the pages in this order and then calls addPagerAdapter, so
        // mViewPager must already be assigned; getCurrentFrameDuration relies on the animated
        // fragment being item 1.
        mPresenter.initPagerAdapter(pagerAdapter, adviceFragment, animatedAdviceFragment, stepOnScaleFragment);

        // Pager indicator
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);

        // Skip button
        mSkipWeighingButtonText = (TextView) findViewById(R.id.skip_weighing);
        mSkipWeighingButtonText.setTypeface(mTfReg);
        mSkipWeighingButtonText.setOnClickListener(view -> {

            // With three pages, only index 2 leaves the flow back to where pairing started; on
            // pages 0 and 1 the click advances one page, which reaches the presenter through
            // onPageSelected.
            if (mViewPager.getAdapter() != null
                    && mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1) {
                startActivity(Utils.Navigation.goBackFromWherePairingStarted(getBaseContext(), mReceivedIntent));
                finish();
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

        // The first page's analytics event is sent here at creation; later pages send theirs
        // through the presenter's selectPage.
        generateAnalyticPageLoadEvent(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen; the presenter acts only when the appliance is ready
        // and no activation thread is kept.
        mPresenter.activateCurrentProfileOnAppliance(mCurrentProfileFunctionalId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Interrupts an activation still waiting on a sync and clears it, so the next onResume can
        // start a fresh thread.
        mPresenter.killActiveProfileThread();
    }

    @Override
    protected void onDestroy() {
        // Stops the animation thread before teardown so it no longer pushes frames to this screen.
        mPresenter.killAnimationThread();
        super.onDestroy();
    }

    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE type, Constant.Ble.DEVICE_TYPE deviceType) {
        if (type == null) {
            return;
        }
        // The appliance's SebUID is turned into a string so it can be compared with the profile's
        // functional id.
        String currentApplianceProfileFunctionalId = String.valueOf(ConnectedAppliancesSingleton.getInstance().getBFAAppliance().getSebUID());
        // Other frame types and measures for another profile are ignored, as is every measure when
        // mCurrentProfileFunctionalId is null, because equals(null) is false.
        if (type == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE && currentApplianceProfileFunctionalId.equals(mCurrentProfileFunctionalId)) {
            Intent intent = new Intent(this, FirstWeighingResultActivity.class).
                    putExtra("key_pairing_started_from", mReceivedIntent.getStringExtra("key_pairing_started_from")).
                    putExtra("current_household", (Parcelable) mReceivedIntent.getParcelableExtra("current_household"));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Empty body: back does nothing, so the screen is left only through the skip button or a
     * measure.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDeviceReady(GSBleAppliance device) {
        super.onDeviceReady(device);
        if (device instanceof BFAAppliance) {
            // Activation is retried only for a BFA appliance whose BLE state differs from its
            // temporary state.
            if (device.getBleState() != device.getBleTempState()) {
                Timber.d("onDeviceReady");
                mPresenter.activateCurrentProfileOnAppliance(mCurrentProfileFunctionalId);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPresenter.selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called from the presenter's constructor during onCreate, before any other use of mPresenter.
     */
    @Override
    public void setPresenter(FirstWeighingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Checked by the presenter's animation thread before each frame, so images change only
        // while the activity is visible.
        return isActivityVisible();
    }

    @Override
    public void addPagerAdapter(PagerAdapter pagerAdapter) {
        mViewPager.setAdapter(pagerAdapter);
    }

    @Override
    public long getCurrentFrameDuration() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            // Before an adapter is set this returns 0, which makes the animation thread's sleep
            // return at once.
            return ((FirstWeighingAnimatedAdviceFragment)((AdvicesAdapter) adapter).getItem(1)).getCurrentImageDuration();
        }
        return 0L;
    }

    @Override
    public void updateAnimatedFragment(FirstWeighingAnimatedAdviceFragment fragment) {
        // Called from the presenter's animation thread, so the image change is posted to the UI
        // thread.
        runOnUiThread(fragment::displayNextImage);
    }

    @Override
    public void setButtonText(boolean isActionOnEndOfSlide) {
        // True on the last page, where the button reads skip weighing and its click leaves the
        // flow.
        if (isActionOnEndOfSlide) {
            mSkipWeighingButtonText.setText(getString(R.string.first_weighing_skip_weighing));
        } else {
            mSkipWeighingButtonText.setText(getString(R.string.next));
        }
    }

    @Override
    public void generateAnalyticPageLoadEvent(int position) {
        // Positions 0 to 2 map to the three help pages; any other value only logs a warning.
        switch (position) {
            case 0:  Utils.Navigation.generatePageLoadEvent("HELP", "Help_Weighting_1", mEventCollector);
                break;
            case 1:  Utils.Navigation.generatePageLoadEvent("HELP", "Help_Weighting_2", mEventCollector);
                break;
            case 2:  Utils.Navigation.generatePageLoadEvent("HELP", "Help_Weighting_3", mEventCollector);
                break;
            default:
                Timber.w("#generateAnalyticPageLoadEvent: unexpected position %d", position);
        }
    }

    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() { return null; }
}
