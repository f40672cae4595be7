/*
 * Adapts the IronSource SDK to IRewardedAdsProvider. init registers a listener for each ad unit
 * and starts rewarded video and interstitials. The unsafe* methods pass straight through to
 * IronSource. The two nested listeners report load state, results and clicks back into
 * RewardedAds' static fields and methods. init and the lifecycle forwards all use the activity
 * held in CustomUnityPlayerActivity.lastActivity.
 */
package com.sellerio.ads;

import android.util.Log;

import com.sellerio.analytics.firebase.UFirebaseAnalytics;
import com.sellerio.anrcheck.AnrCheck;
import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;
import com.sellerio.utilities.SdkParcel;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class RewardedAds_IronSource implements IRewardedAdsProvider {
	private static final String TAG = "UCoreSdk/Ads_IronSource";

	/**
	 * A granted reward and a show failure send their result at once, while a close passes false to
	 * sendResultLater instead of sending it directly.
	 */
	private static class VideoListener implements RewardedVideoListener {
		@Override
		public void onRewardedVideoAdRewarded() {
			RewardedAds.sendVideoResult(true);
		}

		@Override
		public void onRewardedVideoAdClosed() {
			RewardedAds.sendResultLater(false);
		}

		@Override
		public void onRewardedVideoAdShowFailed() {
			RewardedAds.sendVideoResult(false);
		}

		@Override
		public void onRewardedVideoAdClicked() {
			RewardedAds.onRewardedClick();
		}
	}

	/**
	 * Ready and load-failed both clear RewardedAds.isInterstitialLoadingInProgress, so the flag
	 * drops whichever way a load ends; a close counts as a successful interstitial and a show
	 * failure as a failed one.
	 */
	private static class InterstitialImplListener implements InterstitialListener{
		@Override
		public void onInterstitialAdReady() {
			RewardedAds.isInterstitialLoadingInProgress = false;
		}

		@Override
		public void onInterstitialAdLoadFailed() {
			RewardedAds.isInterstitialLoadingInProgress = false;
		}

		@Override
		public void onInterstitialAdClosed() {
			RewardedAds.sendInterstitialResult(true);
		}

		@Override
		public void onInterstitialAdShowFailed() {
			RewardedAds.sendInterstitialResult(false);
		}

		@Override
		public void onInterstitialAdClicked() {
			RewardedAds.onInterstitialClick();
		}
	}

	@Override
	public void unsafeShowDebugger() {
	}

	@Override
	public void init(SdkParcel parcel) {
		String appId = null;
		if (parcel.arguments != null) {
			appId = parcel.arguments.optString("id");
		}
		if (appId == null) {
			return;
		}
		// A status of 1 aborts the whole setup before any IronSource call, leaving
		// RewardedAds.isInit as it was.
		if (UFirebaseAnalytics.getInitStatus() == 1){
			Log.e(TAG, "Firebase is not available. Skip RewardedAds init");
			return;
		}
		AnrCheck.setMessage("IrnS.init");
		CustomUnityPlayerActivity activity = CustomUnityPlayerActivity.lastActivity;

		IronSource.setConsent(true);


		IronSource.setRewardedVideoListener(new VideoListener());
		IronSource.init(activity, appId, IronSource.AD_UNIT.REWARDED_VIDEO);


		IronSource.setInterstitialListener(new InterstitialImplListener());
		IronSource.init(activity, appId, IronSource.AD_UNIT.INTERSTITIAL);

		RewardedAds.isInit = true;
		if (RewardedAds.isDebugMode) {
			IntegrationHelper.validateIntegration(activity);
		}
	}

	@Override
	public boolean unsafeIsInterstitialAvailable() {
		return IronSource.isInterstitialReady();
	}

	@Override
	public boolean unsafeIsRewardedAvailable() {
		return IronSource.isRewardedVideoAvailable();
	}

	@Override
	public void unsafeShowRewarded() {
		IronSource.showRewardedVideo();
	}


	@Override
	public void unsafeShowInterstitial() {
		IronSource.showInterstitial();
	}

	@Override
	public void unsafeLoadInterstitial() {
		IronSource.loadInterstitial();
	}

	/**
	 * Rewarded video has no load step here; only interstitials are loaded on request.
	 */
	@Override
	public void unsafeLoadRewarded() {
		// nothing
	}

	@Override
	public void onResume() {
		IronSource.onResume(CustomUnityPlayerActivity.lastActivity);
	}

	@Override
	public void onPause() {
		IronSource.onPause(CustomUnityPlayerActivity.lastActivity);
	}

}
