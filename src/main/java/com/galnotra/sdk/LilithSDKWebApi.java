/*
 * Routes special bridge URLs that a page loads inside a WebView to Java methods on registered
 * interface objects, and passes every other WebView event on to an optional original client. start
 * wraps the WebView and builds a handler through createHandler, which asks getInterfaces for
 * (object, scheme) pairs and lets apply index their annotated methods by scheme and name. It then
 * installs a WebViewClient that checks each navigation with the handler first. A matched URL is
 * split into scheme, method, JSON params and a callback id, the method is invoked by reflection,
 * and replies reach the page by loading javascript: URLs.
 */
package com.galnotra.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.util.Pair;

import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.base.js.JSInterfaceObj;
import com.galnotra.sdk.base.js.LilithSDKJSInterface;
import com.galnotra.sdk.special.uiless.js.UILessJSInterface;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton whose only state is the lazily created instance; each start call builds
 * its own handler and client wrapper.
 */
public class LilithSDKWebApi {
  private static final String TAG = "LilithSDKWebApi";
  /**
   * A URL counts as a bridge call only when its scheme and host equal these two values exactly;
   * every other URL goes to the wrapped client.
   */
  private static final String BRIDGE_SCHEME = "jsbridge";
  private static final String BRIDGE_HOST = "com.galnotra.sdk";

  /**
   * volatile so that the double-checked locking in getInstance hands other threads a fully
   * constructed instance.
   */
  private static volatile LilithSDKWebApi sInstance;

  public static LilithSDKWebApi getInstance() {
    // The unlocked check avoids taking the lock after the first call; the second check inside the
    // lock stops two racing threads from both creating an instance.
    if (sInstance == null) {
      synchronized (LilithSDKWebApi.class) {
        if (sInstance == null) {
          sInstance = new LilithSDKWebApi();
        }
      }
    }
    return sInstance;
  }

  /**
   * Protected so subclasses can exist, for example to override getInterfaces, though getInstance
   * itself always builds this base class.
   */
  protected LilithSDKWebApi() {
  }

  /**
   * One registered target: the object to invoke on and the method that apply found on it.
   */
  private static class FunctionItem {
    JSInterfaceObj obj;
    Method method;
  }

  public interface ILilithWebView {
    void llhLoadUrl(String url);
  }

  /**
   * Adapts a WebView to ILilithWebView and holds it only softly, so the adapter does not keep the
   * view alive.
   */
  private final static class LilithWebViewImpl implements ILilithWebView {
    private SoftReference<WebView> mWebViewRef;

    private LilithWebViewImpl(WebView webView) {
      mWebViewRef = new SoftReference<>(webView);
    }

    public void llhLoadUrl(final String url) {
      WebView webView = null;
      // If the view has already been collected, the load is silently dropped.
      if (mWebViewRef != null) {
        webView = mWebViewRef.get();
      }
      if (webView != null) {
        webView.loadUrl(url);
      }
    }
  }

  public static class LilithSDKWebHandler {
    private SoftReference<ILilithWebView> mIWebView;

    /**
     * Keyed first by the scheme segment of the URL path, then by the exposed method name; these
     * are plain HashMaps with no locking.
     */
    public final Map<String, Map<String, FunctionItem>> methodMap;

    public LilithSDKWebHandler(ILilithWebView webView) {
      this.methodMap = new HashMap<>();
      // With a null view, shouldHandleJsBridgeUrl never sends its page notification, but bridge
      // methods still run.
      if (webView != null) {
        mIWebView = new SoftReference<>(webView);
      }
    }

    private String getMethodAnnotatedName(Method method) {
      if (method == null) {
        return null;
      }
      Class returnType = method.getReturnType();
      if (!void.class.equals(returnType)) {
        return null;
      }
      if ((method.getModifiers() & Modifier.STATIC) == Modifier.STATIC) {
        return null;
      }
      Class[] paramTypes = method.getParameterTypes();
      if (paramTypes != null && paramTypes.length == 2) {
        if (JSONObject.class.isAssignableFrom(paramTypes[0])
            && JSInterfaceObj.Callback.class.isAssignableFrom(paramTypes[1])) {
          JSCall jsCallAnnotation = method.getAnnotation(JSCall.class);
          if (jsCallAnnotation == null) {
            return null;
          }
          String name = jsCallAnnotation.name();
          if (name == null) {
            name = method.getName();
          }
          return name;
        }
      }
      return null;
    }

    /**
     * Indexes each qualifying method that the object's own class declares, under the given scheme,
     * and creates that scheme's table on first use. getDeclaredMethods does not return inherited
     * methods. A name already present in the scheme is overwritten, so when two objects share a
     * scheme and expose the same name, the one applied last wins.
     */
    public void apply(JSInterfaceObj jsInterfaceObj, final String scheme) {
      if (jsInterfaceObj == null || scheme == null) {
        return;
      }
      Map<String, FunctionItem> methods = null;
      if (methodMap.containsKey(scheme)) {
        methods = methodMap.get(scheme);
      } else {
        methods = new HashMap<>();
        methodMap.put(scheme, methods);
      }

      Class<?> clz = jsInterfaceObj.getClass();
      Method[] declaredMethods = clz.getDeclaredMethods();
      if (declaredMethods != null && declaredMethods.length > 0) {
        for (Method declaredMethod : declaredMethods) {
          String apiMethodName = getMethodAnnotatedName(declaredMethod);
          if (apiMethodName != null) {
            FunctionItem item = new FunctionItem();
            item.obj = jsInterfaceObj;
            item.method = declaredMethod;
            // Lets private or package-private annotated methods be invoked through reflection
            // later.
            declaredMethod.setAccessible(true);
            methods.put(apiMethodName, item);
          }
        }
      }
    }

    /**
     * Invokes the stored method with the parsed params and callback. Reflection failures and
     * exceptions thrown by the target are printed and swallowed, so the caller still reports the
     * URL as handled.
     */
    private void handleFunctionCall(FunctionItem item, JSONObject params, JSInterfaceObj.Callback callback) {
      if (item == null || item.method == null || item.obj == null) {
        return;
      }
      try {
        item.method.invoke(item.obj, params, callback);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }

    public boolean shouldHandleJsBridgeUrl(String urlString) {
      if (TextUtils.isEmpty(urlString)) {
        return false;
      }
      Uri uri = Uri.parse(urlString);
      if (!BRIDGE_SCHEME.equals(uri.getScheme())) {
        return false;
      }
      if (!BRIDGE_HOST.equals(uri.getHost())) {
        return false;
      }

      LLog.d(TAG, String.format(Locale.US, "handling url %s", urlString));
      try {
        List<String> segments = uri.getPathSegments();
        // At least two path segments are needed: the first selects the scheme table and the second
        // the method, and any further segments are ignored.
        if (segments != null && segments.size() > 1) {
          String scheme = segments.get(0);
          if (methodMap.containsKey(scheme)) {
            Map<String, FunctionItem> methods = methodMap.get(scheme);
            final String method = segments.get(1);
            if (methods.containsKey(method)) {
              String params = uri.getQueryParameter("params");
              // Stays null when params is absent or is not valid JSON, so target methods must
              // accept a null JSONObject.
              JSONObject paramsDetail = null;
              if (params != null) {
                try {
                  paramsDetail = new JSONObject(params);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
              final String callbackId = uri.getQueryParameter("callback_id");
              // Without a callback_id the target receives a null callback and has no way to reply
              // to the page.
              JSInterfaceObj.Callback callback = null;
              if (callbackId != null) {
                callback = new JSInterfaceObj.Callback() {
                  @Override
                  public void onCallback(final String apiFullPath, ILilithWebView iWebView, JSONObject data) {
                    if (iWebView == null) {
                      return;
                    }
                    String dataString = data != null ? data.toString() : null;
                    // Replies through the view that the target passes in, not through the
                    // handler's own reference. All three arguments are quoted by toJsString, so
                    // ids and JSON text arrive as JavaScript string literals, and null data
                    // arrives as the string "null".
                    iWebView.llhLoadUrl(String.format(Locale.US, "javascript:window.lilithBridge.handleCallbacks(%s, %s, %s)", toJsString(apiFullPath), toJsString(callbackId), toJsString(dataString)));
                  }
                };
              }
              handleFunctionCall(methods.get(method), paramsDetail, callback);
              return true;
            }
          }
          LLog.d(TAG, String.format(Locale.US, "js bridge unknown path, %s", urlString));
        } else {
          LLog.d(TAG, String.format(Locale.US, "js bridge format error, %s", urlString));
        }
      } finally {
        // The page is told about every bridge request, handled or not
        if (mIWebView != null) {
          ILilithWebView iWebView = mIWebView.get();
          if (iWebView != null) {
            // Since finally runs only after the target method returns, this load comes after any
            // reply the method sends synchronously.
            iWebView.llhLoadUrl(String.format(Locale.US, "javascript:window.lilithBridge.onBridgeRequested(%s)", toJsString(String.valueOf(uri))));
          }
        }
      }

      return false;
    }

    private static String toJsString(String value) {
      return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * Entry point for the request-based shouldOverrideUrlLoading overload; a request without a URL
     * is never treated as a bridge call.
     */
    public boolean shouldHandleJsBridgeRequest(WebResourceRequest request) {
      if (request == null) {
        return false;
      }
      if (request.getUrl() == null) {
        return false;
      }
      return shouldHandleJsBridgeUrl(request.getUrl().toString());
    }

  }

  /**
   * Builds a handler bound to iWebView and applies the pairs from getInterfaces in list order, and
   * that order decides which object wins a name clash within a scheme.
   */
  public LilithSDKWebHandler createHandler(Activity activity, ILilithWebView iWebView) {
    LilithSDKWebHandler handler = new LilithSDKWebHandler(iWebView);
    List<Pair<JSInterfaceObj, String>> interfaces = getInterfaces(activity, iWebView);
    for (Pair<JSInterfaceObj, String> pair : interfaces) {
      handler.apply(pair.first, pair.second);
    }
    return handler;
  }

  public void start(Activity activity, WebView webView) {
    start(activity, webView, null);
  }

  /**
   * Replaces whatever client the WebView had with a wrapper, and forwards every non-bridge
   * callback to originWebViewClient. To keep the WebView's previous client behaviour, pass that
   * client here. A null WebView does nothing.
   */
  public void start(Activity activity, WebView webView, WebViewClient originWebViewClient) {
    if (webView == null) {
      return;
    }
    LilithSDKWebHandler handler = createHandler(activity, new LilithWebViewImpl(webView));

    LilithSDKWebInterface webInterface = new LilithSDKWebInterface(originWebViewClient, handler);

    webView.setWebViewClient(webInterface);
  }

  /**
   * Both objects share one scheme key, so JavaScript reaches them under the same first path
   * segment, and the second object's methods replace any same-named methods of the first.
   * Subclasses can override this to register other objects or schemes.
   */
  protected List<Pair<JSInterfaceObj, String>> getInterfaces(Activity activity, ILilithWebView iWebView) {
    List<Pair<JSInterfaceObj, String>> list = new ArrayList<>();
    list.add(new Pair<>(new LilithSDKJSInterface(activity, iWebView), "lilith"));
    list.add(new Pair<>(new UILessJSInterface(activity, iWebView), "lilith"));
    return list;
  }

  /**
   * Forwards each WebViewClient callback to the wrapped client, or to the default WebViewClient
   * behaviour when there is none; only the two URL-loading checks consult the bridge first.
   */
  private final class LilithSDKWebInterface extends WebViewClient {
    private WebViewClient clientProxy;
    private LilithSDKWebHandler handler;

    private LilithSDKWebInterface(WebViewClient client, LilithSDKWebHandler handler) {
      this.clientProxy = client;
      this.handler = handler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A handled bridge URL is consumed, so the WebView never navigates to it; unhandled URLs,
      // including bridge URLs with unknown methods, fall through.
      if (handler != null && handler.shouldHandleJsBridgeUrl(url)) {
        return true;
      }
      if (clientProxy == null) {
        return super.shouldOverrideUrlLoading(view, url);
      } else {
        return clientProxy.shouldOverrideUrlLoading(view, url);
      }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // The same bridge check for the request-based overload, which newer WebViews call instead of
      // the string one.
      if (handler != null && handler.shouldHandleJsBridgeRequest(request)) {
        return true;
      }
      if (clientProxy == null) {
        return super.shouldOverrideUrlLoading(view, request);
      } else {
        return clientProxy.shouldOverrideUrlLoading(view, request);
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (clientProxy == null) {
        super.onPageStarted(view, url, favicon);
      } else {
        clientProxy.onPageStarted(view, url, favicon);
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (clientProxy == null) {
        super.onPageFinished(view, url);
      } else {
        clientProxy.onPageFinished(view, url);
      }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      if (clientProxy == null) {
        super.onLoadResource(view, url);
      } else {
        clientProxy.onLoadResource(view, url);
      }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onPageCommitVisible(WebView view, String url) {
      if (clientProxy == null) {
        super.onPageCommitVisible(view, url);
      } else {
        clientProxy.onPageCommitVisible(view, url);
      }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      if (clientProxy == null) {
        return super.shouldInterceptRequest(view, url);
      } else {
        return clientProxy.shouldInterceptRequest(view, url);
      }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      if (clientProxy == null) {
        return super.shouldInterceptRequest(view, request);
      } else {
        return clientProxy.shouldInterceptRequest(view, request);
      }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
      if (clientProxy == null) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
      } else {
        clientProxy.onTooManyRedirects(view, cancelMsg, continueMsg);
      }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      if (clientProxy == null) {
        super.onReceivedError(view, errorCode, description, failingUrl);
      } else {
        clientProxy.onReceivedError(view, errorCode, description, failingUrl);
      }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      if (clientProxy == null) {
        super.onReceivedError(view, request, error);
      } else {
        clientProxy.onReceivedError(view, request, error);
      }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      if (clientProxy == null) {
        super.onReceivedHttpError(view, request, errorResponse);
      } else {
        clientProxy.onReceivedHttpError(view, request, errorResponse);
      }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
      if (clientProxy == null) {
        super.onFormResubmission(view, dontResend, resend);
      } else {
        clientProxy.onFormResubmission(view, dontResend, resend);
      }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      if (clientProxy == null) {
        super.doUpdateVisitedHistory(view, url, isReload);
      } else {
        clientProxy.doUpdateVisitedHistory(view, url, isReload);
      }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Here handler is the SslErrorHandler parameter, which shadows the bridge handler field;
      // only the wrapped client or the default behaviour decides the SSL error.
      if (clientProxy == null) {
        super.onReceivedSslError(view, handler, error);
      } else {
        clientProxy.onReceivedSslError(view, handler, error);
      }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
      if (clientProxy == null) {
        super.onReceivedClientCertRequest(view, request);
      } else {
        clientProxy.onReceivedClientCertRequest(view, request);
      }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
      // handler again means the HttpAuthHandler parameter, not the bridge handler field.
      if (clientProxy == null) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
      } else {
        clientProxy.onReceivedHttpAuthRequest(view, handler, host, realm);
      }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
      if (clientProxy == null) {
        return super.shouldOverrideKeyEvent(view, event);
      } else {
        return clientProxy.shouldOverrideKeyEvent(view, event);
      }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
      if (clientProxy == null) {
        super.onUnhandledKeyEvent(view, event);
      } else {
        clientProxy.onUnhandledKeyEvent(view, event);
      }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
      if (clientProxy == null) {
        super.onScaleChanged(view, oldScale, newScale);
      } else {
        clientProxy.onScaleChanged(view, oldScale, newScale);
      }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
      if (clientProxy == null) {
        super.onReceivedLoginRequest(view, realm, account, args);
      } else {
        clientProxy.onReceivedLoginRequest(view, realm, account, args);
      }
    }

    /**
     * The result tells the WebView whether the app dealt with the lost renderer, and the wrapped
     * client's answer is passed back unchanged.
     */
    @TargetApi(26)
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      if (clientProxy == null) {
        return super.onRenderProcessGone(view, detail);
      } else {
        return clientProxy.onRenderProcessGone(view, detail);
      }
    }
  }
}
