/*
 * Runs a card dialog that first offers a grid of options and, on request, a free-text comment
 * panel, swapping the two in the BaseDialogReceiver content area. setContent fills the header and
 * installs the grid. Picking an option marks it selected, may change the header icon and name, and
 * reports the index. gotToCommentResponseView switches to the comment panel, and
 * onSelectedOptionClicked restores the defaults and the grid. Both panels are built lazily and
 * cached in fields, results go out through CardDialogListOptionListener, and touches on header
 * views hide the soft keyboard.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.GridOptionDialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.BaseDialogReceiver;

import java.util.Arrays;
import java.util.Map;

public class GridOptionDialog extends BaseDialogReceiver {

    private CardDialogListOptionListener mListener;
    private DialogGridResponseView mGridResponseView;
    private DialogCommentResponseView mCommentResponseView;

    private String[] mOptions;
    /**
     * Index into mOptions of the last clicked option.
     */
    private int mOptionSelectedId;
    /**
     * Maps an option index to an icon resource; a clicked option missing from it leaves the
     * current icon and name in place.
     */
    private Map<Integer, Integer> mIndexToResource;
    private String mDefaultName;
    /**
     * Header icon and name restored when the selected option is cleared.
     */
    private int mDefaultResourceId;
    private boolean mShowSkip;

    private String mHint;
    private int mColorId;

    public GridOptionDialog(Context context, boolean showSkip) {
        super(context);
        mShowSkip = showSkip;
        init();
    }

    private void init() {
        setupUI(findViewById(R.id.cardDialogHeader));
    }

    public void setListener(CardDialogListOptionListener listener) {
        mListener = listener;
    }

    /**
     * colorId and hint must be stored before the grid view is built, because its construction
     * reads them. Once built, the grid view is reused while the options stay the same, so colors
     * passed in later calls with the same options don't reach the grid.
     */
    public void setContent(String[] options, int colorId, String name, String dialogTitle, int resourceID, String hint) {
        mColorId = colorId;
        mHint = hint;
        // Arrays.equals compares element by element, so a new array with the same labels still
        // keeps the cached grid.
        if (mGridResponseView != null && !Arrays.equals(mOptions, options))
            mGridResponseView = null;
        mOptions = options;
        mDefaultName = name;
        mDefaultResourceId = resourceID;
        setHeaderColor(colorId);
        // getGridOptionsView returns the cached grid when one exists, ignoring the options
        // argument.
        swapContent(getGridOptionsView(options));
        setName(name);
        setMessage(dialogTitle);
        setIcon(resourceID);
    }

    public void setResourceMap(Map<Integer, Integer> map) {
        mIndexToResource = map;
    }


    private void buttonClicked(int position) {
        mOptionSelectedId = position;
        // For options {"A", "B"}, clicking position 1 shows "B" as the selected option; only if
        // the map has key 1 do the icon become its value and the name "B".
        setSelectedOption(mOptions[position], true);
        if (mIndexToResource != null && mIndexToResource.containsKey(position)) {
            setIcon(mIndexToResource.get(position));
            setName(mOptions[position]);
        }
        if (mListener != null)
            mListener.onOptionSelected(mOptionSelectedId);
    }

    public final void gotToCommentResponseView() {
        fixContentHeight();
        View response = swapContent(getCommentResponseView());
        // Keeps the grid only if swapContent handed back a grid view; otherwise the field is
        // cleared and the next getGridOptionsView builds a new grid.
        mGridResponseView = DialogGridResponseView.class.isInstance(response) ? (DialogGridResponseView) response : null;
    }

    private View getCommentResponseView() {
        if (mCommentResponseView != null)
            return mCommentResponseView;
        // Color and hint are read only here, so later setContent calls don't change an existing
        // comment panel.
        mCommentResponseView = new DialogCommentResponseView(getContext(), mColorId, mHint);
        mCommentResponseView.setListener(new DialogCommentResponseView.CommentResponseListener() {
            @Override
            public void onKeyboardChange(boolean isShown) {
                // The header collapses while the comment field has focus and expands when it loses
                // focus.
                collapseHeader(isShown);
            }

            @Override
            public void onDoneButtonListener() {
                String comment = mCommentResponseView.getComment();
                mListener.onTextInput(comment);
            }
        });
        return mCommentResponseView;
    }

    @Override
    public void onSelectedOptionClicked() {
        // Restores the default icon and name. The grid is swapped back in only when one is cached;
        // otherwise the content area is left as it is.
        clearSelectedOption(false);
        setIcon(mDefaultResourceId);
        setName(mDefaultName);
        if (mGridResponseView != null) {
            View response = swapContent(mGridResponseView);
            // Mirrors gotToCommentResponseView: the comment panel stays cached only if swapContent
            // handed back a comment view.
            mCommentResponseView = DialogCommentResponseView.class.isInstance(response) ? (DialogCommentResponseView) response : null;
        }
    }

    private View getGridOptionsView(String[] options) {
        if (mGridResponseView != null)
            return mGridResponseView;

        mGridResponseView = new DialogGridResponseView(getContext(), mShowSkip);
        mGridResponseView.setContent(options, mColorId, new DialogGridResponseView.DialogGridResponseListener() {
            @Override
            public void onSkip() {
                if (mListener != null)
                    mListener.onSkip();
            }

            @Override
            public void onButtonClick(int position) {
                buttonClicked(position);
            }
        });
        return mGridResponseView;
    }

    public interface CardDialogListOptionListener {
        void onOptionSelected(int index);

        void onTextInput(String text);

        void onSkip();
    }

    // this method is used to hide keyboard by touching outside of the edittext
    private void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            // Replaces any touch listener already on the view; returning false leaves the touch to
            // normal handling, so buttons still get their clicks.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Covers only the header views present at construction; views added later get no
            // listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    private void hideSoftKeyboard() {
        // The focused view supplies the window token; with nothing focused the keyboard is left
        // alone.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
