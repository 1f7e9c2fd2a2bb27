package com.galrelin.healthstorylines.netcancer.Ui.Cards;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

/**
 * Background/border drawable for card selectors. This handles changes in color.
 * Always have two border options in place for pressed events, and always set the color
 * filter for them.
 */
public class CardSelectorDrawable extends StateListDrawable {
    /**
     * These are color resource ids, not color ints, because they go through
     * ContextCompat.getColor.
     */
    private int mSelectedColor, mDefaultColor;
    private Context mContext;

    /**
     * Constructor for card drawable selector
     * @param selectedColor the color of the drawable if selected
     * @param defaultColor the color of the drawable otherwise
     * @param drawableResource the resource that holds the drawable that will
     *                         be matched in this selector
     */
    public CardSelectorDrawable(int selectedColor, int defaultColor, int drawableResource, Context context) {
        // -1 means there is no separate unpressed drawable, and the pressed drawable is reused.
        this(selectedColor, defaultColor, drawableResource, -1, context);
    }

    /**
     * Constructor for card drawable selector
     * @param selectedColor the color of the drawable when selected
     * @param defaultColor the color of the drawable when unselected
     * @param drawable the drawable when selected, normally has a border
     * @param unpressedDrawable the drawable with no border, only color defined
     * @param context used to load the drawables and colors
     */
    public CardSelectorDrawable(int selectedColor, int defaultColor, int drawable, int unpressedDrawable, Context context) {
        super();
        mSelectedColor = selectedColor;
        mDefaultColor = defaultColor;
        mContext = context;

        // drawable and unpressedDrawable are drawable resource ids loaded here once.
        Drawable d = ContextCompat.getDrawable(context, drawable);

        // these are the states in which the drawable resides
        int [] pressed = new int[]{
            android.R.attr.state_pressed
        };
        int [] selected = new int[]{
            android.R.attr.state_selected
        };

        // this state should go along with the selected state
        int [] enabled = new int[]{
           -android.R.attr.state_pressed
        };

        // if the user passed in a special drawable without a drawableResource border,
        // then use that as the example when nothing is pressed - otherwise, just use the
        // drawableResource that is being used for showing a pressed state
        Drawable enabledDrawable = unpressedDrawable != -1 ? ContextCompat.getDrawable(context, unpressedDrawable) : d;

        // add each state and the drawable resources that hold that color
        addState(pressed, d);
        // StateListDrawable uses the first entry that matches. Pressed wins, selected comes next,
        // and the not-pressed entry last catches every other state.
        addState(selected, d);
        // The -state_pressed entry matches any state without pressed, so it has to stay last.
        addState(enabled, enabledDrawable);
    }
    /**
     * The tint is chosen from the state set itself, not from the stored drawables. Pressed or
     * selected gives the selected color, and anything else gives the default color.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        // check if this state set contains either pressed or selected
        boolean touched = false;

        // look through all the values in the state set - if either
        // are pressed or selected, then flip touch to true
        for (int state : stateSet) {
            // Any match is enough. The loop does not stop early, but the result is the same.
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                touched = true;
            }
        }

        // only do the following change if the context isn't null (it shouldn't be)
        if (mContext != null) {
            // if the view has been touched, or is currently being selected
            if (touched) {
                // change the color to selected color
                setColorFilter(ContextCompat.getColor(mContext, mSelectedColor), PorterDuff.Mode.SRC_ATOP);
            } else {
                // change the color to deselected (default) color
                setColorFilter(ContextCompat.getColor(mContext, mDefaultColor), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // set the state
        return super.onStateChange(stateSet);
    }
}
