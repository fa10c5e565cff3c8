// Stand-in for kace (com.kanyun.kace): the view cache behind AndroidExtensions.
package com.kanyun.kace;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Finds views under the owner's current root view and keeps them by id; a new root (a fragment's
 * view made again) empties the cache.
 */
public class AndroidExtensionsImpl implements AndroidExtensions {
    private final SparseArray<View> mCache = new SparseArray<>();
    private View mRoot;

    @Override
    public <T extends View> T findViewByIdCached(Object owner, int id, Class<T> clazz) {
        View root = rootOf(owner);
        if (root != mRoot) {
            mCache.clear();
            mRoot = root;
        }
        View view = mCache.get(id);
        if (view == null && root != null) {
            view = root.findViewById(id);
            mCache.put(id, view);
        }
        return clazz.cast(view);
    }

    private static View rootOf(Object owner) {
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getView();
        }
        if (owner instanceof Activity) {
            return ((Activity) owner).getWindow().getDecorView();
        }
        return (View) owner;
    }
}
