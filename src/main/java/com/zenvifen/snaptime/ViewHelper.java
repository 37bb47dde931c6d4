/*
 * Walks a view tree depth first: for each view it detaches the background drawable's callback and
 * clears any image drawable, then empties each group that is not an AdapterView once its children
 * are done.
 */
package com.zenvifen.snaptime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases the drawables of a view tree so a finished activity can be collected.
 */
class ViewHelper {

    static void unbindDrawables(View view) {
        // Clearing the callback stops the drawable from keeping a reference back to this view.
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ImageView)
            ((ImageView) view).setImageDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited before removeAllViews; removing them first would drop
            // getChildCount to zero and skip them.
            for (int i = 0; i < group.getChildCount(); i++)
                unbindDrawables(group.getChildAt(i));
            // AdapterView does not support removeAllViews.
            if (!(group instanceof AdapterView))
                group.removeAllViews();
        }
    }
}
