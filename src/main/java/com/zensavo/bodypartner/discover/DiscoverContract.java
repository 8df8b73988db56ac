/*
 * Declares the two sides of the Discover screen: the view renders pager pages, popups, toasts and
 * the progress state, and navigates onward. The presenter decides when each of these happens and
 * loads the logged profile.
 */
package com.zensavo.bodypartner.discover;

import androidx.viewpager.widget.PagerAdapter;

import com.zensavo.bodypartner.base.BasePresenter;
import com.zensavo.bodypartner.base.BaseView;
import com.zensavo.bodypartner.discover.pagerfragments.DiscoverPagerFragment;
import com.zensavo.bodypartner.discover.pagerfragments.DiscoverYoutubeFragment;
import com.zensavo.bodypartner.legacy.adapters.AdvicesAdapter;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.mod.user.data.error.UserError;

public interface DiscoverContract {

    /**
     * Each method here is a display or navigation action invoked by the presenter; isActive,
     * inherited from BaseView, lets the presenter skip UI work when the screen is not visible.
     */
    interface View extends BaseView<Presenter> {

        void showAccountDeletedPopup();

        void showApplicationCloseToast();

        void showAuthenticationErrorPopup(UserError userError, int httpCode);

        void closeApplication();

        void addPagerAdapter(PagerAdapter pagerAdapter);

        void displayLoginSubscriptionScreen();

        void showNetworkRequiredErrorDialogFragment();

        /**
         * Receives the fully built household once loading succeeds, and continues from there.
         */
        void goNext(BodyPartnerHousehold user);

        /**
         * true shows the progress state and hides the log-in action; false reverses it.
         */
        void setAuthenticationProgressBarVisibility(boolean b);
    }

    interface Presenter extends BasePresenter {
        /**
         * The flag only controls whether the account-deleted popup is shown.
         */
        void start(boolean showPopup);

        void initPagerAdapter(AdvicesAdapter advicesAdapter, DiscoverYoutubeFragment youtubeFragment, DiscoverPagerFragment pagerFragment1, DiscoverPagerFragment pagerFragment2, DiscoverPagerFragment pagerFragment3);

        void loadLoggedProfile();

        void displayLoginSubscriptionScreen();

        void closeApplicationOnBackPressed();
    }
}
