/*
 * Shows a two-column grid of option buttons with an optional Skip button below it. The constructor
 * fixes whether Skip is wired or hidden. setContent must then be called to store the color and
 * listener, gray the Skip button and install the RecyclerView's adapter, layout manager and
 * divider decoration. Clicks from GridAdapter and from Skip reach DialogGridResponseListener only
 * while a listener is set and isClickable is true.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.GridOptionDialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardSelectorDrawable;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.BaseDialog;

public class DialogGridResponseView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private LinearLayout mSkipButtonContainer;
    private TextView mSkipButton;
    private DialogGridResponseListener mListener;

    private boolean mShowSkip;
    private int mColorId;
    /**
     * Shared gate for Skip and grid clicks; setClickable(false) silences both without changing how
     * the buttons look.
     */
    private boolean isClickable = true;

    public DialogGridResponseView(Context context, boolean showSkip) {
        super(context);
        mShowSkip = showSkip;
        init();
    }

    private void init() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.dialog_grid_response, this, true);

        setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams layoutParams;
        // Height wraps content, unlike the comment panel which fills its parent, so this view's
        // height follows the grid's rows.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);

        mRecyclerView = (RecyclerView) findViewById(R.id.gridView);

        mSkipButtonContainer = (LinearLayout) findViewById(R.id.skipButtonContainer);
        mSkipButton = (TextView) findViewById(R.id.skip);

        // Decided once at construction: when false the whole container is GONE and no click
        // listener is attached.
        if (mShowSkip) {
            mSkipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mListener != null && isClickable) {
                        mListener.onSkip();
                    }
                }
            });
        } else
            mSkipButtonContainer.setVisibility(View.GONE);

    }

    /**
     * Color and listener are stored first because the adapter built in addOptions and its click
     * callback read them.
     */
    public void setContent(String[] options, int colorId, DialogGridResponseListener listener) {
        mColorId = colorId;
        mListener = listener;

        setButtonColor();
        addOptions(options);
    }

    /**
     * Skip always uses darker_gray whatever colorId was passed; colorId only reaches the grid
     * items.
     */
    public void setButtonColor() {
        mSkipButton.setTextColor(BaseDialog.getColorStateList(
                R.color.darker_gray,
                android.R.color.white,
                getContext()
        ));
        mSkipButton.setBackground(new CardSelectorDrawable(
                R.color.darker_gray,
                android.R.color.white,
                R.drawable.dialog_button_unpressed,
                getContext()
        ));
        Drawable mDoneDrawable = mSkipButtonContainer.getBackground();
        mDoneDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.darker_gray),
                PorterDuff.Mode.SRC_ATOP);
        mSkipButtonContainer.setBackground(mDoneDrawable);
    }

    private void addOptions(String[] options) {
        // One span count drives both the decoration and the layout manager, so the drawn divider
        // lines match the columns. With 2 columns, options 0 and 1 fill the first row and options
        // 2 and 3 the second.
        int SPAN_COUNT = 2;
        mRecyclerView.addItemDecoration(new GridItemDecoration(SPAN_COUNT));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT, RecyclerView.VERTICAL, false));
        GridAdapter adapter = new GridAdapter(options, mColorId);
        adapter.setListener(new GridAdapter.GridAdapterListener() {
            @Override
            public void onButtonClicked(int position) {
                // Adapter positions pass through unchanged, so position indexes the options array
                // given to setContent.
                if (mListener != null && isClickable)
                    mListener.onButtonClick(position);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    public void setClickable(boolean clickable) {
        this.isClickable = clickable;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public interface DialogGridResponseListener {

        void onSkip();

        void onButtonClick(int position);
    }
}
