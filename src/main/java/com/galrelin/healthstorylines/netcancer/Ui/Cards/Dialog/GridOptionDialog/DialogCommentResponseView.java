/*
 * Builds a vertical comment panel from dialog_comment_response: a text field plus a Done button
 * colored from one color resource. The constructor stores the color and hint, then init inflates
 * the layout, wires the listeners and applies the color. When the field gains focus, the soft
 * keyboard is forced open, and focus changes are reported through CommentResponseListener. Done
 * hides the keyboard and calls onDoneButtonListener. Callers read the text with getComment and can
 * block Done with setClickable(false).
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.GridOptionDialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardSelectorDrawable;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.BaseDialog;

public class DialogCommentResponseView extends LinearLayout {

    /**
     * Receives keyboard and Done events; while it is null both are dropped, though the keyboard is
     * still forced open on focus.
     */
    private CommentResponseListener mListener;
    private EditText mEditText;
    private View mDoneButtonContainer;
    private TextView mDoneButtonText;
    private int mColorId;
    private String mHint;
    private InputMethodManager inputMethod;

    /**
     * Read only by the Done handler; focus events still reach the listener when it is false.
     */
    private boolean isClickable = true;


    public DialogCommentResponseView(Context context, int colorId, String hint) {
        super(context);
        // Both fields must be set before init, which reads them for the hint and the button color.
        mColorId = colorId;
        mHint = hint;
        init();
    }

    private void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.dialog_comment_response, this, true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        RelativeLayout.LayoutParams layoutParams;
        // The CENTER_VERTICAL rule only takes effect when this view's parent is a RelativeLayout.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.VERTICAL);

        inputMethod = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        mEditText = (EditText) findViewById(R.id.comment);
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Gaining focus forces the soft keyboard up and reports true; losing focus
                    // reports false without hiding the keyboard.
                    inputMethod.toggleSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    if (mListener != null)
                        mListener.onKeyboardChange(true);
                } else {
                    if (mListener != null)
                        mListener.onKeyboardChange(false);
                }
            }
        });
        mEditText.setHint(mHint);

        mDoneButtonContainer = findViewById(R.id.doneButtonContainer);

        mDoneButtonText = (TextView) findViewById(R.id.done);
        mDoneButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && isClickable) {
                    // The keyboard is hidden before the listener runs, so a listener that swaps
                    // views does so with the keyboard already dismissed.
                    inputMethod.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
                    mListener.onDoneButtonListener();
                }
            }
        });

        setButtonColor(mColorId);
    }

    /**
     * The text gets a color state list of colorId and white, and its background is a
     * CardSelectorDrawable built from the same pair. The container background is tinted with
     * colorId in SRC_ATOP mode, which recolors its drawn pixels but keeps their alpha.
     */
    public void setButtonColor(int colorId) {
        mDoneButtonText.setTextColor(BaseDialog.getColorStateList(
                colorId,
                android.R.color.white,
                getContext()
        ));
        mDoneButtonText.setBackground(new CardSelectorDrawable(
                colorId,
                android.R.color.white,
                R.drawable.dialog_button_unpressed,
                getContext()
        ));
        Drawable mDoneDrawable = mDoneButtonContainer.getBackground();
        mDoneDrawable.setColorFilter(ContextCompat.getColor(getContext(), colorId),
                PorterDuff.Mode.SRC_ATOP);
        mDoneButtonContainer.setBackground(mDoneDrawable);
    }

    public String getComment() {
        return mEditText.getText().toString();
    }

    public void setListener(CommentResponseListener listener) {
        mListener = listener;
    }

    /**
     * Overrides View.setClickable without calling super, so only the Done gate changes, not the
     * View's own clickable flag.
     */
    public void setClickable(boolean clickable) {
        this.isClickable = clickable;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public interface CommentResponseListener {
        void onKeyboardChange(boolean isShown);

        void onDoneButtonListener();
    }
}
