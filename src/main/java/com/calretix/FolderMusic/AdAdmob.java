/*
 * Builds a fixed-size banner, puts it in the activity's adContainer and passes pause, resume and
 * destroy to it, skipping a null view. AdPrivacy refreshes consent information and shows the form
 * when required. Success, failure and form closing all end in afterConsent. The static
 * consentInformation links these steps: canRequestAds reports false until AdPrivacy has stored it.
 */
package com.calretix.FolderMusic;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Banner and consent helper: the banner goes into the screen's adContainer, and ads are asked for
 * only once the consent information allows it.
 */
public class AdAdmob {
	/**
	 * Null until AdPrivacy runs, so ads are not requested before then.
	 */
	static ConsentInformation consentInformation;
	static boolean privacy_menu_visiable = false;

	public static AdView loadBanner(Activity activity, String adUnitId) {
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(adUnitId);
		ViewGroup container = activity.findViewById(R.id.adContainer);
		// Clearing first leaves exactly one banner when loadBanner is called again.
		container.removeAllViews();
		container.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}

	public static void adPause(AdView adView) {
		if (adView != null) adView.pause();
	}

	public static void adResume(AdView adView) {
		if (adView != null) adView.resume();
	}

	public static void adDestroy(AdView adView) {
		if (adView != null) adView.destroy();
	}

	// Asks for consent, shows the form when required, then shows ListTitle's menu and banner.
	public static void AdPrivacy(Activity activity) {
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
		consentInformation = UserMessagingPlatform.getConsentInformation(activity);
		consentInformation.requestConsentInfoUpdate(activity, params,
				() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> afterConsent(activity)),
				formError -> afterConsent(activity));
	}

	/**
	 * Runs after both a successful and a failed consent update, so the menu and banner are always
	 * reached. The cast throws ClassCastException unless the activity is a ListTitle.
	 */
	private static void afterConsent(Activity activity) {
		privacy_menu_visiable = consentInformation.getPrivacyOptionsRequirementStatus()
				== ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
		((ListTitle) activity).visibleMenu();
		((ListTitle) activity).afterLoadBanner();
	}

	public static boolean canRequestAds() {
		return consentInformation != null && consentInformation.canRequestAds();
	}

	public static void initAdmob(Activity activity) {
		MobileAds.initialize(activity);
	}

	public static void presentForm(Activity activity) {
		// Form errors are ignored.
		UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {});
	}
}
