/*
 * Bridges Unity-side requests to the AppsFlyer SDK: processParcel parses a parcel and dispatches
 * on its methodName to init, event logging, cross-promotion or invite-link creation. A push token
 * can arrive before init, so onNewPushToken keeps it in lastPushToken and refreshToken forwards it
 * only once isInitDone is set, then clears it. Invite links reply asynchronously through
 * SdkCallbacks using the single pending callback id in urlCallback. Each handler catches any
 * Throwable and logs it.
 */
package com.sellerio.analytics.appsflyer;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;
import com.sellerio.utilities.SdkCallbacks;
import com.sellerio.utilities.SdkParcel;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.CrossPromotionHelper;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class UAppsFlyer {
	private static final String TAG = "UAppsFlyer";
	private static boolean isInitDone;
	private static String lastPushToken;
	private static final String Method_Init = "Init";
	private static final String Method_Event = "Event";
	private static final String Method_RealPayment = "RealPayment";
	private static final String Method_TutorialCompleted = "TutorialCompleted";
	private static final String Method_LevelUp = "LevelUp";
	private static final String Method_InAppPurchase = "InAppPurchase";
	private static final String Method_OpenCrossPromo = "OpenCrossPromo";
	private static final String Method_CreateInviteLink = "CreateInviteLink";

	/**
	 * Method names are matched exactly; an unmatched name is logged and otherwise ignored.
	 */
	@Keep
	public static void processParcel(String data) throws JSONException {
		SdkParcel sdkParcel = SdkParcel.readParcel(data);

		if (Method_Event.equals(sdkParcel.methodName)) {
			logEvent(sdkParcel);

		} else if (Method_Init.equals(sdkParcel.methodName)) {
			init(sdkParcel);

		} else if (Method_RealPayment.equals(sdkParcel.methodName)) {
			logRealPayment(sdkParcel);

		} else if (Method_TutorialCompleted.equals(sdkParcel.methodName)) {
			logTutorialCompleted(sdkParcel);

		} else if (Method_LevelUp.equals(sdkParcel.methodName)) {
			logLevelUp(sdkParcel);

		} else if (Method_InAppPurchase.equals(sdkParcel.methodName)) {
			logInAppPurchase(sdkParcel);

		} else if (Method_CreateInviteLink.equals(sdkParcel.methodName)) {
			createInviteLink(sdkParcel);

		} else if (Method_OpenCrossPromo.equals(sdkParcel.methodName)) {
			openCrossPromo(sdkParcel);

		} else {
			Log.e(TAG, "Missing implementation for method: " + sdkParcel.methodName);

		}
	}

	private static void init(SdkParcel sdkParcel) {
		final int FALSE = 0;
		try {
			AppsFlyerLib instance = AppsFlyerLib.getInstance();
			// isDebug is read as an int: any positive value turns debug logging on, while a
			// missing key or 0 leaves it off.
			if (sdkParcel.arguments.optInt("isDebug", FALSE) > 0){
				instance.setDebugLog(true);
			}
			String inviteTemplate = sdkParcel.arguments.optString("inviteTemplate");
			if (inviteTemplate != null){
				instance.setAppInviteOneLink(inviteTemplate);
			}
			// The flag is set before instance.init runs, so it stays true even if the calls below
			// throw.
			isInitDone = true;

			Context context = CustomUnityPlayerActivity.lastActivity.getApplicationContext();
			instance.init(
					sdkParcel.arguments.optString("appToken"),
					createAppsFlyerListener(),
					context
			);
			instance.startTracking(context);
			// Sends any push token that arrived before init finished.
			refreshToken();
		}catch (Throwable e){
			Log.e(TAG, "Can't init AppsFlyer", e);
		}
	}

	/**
	 * Synchronized with onNewPushToken on the class lock. A token is cleared only after the update
	 * call returns, so a successful send happens once, and if that call throws the token stays
	 * stored for the next attempt.
	 */
	private static synchronized void refreshToken(){
		if (isInitDone == false || lastPushToken == null){
			return;
		}
		Context context = getContext();
		AppsFlyerLib.getInstance().updateServerUninstallToken(context, lastPushToken);
		lastPushToken = null;
	}

	private static Context getContext(){
		return CustomUnityPlayerActivity.lastActivity.getApplicationContext();
	}

	/**
	 * Only the newest token is kept: a second token arriving before init replaces the first, and
	 * only the second is sent.
	 */
	public static synchronized void onNewPushToken(String token){
		try{
			lastPushToken = token;
			refreshToken();
		}catch (Throwable e){
			Log.e(TAG, "Can't set AppsFlyer token", e);
		}
	}

	/**
	 * Of the callbacks overridden here, only onAttributionFailure acts, writing the message to the
	 * debug log.
	 */
	private static AppsFlyerConversionListener createAppsFlyerListener() {

		return new AppsFlyerConversionListener() {

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {

			}

			@Override
			public void onAttributionFailure(String s) {
				Log.d(TAG, s);
			}

		};
	}

	private static void logRealPayment(SdkParcel sdkParcel) {
		try{
			String af_receipt_id = sdkParcel.arguments.optString("transaction");
			String af_content_type = sdkParcel.arguments.optString("category");
			// A missing price is sent as revenue 0.0, and missing string fields go out as empty
			// strings because optString returns "" for absent keys.
			double af_revenue = sdkParcel.arguments.optDouble("price", 0);
			String af_content_id = sdkParcel.arguments.optString("productId");
			String af_currency = sdkParcel.arguments.optString("currency");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_receipt_id", af_receipt_id);
			eventValue.put("af_content_type", af_content_type);
			eventValue.put("af_revenue", af_revenue);
			eventValue.put("af_content_id", af_content_id);
			eventValue.put("af_currency", af_currency);
			AppsFlyerLib.getInstance().trackEvent(getContext(),
					"af_purchase", eventValue);
		} catch (Throwable e) {
			Log.e(TAG, "Can't log AppsFlyer event", e);
		}
	}


	private static void logLevelUp(SdkParcel sdkParcel) {

		try{
			// A missing level is reported as 0.
			int af_level = sdkParcel.arguments.optInt("level", 0);
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_level", af_level);
			AppsFlyerLib.getInstance().trackEvent(getContext(),
					"af_level_achieved", eventValue);
		} catch (Throwable e) {
			Log.e(TAG, "Can't log AppsFlyer event", e);
		}
	}

	private static void logTutorialCompleted(SdkParcel sdkParcel) {
		try{
			// The event carries an empty parameter map; the parcel's arguments are not read.
			Map<String, Object> eventValue = new HashMap<String, Object>();
			AppsFlyerLib.getInstance().trackEvent(getContext(),
					"af_tutorial_completion", eventValue);
		} catch (Throwable e) {
			Log.e(TAG, "Can't log AppsFlyer event", e);
		}
	}


	private static void logInAppPurchase(SdkParcel sdkParcel) {
		try{
			String af_content_id = sdkParcel.arguments.optString("productId");
			String af_content_type = sdkParcel.arguments.optString("category");
			// price and quantity are read as ints, so a price of 2.5 in the parcel is sent as 2.
			int af_price =  sdkParcel.arguments.optInt("price", 0);
			int af_quantity = sdkParcel.arguments.optInt("quantity", 0);
			String af_virtual_currency_name = sdkParcel.arguments.optString("type");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_price", af_price);
			eventValue.put("af_virtual_currency_name", af_virtual_currency_name);
			eventValue.put("af_content_id", af_content_id);
			eventValue.put("af_content_type", af_content_type);
			eventValue.put("af_quantity", af_quantity);
			AppsFlyerLib.getInstance().trackEvent(getContext(),
					"af_spent_credits", eventValue);
		} catch (Throwable e) {
			Log.e(TAG, "Can't log AppsFlyer event", e);
		}
	}

	/**
	 * Codes for the type field of each list element; any other code, including a missing type read
	 * as 0, drops that element.
	 */
	private static final int Type_Int = 1;
	private static final int Type_String = 2;

	/**
	 * Builds params from data.list, an array of {key, type, value} objects. For example,
	 * [{key:"lvl",type:1,value:5},{key:"mode",type:2,value:"pvp"}] gives {lvl=5, mode=pvp}. A null
	 * data or a missing or empty list gives an empty map, and a later duplicate key overwrites an
	 * earlier one.
	 */
	private static HashMap<String, Object> readCustomEventParams(JSONObject data) throws JSONException {
		if (data == null) {
			return new HashMap<String, Object>();
		}
		HashMap<String, Object> params = new HashMap<String, Object>();

		JSONArray list = data.optJSONArray("list");
		if (list != null && list.length() > 0){
			int count = list.length();
			for (int i = 0; i < count; i++) {
				JSONObject elem = list.optJSONObject(i);
				if (elem != null) {
					String key = elem.optString("key");
					int type = elem.optInt("type", 0);
					if (key != null) {
						if (type == Type_Int){
							// getInt and getString throw when value is missing or cannot be
							// converted; logEvent's catch then drops the whole event.
							params.put(key, elem.getInt("value"));
						}else if (type == Type_String){
							params.put(key, elem.getString("value"));
						}
					}
				}
			}
		}
		return params;
	}

	private static void logEvent(SdkParcel sdkParcel) {
		try{
			String eventId = sdkParcel.arguments.optString("event");
			// Event parameters come from the parcel's data object, while the event name comes from
			// its arguments.
			HashMap<String, Object> params = readCustomEventParams(sdkParcel.data);
			AppsFlyerLib.getInstance().trackEvent(getContext(), eventId, params);
		} catch (Throwable e) {
			Log.e(TAG, "Can't log AppsFlyer event", e);
		}
	}
	private static void openCrossPromo(SdkParcel sdkParcel) {
		try{
			String campaign = sdkParcel.arguments.optString("campaign");
			String packageName = sdkParcel.arguments.optString("androidPackage");
			CrossPromotionHelper.trackAndOpenStore(getContext(), packageName, campaign);
		} catch (Throwable e) {
			Log.e(TAG, "AppsFlyer cross promo failed", e);
		}
	}

	/**
	 * Callback id of the single pending invite-link request; -1 means none is pending.
	 */
	private static int urlCallback = -1;
	/**
	 * The id is copied and reset to -1 before sending, so a second call for the same request does
	 * nothing and each id gets at most one reply.
	 */
	private static void sendUrlCallback(String url) {
		try{
			int urlCallbackInt = urlCallback;
			if (urlCallbackInt >= 0){
				urlCallback = -1;
				JSONObject obj = new JSONObject();
				obj.put("url", url);
				Log.d(TAG, "Send url callback " + urlCallbackInt + "/" + url);
				SdkCallbacks.sendCallback(urlCallbackInt, obj);
			}
		} catch (Throwable e) {
			Log.e(TAG, "Can't send AppsFlyer url callback", e);
		}
	}

	private static void createInviteLink(SdkParcel sdkParcel) {
		try{
			// Answers any still-pending earlier request with an empty url before its id is
			// replaced, so that caller is not left without a reply.
			sendUrlCallback("");
			// If callback is missing, getInt throws and the catch sends nothing, because the line
			// above has already reset urlCallback to -1.
			urlCallback = sdkParcel.arguments.getInt("callback");
			String channel = sdkParcel.arguments.optString("channel");
			String campaign = sdkParcel.arguments.optString("campaign");
			Context context = getContext();
			LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context);
			linkGenerator.setChannel(channel);
			linkGenerator.setCampaign(campaign);
			// The generated link records a cost of zero in USD.
			linkGenerator.addParameter("af_cost_value", "0");
			linkGenerator.addParameter("af_cost_currency", "USD");
			// A response answers only its own request; a replaced one was already answered.
			final int requestCallback = urlCallback;
			CreateOneLinkHttpTask.ResponseListener listener = new CreateOneLinkHttpTask.ResponseListener() {
				@Override
				public void onResponse(String url) {
					if (urlCallback == requestCallback) {
						sendUrlCallback(url);
					}
				}

				@Override
				public void onResponseError(String error) {
					Log.e(TAG, "onResponseError: " + error);
					if (urlCallback == requestCallback) {
						sendUrlCallback("");
					}
				}
			};
			linkGenerator.generateLink(context, listener);

			// The invite is tracked as soon as the link request starts, whether or not a url comes
			// back later.
			Map<String, String> parameters = new HashMap<>();
			parameters.put("campaign", campaign);
			ShareInviteHelper.trackInvite(context, channel, parameters);
		} catch (Throwable e) {
			// Any failure, including one from trackInvite after the link request started, answers
			// the pending callback with an empty url. A url that arrives afterwards is dropped
			// because urlCallback no longer equals the request's id.
			Log.e(TAG, "AppsFlyer invite url failed", e);
			sendUrlCallback("");
		}
	}

}
