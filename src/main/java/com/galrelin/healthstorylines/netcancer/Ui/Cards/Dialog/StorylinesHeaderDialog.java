/*
 * Abstract dialog with a header bar above a main container that shows one content view at a time.
 * The header holds a title, a formatted date and a background chosen by the subclass. showContent
 * swaps in a new view and pushes the one it replaced onto a stack. showPreviousContent pops back
 * to that view, or dismisses the dialog once the stack is empty, which gives back-navigation
 * between content screens.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.galrelin.healthstorylines.netcancer.R;

import java.util.Stack;

public abstract class StorylinesHeaderDialog extends StorylinesDialog {

    private ViewGroup mMainContainer;
    private TextView mHeader;
    private TextView mDate;
    private View mHeaderContainer;
    private View mContent;
    /**
     * Views replaced by showContent, most recent on top, which showPreviousContent restores.
     */
    private Stack<View> mContentViewStack;

    public StorylinesHeaderDialog(Context context) {
        super(context, R.layout.storylines_header_dialog);
        mContentViewStack = new Stack<>();
        init();
    }

    private void init() {
        mMainContainer = (ViewGroup)findViewById(R.id.storylines_dialog_main_container);
        mHeader = (TextView)findViewById(R.id.storylines_dialog_header);
        mDate = (TextView)findViewById(R.id.storylines_dialog_header_date);
        mHeaderContainer = findViewById(R.id.header_container);

        // getHeaderBackground runs from the constructor, before the subclass's field initializers,
        // so it must not rely on the subclass's instance fields.
        mHeaderContainer.setBackgroundResource(getHeaderBackground());
    }

    protected void showContent(View contentView) {
        if (contentView != null) {
            View content = removeContent();
            if (content != null) {
                mContentViewStack.push(content);
            }
            addDialogContent(contentView);
        }
    }

    /**
     * The current view is removed before the popped one is added, so only one content view is
     * shown at a time.
     */
    protected void showPreviousContent() {
        if (this.mContentViewStack.size() == 0) {
            this.dismiss();
        } else {
            this.removeContent();
            this.addDialogContent(this.mContentViewStack.pop());
        }
    }

    protected void addDialogContent(View content) {
        mContent = content;
        mMainContainer.addView(mContent);
    }

    protected View removeContent() {
        View content = mContent;

        if (mContent != null) {
            mMainContainer.removeView(mContent);
        }

        mContent = null;

        return content;
    }

    protected abstract int getHeaderBackground();

    protected void setHeaderBackground(int res) {
        mHeaderContainer.setBackgroundResource(res);
    }

    protected void setHeader(@NonNull String text) {
        mHeader.setText(text);
    }

    protected void setHeaderColor(@ColorInt int color) {
        mHeader.setTextColor(color);
    }

    /**
     * The text is parsed as ISO 8601 and reprinted with the daily vital date format resource. An
     * unparseable date sets null, which a TextView shows as empty.
     */
    protected void setDate(@NonNull String text, Context context) {
        String formattedDate = DialogHelper.formatDate(text, context);
        mDate.setText(formattedDate);
    }

    protected void setDateColor(@ColorInt int color) {
        mDate.setTextColor(color);
    }
}
