/*
 * Provides the shared flow for login strategies. A caller gets an instance from createStrategy,
 * may set login info, then calls startLogin or startActionReAuth. Each start method builds a
 * parameter map and records the strategy type. preLogin registers any lifecycle observer and hands
 * the map to the subclass's doPreLogin, which gathers credentials and reports back through
 * notifyPreLoginFinish. That method posts the listener callback to the main thread and, on
 * success, passes the map and mExtraInfo on to the login handler or to onActionReAuth, depending
 * on the recorded type.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseLoginStrategy extends BaseStrategy<BaseLoginStrategy.PreLoginListener, LoginType> {

    private static final String TAG = "BaseLoginStrategy";
    /**
     * 策略类型
     */
    public int mStrategyType;
    /**
     * These are the values for mStrategyType: startLogin sets TYPE_LOGIN and startActionReAuth
     * sets TYPE_ACTION_REAUTH, and notifyPreLoginFinish branches on them.
     */
    protected static final int TYPE_LOGIN = 1;
    protected static final int TYPE_BIND = 2;
    protected static final int TYPE_ACTION_REAUTH = 3;

    protected Map<String, String> mLoginInfo;
    protected SDKContext mSDKContext;
    /**
     * A subclass assigns this observer; preLogin registers it with the internal observable, at
     * priority argument 1, before each pre-login run.
     */
    protected ActivityLifeCycleObserver mActivityLifeCycleObserver = null;
    protected boolean mHandlePreLoginErr = true;
    /**
     * Holds extras for one run: each start method clears it, then fills it with the caller's
     * extras or with the reauth action id and bundle. Subclasses and putUserExtra add to it, and
     * on success it goes to the login handler. Because it is final, getExtraInfo always returns
     * this same instance.
     */
    protected final Bundle mExtraInfo = new Bundle();
    public interface ActionListener{
        public void onResult(boolean isSuccess, int errCode, Bundle extra);
    }

    public interface PreLoginListener {
        public void onSuccess(int errCode, Map<String, String> loginInfo, BaseLoginStrategy strategy);

        public void onFail(int errCode, Map<String, String> loginInfo, BaseLoginStrategy strategy);
    }

    /**
     * Builds cls by reflection. It first tries the (SDKContext, Activity, LoginType,
     * PreLoginListener) constructor and, if that lookup or call throws, the (Activity, LoginType,
     * PreLoginListener) one; setAccessible lets protected constructors such as
     * GoogleLoginStrategy's be used. Returns null when cls is null or both attempts fail, and only
     * the second failure is logged as a warning.
     */
    public static  BaseLoginStrategy createStrategy(SDKContext context, Activity activity, LoginType type, Class<? extends BaseLoginStrategy> cls, PreLoginListener listener) {
        if(cls == null){
            return null;
        }
        BaseLoginStrategy strategy = null;
        try {
            Constructor<? extends BaseLoginStrategy> constructor = cls.getDeclaredConstructor(SDKContext.class,Activity.class, LoginType.class, PreLoginListener.class);
            constructor.setAccessible(true);
            strategy = constructor.newInstance(context, activity, type, listener);
            return strategy;
        }catch (Exception e){
            LLog.i(TAG, "createStrategy("+cls.getName()+") with SDKContext not found. Use old constructor.");
        }

        try{
            Constructor<? extends BaseLoginStrategy> constructor = cls.getDeclaredConstructor(Activity.class, LoginType.class, PreLoginListener.class);
            constructor.setAccessible(true);
            strategy = constructor.newInstance(activity, type, listener);
        }catch (Exception e){
            LLog.w(TAG, "createStrategy:",e);
        }

        return strategy;
    }

    protected BaseLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);
    }

    /**
     * Only this constructor records the SDK context, so mSDKContext stays null for strategies
     * built through the fallback in createStrategy.
     */
    protected BaseLoginStrategy(SDKContext context, Activity activity, LoginType type, PreLoginListener listener) {
        this(activity, type, listener);
        mSDKContext = context;
    }

    protected final int getStrategyType(){
        return mStrategyType;
    }

    public BaseLoginStrategy setLoginInfo(Map<String,String> loginInfo) {
        mLoginInfo = loginInfo;
        return this;
    }

    public BaseLoginStrategy setHandlePreLoginError(boolean handle) {
        mHandlePreLoginErr = handle;
        return this;
    }

    public final void startLogin() {
        // Passes a null bundle, so mExtraInfo ends up empty and no session_id entry is added.
        startLogin(null);
    }

    /**
     * Fills the map in this order: mLoginInfo, then type and auth_type from mType (each skipped
     * when it is -1), then additionParam. Later puts overwrite earlier keys, so an additionParam
     * entry "type" replaces the one taken from mType.
     */
    public final void startLogin(Bundle extra, Map<String, String> additionParam) {
        mExtraInfo.clear();
        if (extra != null) {
            mExtraInfo.putAll(extra);
        }
        mStrategyType = TYPE_LOGIN;
        Map<String,String> loginInfoMap = new HashMap<String, String>();
        if(mLoginInfo != null){
            loginInfoMap.putAll(mLoginInfo);
        }

        if (mType != null) {
            if (mType.getLoginType() != -1) {
                loginInfoMap.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != -1) {
                loginInfoMap.put("auth_type", "" + mType.getAuthType());
            }
        }

        if(additionParam != null){
            loginInfoMap.putAll(additionParam);
        }
        preLogin(loginInfoMap);
    }

    public final void startLogin(Bundle extra) {
        mExtraInfo.clear();
        if (extra != null) {
            mExtraInfo.putAll(extra);
        }
        mStrategyType = TYPE_LOGIN;
        Map<String,String> loginInfoMap = new HashMap<String, String>();
        // session_id goes in first, so a same-named key in mLoginInfo overrides it, and type or
        // auth_type from mType override both.
        if(extra != null){
            //填充session_id
            loginInfoMap.put("session_id", extra.getString("session_id"));
        }
        if(mLoginInfo != null){
            loginInfoMap.putAll(mLoginInfo);
        }
        if (mType != null) {
            if (mType.getLoginType() != -1) {
                loginInfoMap.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != -1) {
                loginInfoMap.put("auth_type", "" + mType.getAuthType());
            }
        }
        preLogin(loginInfoMap);
    }

    /**
     * Stores the action id and optional params in mExtraInfo so that notifyPreLoginFinish can hand
     * them to onActionReAuth once the pre-login finishes. The map gets the same login info and
     * type fields as startLogin.
     */
    public final void startActionReAuth(int type, Bundle params) {
        mExtraInfo.clear();
        mStrategyType = TYPE_ACTION_REAUTH;
        mExtraInfo.putInt("action_id", type);
        if(params != null){
            mExtraInfo.putBundle("action_bundle", params);
        }
        Map<String,String> loginInfoMap = new HashMap<String, String>();
        if(mLoginInfo != null){
            loginInfoMap.putAll(mLoginInfo);
        }
        if (mType != null) {
            if (mType.getLoginType() != -1) {
                loginInfoMap.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != -1) {
                loginInfoMap.put("auth_type", "" + mType.getAuthType());
            }
        }
        preLogin(loginInfoMap);
    }

    public void cancel() {
    }

    public void doAction(int type, Bundle extra,final ActionListener listener){}

    private void preLogin(Map<String,String> loginInfoMap) {
        if (mActivityLifeCycleObserver != null) {
            Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
        }
        doPreLogin(loginInfoMap);
        // Runs after doPreLogin returns and reads player_id and type from the map built by the
        // start method, not from any map a subclass fills later.
        LLog.reportTraceLog("begin_login","login",
                "playerId=" +
                        loginInfoMap.get("player_id")
                        + ",type=" +
                        loginInfoMap.get("type"));
    }

    /**
     * Subclasses collect credentials here and must end by calling notifyPreLoginFinish, directly
     * or from a later callback. Without that call, neither the listener nor the login handler is
     * reached.
     */
    protected abstract void doPreLogin(Map<String,String> loginInfoMap);

    /**
     * Listener callbacks are posted to the main looper, while the login handler call and
     * onActionReAuth run at once on the calling thread, so these can run before the listener's
     * onSuccess.
     */
    protected void notifyPreLoginFinish(final boolean isSuccess, final int errCode, final Map<String,String> loginInfo) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (isSuccess) {
            if (mListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(errCode, loginInfo, BaseLoginStrategy.this);
                    }
                });
            }
            // TYPE_BIND and the initial value 0 match no case, so for them success ends with the
            // listener callback alone.
            switch (mStrategyType){
                case TYPE_LOGIN:
                    HandlerFactory.get(LoginHandler.class).login(loginInfo, mExtraInfo, BaseLoginStrategy.this);
                    break;
                case TYPE_ACTION_REAUTH:
                    // getInt yields 0 if action_id is absent, and getBundle yields null when no
                    // params were passed to startActionReAuth.
                    onActionReAuth(true, 0, mExtraInfo.getInt("action_id"),
                            mExtraInfo.getBundle("action_bundle"));
                    break;
            }

        } else {
            if(mType != null){
                LLog.reportTraceDebugLog(mType.name(),"pre login failed, strategy type = "+mStrategyType+", errcode = " + errCode);
            }
            if (mListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFail(errCode, loginInfo, BaseLoginStrategy.this);
                    }
                });
            }
            // A failed plain login ends with the listener callback; only a reauth also informs the
            // subclass through onActionReAuth.
            if (mStrategyType == TYPE_ACTION_REAUTH) {
                onActionReAuth(false, errCode, mExtraInfo.getInt("action_id"),
                        mExtraInfo.getBundle("action_bundle"));
            }

        }
    }

    public String getLoginName() {
        return null;
    }

    public Map<String, String> getLoginInfo() {
        return mLoginInfo;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    protected void onActionReAuth(boolean isSuccess, int errCode, int type, Bundle extra) {
    }

    protected Bundle getUserExtra() {
        // Creates the nested user_extra bundle inside mExtraInfo on first use. Each start method
        // clears mExtraInfo, so a bundle fetched before a new run is no longer the one held.
        if (mExtraInfo.containsKey("user_extra")) {
            return mExtraInfo.getBundle("user_extra");
        }
        Bundle bundle = new Bundle();
        mExtraInfo.putBundle("user_extra", bundle);
        return bundle;
    }

    /**
     * 塞额外信息
     */
    protected void putUserExtra(String extraKey, String value) {
        // Null or empty keys are ignored; the value itself may be null.
        if (TextUtils.isEmpty(extraKey)) {
            return;
        }
        getUserExtra().putString(extraKey, value);
    }
}
