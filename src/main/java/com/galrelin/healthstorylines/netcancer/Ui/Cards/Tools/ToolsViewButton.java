/*
 * Binds one tool tile inside a RecyclerView list: the constructor looks up the tile's child views
 * once, and setContent pushes a ToolItem's name, colors, icons, elevation and scale onto them.
 * After setContent, the adapter can override single properties through the other setters.
 * Background and text colors are cached so that setSelected can switch to light gray and back
 * again. Two static helpers estimate a tile's height, the icon part from dimension resources and
 * the label part by measuring a throwaway TextView, without needing a bound holder.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Tools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Menu.IconFont;

public class ToolsViewButton extends RecyclerView.ViewHolder {


    private View mItemView;
    private ImageView mBackground;
    private ImageView mIcon;
    /**
     * The last colors passed to setBackgroundColor and setTextColor. setSelected(false) restores
     * exactly these, so a later call to either setter changes what "unselected" looks like.
     */
    private int mBackgroundColor;
    private int mTextColor;
    private TextView mToolName;
    private TextView mImageFont;
    /**
     * Assigned only in setContent. setRemoveIconVisible reads it, so that method must not run
     * before the first setContent.
     */
    private ToolItem mToolItem;
    private ImageView mRemoveIcon;
    private View mIconContainer;
    private ImageView mStroke;

    public ToolsViewButton(View itemView) {
        super(itemView);
        mItemView = itemView;
        mBackground = mItemView.findViewById(R.id.toolBackground);
        mStroke = mItemView.findViewById(R.id.stroke);
        mIcon = mItemView.findViewById(R.id.icon);
        mToolName = mItemView.findViewById(R.id.toolName);
        mImageFont = mItemView.findViewById(R.id.imageFont);
        mRemoveIcon = mItemView.findViewById(R.id.removeToolIcon);
        mIconContainer = mItemView.findViewById(R.id.iconContainer);
    }

    public void setToolName(String name) {
        mToolName.setText(name);
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        mBackground.setColorFilter(color);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mToolName.setTextColor(color);
    }

    public void setStrokeColor(int color) {
        mStroke.setColorFilter(color);
    }

    public void setIconColor(int color) {
        mImageFont.setTextColor(color);
        mIcon.setColorFilter(color);
    }

    public void setIcon(int iconId) {
        // A resource id of 0 means no drawable. The image view is taken out of the layout (GONE)
        // so that a recycled holder does not keep showing an older image.
        if (iconId != 0) {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageResource(iconId);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }

    public void setRemoveIconVisible(boolean removeIconVisible) {
        // Core items never show the remove icon, even in edit mode.
        if (removeIconVisible && !mToolItem.isCore()) {
            mRemoveIcon.setVisibility(View.VISIBLE);
        } else {
            mRemoveIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Selection tints the background and the label with the same light gray. Deselecting goes back
     * to the cached colors rather than to the ToolItem's values.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            int color = ContextCompat.getColor(mItemView.getContext(), R.color.light_gray);
            mBackground.setColorFilter(color);
            mToolName.setTextColor(color);
        } else {
            mBackground.setColorFilter(mBackgroundColor);
            mToolName.setTextColor(mTextColor);
        }
    }

    public void setFontIcon(IconFont iconFont) {
        if (iconFont != null) {

            // When there is no font file, the typeface already on the view is kept, and on a
            // recycled holder that can be the previous item's font. A null iconFont clears the
            // glyph text instead.
            if (iconFont.fontFile != null) {
                Typeface typeface = Typeface.createFromAsset(mItemView.getContext().getAssets(), iconFont.fontFile);
                mImageFont.setTypeface(typeface);
            }
            mImageFont.setText(iconFont.iconCharacter);
        } else {
            mImageFont.setText("");
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        mItemView.setOnClickListener(listener);
    }

    /**
     * mToolItem is stored first because later calls such as setRemoveIconVisible depend on it.
     * Every visual property is reassigned, including elevation 8 px and scale 1, so that overrides
     * applied to a recycled holder at another position are cleared. Per-position overrides must
     * therefore come after this call.
     */
    public void setContent(ToolItem toolItem) {
        this.mToolItem = toolItem;
        setStrokeColor(toolItem.getStrokeColor());
        setIconColor(toolItem.getIconColor());
        setToolName(toolItem.getToolName());
        setTextColor(toolItem.getTextColor());
        setFontIcon(toolItem.getIconFont());
        setIcon(toolItem.getIconId());
        setBackgroundColor(toolItem.getBackgroundColor());
        setElevation(8);
        setScale(1);
    }

    public ToolItem getToolItem() {
        return mToolItem;
    }

    public Context getContext() {
        return mItemView.getContext();
    }

    public void setElevation(int elevation) {
        // View elevation exists only from API 21 (Lollipop), so on older versions the call is
        // skipped. The value is in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mIconContainer.setElevation(elevation);
    }

    public void setScale(float scale) {
        // Both axes are updated together, and only when the current X scale differs. Repeated
        // binds at the same scale therefore leave the view untouched.
        if (mIconContainer.getScaleX() != scale) {
            mIconContainer.setScaleX(scale);
            mIconContainer.setScaleY(scale);
        }
    }

    public static int getIconHeight(Context context) {
        // The two dimensions are read in pixels, added, and then truncated. For example, 48.6 +
        // 8.5 = 57.1 gives 57.
        return (int) (context.getResources().getDimension(R.dimen.tools_view_button_icon_size) + context.getResources().getDimension(R.dimen.tools_view_button_icon_margin));
    }

    public static int getTextHeight(Context context, CharSequence text, int textSize, int deviceWidth,
                             Typeface typeface, int sidePadding) {
        // The TextView is never attached to a window; it exists only to measure the text with the
        // given font, size and side padding.
        TextView textView = new TextView(context);
        textView.setPadding(sidePadding, 0, sidePadding, 0);
        textView.setTypeface(typeface);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        // textSize is taken as raw pixels, not sp, so callers pass dimension values that have
        // already been converted.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Width is capped (AT_MOST) and height is unconstrained, so the measured height is what
        // the wrapped text needs at that width. A label that wraps onto two lines yields roughly
        // two line heights.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = textView.getMeasuredHeight();

        return (measuredHeight);
    }


}
