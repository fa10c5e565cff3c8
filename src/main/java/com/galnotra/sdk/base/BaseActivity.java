package com.galnotra.sdk.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galnotra.sdk.base.observer.Observables;

/**
 * The SDK's activities (fragment hosts): each is recorded in ActivityRecord while it lives; one
 * marked NotifyLifeCycle reports its activity results to the SDK's observers.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRecord.getInstance().add(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getClass().isAnnotationPresent(NotifyLifeCycle.class)) {
            Observables.getInternal().notifyObservers(Observables.MSG_ACTIVITY_RESULT, this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityRecord.getInstance().remove(this);
        super.onDestroy();
    }
}
