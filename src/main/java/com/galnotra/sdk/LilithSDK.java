/*
 * Holds the SDK's single instance and wires its parts together. getInstance(Class) creates the
 * instance once. init(Application) then builds the SDKContext, registers services and modules, and
 * marks the lifecycle Initialized. Most other methods need init to have run, because they read
 * mSDKContext or getApplication(). Results come back as app-local broadcasts that mResultReceiver
 * turns into calls on every registered SDKObserver; startPay produces its own broadcast of type 5
 * through sendPayResult. The report* and onActivityResult methods pass the game's activity events
 * to the internal Observables, where the SDK's handlers listen.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.ActivityRecord;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.LLHSDKEnvironment;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.base.report.ReporterCenter;
import com.galnotra.sdk.base.spi.ModuleLoader;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.spi.ServiceProvider;
import com.galnotra.sdk.bloc.ParkWayConfigRunnerKt;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.gamestats.pgs.PgsGameStatsModuleLoader;
import com.galnotra.sdk.lifecycle.SDKLifecycle;
import com.galnotra.sdk.lifecycle.SDKUIState;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * The SDK's entry point. The app creates one subclass instance with getInstance(Class), inits it
 * with the Application, and hears results through its SDKObservers.
 */
public abstract class LilithSDK {
    private static final String TAG = "LilithSDK";
    /**
     * The write happens inside the synchronized getInstance(Class), but getInstance() reads
     * without a lock; volatile lets that plain read see the finished instance.
     */
    private static volatile LilithSDK sInstance;

    protected SDKContext mSDKContext;
    /**
     * The receiver iterates this list on the main thread while observers may be added or removed
     * elsewhere. Iteration walks a snapshot, so a removal during a callback cannot throw
     * ConcurrentModificationException.
     */
    private final List<SDKObserver> mObservers = new CopyOnWriteArrayList<>();
    /**
     * The SDK only stores this value; getOrientation() returns ORIENTATION_UNDEFINED until the
     * game calls setOrientation.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * The first successful call fixes the class. Later calls return that same instance even when
     * they pass a different class.
     */
    public static synchronized LilithSDK getInstance(Class<? extends LilithSDK> cls) {
        if (sInstance == null) {
            // If the no-argument constructor is missing, inaccessible or throws, the error is
            // rethrown as IllegalStateException. sInstance then stays null, so the next call tries
            // again.
            try {
                sInstance = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + cls.getName(), e);
            }
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance(Class) has created the instance.
     */
    public static LilithSDK getInstance() {
        return sInstance;
    }

    /** The SDK's modules; each registers its services at init. */
    protected List<ModuleLoader> getModuleLoaders() {
        // The default list holds one loader, and init loads the entries in list order; a subclass
        // overrides this to add modules. The list is immutable, so an override builds its own list
        // rather than adding to this one.
        return java.util.Collections.singletonList(new PgsGameStatsModuleLoader());
    }

    public void init(Application application) {
        // A repeated call returns here, so services, callbacks and the receiver are registered
        // only once per instance.
        if (mSDKContext != null) {
            return;
        }
        mSDKContext = new SDKContext(application);
        // showCustomerServicePage later asks SDKUIState for the top activity.
        SDKUIState.getInstance().attach(application);
        // Only onActivityDestroyed is forwarded from here. Create, start, resume, pause and stop
        // reach the observers only through the report* methods that the game calls itself.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityDestroyed(Activity activity) {
                Observables.getInternal().notifyObservers(Observables.MSG_ACTIVITY_DESTROYED, activity);
            }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
        // The account service is put in ServiceManager before ManagerCenter and the module loaders
        // run, so it is already registered while they initialise.
        ServiceManager.getInstance().put(new ServiceProvider<>(AccountService.class, "account",
                AccountServiceFactory.getInstance()));
        com.galnotra.sdk.base.manager.ManagerCenter.getInstance().init(mSDKContext);
        for (ModuleLoader loader : getModuleLoaders()) {
            loader.load(mSDKContext);
        }
        // the advertising id, for the reports and the app info, asked off the main thread
        mSDKContext.getThreadManager().getShortTaskExecutor().execute(() -> DeviceUtils.getGoogleAdId(application));
        // The action comes from the same getRequiredAction call that sendPayResult uses, so pay
        // broadcasts match this filter. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // from being delivered here.
        ContextCompat.registerReceiver(application, mResultReceiver,
                new IntentFilter(Constants.BroadcastConstants.getRequiredAction(application)),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // The transaction runs blocking, so the state is already Initialized when init returns.
        // That happens before initSDKConfig hands the same lifecycle to runParkWayConfig.
        mSDKContext.getLifecycle().runTransactionBlocking(tx -> {
            tx.setCurrentState(SDKLifecycle.State.Initialized, null);
            return Unit.INSTANCE;
        });
    }

    /**
     * Null before init.
     */
    public SDKContext getSDKContext() {
        return mSDKContext;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /** The SDK's language: its requests and the texts of its screens. */
    public void setLocale(Locale locale) {
        // The locale is stored in SDKConfig first, then applied to the application's Resources, so
        // the SDK's strings resolve in it. This needs init, because getApplication() is null
        // before it.
        SDKConfig.INSTANCE.setLocale(locale);
        Resources res = getApplication().getResources();
        // The current configuration is copied and the copy changed, then handed to
        // updateConfiguration; the object the Resources hold is not edited in place.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public Application getApplication() {
        // Null before init, which the methods that send broadcasts or build app info rely on
        // having run.
        return mSDKContext == null ? null : mSDKContext.getApplication();
    }

    public String getAppId() {
        return SDKConfig.INSTANCE.getConfigParams().getAppId();
    }

    public ExportApplicationInfo getExportApplicationInfo() {
        Application app = getApplication();
        // Each field is read at call time, and the ad id comes from the cache only. The locale is
        // the one last set in SDKConfig, turned into the SDK's language code.
        return new ExportApplicationInfo(DeviceUtils.getAndroidId(app), DeviceUtils.getGoogleAdIdFromCache(app),
                DeviceUtils.getDeviceModel(), SDKConfig.INSTANCE.getConfigParams().getChannelId(),
                DeviceUtils.getLilithLanguageCode(SDKConfig.INSTANCE.getLocale()), app.getPackageName());
    }

    public void addSDKObserver(SDKObserver observer) {
        // A null observer and one already in the list are both ignored, so each observer hears
        // every result once.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeSDKObserver(SDKObserver observer) {
        // Removing an observer that is not in the list does nothing.
        mObservers.remove(observer);
    }

    /**
     * Sets the area, env and locale of the configuration, then fetches the env's config; the
     * callback hears initSuccess, or initFail with the error code.
     */
    public void initSDKConfig(Activity activity, LLHConfiguration configuration, ParkInitCallback callback) {
        // Every area other than TYPE_DOMESTIC counts as foreign, and debug is on only for the
        // STAGING environment.
        SDKConfig.INSTANCE.setForeign(configuration.getAreaCodeType() != AreaCodeType.TYPE_DOMESTIC);
        SDKConfig.INSTANCE.setDebug(configuration.getLlHSDKEnvironment() == LLHSDKEnvironment.STAGING);
        SDKConfig.INSTANCE.setEnvId(configuration.getEnvId());
        // A null locale leaves the SDK's current locale as it is.
        if (configuration.getLocale() != null) {
            setLocale(configuration.getLocale());
        }
        // Needs init first, since the lifecycle comes from mSDKContext. The callback result
        // arrives asynchronously from runParkWayConfig, not from this call.
        ParkWayConfigRunnerKt.runParkWayConfig(mSDKContext.getLifecycle(), configuration, callback);
    }

    /** The logged-in user, or null. */
    public User queryCurrentUser() {
        // The user that a successful login stored in UserManager.
        return UserManager.getInstance().getCurrentUser();
    }

    /** Reports the game role to the report server, with the game's report type. */
    public void reportRoleInfo(Activity activity, int reportType, RoleInfo roleInfo) {
        ReporterCenter.getInstance().reportRoleInfo(reportType, roleInfo);
    }

    /** Closes the SDK's open screens. */
    public void closeSDKUI() {
        // Finishes every activity that ActivityRecord holds.
        ActivityRecord.getInstance().finishAll();
    }

    // The account entry points; the SDK flavour (LilithUILess) gives them their screens and calls.

    public void startLogin(Activity activity) {
    }

    public void startLogin(Activity activity, int loginInterface) {
    }

    public void startSwitchAccount(Activity activity) {
    }

    public void startSwitchAccount(Activity activity, LoginType loginType) {
    }

    public void showSwitchAccount(Activity activity) {
    }

    public void switchOrLinkAccount(Activity activity) {
    }

    public void startBindAccount(Activity activity) {
    }

    public void bindLogin(Activity activity, LoginType loginType) {
    }

    public void startBindEmailUseSDK(Activity activity) {
    }

    public void startBindEmail(Activity activity, String email, String code) {
    }

    public void startSendEmailCode(Activity activity, String email) {
    }

    public void startCodeTest(Activity activity, String msg) {
    }

    public void startCancelAccount(Activity activity) {
    }

    /**
     * These forwarders only notify the internal Observables. The game calls each one from the
     * matching method of its own activity, and nothing in this class calls them otherwise.
     */
    public void reportOnCreate(Activity activity) {
        Observables.getInternal().notifyObservers(Observables.MSG_ACTIVITY_CREATE, activity);
    }

    public void reportOnNewIntent(Activity activity, Intent intent) {
        Observables.getInternal().notifyObservers(Observables.MSG_ACTIVITY_NEW_INTENT, activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Observables.getInternal().notifyObservers(Observables.MSG_ACTIVITY_RESULT, activity, requestCode, resultCode, data);
    }

    public void reportStart(Activity activity) {
        Observables.getInternal().notifyObservers(Observables.MSG_ACTIVITY_START, activity);
    }

    public void reportResume(Activity activity) {
        Observables.getInternal().notifyObservers(Observables.MSG_ACTIVITY_RESUME, activity);
    }

    public void reportPause(Activity activity) {
        Observables.getInternal().notifyObservers(Observables.MSG_ACTIVITY_PAUSE, activity);
    }

    public void reportStop(Activity activity) {
        Observables.getInternal().notifyObservers(Observables.MSG_ACTIVITY_STOP, activity);
    }

    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        Observables.getInternal().notifyObservers(Observables.MSG_ACTIVITY_KEY_UP, activity, keyCode, event);
    }

    /** Turns the app-local result broadcasts (3 login, 6 switch, 5 pay) into observer calls. */
    private final BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "type" gets -1, which falls to the default branch, so no
            // observer is called.
            int type = intent.getIntExtra("type", -1);
            boolean success = intent.getBooleanExtra("success", !intent.hasExtra(""));
            int code = intent.getIntExtra("", 0);
            LLog.d(TAG, "result broadcast type=" + type + " success=" + success + " code=" + code);
            // The extras are decoded once above, and every observer in the snapshot then gets the
            // same values. The type switch runs inside the loop for each observer.
            for (SDKObserver observer : mObservers) {
                switch (type) {
                    case 3: {
                        // The cast gives null when "login_type" is missing, and observers then
                        // receive a null login type.
                        LoginType loginType = (LoginType) intent.getSerializableExtra("login_type");
                        if (success) {
                            // The client IP is taken from the current user at the time the
                            // broadcast arrives, and is "" when there is no current user.
                            User user = UserManager.getInstance().getCurrentUser();
                            observer.onLoginFinish(intent.getLongExtra("uid", 0), intent.getStringExtra("token"),
                                    loginType, user == null ? "" : user.getClientIp());
                        } else {
                            observer.onLoginFailed(loginType, code);
                        }
                        break;
                    }
                    case 6: {
                        LoginType loginType = (LoginType) intent.getSerializableExtra("login_type");
                        // Success goes to every observer. A failure goes only to observers that
                        // are UILessSDKObserver; a plain SDKObserver hears nothing.
                        if (success) {
                            observer.onSwitchAccountFinish(intent.getLongExtra("uid", 0), intent.getStringExtra("token"),
                                    loginType);
                        } else if (observer instanceof UILessSDKObserver) {
                            ((UILessSDKObserver) observer).onSwitchAccountFailed(loginType, code);
                        }
                        break;
                    }
                    case 5:
                        // The price is passed as level and the item id as message, matching the
                        // parameter notes on SDKObserver.onPayFinish.
                        observer.onPayFinish(success, code, intent.getIntExtra("price", 0),
                                intent.getStringExtra("item_id"), (PayType) intent.getSerializableExtra("pay_type"));
                        break;
                    case com.galnotra.sdk.base.strategy.pay.google.GooglePayManager.BROADCAST_TYPE_CONSUME_GOODS:
                        // Null reaches the observer when the broadcast has no "goods" extra.
                        observer.onGetConsumeGoods(intent.getStringArrayExtra("goods"));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // Payment: cashier or Google pay (IapService), the cashier config, the goods waiting to be consumed.

    /** Buys the params' product; the result reaches SDKObserver.onPayFinish (broadcast type 5). */
    public void startPay(Activity activity, com.galnotra.sdk.payment.LLHProductPayParams params) {
        // The product id is captured here so that both the success and the error callback report
        // the same item.
        String itemId = params.getProductId();
        com.galnotra.sdk.payment.iap.IapServiceFactory.getInstance().launchPurchaseFlowAsync(activity,
                new com.galnotra.sdk.payment.iap.IapPurchaseRequest(itemId, params.getProductType(), params.getOrderId(),
                        params.getNotifyArea(), params.getCashierOptionParams()),
                new com.galnotra.sdk.core.async.SimpleResultCallback<com.galnotra.sdk.payment.iap.IapPayResult, String>() {
                    @Override
                    public void onSuccess(com.galnotra.sdk.payment.iap.IapPayResult result) {
                        // For a successful purchase, the price and pay type come from the purchase
                        // result.
                        sendPayResult(true, 0, result.getPrice(), result.getQuantity(), itemId, result.getPayType());
                    }

                    @Override
                    public void onError(int code, String message, String ext) {
                        // An error is reported with price 0, quantity 1 and PayType.TYPE_NONE,
                        // along with the callback's error code.
                        sendPayResult(false, code, 0, 1, itemId, PayType.TYPE_NONE);
                    }
                });
    }

    /**
     * Sends the result as a broadcast instead of calling observers directly, so it reaches them on
     * mResultReceiver's path like other results. A success with price 600 becomes type 5 with
     * success true and price 600, and then onPayFinish(true, code, 600, itemId, payType).
     * setPackage keeps the broadcast inside this app, which the non-exported receiver requires.
     */
    private void sendPayResult(boolean success, int code, int price, int quantity, String itemId, PayType payType) {
        Application app = getApplication();
        app.sendBroadcast(new Intent(Constants.BroadcastConstants.getRequiredAction(app)).setPackage(app.getPackageName())
                .putExtra("type", 5).putExtra("success", success).putExtra("", code).putExtra("price", price)
                .putExtra("quantity", quantity).putExtra("item_id", itemId).putExtra("pay_type", payType));
    }

    public void getCashierConfig(com.galnotra.sdk.core.async.ResultCallback<com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig, Unit> callback) {
        // Delegates to the IAP service; the callback hears the result asynchronously.
        com.galnotra.sdk.payment.iap.IapServiceFactory.getInstance().getCashierConfig(callback);
    }

    /** The game took these goods (SDKObserver.onGetConsumeGoods); tokens: the game's, one a sku (may be empty). */
    public void consumeGoods(String[] skus, String[] tokens) {
        ((com.galnotra.sdk.base.strategy.pay.google.GooglePayManager) com.galnotra.sdk.base.manager.ManagerCenter
                .getInstance().getComponent(0)).consumeGoods(skus, tokens);
    }

    /** Opens url in the SDK's full-screen web page, in orientation mode (-1 any, 0 landscape, 1 portrait). */
    public void startFullScreenBrowserActivity(Activity activity, String url, int mode) {
        com.galnotra.sdk.base.web.WebViewParams params = new com.galnotra.sdk.base.web.WebViewParams(url);
        // The mode is passed unchanged as the page's orientation.
        params.setOrientation(mode);
        com.galnotra.sdk.base.web.BrowserStarter.startWebView(activity, params);
    }

    /** In debug the customer service page opens with its debug tools. */
    public void setCustomerServiceDebug(boolean debug) {
        com.galnotra.sdk.base.manager.CustomerServiceManager.getInstance().setDebug(debug);
    }

    /** Sets the customer service up for pspId and region; the listener hears the unread count. */
    public void setUpCustomerService(String pspId, String region, CustomerServiceInterface.CustomerServiceListener listener) {
        com.galnotra.sdk.base.manager.CustomerServiceManager.getInstance().setUp(pspId, region, listener);
    }

    /** Opens the customer service page with the caller's text (a champion id or a JSON object). */
    public void showCustomerServicePage(String text) {
        // Falls back to the application context when SDKUIState knows no top activity.
        Activity top = SDKUIState.getInstance().getTopActivity();
        com.galnotra.sdk.base.manager.CustomerServiceManager.getInstance().showPage(top != null ? top : getApplication(), text);
    }

    /** Shows the agreement screen unless the agreement is confirmed; the answer moves the lifecycle. */
    public void startProtocolViewV2Confirm(Activity activity) {
        // Needs init, since the lifecycle comes from mSDKContext.
        com.galnotra.sdk.bloc.AgreementRunnerKt.runUIAgreement(mSDKContext.getLifecycle(), activity);
    }

    /** Opens the scan screen for scan-code login when it is valid (ScanLoginManager.scanLoginValid). */
    public void startScanLogin(Activity activity) {
        // Nothing opens when the activity is null or scan login is not valid.
        if (activity != null && com.galnotra.sdk.base.scanlogin.ScanLoginManager.scanLoginValid()) {
            activity.startActivity(new Intent(activity, com.galnotra.sdk.base.scanlogin.ScanLoginActivity.class));
        }
    }
}
