/*
 * Defines the two sides of the first-weighing screen. The View sets up the pager, button text and
 * analytics and reports how long the current animation frame lasts, while the Presenter owns the
 * pager contents, page selection and the profile-activation and animation threads.
 */
package com.zensavo.bodypartner.firstweighing;

import androidx.viewpager.widget.PagerAdapter;

import com.zensavo.bodypartner.base.BasePresenter;
import com.zensavo.bodypartner.base.BaseView;
import com.zensavo.bodypartner.firstweighing.pagerfragments.FirstWeighingAdviceFragment;
import com.zensavo.bodypartner.firstweighing.pagerfragments.FirstWeighingAnimatedAdviceFragment;
import com.zensavo.bodypartner.firstweighing.pagerfragments.FirstWeighingStepOnScaleFragment;
import com.zensavo.bodypartner.legacy.adapters.AdvicesAdapter;

/**
 * Contract for First Weighing Activity
 */
public interface FirstWeighingContract {

    interface View extends BaseView<Presenter> {
        /**
         * Called by the presenter once the adapter holds all its pages.
         */
        void addPagerAdapter(PagerAdapter adapter);

        /**
         * Delay in milliseconds the animation thread sleeps before showing the next image.
         */
        long getCurrentFrameDuration();

        /**
         * Called from a background thread, so implementations must switch to the UI thread
         * themselves.
         */
        void updateAnimatedFragment(FirstWeighingAnimatedAdviceFragment fragment);

        /**
         * True when the selected page is the last one.
         */
        void setButtonText(boolean isActionOnEndOfSlide);

        void generateAnalyticPageLoadEvent(int position);
    }

    interface Presenter extends BasePresenter {

        void initPagerAdapter(AdvicesAdapter advicesAdapter,
                              FirstWeighingAdviceFragment firstWeighingAdviceFragment,
                              FirstWeighingAnimatedAdviceFragment animatedAdviceFragment,
                              FirstWeighingStepOnScaleFragment stepOnScaleFragment);

        void selectPage(int position);

        /**
         * functionalId may be null when the household has no current profile.
         */
        void activateCurrentProfileOnAppliance(String functionalId);

        void killActiveProfileThread();

        /**
         * Stops the animation thread, once the view is destroyed.
         */
        void killAnimationThread();
    }
}
