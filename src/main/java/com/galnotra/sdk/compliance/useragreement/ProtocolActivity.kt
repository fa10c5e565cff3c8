/*
 * Shows the agreement layout and hands the user's choice to ProtocolUI.onAnswer before finishing.
 * onDestroy also reports a decline, which ProtocolUI ignores once an answer has been taken. So
 * closing the screen any other way counts as declining.
 */
package com.galnotra.sdk.compliance.useragreement

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.galnotra.sdk.R

/** The agreement screen: the agreement text with Accept and Decline; leaving it declines. */
class ProtocolActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lilith_sdk_activity_protocol)
        val accept: View = findViewById(R.id.lilith_sdk_protocol_accept)
        val decline: View = findViewById(R.id.lilith_sdk_protocol_decline)
        accept.setOnClickListener { answer(true) }
        decline.setOnClickListener { answer(false) }
    }

    private fun answer(accepted: Boolean) {
        ProtocolUI.onAnswer(this, accepted)
        finish()
    }

    override fun onDestroy() {
        ProtocolUI.onAnswer(this, false)
        super.onDestroy()
    }
}
