/*
 * Drives the scan-login screen in three steps. The scanner hands its text to onScanned, which
 * keeps the ticket and shows the confirm button only when a ticket is found. A click on that
 * button sends the ticket through ScanLoginManager, and the reply replaces the prompt with a
 * success or failure message.
 */
package com.galnotra.sdk.base.scanlogin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.stubs.camera.QrScannerStandIn;

/**
 * The scan screen: scans a QR code, asks the user to confirm logging the other device in with
 * this account, confirms it with the server and shows the result.
 */
public class ScanLoginActivity extends BaseActivity {
    private TextView mTitle;
    private TextView mMessage;
    private Button mConfirm;
    private Button mCancel;
    private String mTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_activity_scan_login);
        mTitle = findViewById(R.id.lilith_sdk_scan_title);
        mMessage = findViewById(R.id.lilith_sdk_scan_message);
        mConfirm = findViewById(R.id.lilith_sdk_scan_confirm);
        mCancel = findViewById(R.id.lilith_sdk_scan_cancel);
        // Stays hidden until onScanned finds a ticket, so confirm never runs with a null mTicket.
        mConfirm.setVisibility(View.GONE);
        mConfirm.setOnClickListener(v -> confirm());
        mCancel.setOnClickListener(v -> finish());
        QrScannerStandIn.scan(this::onScanned);
    }

    private void onScanned(String text) {
        mTitle.setText(R.string.lilith_park_sdk_scan_result_title);
        mTicket = ScanLoginManager.ticketOf(text);
        if (mTicket == null) {
            mMessage.setText(R.string.lilith_sdk_scan_login_no_qrcode_detected);
            return;
        }
        mMessage.setText(R.string.lilith_sdk_scan_login_confirm_tips);
        mConfirm.setVisibility(View.VISIBLE);
    }

    private void confirm() {
        // Disabled on the first click and never enabled again, so a ticket is sent at most once
        // per screen. With no logged-in user, the listener still hears the reply, with
        // ERR_NO_USER.
        mConfirm.setEnabled(false);
        ScanLoginManager.confirm(mTicket, (success, errCode, data, result, extra) -> {
            mConfirm.setVisibility(View.GONE);
            // Every reply hides the confirm button, so the relabelled cancel button, which still
            // calls finish, is what closes the screen.
            mCancel.setText(android.R.string.ok);
            mMessage.setText(success ? getString(R.string.lilith_sdk_scan_login_success)
                    : getString(R.string.lilith_sdk_scan_login_fail, errCode));
        });
    }
}
