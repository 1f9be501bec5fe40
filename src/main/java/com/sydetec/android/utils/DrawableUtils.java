/*
 * Looks up grade images for a user level from resource arrays, and turns on tile repeat for bitmap
 * backgrounds on API levels below 11. The normal and level-up lookups share one private helper and
 * differ only in which typed array they read.
 */
package com.sydetec.android.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.sydetec.android.sdk.model.UserLevel;
import com.sydetec.android.templates.R;

public class DrawableUtils {
    /**
     * Fixes the background repeat for pre API 11 devices.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void fixBackgroundRepeat(View target) {
        if (Build.VERSION.SDK_INT < 11) {
            Drawable bg = target.getBackground();
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                // mutate gives this drawable its own state, so changing the tile mode does not
                // affect other views that share the same bitmap resource.
                bmp.mutate();
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    public static int getGradeImageResouce(Resources resources, UserLevel userLevel) {
        return getGradeImageResouce(resources, R.array.grade_images, userLevel);
    }

    public static int getLevelUpGradeImageResouce(Resources resources, UserLevel userLevel) {
        return getGradeImageResouce(resources, R.array.grade_level_up_images, userLevel);
    }

    /**
     * Grades count from 1, so grade 1 reads index 0 of the array. Returns -1 when the level or the
     * resources are null, or when the index has no resource item. The finally block recycles the
     * TypedArray even if the lookup throws.
     */
    private static int getGradeImageResouce(Resources resources, int resGradeArrayId, UserLevel userLevel) {
        int gradeImage = -1;
        if (userLevel != null && resources != null) {
            TypedArray imgs = resources.obtainTypedArray(resGradeArrayId);
            try {
                gradeImage = imgs.getResourceId(userLevel.grade - 1, -1);
            } finally {
                imgs.recycle();
            }
        }
        return gradeImage;
    }

}
