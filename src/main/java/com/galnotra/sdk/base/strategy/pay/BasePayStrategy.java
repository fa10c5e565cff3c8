/*
 * Defines the common pay flow that each concrete pay strategy plugs into. A strategy is built by
 * reflection in createStrategy and given its init parameters through setInitInfo. It is then
 * started with pay(), which builds the shared order map and passes it, with the init map, to the
 * subclass's doPay. The subclass runs its own provider flow and must end by calling
 * notifyPayFinish, which delivers the outcome to the PayListener on the main thread. mInitInfo and
 * mPayInfo are the state shared between the base flow and subclasses.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.payment.PaymentConfig;
import com.galnotra.sdk.payment.PaymentPluginManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 下单支付处理
 */
public abstract class BasePayStrategy extends BaseStrategy<BasePayStrategy.PayListener, PayType> {
    private static final String TAG = "BasePayStrategy";

    /**
     * 支付结果监听器
     */
    public interface PayListener {
        void onSuccess(int errCode, Map<String, String> info, BasePayStrategy strategy);
        void onFail(int errCode, Map<String, String> info, BasePayStrategy strategy);
    }

    public interface SignContractListener {
        void onSignContractSuccess();
        void onSignContractFailed(int errCode);
    }
    /**
     * 支付初始化参数
     */
    protected Map<String, String> mInitInfo;
    /**
     * 支付的信息
     */
    protected Map<String, String> mPayInfo;
    /** SDK context */
    protected SDKContext mSDKContext;
    /** SKU item type */
    protected int mSkuItemType = 0;


    /**
     * 支付策略工厂，优先使用带 SDKContext 的构造方法，找不到时使用旧构造方法
     * @param sdkContext SDK上下文
     * @param activity 活动
     * @param type 支付方式
     * @param clazz 支付策略类
     * @param payListener 支付结果监听
     * @return 支付策略实例
     */
    public static BasePayStrategy createStrategy(SDKContext sdkContext,
                                                 Activity activity,
                                                 PayType type,
                                                 Class<? extends BasePayStrategy> clazz,
                                                 PayListener payListener) {
        // A null class gives null without any logging, so callers must null-check the result here
        // as in every other failure case.
        if (clazz == null) { return null; }
        try {
            // The newer four-argument constructor is tried first. Any exception, whether the
            // constructor is missing or throws while running, falls through to the older
            // three-argument constructor below.
            Constructor<? extends BasePayStrategy> c = clazz.getDeclaredConstructor(SDKContext.class, Activity.class, PayType.class, PayListener.class);
            // Needed because subclass constructors may be protected and in another package, as
            // GooglePayStrategy's is.
            c.setAccessible(true);
            return c.newInstance(sdkContext, activity, type, payListener);
        } catch (Exception e) {
            LLog.i(TAG, "createStrategy(" + clazz.getName() + ") with SDKContext not found. Use old constructor.");
        }
        try {
            // A strategy built here keeps mSDKContext null, so anything that depends on it, such
            // as the Google error-handler mapping, is skipped.
            Constructor<? extends BasePayStrategy> c = clazz.getDeclaredConstructor(Activity.class, PayType.class, PayListener.class);
            c.setAccessible(true);
            return c.newInstance(activity, type, payListener);
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
            return null;
        }
    }

    protected BasePayStrategy(Activity activity, PayType type, PayListener payListener) {
        super(activity, type, payListener);
    }

    /**
     * Delegates first so the base fields are set, then records the context; only this path fills
     * mSDKContext.
     */
    protected BasePayStrategy(SDKContext sdkContext, Activity activity, PayType type, PayListener payListener) {
        this(activity, type, payListener);
        this.mSDKContext = sdkContext;
    }


    /**
     * 设置商品类型
     * @param skuItemType 商品类型
     */
    public final void setSkuItemType(int skuItemType) {
        mSkuItemType = skuItemType;
    }

    /**
     * 获取商品类型
     * @return 商品类型
     */
    public int getSkuItemType() {
        return mSkuItemType;
    }

    /**
     * 产生支付按钮
     * @return 支付按钮
     */
    public final View createPayButton() {
        return getPayButton();
    }

    /**
     * 设置支付参数
     * @param initInfo 初始化参数
     * @return 当前支付策略
     */
    public BasePayStrategy setInitInfo(Map<String, String> initInfo) {
        // The map is stored by reference, not copied. It must be set before pay(), because pay()
        // and doPay read it directly, and a null map reaches doPay as null.
        this.mInitInfo = initInfo;
        return this;
    }

    /**
     * 返回当前支付策略的初始化参数
     * @return  支付初始化参数
     */
    public Map<String, String> getInitInfo() {
        return mInitInfo;
    }

    /**
     * 获取支付参数
     * @return 支付参数
     */
    public Map<String, String> getPayInfo() {
        return mPayInfo;
    }

    /**
     * 执行支付接口
     */
    public final void pay() {
        // 创建下单信息
        final Map<String, String> payInfo = new HashMap<>();
        // 添加支付类型
        payInfo.put("pay_type", ((mType == null) ? -1 : mType.getPayType()) + "");
        // 添加支付透传参数
        if (mInitInfo != null && mInitInfo.containsKey("context")) {
            // Only the context entry is copied from the init map. pay_type was set just above, as
            // "-1" when mType is null, otherwise as the type's numeric code in string form.
            payInfo.put("context", mInitInfo.get("context"));
        }
        // 添加通知地址
        String notifyUrl = PaymentConfig.INSTANCE.getNotifyUrl();
        // A null or empty notify URL is left out entirely rather than stored as an empty value.
        if (!TextUtils.isEmpty(notifyUrl)) {
            payInfo.put("notify_url", notifyUrl);
        }
        // A fresh map is built on every call, so getPayInfo always returns the order of the latest
        // pay().
        mPayInfo = payInfo;
        // The subclass gets the same map instance that getPayInfo returns, plus the raw init map,
        // which may be null.
        doPay(payInfo, mInitInfo);
    }

    /**
     * 具体的支付实现, 在子类中实现
     * 子类在支付完成后，需要调用
     * * {@link #notifyPayFinish(boolean, int, Map)} 通知支付结束 *
     * @param payInfo 支付信息
     * @param initInfo 初始化参数
     */
    protected abstract void doPay(Map<String, String> payInfo, Map<String, String> initInfo);
    /**
     * 产生支付按钮
     * @return 支付按钮
     */
    protected abstract View getPayButton();

    /**
     * 签约接口
     * @param activity 当前活动
     * @param orderParams 签约参数
     * @param listener 签约结果监听
     */
    public void signContract(Activity activity, String orderParams, SignContractListener listener) {

    }
    /**
     * 通知支付结束，必须要子类来调用此方法
     * @param bSuccess 是否成功
     * @param errCode 错误码
     * @param info 支付信息
     */
    protected void notifyPayFinish(final boolean bSuccess, final int errCode, final Map<String, String> info) {
        // A new main-looper handler per call means the listener runs on the UI thread, whatever
        // thread reported the result.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // 失败回调延迟 300ms 在主线程通知
        if (bSuccess) {
            // Success is posted at once; with a null listener neither branch posts anything.
            if (mListener != null) {
                uiHandler.post(() -> mListener.onSuccess(errCode, info, BasePayStrategy.this));
            }
        } else {
            // Failure is posted 300 ms late, which lets work a subclass posted just before it run
            // first.
            if (mListener != null) {
                uiHandler.postDelayed(() -> mListener.onFail(errCode, info, BasePayStrategy.this), 300);
            }
        }
    }

    /**
     * 检查支付方式是否可用
     * @param payType 支付方式
     * @return 是否支付方式可用
     */
    public final boolean isPayValid(PayType payType) {
        // Answered by the shared plugin manager for the given type, not for this strategy's own
        // mType.
        return PaymentPluginManager.Companion.getInstance().isPayValid(payType);
    }
}
