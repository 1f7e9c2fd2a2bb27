/*
 * A bar of buttons that tracks which single button is selected, using that button's view id. The
 * -1 value stands for "none". After inflation it finds the menu button with a depth-first search
 * and the divider view by id. Notification calls reach a `BottomBarViewButton` by id, or the menu
 * button directly.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrelin.healthstorylines.netcancer.R;

public class BottomBarView extends LinearLayout {

    private BottomBarViewListener listener;

    private MenuBottomBarViewButton menuButton;

    private View leftDivider;

    /**
     * View id of the highlighted button; -1 means no button is selected.
     */
    private int mCurrentSelectedButton = -1;

    public BottomBarView(Context context) {
        super(context);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // If no `MenuBottomBarViewButton` exists in the tree, this stays null and
        // `setMenuButtonSelected` will throw a `NullPointerException`.
        menuButton = findMenuButton(this);
        leftDivider = findViewById(R.id.leftDivider);
    }

    /**
     * Depth-first, in child order, returning the first match, so nested groups are searched before
     * later siblings.
     */
    private static MenuBottomBarViewButton findMenuButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MenuBottomBarViewButton) {
                return (MenuBottomBarViewButton) child;
            }
            if (child instanceof ViewGroup) {
                MenuBottomBarViewButton found = findMenuButton((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setBottomBarViewListener(BottomBarViewListener listener) {
        this.listener = listener;
    }

    public void setSelectedButton(int buttonId) {
        // The old button is always deselected first; passing the id that is already selected
        // deselects it and then selects it again.
        if (mCurrentSelectedButton != -1) {
            findViewById(mCurrentSelectedButton).setSelected(false);
            mCurrentSelectedButton = -1;
        }
        if (buttonId != -1) {
            mCurrentSelectedButton = buttonId;
            // `buttonId` must be the id of a view inside this bar, or `findViewById` returns null
            // and this line throws.
            findViewById(buttonId).setSelected(true);
        }
    }

    public int getSelectedButton() {
        return mCurrentSelectedButton;
    }

    /**
     * If `buttonId` is the menu button's id, that subclass throws `UnsupportedOperationException`
     * for the text form.
     */
    public void setNotification(int buttonId, String notificationText) {
        ((BottomBarViewButton) findViewById(buttonId)).setNotification(notificationText);
    }
    public void setNotification(int buttonId, int notificationNum) {
        ((BottomBarViewButton) findViewById(buttonId)).setNotification(notificationNum);
    }

    public void setMenuButtonSelected(boolean menuOpen) {
        this.menuButton.setSelected(menuOpen);
    }

    public void setBottomBarMenuNotification(int num) {
        this.menuButton.setNotification(num);
    }

    public void showLeftDivider(boolean show) {
        // Light gray shows the divider and white hides it against the background, and the view
        // stays in the layout.
        if (show) {
            leftDivider.setBackgroundResource(R.color.light_gray);
        } else {
            leftDivider.setBackgroundResource(android.R.color.white);
        }
    }

    public interface BottomBarViewListener {
        void onButtonPressed(int index);
        void onMenuButtonPressed();
    }
}
