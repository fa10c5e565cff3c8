package com.galnotra.sdk.base.ui.view

import android.view.View
import android.widget.TextView

/** Runs action on each click. */
fun View.doOnClick(action: () -> Unit) {
    setOnClickListener { action() }
}

/** The text typed, without surrounding spaces. */
fun TextView.getValue(): String = text.toString().trim()

