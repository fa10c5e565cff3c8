/*
 * Extension functions that read dimension or drawable resources and apply them to a view's text
 * size, hint size, margins, padding, size or background. Both hint setters share setHintTextSize.
 * The margin and size setters change the existing layout params in place and then assign them back
 * to the view.
 */
package com.galnotra.sdk.base.ui

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

// Size, spacing and background setters for responsive pages: each reads its resource through the
// resolver, so it takes the value for the new configuration.

/** Gives the hint its own text size (the typed text keeps the view's size). */
fun TextView.applyHintTextSize(@DimenRes dimenRes: Int) {
    setHintTextSize(resources.getDimensionPixelSize(dimenRes))
}

fun TextView.refreshHintTextSize(@DimenRes dimenRes: Int, resolver: ResponsiveResolver) {
    setHintTextSize(resolver.resources.getDimensionPixelSize(dimenRes))
}

/**
 * Wraps the hint's plain text in one span over every character, so only the hint gets the size. A
 * null hint leaves the view as it is. toString drops any spans the hint already had.
 */
private fun TextView.setHintTextSize(px: Int) {
    val text = hint?.toString() ?: return
    hint = SpannableString(text).apply { setSpan(AbsoluteSizeSpan(px), 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE) }
}

fun TextView.refreshTextSize(@DimenRes dimenRes: Int, resolver: ResponsiveResolver) {
    // getDimension keeps the fraction. The unit is pixels, so the font scale does not scale the
    // value a second time.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resolver.resources.getDimension(dimenRes))
}

fun View.refreshBackground(@DrawableRes drawableRes: Int, resolver: ResponsiveResolver) {
    background = ResourcesCompat.getDrawable(resolver.resources, drawableRes, context.theme)
}

fun View.refreshMarginTop(@DimenRes dimenRes: Int, resolver: ResponsiveResolver) {
    // A view whose layout params carry no margins, or that has no params yet, is left unchanged.
    // Assigning the params back is what makes the view lay itself out again.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = resolver.resources.getDimensionPixelSize(dimenRes)
    layoutParams = params
}

fun View.refreshMarginHorizontal(@DimenRes dimenRes: Int, resolver: ResponsiveResolver) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val px = resolver.resources.getDimensionPixelSize(dimenRes)
    params.marginStart = px
    params.marginEnd = px
    layoutParams = params
}

/**
 * Relative padding, so start and end follow the layout direction. Top and bottom keep their
 * current values.
 */
fun View.refreshPaddingHorizontal(@DimenRes startRes: Int, @DimenRes endRes: Int, resolver: ResponsiveResolver) {
    setPaddingRelative(resolver.resources.getDimensionPixelSize(startRes), paddingTop,
        resolver.resources.getDimensionPixelSize(endRes), paddingBottom)
}

fun View.refreshPaddingVertical(@DimenRes dimenRes: Int, resolver: ResponsiveResolver) {
    val px = resolver.resources.getDimensionPixelSize(dimenRes)
    setPaddingRelative(paddingStart, px, paddingEnd, px)
}

fun View.refreshSize(@DimenRes dimenRes: Int, resolver: ResponsiveResolver) {
    // Width and height get the same pixel value. A view without layout params is skipped.
    val params = layoutParams ?: return
    val px = resolver.resources.getDimensionPixelSize(dimenRes)
    params.width = px
    params.height = px
    layoutParams = params
}
