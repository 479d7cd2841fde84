/*
 * Static shortcuts that read resources through the Resources of AppContext.get(), fetched again on
 * each call.
 */
package com.soldador.support.app.resources;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.AnyRes;
import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.soldador.support.app.AppContext;

public class AppResources {
    
    @NonNull
    public static Bitmap getBitmap(@AnyRes final int pBitmapId) {
        final Resources resources = AppContext.get().getResources();
        // Null options make BitmapFactory decode with its defaults.
        return BitmapFactory.decodeResource(resources, pBitmapId, null);
    }
    
    public static int getColor(@ColorRes final int pColorId) {
        // Uses the single-argument Resources.getColor, which resolves the color without a theme.
        return AppContext.get().getResources().getColor(pColorId);
    }
    
    @NonNull
    public static String getString(@StringRes final int pStringId) {
        // Throws Resources.NotFoundException for an id with no string.
        return AppContext.get().getResources().getString(pStringId);
    }
    
    @NonNull
    public static String getString(@StringRes final int pStringId, @Nullable final Object... pFormatArgs) {
        // The resource string serves as a format string for pFormatArgs, as with String.format.
        return AppContext.get().getResources().getString(pStringId, pFormatArgs);
    }
    
    public static float getDimension(@DimenRes final int pDimenId) {
        // Returns the dimension already converted to pixels for the current display metrics,
        // unrounded.
        return AppContext.get().getResources().getDimension(pDimenId);
    }
    
    public static int getInteger(@IntegerRes final int pDimenId) {
        return AppContext.get().getResources().getInteger(pDimenId);
    }
    
    public static boolean getBoolean(@BoolRes final int pBoolId) {
        return AppContext.get().getResources().getBoolean(pBoolId);
    }
    
}
