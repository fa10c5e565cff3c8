package sh.lilith.lilithforum.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.galnotra.sdk.base.config.SDKConfig;

/** The forum's language: the SDK's. */
public class LocaleHelper {

    /** The context with the SDK's locale, for an activity's attachBaseContext. */
    public static Context onAttach(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(SDKConfig.INSTANCE.getLocale());
        return context.createConfigurationContext(config);
    }
}
