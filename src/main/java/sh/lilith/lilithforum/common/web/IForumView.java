package sh.lilith.lilithforum.common.web;

import android.webkit.WebView;

/** The forum screen as its presenter sees it. */
public interface IForumView {
    /** The page the forum shows. */
    void onLoadWebPage(String url);

    WebView getForumWebView();
}
