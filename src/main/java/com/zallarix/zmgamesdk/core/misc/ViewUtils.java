package com.zallarix.zmgamesdk.core.misc;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks a view tree.
 */
public class ViewUtils {

    public interface ViewFilter {
        boolean matches(View view);

        void apply(View view);
    }

    /** Applies the filter to the root and every view under it that it matches. */
    public static void traverse(View root, ViewFilter filter) {
        if (root == null) {
            return;
        }
        if (filter.matches(root)) {
            filter.apply(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                traverse(group.getChildAt(i), filter);
            }
        }
    }

}
