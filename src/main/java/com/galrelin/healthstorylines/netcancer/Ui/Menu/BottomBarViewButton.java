/*
 * A compound button that inflates its own layout, holding an icon and a text badge for
 * notifications. When built from XML, it reads its image resource and selected tint from styled
 * attributes. Selecting it tints the icon with that colour, and deselecting it clears the tint.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;

public class BottomBarViewButton extends RelativeLayout {

    private TextView mNotification;
    private ImageView mIcon;
    private Context mContext;

    /**
     * -1 is kept by the code-only constructor, so `init` skips setting an image.
     */
    private int mImageId = -1;
    private int mSelectedColor = 0;

    public BottomBarViewButton(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public BottomBarViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // No default style attribute or default style resource is passed, so only values set on
        // the element or its theme apply.
        TypedArray a=getContext().obtainStyledAttributes(
                attrs,
                R.styleable.BottomBarViewButton,
                0,
                0
        );

        // index 0: image resource, index 1: selected color
        mImageId = a.getResourceId(0, 0);
        // A colour of 0 is the fallback when the attribute is not set.
        mSelectedColor = a.getColor(1, 0);
        // release the TypedArray so that it can be reused.
        a.recycle();
        // `init` runs after the attributes are read, so `mImageId` is already known when the icon
        // is set.
        init();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init() {
        ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_bottom_bar_button, this, true);

        this.mIcon = (ImageView) findViewById(R.id.bottom_menu_icon);
        this.mNotification = (TextView) findViewById(R.id.notification_icon);

        // if image and icon
        if ((mIcon != null) && (mImageId != -1)) {
            mIcon.setImageResource(mImageId);
        }
    }

    public void setNotification(String notificationStr) {
        // A null, empty or whitespace-only string hides the badge, and INVISIBLE keeps its layout
        // space so the icon does not shift.
        if ((notificationStr == null) || (notificationStr.trim().equals(""))) {
            mNotification.setVisibility(View.INVISIBLE);
            mNotification.setText("");
        } else {
            mNotification.setVisibility(View.VISIBLE);
            mNotification.setText(notificationStr);
        }
    }

    public void setNotification(int notificationNum) {
        // A count of 0 becomes "0", which is not blank, so the badge is shown.
        this.setNotification(String.valueOf(notificationNum));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            // The single-colour `ImageView.setColorFilter` tints the icon with SRC_ATOP, and
            // passing null below removes the tint.
            mIcon.setColorFilter(mSelectedColor);
        } else {
            mIcon.setColorFilter(null);
        }
    }
}
