/*
 * Shows the forum in a full-screen SDK web view with a locale-adjusted context. onCreate attaches
 * the activity to LilithForumInternal, applies and saves the orientation, wires the web view (page
 * client, file-chooser handler, three JavaScript interfaces) and only then creates the presenter.
 * Start, stop, destroy and activity results go to the presenter, results also go to the bridge,
 * and permission results go to PermissionCheck.
 */
package sh.lilith.lilithforum.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.webkit.LLWebView;

import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.common.web.ForumBridge;
import sh.lilith.lilithforum.common.web.ForumPresenterImpl;
import sh.lilith.lilithforum.common.web.IForumView;
import sh.lilith.lilithforum.common.web.IOrientation;
import sh.lilith.lilithforum.common.web.LilithForumCallbackHelper;
import sh.lilith.lilithforum.common.web.OrientationUtils;
import sh.lilith.lilithforum.utils.LocaleHelper;
import sh.lilith.lilithforum.utils.NotchUtils;
import sh.lilith.lilithforum.utils.PermissionCheck;
import sh.lilith.lilithforum.webview.ForumWebViewClient;
import sh.lilith.lilithforum.webview.JSParamsHelper;

public class LilithForumMainActivity extends SDKFullScreenWebActivity implements IOrientation, IForumView{

    private LLWebView webView;
    private ForumPresenterImpl presenter;
    private ForumBridge forumBridge;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LilithForumInternal.getInstance().attachActivity(this);
        // Runs before the web view and presenter exist, applying the current orientation and
        // saving it through setForumOrientation.
        setForumOrientation(OrientationUtils.getOrientation(this));
        initForumWebView();
        // Created after the web view is set up, which is why the file-chooser handler checks
        // presenter for null.
        presenter = new ForumPresenterImpl(this);
        presenter.onCreate(this);
    }

    private void initForumWebView() {
        webView = getWebView();
        // Both the web view and the superclass's root view must exist; otherwise no client,
        // chooser or JavaScript interface is installed.
        if (webView != null && mRootView != null) {
            try {
                // Made first inside the try, so an exception in a later step can leave the bridge
                // set while some interfaces are missing.
                forumBridge = new ForumBridge(this, webView,this);
                webView.setWebViewClient(new ForumWebViewClient());
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                        if (presenter != null) {
                            presenter.onShowFileChooser(LilithForumMainActivity.this,filePathCallback);
                        }
                        // Returning true claims the chooser request; the presenter gets
                        // filePathCallback to deliver the chosen files.
                        return true;
                    }
                });
                // Each object is exposed to page scripts under the name its class returns.
                webView.addJavascriptInterface(new LilithForumCallbackHelper(this), LilithForumCallbackHelper.getJavaScriptName());
                webView.addJavascriptInterface(JSParamsHelper.getInstance(), JSParamsHelper.getJavaScriptName());
                webView.addJavascriptInterface(forumBridge, ForumBridge.getJavaScriptName());
            } catch (Exception e) {
                LLog.d("LilithForumMainActivity", "initForumWebView exception" + e.getMessage());
            }
        }
    }

    @Override
    public void onLoadWebPage(String url) {}

    @Override
    public int getCurrentOrientation() {
        // Read live through OrientationUtils, not from the saved preference.
        return OrientationUtils.getOrientation(this);
    }

    @Override
    public void setForumOrientation(int screenOrientation) {
        // The orientation is applied and also saved under a preferences file named after this
        // class; apply() writes in the background.
        setRequestedOrientation(screenOrientation);
        getSharedPreferences(LilithForumMainActivity.class.getName(), Activity.MODE_PRIVATE)
                .edit()
                .putInt("lilith_forum_sp_param_last_user_orientation", screenOrientation)
                .apply();

        // When the notch handler reports a height, it is stored with the orientation captured from
        // this call into PermissionCheck's static fields.
        NotchUtils.doHandleNotch(this, height -> {
            PermissionCheck.height = height;
            PermissionCheck.currentOrientation = screenOrientation;
        });
    }

    @Override
    public WebView getForumWebView() {
        return webView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached after the superclass teardown, then the presenter is told last.
        LilithForumInternal.getInstance().detachActivity(this);
        if (presenter != null) {
            presenter.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when setup was skipped or failed before the bridge was made.
        if (forumBridge != null) {
            // The bridge sees each result before the presenter.
            forumBridge.onActivityResult(this,requestCode, resultCode, data);
        }
        if (presenter != null) {
            presenter.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Forwarded after the default handling to the PermissionCheck singleton.
        PermissionCheck.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }
}
