/*
 * Helpers for screen metrics: they log and return the display size and density, convert between dp
 * and pixels, derive heights from widths for fixed aspect ratios, and measure the system bar
 * heights. The class also builds a repeating bitmap background and recolours a view's existing
 * background. Every method is static and reads fresh values from the given Context each call, so
 * no state is kept between calls.
 */
package com.norremex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;

public class DisplayUtil {
    /**
     * Writes the pixel width, pixel height and density dpi from the resources' DisplayMetrics to
     * the debug log under the tag "DisplayUtil".
     */
    public static void logDisplayInfo(Context context) {

        DisplayMetrics disp = context.getResources().getDisplayMetrics();

        int dpi = disp.densityDpi;
        int width = disp.widthPixels;
        int height = disp.heightPixels;

        CommonUtils.logDebug("DisplayUtil", "== displayInfo");
        CommonUtils.logDebug("DisplayUtil", "== width: " + width);
        CommonUtils.logDebug("DisplayUtil", "== height:" + height);
        CommonUtils.logDebug("DisplayUtil", "== dpi:" + dpi);
    }

    /**
     * return screen width
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics disp = context.getResources().getDisplayMetrics();

        return disp.widthPixels;
    }

    /**
     * return screen height
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics disp = context.getResources().getDisplayMetrics();

        return disp.heightPixels;
    }

    /**
     * Scales by the float density and truncates rather than rounds, e.g. density 2.625 and 10 dp
     * give 26.25, returned as 26.
     */
    public static int dpToPxInt(Context context, float dp) {
        DisplayMetrics disp = context.getResources().getDisplayMetrics();
        int result = (int) (disp.density * dp);
        return result;
    }

    public static float dpToPx(Context context, float dp) {

        DisplayMetrics disp = context.getResources().getDisplayMetrics();
        int dpi = disp.densityDpi;
        // Derives the scale from the dpi bucket divided by the 160 dpi baseline, e.g. 480 dpi
        // gives 3.0, so 10 dp becomes 30.0 px with no rounding.
        float result = dp * (dpi / 160f);

        return result;
    }

    public static float pxToDp(Context context, float px) {

        DisplayMetrics disp = context.getResources().getDisplayMetrics();
        int dpi = disp.densityDpi;
        // Inverse of dpToPx with the same factor, e.g. 30 px at 480 dpi gives 10.0 dp.
        float result = px / (dpi / 160f);

        return result;
    }

    public static int getDensityDpi(Context context) {
        DisplayMetrics disp = context.getResources().getDisplayMetrics();
        return disp.densityDpi;
    }

    public static int widthToHeight16x9(int width) {
        // Divides before multiplying in double precision, then rounds, e.g. 1080 gives 607.5,
        // rounded to 608.
        return (int) Math.round((double) width / 16.0 * 9.0);
    }

    // height for a 9:6.7 ratio
    public static int widthToHeightRatio9x6Point7(int width) {
        // Same pattern with 9 and 6.7, e.g. 900 gives 670.
        return (int) Math.round((double) width / 9.0 * 6.7);
    }

    /**
     * Returns null for a null Context; otherwise the decoded bitmap repeats on both axes to fill
     * whatever bounds the drawable gets.
     */
    public static BitmapDrawable createTiledDrawable(Context ctx, int resId) {
        if (ctx == null) {
            return null;
        }
        // BitmapFactory returns null when the resource cannot be decoded, and the drawable is then
        // built around that null bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId);
        BitmapDrawable drawable = new BitmapDrawable(ctx.getResources(), bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    /**
     * Changes only the background already set on the view: a ShapeDrawable gets its paint colour
     * replaced, a GradientDrawable only gets a 3 px stroke in that colour while its fill stays,
     * and a ColorDrawable gets its colour replaced. Any other background type, a null background,
     * or a null Context or view leaves the view unchanged.
     */
    public static void setViewBackgroundColor(Context ctx, View view, @ColorRes int resId) {

        if (ctx != null && view != null) {
            Drawable drawable = view.getBackground();
            if (drawable instanceof ShapeDrawable) {
                ((ShapeDrawable) drawable).getPaint().setColor(ContextCompat.getColor(ctx, resId));
            } else if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setStroke(3, ContextCompat.getColor(ctx, resId));
            } else if (drawable instanceof ColorDrawable) {
                ((ColorDrawable) drawable).setColor(ContextCompat.getColor(ctx, resId));
            }
        }
    }

    public static int getNavigationBarHeight(Context ctx) {
        // difference between the real display height and the app's display height
        int navigationBarHeight = 0;
        // A context that is not an Activity has no window manager to query here, so the result
        // stays 0.
        if(ctx != null && ctx instanceof Activity) {
            // One DisplayMetrics object is filled twice, so the first height must be copied into
            // an int before getRealMetrics overwrites it.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int realHeight = displayMetrics.heightPixels;
            ((Activity)ctx).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            int displayHeight = displayMetrics.heightPixels;
            // Only a positive difference counts, e.g. a full height of 2340 and a usable height of
            // 2214 give 126; equal heights keep 0.
            if(displayHeight > realHeight) {
                navigationBarHeight = displayHeight - realHeight;
            }
        }
        return navigationBarHeight;
    }

    public static int getStatusBarHeight(Context ctx) {
        // 0 on xlarge screens
        int result = 0;
        // The masked screenLayout bits give the size class, and only a size class other than
        // xlarge goes on to the lookup.
        if(ctx != null && (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Looks up the framework dimension by name; getIdentifier returns 0 when no such
            // resource exists, which leaves the result at 0.
            int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if(resourceId > 0) {
                result = ctx.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

}
