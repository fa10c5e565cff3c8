/*
 * Fetches a third-party token through the login strategy for the type in the launching intent and
 * reports it as an app-local broadcast. The intent's "type" extra becomes a LoginType, and the
 * plugin manager returns a strategy with this activity registered as its PreLoginListener. The
 * strategy then runs action 5. The action result, an unknown type, a type with no strategy, or the
 * strategy's onFail all go through onGetTokenResult, which broadcasts and finishes.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LoginPluginManager;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

/**
 * Activity：第三方Token回调页面
 * 通过登录策略拉取第三方Token，并以广播的形式回传结果。
 */
@NotifyLifeCycle
public class GetThirdPartyTokenActivity extends BaseActivity implements BaseLoginStrategy.PreLoginListener, View.OnClickListener
{
    private static final String TAG = "GetThirdPartyToken";

    private BaseLoginStrategy baseLoginStrategy;
    /**
     * Raw intent value, -1 when the extra is absent; sent back as login_type on every path so the
     * receiver can match the result even on failure.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LoginType loginType;
        mType = getIntent().getIntExtra("type", -1);
        // A null from parseValue sends a failure broadcast with empty strings and returns before
        // any strategy lookup.
        if ((loginType = LoginType.parseValue(mType, -1)) == null)
        {
            Log.e(TAG, "loginType is null");
            onGetTokenResult(mType, false, "", "", "", "");
            return;
        }

        // Passing this activity as the listener routes the strategy's onSuccess and onFail back to
        // the methods below.
        baseLoginStrategy = LoginPluginManager.Companion.getInstance().getLoginStrategy(this, loginType, this);
        if(baseLoginStrategy != null) {
            // 动作 5：拉取第三方Token
            baseLoginStrategy.doAction(5, null, new BaseLoginStrategy.ActionListener()
            {
                @Override
                public void onResult(boolean bSuccess, int err, Bundle extra)
                {
                    // The four values are forwarded as they are, whether or not bSuccess is true;
                    // err is not read.
                    String token =  extra.getString("token");
                    String app_id = extra.getString("application_id");
                    String user_id = extra.getString("user_id");
                    String graph_domain = extra.getString("graph_domain");
                    onGetTokenResult(mType, bSuccess, token, app_id, user_id, graph_domain);

                    LLog.d(TAG, "onResult==");
                }
            });
        } else {
            Log.e(TAG, "no login strategy for " + loginType);
            onGetTokenResult(mType, false, "", "", "", "");
        }
    }

    @Override
    public void onSuccess(int operateId, Map<String, String> extra, BaseLoginStrategy baseLoginStrategy)
    {
        // 登录执行成功回调
        LLog.d(TAG, "onSuccess==");
        // Success only closes the activity; no broadcast is sent from here.
        finish();
    }

    @Override
    public void onFail(int errCode, Map<String, String> extra, BaseLoginStrategy baseLoginStrategy)
    {
        onGetTokenResult(mType, false, "", "", "", "");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onGetTokenResult(int type, boolean result, String token, String application_id, String user_id, String graph_domain)
    {
        // setPackage limits delivery to this app; type 44 marks a token result, while the login
        // type travels separately in login_type.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.setPackage(getPackageName());
        intent.putExtra("type", 44);
        intent.putExtra("success", result);
        intent.putExtra("login_type", type);
        intent.putExtra("token", token);
        intent.putExtra("application_id", application_id);
        intent.putExtra("user_id", user_id);
        intent.putExtra("graph_domain", graph_domain);
        sendBroadcast(intent);
        // Every call to this method therefore ends the activity.
        finish();
    }

    @Override
    public void onClick(View v)
    {
        baseLoginStrategy.startLogin();
    }
}
