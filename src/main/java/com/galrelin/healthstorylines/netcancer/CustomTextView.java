/*
 * Text view whose typeface comes from the font asset path given in the customFont attribute of the
 * app's own namespace, or from the default font when that attribute is absent.
 */
package com.galrelin.healthstorylines.netcancer;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

public class CustomTextView extends AppCompatTextView {
    public static final String DEFAULT_FONT ="fonts/avenir-next-regular.ttf";
    public static final String HS_SCHEMA = "http://schemas.android.com/apk/res-auto";
    private static final Map<String, Typeface> cache_normal = new HashMap<>();

    public CustomTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final String typeface = attrs.getAttributeValue(HS_SCHEMA, "customFont");
        String typefaceName = typeface != null ? typeface : DEFAULT_FONT;

        // The static map is shared by every instance and keyed by asset path, so a font already
        // loaded is reused instead of being read from assets again.
        Typeface tf = cache_normal.get(typefaceName);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), typefaceName);
            cache_normal.put(typefaceName, tf);
        }
        this.setTypeface(tf);

    }
}
