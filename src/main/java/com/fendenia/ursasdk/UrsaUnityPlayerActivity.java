/*
 * Hosts the Unity player and starts the SDK before the player is created: onCreate registers the
 * activity with SDKHelper, reads a JSON config from assets and hands the derived configuration to
 * LilithSDK.initSDKConfig. The init callback then stores the exported app info, and _sdkInitState
 * records each stage (queryConfig, queryAppInfo, initOK, or initFail plus its code) so callers can
 * poll it through the getters. Most lifecycle, intent, result and back-key events are forwarded to
 * LilithSDK after the superclass handles them. Helpers also report notification-permission status,
 * open the system notification settings and fetch the FCM token for Unity.
 */
package com.fendenia.ursasdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.LLHSDKEnvironment;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.unity3d.player.UnityPlayerActivity;
import com.fendenia.llhsdk.LLHSDKObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class UrsaUnityPlayerActivity extends UnityPlayerActivity {
	/**
	 * Starts at none and is only advanced by initLLHConfig and its callback, so a reader sees none
	 * until onCreate has run.
	 */
	private SDKHelper.SDKInitState _sdkInitState = SDKHelper.SDKInitState.none;
	/**
	 * Set only on initFail; stays null on success.
	 */
	private String		 _sdkInitFailCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setShowWhenLocked exists from API 27, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= 27) {
			setShowWhenLocked(false);
		}
		LilithSDK.getInstance().reportOnCreate(this);

		// Registered before init so that getAct() inside the init callback returns this activity.
		SDKHelper.Instance().setAct(this);
		initLLHConfig();
		super.onCreate(savedInstanceState);
	}

	public void initLLHConfig() {
		// Each getString throws on a missing key, so fields read before a failing key keep their
		// new values and later ones keep the defaults below; e.g. with no appType key, envId,
		// pspId and pspBbxRegion are set but appType stays "Global".
		_sdkInitState = SDKHelper.SDKInitState.queryConfig;
		String conf = SDKHelper.Instance().loadStrFromAssets(this, "llhenv.txt");
		JSONObject js = null;
		PublisherType publisherType = PublisherType.TYPE_FARLIGHT;
		AreaCodeType areaCodeType = AreaCodeType.TYPE_ABROAD;
		String publisher = "Farlight";
		String appType = "Global";
		try {
			js = new JSONObject(conf);
			SDKHelper.Instance().envId = js.getString("envId");
			SDKHelper.Instance().pspId = js.getString("pspId");
			SDKHelper.Instance().pspBbxRegion = js.getString("pspBbxRegion");
			appType = js.getString("appType");
			publisher = js.getString("publisher");
		}catch (JSONException e) {
			UrsaSDK.Log(e.toString());
		}
		// Only an exact, case-sensitive match on the publisher value switches the type; any other
		// value, including the default, gives the other type.
		if ("Lilith".equals(publisher)) {
			publisherType = PublisherType.TYPE_LILITH;
		} else {
			publisherType = PublisherType.TYPE_FARLIGHT;
		}

		// Case-sensitive: "Yue" and "China" pick their own area codes, and every other value, such
		// as the default "Global", falls back to TYPE_ABROAD.
		if ("Yue".equals(appType)) {
			areaCodeType = AreaCodeType.TYPE_VIETNAM;
		} else if ("China".equals(appType)) {
			areaCodeType = AreaCodeType.TYPE_DOMESTIC;
		} else {
			areaCodeType = AreaCodeType.TYPE_ABROAD;
		}

		LLHConfiguration configuration = new LLHConfiguration(publisherType, areaCodeType, null, SDKHelper.Instance().envId);
		// A null envId or one not starting with "qc" gives PRODUCTION; e.g. "qc01" selects STAGING
		// and "prod1" selects PRODUCTION.
		if (SDKHelper.Instance().envId != null && SDKHelper.Instance().envId.startsWith("qc"))
		{
			configuration.setLlHSDKEnvironment(LLHSDKEnvironment.STAGING);
		}
		else
		{
			configuration.setLlHSDKEnvironment(LLHSDKEnvironment.PRODUCTION);
		}
		LilithSDK.getInstance().initSDKConfig(this, configuration, new ParkInitCallback() {
			@Override
			public void initSuccess() {
				UrsaSDK.Log("LLH config init succeed");
				// On success the state moves to queryAppInfo, onCreate is reported again and the
				// observer is set up before queryAppInfo marks init complete.
				_sdkInitState = SDKHelper.SDKInitState.queryAppInfo;
				LilithSDK.getInstance().reportOnCreate(SDKHelper.Instance().getAct());
				LLHSDKObserver.initObserver();

				queryAppInfo();
			}

			@Override
			public void initFail(String code) {
				UrsaSDK.Log("LLH config init fail " + code);
				_sdkInitState = SDKHelper.SDKInitState.initFail;
				_sdkInitFailCode = code;
			}
		});
	}
	/**
	 * The app info is stored before the state becomes initOK, so a caller that sees initOK can
	 * read it from SDKHelper.
	 */
	private void queryAppInfo() {
		SDKHelper.Instance().setAppInfo(LilithSDK.getInstance().getExportApplicationInfo());
		_sdkInitState = SDKHelper.SDKInitState.initOK;
	}

	public SDKHelper.SDKInitState getSdkInitState() {
		return _sdkInitState;
	}

	public String getSdkInitFailCode() {
		return _sdkInitFailCode;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LilithSDK.getInstance().reportOnNewIntent(this, intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LilithSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);

	}

	@Override
	protected void onStart() {
		super.onStart();
		LilithSDK.getInstance().reportStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LilithSDK.getInstance().reportResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LilithSDK.getInstance().reportPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LilithSDK.getInstance().reportStop(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is sent to Unity as "OnClickBtnBack" with an empty payload before the SDK
		// report and default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UrsaSDK.sendUnityMsg("OnClickBtnBack", "");
		}
		LilithSDK.getInstance().reportKeyUpEvent(this, keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return super.onGenericMotionEvent(event);
	}

	@Override
	protected void onDestroy() {
		UrsaSDK.Log("UrsaUnityPlayerActivity Destroy");
		super.onDestroy();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	/*                                     Notification Permission                                */
	///////////////////////////////////////////////////////////////////////////////////////////////
	public int evaluatePermissionRequestStatus() {
		if(Build.VERSION.SDK_INT < 33)
			return -1;

		if(!isNotificationPermissionDeclared())
			return -1;

		int status = checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
		if(status == PackageManager.PERMISSION_GRANTED)
			return -1;

		if(shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
			return 1;

		return 0;
	}

	private boolean isNotificationPermissionDeclared()
	{
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package is turned into an unchecked exception rather than a false
			// result.
			throw new RuntimeException(e);
		}

		int size = packageInfo.requestedPermissions.length;
		// Looks for an exact match of POST_NOTIFICATIONS among the manifest's requested
		// permissions.
		for(int i = 0; i < size; ++i)
		{
			if(packageInfo.requestedPermissions[i].equals(Manifest.permission.POST_NOTIFICATIONS))
				return true;
		}
		return false;
	}

	public void  requestNotificationPermission() {
		// Uses request code 10; the result arrives through the activity's permission-result
		// callback.
		requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10);
	}

	public void  openAppNotificationSettings() {
		Intent intent = new Intent();
		// These are the platform values of Settings.ACTION_APP_NOTIFICATION_SETTINGS and
		// Settings.EXTRA_APP_PACKAGE, which open this app's own notification page.
		intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());

		startActivity(intent);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	/*                                     FCM Token                                              */
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void queryFcmToken() {
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						// getResult throws if the token task failed, so a failure is only logged
						// and Unity receives no message; on success the token is stored before it
						// is sent as "OnFetchFcmToken".
						try {
							String token = task.getResult();
							SDKHelper.Instance().setFcmToken(token);
							UrsaSDK.sendUnityMsg("OnFetchFcmToken", token);
						} catch (Exception e) {
							UrsaSDK.LogError(e.toString());
						}
					}
				});
	}
}
