/*
 * Process-wide holder for the state the bridge classes read: the Unity activity, login results,
 * app info, the push token and the init settings. It also provides two helpers, one that reads an
 * asset as text and one that turns a string array into event parameters. All access goes through
 * the single instance returned by Instance().
 */
package com.fendenia.ursasdk;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.common.constant.LoginType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SDKHelper {
    /**
     * Each state carries a fixed int, which value() returns and valueOf(int) maps back to a state.
     */
    public enum SDKInitState{
        none(0),
        queryConfig(1),
        queryAppInfo(2),
        initOK(3),
        initFail(4);

        private final int value;
        private SDKInitState(int v){
            value = v;
        }

        /**
         * An instance method, so it must be called on an existing constant. It reverses value()
         * for 0 to 4 and returns null for any other number: 3 gives initOK and 7 gives null.
         */
        public SDKInitState valueOf(int v) {
            // 返回对应的枚举值
            switch (v) {
                case 0: return none;
                case 1: return queryConfig;
                case 2: return queryAppInfo;
                case 3: return initOK;
                case 4: return initFail;
                default: return null;
            }
        }

        public int value() {
            return this.value;
        }
    };

    /**
     * Before login the uid is 0 and the strings are empty. _loginType and _appInfo stay null until
     * they are set.
     */
    private long _appUid = 0;
    private String _appToken = "";
    private LoginType _loginType;
    private ExportApplicationInfo _appInfo;
    private UrsaUnityPlayerActivity _act;
    private String _clientIP = "";
    private String _fcmToken = "";
    public boolean isDebugModel = false;
    //SDKInit
    public String pspId;
    public String envId;
    public String pspBbxRegion;

    private static SDKHelper _sdkHelper = null;

    /**
     * Created on the first call and the same instance is returned afterwards.
     */
    public static SDKHelper Instance(){
        if(_sdkHelper == null)
            _sdkHelper = new SDKHelper();
        return _sdkHelper;
    }

    public void setAct(UrsaUnityPlayerActivity act){
        _act = act;
    }

    public UrsaUnityPlayerActivity getAct(){
        return _act;
    }

    /**
     * Each of the three overloads writes only the fields it takes, and omitted fields keep their
     * earlier values. For example, the two-argument form leaves the login type and client IP from
     * a previous login in place.
     */
    public void onLoginSucceed(long appUid, String appToken, LoginType type, String clientip){
        _appUid = appUid;
        _appToken = appToken;
        _loginType = type;
        _clientIP = clientip;
    }

    public void onLoginSucceed(long appUid, String appToken, LoginType type){
        _appUid = appUid;
        _appToken = appToken;
        _loginType = type;
    }

    public void onLoginSucceed(long appUid, String appToken){
        _appUid = appUid;
        _appToken = appToken;
    }
    public void setAppInfo(ExportApplicationInfo appInfo){
        _appInfo = appInfo;
    }

    public long getAppUid(){return _appUid;}
    public String getAppToken(){return _appToken;}
    public LoginType getLoginType(){return  _loginType;}
    public ExportApplicationInfo getAppInfo(){return  _appInfo;}
    public String getClientIP(){return _clientIP;}
    public void setFcmToken(String token){_fcmToken = token;}
    public String getFcmToken(){return _fcmToken;}

    /**
     * readLine strips line endings and the lines are joined with no separator, so a file holding
     * "a" and "b" on two lines yields "ab". Returns null if the asset cannot be opened or read,
     * and an empty string for an empty file. try-with-resources closes the reader on both paths.
     */
    public String loadStrFromAssets(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    public Map<String, String> createParameterMapFromArray(String[] strArr){
        // Keys are assigned by position, from index 0 to event_value1 up to index 4 to
        // event_value5. Entries past the fifth are ignored.
        String[] keyArray = {"event_value1","event_value2","event_value3","event_value4","event_value5"};
        Map<String, String> parameters = new LinkedHashMap<>();
        if (strArr == null) {
            return parameters;
        }
        for (int i = 0; i < strArr.length && i < keyArray.length; i++) {
            String value = strArr[i];
            // Null or empty values are skipped but keep their slot, so {"a", "", "c"} gives
            // event_value1=a and event_value3=c. LinkedHashMap keeps the keys in index order.
            if (!TextUtils.isEmpty(value)) {
                parameters.put(keyArray[i], value);
            }
        }
        return parameters;
    }
}
