package com.galrelin.healthstorylines.netcancer.Ui.Menu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;

/**
 * This is an individual column on the menu and contains a name and picture
 * Has the option of either using bitmap or font as source for the image
 */
public class MenuItemButton extends RelativeLayout {

    /** The view holding the icon character drawn with an icon font */
    private TextView mImageFont;
    /** The view holder for the notification text */
    private TextView mNotification;
    /** The view holder for the icon bitmap */
    private ImageView mImageIcon;
    /** The view holding the name of the menu item */
    private TextView mName;
    /** The RelativeLayout part of the icon */
    private RelativeLayout mIconContainer;

    /**
     * Inflates for context when using widget inside of app
     * @param context
     */
    public MenuItemButton(Context context) {
        super(context);
        init();
    }

    /**
     * Inflates for context and attribute set
     * @param context
     * @param attrs
     */
    public MenuItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout and labels each of the fields based on the id
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below can find them.
        inflater.inflate(R.layout.item_menu, this, true);

        mImageFont = (TextView) findViewById(R.id.item_image_font);
        mNotification = (TextView) findViewById(R.id.notification_icon);
        mImageIcon = (ImageView) findViewById(R.id.image_icon);
        mName = (TextView) findViewById(R.id.item_name);
        mIconContainer = (RelativeLayout) findViewById(R.id.iconContainer);
    }

    /**
     * Sets the content attributes of this single menu item
     * @param item
     */
    public void setContent(MenuFragment.MenuItem item) {
        // A font icon wins over iconId; when iconFont is set the ImageView is left untouched.
        if (item.iconFont != null) {
            // Without a font file the view keeps its current typeface.
            if (item.iconFont.fontFile != null) {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), item.iconFont.fontFile);
                mImageFont.setTypeface(tf);
            }
            mImageFont.setText(item.iconFont.iconCharacter);
        } else {
            mImageIcon.setImageResource(item.iconId);
        }
        mName.setText(item.name);
    }

    /**
     * Set the notification to be visible
     * @param notification
     */
    public void setNotification(String notification) {
        // Null, empty or whitespace-only text hides the badge; INVISIBLE keeps its space so the
        // layout does not shift.
        if (notification != null && !notification.trim().equals("")) {
            mNotification.setVisibility(VISIBLE);
            mNotification.setText(notification);
        } else {
            mNotification.setVisibility(INVISIBLE);
            mNotification.setText("");
        }
    }

    /**
     * Same as above but param is an integer
     * @param notification
     */
    public void setNotification(int notification) {
        // 0 becomes "0" and is still shown, since only blank text hides the badge.
        setNotification(String.valueOf(notification));
    }

    /**
     * after the views attach to the window, set the width of the view and display
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast requires the parent to be a LinearLayout; any other parent throws
        // ClassCastException. Set on attach so the fixed width overrides what the parent gave.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        lp.width = (int) getResources().getDimension(R.dimen.menu_button_size);
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
    }

    /**
     * Once an item is selected, it gets a highlighted icon, name color and icon background
     * @param selected
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        int primaryColor = getResources().getColor(R.color.myPrimaryColor);
        int inactiveColor = getResources().getColor(R.color.menu_font_color);

        if (selected) {
            // The white tint on selection is undone by clearing the filter, which restores the
            // bitmap's own colours.
            mImageIcon.setColorFilter(getResources().getColor(android.R.color.white));
            mImageFont.setTextColor(getResources().getColor(android.R.color.white));
            mName.setTextColor(primaryColor);
            mIconContainer.setBackgroundResource(R.drawable.circle_selected);
        } else {
            mImageIcon.setColorFilter(null);
            mImageFont.setTextColor(inactiveColor);
            mName.setTextColor(inactiveColor);
            mIconContainer.setBackgroundResource(R.drawable.menu_item_circle);
        }
    }
}
