// Stand-in for kace (com.kanyun.kace), the Kotlin compiler plug-in that gives classes a cached
// findViewById: a class delegates this interface to an AndroidExtensionsImpl.
package com.kanyun.kace;

import android.view.View;

public interface AndroidExtensions {
    /** The view of id under owner (a Fragment, an Activity or a View), found once per view tree. */
    <T extends View> T findViewByIdCached(Object owner, int id, Class<T> clazz);
}
