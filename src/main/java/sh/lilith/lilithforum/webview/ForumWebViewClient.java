package sh.lilith.lilithforum.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.galnotra.sdk.base.web.FullScreenWebActivity;
import com.galnotra.sdk.common.util.LLog;

/**
 * The page's own handling of its load, plus the forum's link rule: its web links stay in the
 * forum; other links (mail, store, apps) open outside.
 */
public class ForumWebViewClient extends FullScreenWebActivity.PageClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            LLog.w("ForumWebViewClient", "no app for " + uri);
        }
        return true;
    }
}
