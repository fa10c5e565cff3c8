/*
 * Handles push service callbacks: a new registration token is forwarded to Unity as
 * "OnFetchFcmToken", and incoming messages are only logged.
 */
package com.fendenia.ursasdk;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMsgService extends FirebaseMessagingService {

    public MyFirebaseMsgService() {
    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is sent to Unity only. The token stored in SDKHelper is not updated by this
        // method.
        UrsaSDK.sendUnityMsg("OnFetchFcmToken", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d("Ursa", "Remote Message received ["+message+"]");
    }
}
