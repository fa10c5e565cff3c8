package com.galnotra.sdk.base.ui

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

/** Resources as they resolve for a configuration (its size qualifiers), for the refresh extensions. */
class ResponsiveResolver(context: Context, configuration: Configuration) {
    val resources: Resources = context.createConfigurationContext(configuration).resources
}
