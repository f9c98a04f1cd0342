/*
 * Returns a drawable for a resource id through whichever call the running platform level supports.
 */
package com.dorrorel.talkpic.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Wraps calls whose API changed between platform versions.
 */
public class SupportDepractedUtil {

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(id);
        }
        // Reached only below API 21, where Context.getDrawable is absent, hence the deprecation
        // suppression.
        return context.getResources().getDrawable(id);
    }
}
