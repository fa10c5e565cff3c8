/*
 * Holds the display options for a WebView screen: the page URL plus header, title, button,
 * loading, progress, error-panel, orientation and user-agent settings. Only url is a constructor
 * parameter, so the generated equals, hashCode and copy consider url alone, and copy gives the new
 * instance default values for every other field. All other options are mutable vars set after
 * construction. Serializable lets the whole object go through Java serialization.
 */
package com.galnotra.sdk.base.web

import android.content.pm.ActivityInfo
import java.io.Serializable

data class WebViewParams(
    val url: String
) : Serializable {
    /**
     * header 背景颜色
     */
    var bgHeader: String? = null

    /**
     * 是否显示 header, 默认 true
     */
    var isShowHeader: Boolean = true

    /**
     * title 背景颜色
     */
    var bgTitle: String? = null

    /**
     * WebView 背景颜色
     */
    var bgWebView: String? = null

    /**
     * title 文字内容
     */
    var title: String? = null


    /**
     * 返回按钮样式
     */
    var returnRes: Int = -1

    /**
     * 关闭按钮样式
     */
    var closeRes: Int = -1

    /**
     * 是否显示 关闭按钮，默认 true
     */
    var showCloseBtn: Boolean = true

    /**
     * 刷新按钮样式
     */
    var refreshRes: Int = -1

    /**
     * 是否 显示 loading dialog
     */
    var isShowLoading: Boolean = false

    /**
     * loading 文本内容
     */
    var loadingContent: String? = null

    /**
     * 是否显示 进度条，默认 true
     */
    var isShowProgress: Boolean = true

    /**
     * 进度条 样式
     */
    var bgProgress: String? = null

    /**
     * 错误界面的图标样式
     */
    var errorPanelIcon: Int = -1

    /**
     * 错误界面的文案样式
     */
    var bgErrPanelText: String? = null

    /**
     * 错误界面的重试按钮背景样式
     */
    var bgErrPanelRetry: String? = null

    /**
     * 错误界面的重试按钮文字样式
     */
    var bgErrPanelRetryText: String? = null


    /**
     * 错误界面的关闭按钮样式
     */
    var bgErrPanelClose: String? = null


    /**
     * Defaults to true; in this file it is read only by toString.
     */
    var showErrPanelCloseBtn: Boolean = true

    /**
     * 是否以横屏样式全屏显示，SCREEN_ORIENTATION_UNSPECIFIED -1-满屏（横竖屏自适应）、SCREEN_ORIENTATION_LANDSCAPE 0-满横屏、 SCREEN_ORIENTATION_PORTRAIT 1-满竖屏
     */
    var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    /**
     * Defaults to an empty string rather than null, unlike the colour fields, and toString leaves
     * it out.
     */
    var ua: String = ""

    /**
     * Replaces the generated data-class toString, which would print url only, with a hand-written
     * list of the settings.
     */
    override fun toString(): String {
        // Unset strings print as null inside quotes, e.g. bgHeader='null'; showCloseBtn and
        // showErrPanelCloseBtn are quoted while the other booleans are not.
        return "WebviewParams{" +
                "bgWebView='" + bgWebView + '\'' +
                ", bgHeader='" + bgHeader + '\'' +
                ", showHeader=" + isShowHeader +
                ", bgTitle='" + bgTitle + '\'' +
                ", title='" + title + '\'' +
                ", returnRes=" + returnRes +
                ", closeRes=" + closeRes +
                ", showCloseBtn='" + showCloseBtn + '\'' +
                ", refreshRes=" + refreshRes +
                ", showLoading=" + isShowLoading +
                ", loadingContent='" + loadingContent + '\'' +
                ", bgProgress='" + bgProgress + '\'' +
                ", showProgress=" + isShowProgress +
                ", errorPanelIcon=" + errorPanelIcon +
                ", bgErrPanelText='" + bgErrPanelText + '\'' +
                ", bgErrPanelRetry='" + bgErrPanelRetry + '\'' +
                ", bgErrPanelRetryText='" + bgErrPanelRetryText + '\'' +
                ", showErrPanelCloseBtn='" + showErrPanelCloseBtn + '\'' +
                ", orientation=" + orientation +
                ", url='" + url + '\'' +
                '}'
    }
}
