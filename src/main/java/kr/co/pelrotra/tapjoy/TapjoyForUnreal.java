/*
 * Entry points called from Unreal for attribution tracking. The Tapjoy-named methods have empty
 * bodies, so calling them has no effect. initAdjust configures Adjust with logging listeners,
 * starts it with Adjust.onCreate, and registers lifecycle callbacks that report resume and pause
 * to Adjust. trackAdjustEvent and trackAdjustRevenueEvent hand events to Adjust. trackAdjustEvent
 * can also record sent tokens in the "adjust" shared preferences file, so a once-only event is
 * skipped on later calls and across restarts.
 */
package kr.co.pelrotra.tapjoy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

public class TapjoyForUnreal {
	private static final String TAG = "TapjoyForUnreal";

	/**
	 * Each Tapjoy method returns at once without using its arguments; only the signatures remain
	 * callable.
	 */
	public static void initTapjoy(Activity activity, String appGroup, String deviceId, int debug) {}

	public static void tapjoySetUserID(String npsn) {}

	public static void tapjoySetUserCohortVariable(int idx, String variable) {}

	public static void trackEvent(Activity activity, String distributor, int onlyOnce) {}

	public static void trackPurchase(String currencyId, String productId, double price) {}

	public static void requestPlacement(String name) {}

	/** 유니리얼로 전달할 콜백 정의 */
	public static native void onTJConnectSuccess();
	public static native void onTJPurchaseRequest(String data);
	public static native void reqNextPlacement();
	public static native void receivedBroadcastHandler();
	/**
	 * Forwards the broadcast notice to native code through receivedBroadcastHandler.
	 */
	public static void ReceivedBroadcast() {
		/* 유니리얼 콜 */
		receivedBroadcastHandler();
	}


	/**
	 * Adjust
	 */
	public static void initAdjust(final Activity activity, final String appToken, final int debug, long appSecretId, long bytes1, long bytes2, long bytes3, long bytes4)
	{
		// Any debug value above zero selects the sandbox with verbose logging; zero or a negative
		// value selects production with the default log level.
		String environment = (debug > 0)
				? AdjustConfig.ENVIRONMENT_SANDBOX
				: AdjustConfig.ENVIRONMENT_PRODUCTION;
		final AdjustConfig config = new AdjustConfig(activity, appToken, environment);
		config.setAppSecret(appSecretId, bytes1, bytes2, bytes3, bytes4);
		if (debug > 0) {
			Log.i(TAG, "[ADJUST]RN Use Sandbox & Verbose");
			config.setLogLevel(LogLevel.VERBOSE);
		}

		// Every listener below only writes to the log; none of these results reach native code.
		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {
				Log.d(TAG, "[ADJUST]RN attribution: " + attribution.toString());
			}
		});
		config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
			@Override
			public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
				Log.d(TAG, "[ADJUST]RN success event tracking: " + eventSuccessResponseData.toString());
			}
		});
		config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
			@Override
			public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
				Log.d(TAG, "[ADJUST]RN failed event tracking: " + eventFailureResponseData.toString());
			}
		});
		config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
			@Override
			public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
				Log.d(TAG, "[ADJUST]RN success session tracking: " + sessionSuccessResponseData.toString());
			}
		});
		config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
			@Override
			public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
				Log.d(TAG, "[ADJUST]RN failed session tracking: " + sessionFailureResponseData.toString());
			}
		});

		config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
			@Override
			public boolean launchReceivedDeeplink(Uri deeplink) {
				Log.d(TAG, "[ADJUST]RN deeplink to open: " + deeplink);
				/* return `true` if `Adjust` should try to open the url itself, false otherwise */
				return true;
			}
		});
		// Lets the Adjust SDK keep sending tracked data while the app is in the background.
		config.setSendInBackground(true);

		com.adjust.sdk.Adjust.onCreate(config);
		Log.d(TAG, "Adjust.onCreate");

		final Application application = activity.getApplication();
		// Only resume and pause are forwarded to Adjust; the other lifecycle events are left
		// empty.
		application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
		// The game activity that calls this is already resumed, so its resume is reported here.
		com.adjust.sdk.Adjust.onResume();
	}

	/**
	 * Keeps Adjust's session state in step with every activity in the application, not only the
	 * one passed to initAdjust.
	 */
	private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			Log.v(TAG, "[ADJUST]RN AdjustLifecycleCallbacks.onResume");
			com.adjust.sdk.Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Log.v(TAG, "[ADJUST]RN AdjustLifecycleCallbacks.onPause");
			com.adjust.sdk.Adjust.onPause();
		}

		// 아래는 재정의 무의미
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
		@Override
		public void onActivityDestroyed(Activity activity) {
		}
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
		@Override
		public void onActivityStarted(Activity activity) {
		}
		@Override
		public void onActivityStopped(Activity activity) {
		}
	}

	/**
	 * Same thread choice as the speech bridge: post to the main looper when there is no activity,
	 * otherwise use the activity's runOnUiThread.
	 */
	public static void runOnUiThread(Activity activity, Runnable action)
	{
		if (activity == null)
		{
			/* 널포인터 발생 시 메인쓰레드로 설정 */
			new Handler(Looper.getMainLooper()).post(action);
		}
		else
		{
			activity.runOnUiThread(action);
		}
	}

	/**
	 * When onlyOnce is nonzero, the flag key is "ADJ_" plus the token; for token "abc" that is
	 * "ADJ_abc". If that flag is already true, the event is skipped. When onlyOnce is zero, the
	 * flag is neither read nor written.
	 */
	public static void trackAdjustEvent(Activity activity, String token, String npsn, int onlyOnce)
	{
		/* Check if event token tracking already done */
		if ((onlyOnce != 0) && activity.getSharedPreferences("adjust", Context.MODE_PRIVATE).getBoolean("ADJ_"+token, false))
		{
			return;
		}
		final AdjustEvent event = new AdjustEvent(token);
		// A null or empty npsn sends the event without the NPSN callback parameter.
		if (null != npsn && (false == npsn.isEmpty()))
		{
			event.addCallbackParameter("NPSN", npsn);
		}

		Log.v(TAG, "[ADJUST]RN trackEvent");
		com.adjust.sdk.Adjust.trackEvent(event);

		/* Save to event tracking status to prevent duplicated tracking */
		if (0 != onlyOnce)
		{
			// The flag is written only after trackEvent has been called. commit writes it
			// synchronously before returning, and its boolean result is not checked.
			activity.getSharedPreferences("adjust", Context.MODE_PRIVATE).edit().putBoolean("ADJ_"+token, true).commit();
		}
	}

	/**
	 * Unlike trackAdjustEvent, there is no once-only check, so each call sends another revenue
	 * event with the given amount and currency.
	 */
	public static void trackAdjustRevenueEvent(Activity activity, String token, String npsn, double revenue, String currency)
	{
		final AdjustEvent event = new AdjustEvent(token);
		if (null != npsn && (false == npsn.isEmpty()))
		{
			event.addCallbackParameter("NPSN", npsn);
		}
		event.setRevenue(revenue, currency);
		Log.v(TAG, "[ADJUST]RN trackRevenueEvent");
		com.adjust.sdk.Adjust.trackEvent(event);
	}
}
