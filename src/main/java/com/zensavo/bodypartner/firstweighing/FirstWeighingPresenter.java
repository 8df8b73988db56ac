/*
 * Fills the advice pager and drives it: selecting the animated page starts a thread that sleeps
 * for the view's current frame duration and asks for the next image until interrupted, and
 * selecting another page interrupts it. Profile activation runs on a second thread that polls once
 * a second while a DCP synchronization runs, then sends the active-profile command for the given
 * functional id to the BFA appliance. The activity stops these threads through the kill methods on
 * pause and destroy.
 */
package com.zensavo.bodypartner.firstweighing;

import androidx.fragment.app.Fragment;

import com.zensavo.bodypartner.firstweighing.pagerfragments.FirstWeighingAdviceFragment;
import com.zensavo.bodypartner.firstweighing.pagerfragments.FirstWeighingAnimatedAdviceFragment;
import com.zensavo.bodypartner.firstweighing.pagerfragments.FirstWeighingStepOnScaleFragment;
import com.zensavo.bodypartner.legacy.adapters.AdvicesAdapter;
import com.zensavo.bodypartner.legacy.beans.ComWithAppliances;
import com.zensavo.bodypartner.legacy.ble.appliances.BFAAppliance;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;

import timber.log.Timber;

public class FirstWeighingPresenter implements FirstWeighingContract.Presenter {

    /**
     * Milliseconds between checks of DCPSynchronization.isRunning.
     */
    private static final int WAITING_TIME_BEFORE_SYNC_RETRY = 1000;
    private FirstWeighingContract.View mView;
    private AdvicesAdapter mAdvicesAdapter;
    private Thread mAnimationThread;
    private BFAAppliance mBFAAppliance;
    private Thread mActivateProfileThread;

    /**
     * Registers itself on the view at once, so the view's presenter is set before this constructor
     * returns.
     */
    FirstWeighingPresenter(FirstWeighingContract.View view, BFAAppliance bfaAppliance) {
        mView = view;
        mView.setPresenter(this);
        mBFAAppliance = bfaAppliance;
    }

    @Override
    public void start() {
    }

    @Override
    public void initPagerAdapter(AdvicesAdapter advicesAdapter,
                                 FirstWeighingAdviceFragment firstWeighingAdviceFragment,
                                 FirstWeighingAnimatedAdviceFragment animatedAdviceFragment,
                                 FirstWeighingStepOnScaleFragment stepOnScaleFragment) {

        mAdvicesAdapter = advicesAdapter;
        mAdvicesAdapter.addFragment(firstWeighingAdviceFragment);
        mAdvicesAdapter.addFragment(animatedAdviceFragment);
        mAdvicesAdapter.addFragment(stepOnScaleFragment);
        mView.addPagerAdapter(mAdvicesAdapter);
    }

    @Override
    public void selectPage(int position) {

        Fragment currentFragment = mAdvicesAdapter.getItem(position);
        if (currentFragment instanceof FirstWeighingAnimatedAdviceFragment) {
            // A new thread is built on each visit, since a Java thread that was interrupted and
            // ended cannot be started again.
            createAndStartNewAnimationThread((FirstWeighingAnimatedAdviceFragment) currentFragment);
        } else {
            if (mAnimationThread != null && mAnimationThread.isAlive()){
                mAnimationThread.interrupt();
            }
        }

        // With three pages, position 2 gives true and positions 0 and 1 give false.
        mView.setButtonText(position == (mAdvicesAdapter.getCount() - 1));
        mView.generateAnalyticPageLoadEvent(position);
    }

    @Override
    public void activateCurrentProfileOnAppliance(String functionalId) {
        // When the appliance is not ready this only logs; the activity asks again on resume and on
        // onDeviceReady.
        if (mBFAAppliance.isReady()) {
            try {
                selectProfileOnAppliance(functionalId);
            } catch (IllegalThreadStateException exception) {
                Timber.w("Activate profile thread already started");
            }
        } else {
            Timber.d("BFA appliance is not READY");
        }
    }

    @Override
    public void killActiveProfileThread() {
        if (mActivateProfileThread != null) {
            mActivateProfileThread.interrupt();
            // Clearing the field lets the next activation build a new thread.
            mActivateProfileThread = null;
        }
    }

    @Override
    public void killAnimationThread() {
        if (mAnimationThread != null) {
            mAnimationThread.interrupt();
        }
    }

    private void selectProfileOnAppliance(String functionalId) throws IllegalThreadStateException {
        // While a thread object is kept and its interrupt flag is not set, the call does nothing,
        // so the command is not sent again until killActiveProfileThread clears the field.
        if (mActivateProfileThread == null || mActivateProfileThread.isInterrupted()) {
            mActivateProfileThread = new Thread(() -> {
                try {

                    // wait for any running DCP synchronization to finish
                    // before sending the active profile to the BFA
                    while (DCPSynchronization.isRunning()) {
                        Timber.d("DCP sync is running -> waiting 1 second before retry");
                        Thread.sleep(WAITING_TIME_BEFORE_SYNC_RETRY);
                    }
                    Timber.d("Send ACTIVE_USER_PROFILE for profile %s", functionalId);
                    new ComWithAppliances(mBFAAppliance).sendActivateProfile(mBFAAppliance.getDeviceId(), functionalId, 255);
                } catch (InterruptedException e) {
                    Timber.e(e,"Activate profile thread interrupted");
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            });
            mActivateProfileThread.start();
        }
    }

    private void createAndStartNewAnimationThread(FirstWeighingAnimatedAdviceFragment fragment) {
        mAnimationThread = new Thread(() -> {
            // The catch block sets the flag again, so an interrupt during sleep ends this loop.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(mView.getCurrentFrameDuration());
                    // Frames are skipped while the activity is not visible, but the loop keeps
                    // running until interrupted.
                    if (mView.isActive()) {
                        mView.updateAnimatedFragment(fragment);
                    }
                } catch (InterruptedException e) {
                    Timber.e(e);
                    Thread.currentThread().interrupt();
                }
            }
        });
        mAnimationThread.start();
    }
}
