package com.galnotra.sdk.gamestats

/**
 * 游戏统计上报回调。
 *
 * [onResult] 总是在主线程投递。[success] 表示 `recordEvent` 已成功执行（`requestEventsUpload` 失败只打日志，
 * 不影响结果）；[errCode]/[errMsg] 说明失败原因。
 */
interface GameStatsReportCallback {
    /**
     * 失败码：-5（参数非法） / -1（其它错误） / -13（服务未就绪或生命周期 scope 已关闭） /
     * 10080101（PGS 未登录） / ApiException.statusCode（preflight 抛出 ApiException 时）。
     */
    fun onResult(success: Boolean, errCode: Int, errMsg: String?)
}
