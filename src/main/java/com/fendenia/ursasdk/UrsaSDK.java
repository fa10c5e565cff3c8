/*
 * Static entry points the Unity side calls for device utilities: toasts, logging, free disk space,
 * vibration, notification settings, the in-app review flow, and push permission and token queries.
 * Each call that needs a Context takes it from the activity stored in SDKHelper, so setAct must
 * have run first. Events sent back to Unity go to the "SDKEventListener" object.
 */
package com.fendenia.ursasdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public class UrsaSDK {

    public static void setDebugModel(){
        SDKHelper.Instance().isDebugModel = true;
    }
    // Display a temporary buffer message on the UI layer
    public static void MakeAToast(String msg, int len)
    {
        // len is passed straight to Toast as the duration, so it is expected to be the value of
        // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(SDKHelper.Instance().getAct(), msg, len).show();
    }

    public static void Log(String msg){
        Log.d("UrsaSDK", msg);
    }
    public static void LogError(String msg){
        Log.e("UrsaSDK", msg);
    }

    // Get the available space of the data directory in MB
    public static double GetFreeDisk()
    {
        // The free size is available blocks times block size, divided by 1024 twice to turn bytes
        // into MB. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which is
        // 3906.25 MB.
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        // Both counts are held as doubles, so the result keeps its fractional MB.
        double blockSize = sf.getBlockSizeLong();
        double freeSize = sf.getAvailableBlocksLong();
        double mbSize = freeSize * blockSize / (1024.0 * 1024);
        return mbSize;
    }

    //get sha256
    public static String GetSha256(){
        return SignatureUtils.getSha256(SDKHelper.Instance().getAct().getApplicationContext());
    }

    public static void vibrateOnce(long duration, int amplitude) {
        Vibrator v = (Vibrator) SDKHelper.Instance().getAct().getSystemService(Context.VIBRATOR_SERVICE);
        // duration is in milliseconds. amplitude must be from 1 to 255 or
        // VibrationEffect.DEFAULT_AMPLITUDE, or createOneShot throws.
        VibrationEffect effect = VibrationEffect.createOneShot(duration, amplitude);
        v.vibrate(effect);
    }

    public static void vibrateCancel(){
        Vibrator v = (Vibrator) SDKHelper.Instance().getAct().getSystemService(Context.VIBRATOR_SERVICE);
        v.cancel();
    }

    public static void sendUnityMsg(String func, String msg){
        // UnitySendMessage takes a GameObject name, the name of a method on it and one string
        // argument.
        UnityPlayer.UnitySendMessage("SDKEventListener", func, msg);
    }

    public static void RestartUnity(){
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    // Jump to the system notification settings
    public static void jumpPushSetting(int channelID) {
        // Builds an intent for the app's notification settings on the given channel, passing the
        // channel id as a string. If building that intent throws, it falls back to the app details
        // screen.
        Intent intent = new Intent();
        try
        {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", SDKHelper.Instance().getAct().getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", String.valueOf(channelID));
        }
        catch (Exception e)
        {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", SDKHelper.Instance().getAct().getPackageName(), null));
        }
        SDKHelper.Instance().getAct().startActivity(intent);
    }

    public static void goReview(){
        // InAppReview
        ReviewManager reviewManager = ReviewManagerFactory.create(SDKHelper.Instance().getAct());
        // The review request completes asynchronously. The review is launched only if the request
        // succeeds, and a failure is dropped without telling Unity.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // The activity is looked up again when the listener runs, rather than reusing the
                // one the manager was created with.
                reviewManager.launchReviewFlow(SDKHelper.Instance().getAct(), reviewInfo);
            }
        });
    }
    // return the permission request status evaluated by UrsaUnityPlayerActivity
    public static int getPushPermissionState(){
        return SDKHelper.Instance().getAct().evaluatePermissionRequestStatus();
    }
    public static void queryPushPermission(){
        SDKHelper.Instance().getAct().requestNotificationPermission();
    }
    public static void openAppNotificationSettings(){
        SDKHelper.Instance().getAct().openAppNotificationSettings();
    }
    public static void queryFcmToken(){
        SDKHelper.Instance().getAct().queryFcmToken();
    }
    /**
     * Returns the token last stored with setFcmToken, or the empty string if none has been stored.
     */
    public static String getFirebaseToken(){
        return SDKHelper.Instance().getFcmToken();
    }

}
