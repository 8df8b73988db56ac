/*
 * Pairs the splash screen's view and presenter. The presenter decides whether to show an upgrade
 * popup, ask for a network connection, or route to the next screen or a deep link. The view
 * carries out each outcome as a popup, a dialog or an activity launch.
 */
package com.zensavo.bodypartner.splashscreen;

import android.net.Uri;

import com.zensavo.bodypartner.base.BasePresenter;
import com.zensavo.bodypartner.base.BaseView;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;

import io.reactivex.Single;

public interface SplashScreenContract {

	interface View extends BaseView<Presenter> {

		void showShouldUpgradePopup();

		void showMustUpgradePopup();

		void startDeepLinkActivity(Uri deepLink, BodyPartnerHousehold bodyPartnerHousehold);

		/**
		 * There are two overloads: this one routes with a loaded household, and the next one opens
		 * a fixed activity class.
		 */
		void startActivityIfVisible(BodyPartnerHousehold profile);

		void startActivityIfVisible(Class<?> aClass);

		void showNetworkRequiredErrorDialog();

		void startCookie();

		void synchronizeHtmlContent();
	}

	interface Presenter extends BasePresenter {

		void startApplication();

		void refreshUserModuleWithApplicationSettings();

		void stop();

		void startNextActivity();

		void setDeepLinkUri(Uri deepLink);

		Uri getDeepLinkUri();

        Single<Boolean> shouldShowLegalWebView();
	}
}
