package com.galrelin.healthstorylines.netcancer;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * EditText that applies the font asset named by the customFont attribute,
 * falling back to the default font. Each font is loaded from assets only once.
 */
public class CustomEditText extends EditText {
    public static final String HS_SCHEMA = "http://schemas.android.com/apk/res-auto";

    /**
     * Static, so all instances share it: each font asset is read from assets once per process,
     * keyed by its asset path.
     */
    private static final Map<String, Typeface> cache_bold = new HashMap<String, Typeface>();

    public  CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        final String typeface = attrs.getAttributeValue(HS_SCHEMA, "customFont");
        final String DEFAULT_FONT = "fonts/avenir-next-regular.ttf";
        // Without a customFont attribute, the regular font path is used.
        String typefaceName = typeface != null ? typeface : DEFAULT_FONT;
        Typeface tf = cache_bold.get(typefaceName);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), typefaceName);
            cache_bold.put(typefaceName, tf);
        }
        this.setTypeface(tf);
    }
}
