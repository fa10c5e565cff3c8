/*
 * Connects the web page to account switching. The JS call switch_or_link starts the SDK's
 * switch-or-link flow, and an SDK observer pushes each switch outcome back to the page as a
 * "switch" event. The constructor registers that observer with the SDK and a second observer on
 * the internal observables. When the second observer sees the activity-destroyed message for this
 * page's activity, it removes both, so the first observer lives only as long as the activity.
 */
package com.galnotra.sdk.special.uiless.js;

import android.app.Activity;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.base.js.JSInterfaceObj;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONException;
import org.json.JSONObject;

public class UILessJSInterface extends JSInterfaceObj {

    public UILessJSInterface(Activity activity, LilithSDKWebApi.ILilithWebView view) {
        super(activity, view);
        // Field initializers run before this constructor body, so observer and destroyObserver are
        // already set here.
        LilithSDK.getInstance().addSDKObserver(observer);
        Observables.getInternal().addObserver(destroyObserver, 1);
    }

    /** Drops the switch observer when the page's activity is destroyed, as the SDK reports it. */
    private final BaseObserver destroyObserver = new BaseObserver() {
        @Override
        public void onUpdate(int msgId, Object[] args) {
            // Activities are compared by identity, so the destruction of another activity leaves
            // both observers registered.
            if (msgId == Observables.MSG_ACTIVITY_DESTROYED && args.length > 0 && args[0] == getActivity()) {
                LilithSDK.getInstance().removeSDKObserver(observer);
                Observables.getInternal().deleteObserver(this);
            }
        }
    };

    @JSCall(name = "switch_or_link")
    public void switchOrLink(JSONObject params, Callback callback) {
        // params and callback are not used; the result reaches the page later through the
        // observer's "switch" event.
        LilithSDK.getInstance().switchOrLinkAccount(getActivity());
    }

    private final UILessSDKObserver observer = new UILessSDKObserver() {
        @Override
        public void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
            JSONObject data = new JSONObject();
            try {
                JSONObject loginTypeJson = new JSONObject();
                loginTypeJson.put("loginTypeValue", loginType.getLoginType());
                loginTypeJson.put("authTypeValue", loginType.getAuthType());
                data.put("loginType", loginTypeJson);
                // appUid is sent as a string, e.g. 123 becomes "123".
                data.put("appUid", String.valueOf(appUid));
                data.put("appToken", appToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Even after a JSONException, the partly filled data is still sent.
            UILessJSInterface.this.callReceiver("switch", data);
        }

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int errCode) {
            JSONObject data = new JSONObject();
            try {
                JSONObject errorJson = new JSONObject();
                errorJson.put("code", errCode);
                // The message is always empty, so only the code tells the page why the switch
                // failed.
                errorJson.put("message", "");
                data.put("error", errorJson);
                JSONObject loginTypeJson = new JSONObject();
                loginTypeJson.put("loginTypeValue", loginType.getLoginType());
                loginTypeJson.put("authTypeValue", loginType.getAuthType());
                data.put("loginType", loginTypeJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Failure uses the same "switch" receiver as success; the page tells them apart by the
            // error key, which only a failure carries.
            UILessJSInterface.this.callReceiver("switch", data);
        }
    };
}
