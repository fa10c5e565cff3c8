/*
 * Works as a launch trampoline: it opens UrsaUnityPlayerActivity and then finishes itself at once.
 */
package com.fendenia.ursasdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class EnterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Ursa", "Ursa log EnterAct onCreate");
        Intent intent = new Intent(this, UrsaUnityPlayerActivity.class);
        // If UrsaUnityPlayerActivity is already in the task, the activities above it are cleared
        // rather than a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
