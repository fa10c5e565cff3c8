package com.galnotra.sdk.base.ui

import android.content.res.Configuration

/**
 * A page that re-applies its sizes when its host's configuration changes (the host calls these
 * from onConfigurationChanged) instead of being made again.
 */
interface ResponsiveRefreshable {
    /** The screen width changed; called before onResponsiveConfigChanged. */
    fun onResponsiveDialogWidthChanged(configuration: Configuration) {
    }

    fun onResponsiveConfigChanged(newConfig: Configuration)
}
