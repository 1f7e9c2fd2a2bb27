/*
 * Base for the card dialogs: a title-less dialog with a header (icon, uppercased name, message),
 * an options container whose first child subclasses replace with a cross-fade, and a
 * selected-option row that fades in and out and is clickable only while an option is shown.
 * Subclasses fill it through the protected setters and handle taps on the selected row through
 * onSelectedOptionClicked. The attach and detach callbacks keep isAttachedToWindow current, and
 * collapseHeader acts only while that flag is true. The static helpers build a color list and a
 * background drawable that share the same state order.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Animation.AnimationHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;

public abstract class BaseDialog extends Dialog{

    private ImageView mIcon;
    private TextView mCardName;
    private TextView mMessage;
    private LinearLayout mOptionsContainer;
    private TextView mSelectedOption;
    private RelativeLayout mSelectedOptionContainer;
    private View mCardDialogHeader;
    private LinearLayout mCollapsibleContainer;
    private LinearLayout mMainContainer;
    /**
     * Set by onAttachedToWindow and cleared by onDetachedFromWindow; collapseHeader reads it so
     * transitions run only while the dialog's views are attached.
     */
    boolean isAttachedToWindow;

    public BaseDialog(Context context) {
        super(context);
        init();
    }

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects feature
     * requests once content has been set. The findViewById calls then depend on that layout.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);

        //ViewById
        mIcon = (ImageView) findViewById(R.id.icon);
        mCardName = (TextView) findViewById(R.id.cardName);
        mMessage = (TextView) findViewById(R.id.message);
        mOptionsContainer = (LinearLayout) findViewById(R.id.optionsContainer);
        mSelectedOption = (TextView) findViewById(R.id.selectedOption);
        mSelectedOptionContainer = (RelativeLayout) findViewById(R.id.selectedOptionContainer);
        mCardDialogHeader = findViewById(R.id.cardDialogHeader);
        mCollapsibleContainer = (LinearLayout) findViewById(R.id.collapsibleContainer);
        mMainContainer = (LinearLayout) findViewById(R.id.mainContainer);

        //onClick
        mSelectedOptionContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSelectedOptionClicked();

            }
        });

        // Starts non-clickable because no option is shown yet; setSelectedOption enables it and
        // clearSelectedOption disables it again.
        mSelectedOptionContainer.setClickable(false);

        mCardName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap selects the name. Later taps clear the selection and set it again
                // on the next message-loop pass, so the selected state is reapplied rather than
                // left off.
                if(!mCardName.isSelected()) {
                    mCardName.setSelected(true);
                } else {
                    mCardName.setSelected(false);
                    mCardName.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mCardName.setSelected(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fades the view out over 300 ms and disables clicks as soon as the fade starts, so it cannot
     * be tapped while it disappears. The view is removed from the options container only when the
     * animation ends.
     */
    protected final void removeView(final View view) {
        ObjectAnimator fader = AnimationHelper.getFader(view, false, 300);
        fader.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mOptionsContainer.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fader.start();
    }


    /**
     * Only child 0 of the options container is treated as the current content, and that old view
     * is returned. The new view fades in over 200 ms only when an old view existed; into an empty
     * container it appears at once at full opacity.
     */
    protected final View swapContent(View newView) {
        View existingView = mOptionsContainer.getChildAt(0);
        if(existingView != null) {
            removeView(existingView);
        }

        mOptionsContainer.addView(newView);
        if(existingView != null)
        {
            // Hidden before being posted, so it does not show at full opacity in the frame before
            // its fade-in starts.
            newView.setAlpha(0);
            // The fade-in is deferred to the next message-loop pass after the add, while the old
            // view's 300 ms fade-out is already running.
            mOptionsContainer.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator fader = AnimationHelper.getFader(newView, true, 200);
                    fader.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Clicks stay off during the fade-in and are turned back on when it
                            // ends.
                            newView.setClickable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            newView.setClickable(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    fader.start();
                }
            });
        }

        return existingView;
    }

    /**
     * Sets the text and enables taps on the selected-option row, then fades it to full opacity
     * over 200 ms, or sets full opacity at once when shouldAnimate is false.
     */
    protected final void setSelectedOption(String optionText, boolean shouldAnimate) {
        mSelectedOption.setText(optionText);
        mSelectedOptionContainer.setClickable(true);
        if(shouldAnimate) {
            AnimationHelper.getFader(mSelectedOptionContainer, true, 200).start();
        } else {
            mSelectedOptionContainer.setAlpha(1);
        }
    }

    /**
     * Undoes setSelectedOption: it empties the text, disables taps and fades the row to
     * transparent, or hides it at once when shouldAnimate is false.
     */
    protected final void clearSelectedOption(boolean shouldAnimate) {
        mSelectedOption.setText("");
        mSelectedOptionContainer.setClickable(false);
        if(shouldAnimate) {
            AnimationHelper.getFader(mSelectedOptionContainer, false, 200).start();
        } else {
            mSelectedOptionContainer.setAlpha(0);
        }
    }

    /**
     * Sets the minimum height to zero so the options container can shrink to fit its content.
     */
    protected void makeContainerWrapContent() {
        mOptionsContainer.setMinimumHeight(0);
    }

    protected void setHeaderColor(int colorRes) {
        mCardDialogHeader.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    protected void setName(String name) {
        // Uppercases with the default locale; a null name throws NullPointerException.
        mCardName.setText(name.toUpperCase());
    }

    protected void setMessage(String message) {
        mMessage.setText(message);
    }

    protected void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
    }

    /**
     * Pins the container's current measured height as a fixed layout height, so later content
     * swaps do not resize it. If called before the container has been laid out, getHeight returns
     * 0 and a height of 0 is pinned.
     */
    public void fixContentHeight() {
        int height = mOptionsContainer.getHeight();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mOptionsContainer
                .getLayoutParams();
        lp.height = height;
        mOptionsContainer.setLayoutParams(lp);
    }

    /**
     * Does nothing while detached or on large screens. Otherwise it animates the bounds change
     * inside the main container over 200 ms: collapsing hides the collapsible container, and
     * expanding passes VISIBLE to CardsHelper.setChildrenVisibility for it.
     */
    public void collapseHeader(boolean shouldCollapse) {
        if (isAttachedToWindow) {
            Context context = getContext();
            Resources resources = context.getResources();
            // Masking keeps only the size bits of screenLayout. For example, LARGE is 3 and XLARGE
            // is 4, so only large screens skip the animation, while normal and xlarge screens
            // still collapse.
            int layoutSize = resources.getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            if (layoutSize != Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Transition changeBounds = new ChangeBounds();
                changeBounds.setDuration(200);
                changeBounds.setInterpolator(new AccelerateDecelerateInterpolator());
                TransitionManager.beginDelayedTransition(mMainContainer, changeBounds);

                if (shouldCollapse) {
                    mCollapsibleContainer.setVisibility(View.GONE);
                } else {
                    CardsHelper.setChildrenVisibility(mCollapsibleContainer, View.VISIBLE);
                }
            }
        }
    }

    public abstract void onSelectedOptionClicked();

    /**
     * A ColorStateList uses the first state set that matches. Because selected comes first, a
     * selected view keeps the selected color even when not pressed, and a view that is neither
     * selected nor pressed falls through to the third entry, the default color.
     */
    public static ColorStateList getColorStateList(int defaultColorRes, int selectedColorRes, Context context) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected}, // selected
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed} // not pressed
                },
                new int[]{
                        ContextCompat.getColor(context, selectedColorRes),
                        ContextCompat.getColor(context, selectedColorRes),
                        ContextCompat.getColor(context, defaultColorRes)
                }
        );
    }

    /**
     * States are added in the same order as in getColorStateList, so selected or pressed shows the
     * selected color and any other not-pressed state is transparent.
     */
    public static StateListDrawable getSelectorDrawable(int selectedColorRes, Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(ContextCompat.getColor(context,
                selectedColorRes)));
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(ContextCompat.getColor(context,
                selectedColorRes)));
        stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, new ColorDrawable(ContextCompat.getColor(context,
                android.R.color.transparent)));
        return stateListDrawable;
    }
}
