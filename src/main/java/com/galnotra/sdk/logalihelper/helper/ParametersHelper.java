/*
 * Holds, as one process-wide object, the app, device, user, privacy, config and risk-data beans
 * plus a channel string that the logging helper reads its parameters from. Callers fill it through
 * chained init methods, each of which returns the same object. The other code reads single values
 * through getters, and each getter delegates to whichever bean is current when it is called. Beans
 * start as default instances, so getters work before any init call, and toString gathers every
 * getter into one summary line.
 */
package com.galnotra.sdk.logalihelper.helper;

import com.galnotra.sdk.logalihelper.helper.bean.AppInfo;
import com.galnotra.sdk.logalihelper.helper.bean.ConfigInfo;
import com.galnotra.sdk.logalihelper.helper.bean.DeviceInfo;
import com.galnotra.sdk.logalihelper.helper.bean.PrivacyInfo;
import com.galnotra.sdk.logalihelper.helper.bean.RiskDataInfo;
import com.galnotra.sdk.logalihelper.helper.bean.UserInfo;

import java.util.List;
import java.util.Map;

public class ParametersHelper {

    /**
     * Created lazily by getInstance and volatile, so a thread that passes the unlocked null check
     * sees a fully built object, which double-checked locking relies on.
     */
    public static volatile ParametersHelper instance;

    /**
     * Replaced as a whole by initPrivacyInfo, and the same holds for appInfo, configInfo and
     * riskDataInfo with their init methods; passing null there makes every getter that reads that
     * bean throw NullPointerException.
     */
    public PrivacyInfo privacyInfo = new PrivacyInfo();
    public AppInfo appInfo = new AppInfo();
    /**
     * Final, unlike the beans above: initDeviceInfo and initUserInfo fill these objects in place,
     * so a reference held elsewhere sees the new values.
     */
    public final DeviceInfo deviceInfo = new DeviceInfo();
    public final UserInfo userInfo = new UserInfo();
    public ConfigInfo configInfo = new ConfigInfo();
    public RiskDataInfo riskDataInfo = new RiskDataInfo();
    /**
     * Starts as an empty string, not null; initChannelInfo replaces it with whatever is passed,
     * null included.
     */
    public String channelInfo="";
    public static ParametersHelper getInstance() {
        // The outer test skips the lock once the instance exists, and the inner test stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ParametersHelper.class) {
                if (instance == null) {
                    instance = new ParametersHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Stores the reference and copies no fields, so later changes the caller makes to the passed
     * object show up in the getters; returning this lets the init calls be chained.
     */
    public ParametersHelper initPrivacyInfo(PrivacyInfo privacyInfo) {
        this.privacyInfo = privacyInfo;
        return this;
    }

    public ParametersHelper initAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }


    public ParametersHelper initConfigInfo(ConfigInfo configInfo) {
        this.configInfo = configInfo;
        return this;
    }
    public ParametersHelper initRiskDataInfo(RiskDataInfo riskDataInfo) {
        this.riskDataInfo = riskDataInfo;
        return this;
    }

    /**
     * @param openId   openId
     * @param roleId   roleId
     * @param serverId serverId
     * @param role_level role_level
     * @return ParametersHelper
     */
    public ParametersHelper initUserInfo(String openId, String roleId, String serverId, String role_level) {
        // Delegates to the bean's own init, so how the four strings are kept is decided there; the
        // userInfo object itself stays the same.
        userInfo.init(openId, roleId, serverId, role_level);
        return this;
    }

    /**
     * @param soc soc
     * @param gpu gpu
     * @return ParametersHelper
     */
    public ParametersHelper initDeviceInfo(String soc, String gpu) {
        deviceInfo.init(soc, gpu);
        return this;
    }

    /**
     * @param channelInfo channel_info
     * @return ParametersHelper
     */
    public ParametersHelper initChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
        return this;
    }

    public String getAdid() {
        return privacyInfo.getAdid();
    }
    /**
     * Prints the value to standard output, then stores it in the current privacyInfo, so a later
     * initPrivacyInfo call replaces that bean and drops this value.
     */
    public void setAdid(String adid) {
        System.out.println("ad_id = " + adid);
        privacyInfo.setAdid(adid);
    }

    public String getGoogleAdId() {
        return privacyInfo.getGoogleAdId();
    }

    public String getAfid() {
        return privacyInfo.getAfid();
    }
    public void setAfid(String afid) {
        System.out.println("af_id = " + afid);
        privacyInfo.setAfid(afid);
    }

    /**
     * Like setAdid and setAfid, this writes into the current privacyInfo only, so the value is
     * lost if initPrivacyInfo is called afterwards.
     */
    public void setCloudAndroidId(String cloudAndroidId) {
        privacyInfo.setCloudAndroidId(cloudAndroidId);
    }


    public String getPackageName() {
        return appInfo.getPackageName();
    }

    public String getGameId() {
        return appInfo.getGameID();
    }

    public String getEnvId() {
        return appInfo.getEnvId();
    }

    public String getSdkVersion() {
        return appInfo.getSdkVersion();
    }

    public String getChannelName() {
        return appInfo.getChannelName();
    }

    public String getChannelId() {
        return appInfo.getChannelId();
    }

    public String getInstallId() {
        return appInfo.getInstallId();
    }

    public String getOpenId() {
        return userInfo.getOpenId();
    }

    public String getRoleId() {
        return userInfo.getRoleId();
    }

    public String getServerId() {
        return userInfo.getServerId();
    }

    public String getSocModel() {
        return deviceInfo.getSocModel();
    }

    public String getGpuModel() {
        return deviceInfo.getGpuModel();
    }

    public String getAppId() {
        return appInfo.getAppId();
    }

    public boolean isProdState() {
        return appInfo.isProdState();
    }

    public String getAndroidId() {
        return privacyInfo.getAndroidId();
    }

    public String getImei() {
        return privacyInfo.getImei();
    }

    public String getImsi() {
        return privacyInfo.getImsi();
    }

    public String getMac() {
        return privacyInfo.getMac();
    }

    public String getDrmId() {
        return privacyInfo.getDrmId();
    }

    public String getDeviceAbi() {
        return privacyInfo.getDeviceAbi();
    }

    public String getLang() {
        return appInfo.getLang();
    }

    public List<String> getUrlHostList() {
        return appInfo.getUrlHostList();
    }

    /**
     * Exposes the config bean's error-log switch under a store-enable name, read from whichever
     * ConfigInfo is current at call time.
     */
    public boolean getSdkErrorLogStoreEnable() {
        return configInfo.isSdkErrorLogSwitch();
    }

    public boolean getGameDebugLogStoreEnable() {
        return configInfo.isGameDebugLogSwitch();
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    /**
     * Returns the map the risk-data bean supplies as the common parameters; getSlsTagParams does
     * the same for tags.
     */
    public Map<String, String> getSlsCommonParams() {
        return riskDataInfo.getCommon();
    }

    public Map<String, String> getSlsTagParams() {
        return riskDataInfo.getTag();
    }

    public String getGmOpenId() {
        return userInfo.getGmOpenId();
    }

    @Override
    public String toString() {
        // Every field is read through its getter at call time, and a null value prints as the text
        // null; isProdState and urlHostList are written without quotes, the list in its own
        // toString form.
        return "ParametersHelper{" +
                "gameID='" + getGameId() + '\'' +
                ", version='" + getSdkVersion() + '\'' +
                ", adid='" + getAdid() + '\'' +
                ", packageName='" + getPackageName() + '\'' +
                ", appId='" + getAppId() + '\'' +
                ", envId='" + getEnvId() + '\'' +
                ", channelName='" + getChannelName() + '\'' +
                ", channelId='" + getChannelId() + '\'' +
                ", installId='" + getInstallId() + '\'' +
                ", openId='" + getOpenId() + '\'' +
                ", roleId='" + getRoleId() + '\'' +
                ", serverId='" + getServerId() + '\'' +
                ", socModel='" + getSocModel() + '\'' +
                ", gpuModel='" + getGpuModel() + '\'' +
                ", androidId='" + getAndroidId() + '\'' +
                ", imei='" + getImei() + '\'' +
                ", mac='" + getMac() + '\'' +
                ", googleAid='" + getGoogleAdId() + '\'' +
                ", drmId='" + getDrmId() + '\'' +
                ", deviceAbi='" + getDeviceAbi() + '\'' +
                ", lang='" + getLang() + '\'' +
                ", imsi='" + getImsi() + '\'' +
                ", isProdState=" + isProdState() +
                ", urlHostList=" + getUrlHostList() +
                ", gmOpenId=" + '\'' + getGmOpenId() + '\'' +
                '}';
    }
}
