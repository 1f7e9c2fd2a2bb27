/*
 * Inflates the empty-state layout and, after its first layout pass, moves the arrow right to the
 * center of the second of five equal columns. setViewVisibility shows the view by making its
 * children visible through CardsHelper, and hides it by setting this view GONE.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galrelin.healthstorylines.netcancer.R;

/**
 * Reusable Empty View for the card screen
 */
public class CardsEmptyView extends LinearLayout {
    View mArrow;
    boolean isFirstPass = true;

    public CardsEmptyView(Context context) {
        super(context);
        init();
    }

    public CardsEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflate the layout.
        LayoutInflater.from(getContext()).inflate(R.layout.empty_view, this, true);
        mArrow = findViewById(R.id.arrow);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The width is known only after layout, so the arrow is placed once. Later size changes of
        // the same instance do not move it.
        if (isFirstPass) {
            isFirstPass = false;
            setArrowPosition();
        }
    }

    private void setArrowPosition() {
        //get width of screen
        float parentWidth = getWidth();
        //divide into 5
        float spacerWidth = parentWidth / 5f;
        //Then find the center of the 2nd column
        float offset = spacerWidth * 1.5f;

        LayoutParams layoutParams = (LayoutParams) mArrow.getLayoutParams();

        // With a width of 1000px, each fifth is 200px and the left margin becomes 1.5 × 200 =
        // 300px.
        layoutParams.setMargins((int) (offset), 0, 0, 0);
        mArrow.setLayoutParams(layoutParams);
    }

    public void setViewVisibility(int viewStatus) {
        // This returns early when this view already has that status. INVISIBLE matches neither
        // branch and changes nothing.
        if (getVisibility() == viewStatus) return;

        if (viewStatus == VISIBLE)
            CardsHelper.setChildrenVisibility(this, viewStatus);
        else if (viewStatus == GONE) {
            setVisibility(viewStatus);
        }
    }

}
