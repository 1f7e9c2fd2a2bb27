/*
 * Hosts a bottom bar, a shadow and a menu panel that slides up over the content, all looked up by
 * id once inflation finishes. The menu is hidden by shifting the panel down by the full display
 * height and shown by animating it back to zero. Each open or close also updates the shared
 * `menuOpen` flag, the bar's menu-button highlight and the shadow, so these stay in step. Any
 * method that touches the child views needs `onFinishInflate` to have run first. Selection and
 * notification calls pass straight through to `BottomBarView`.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Menu;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galrelin.healthstorylines.netcancer.R;

public class BottomBarLayout extends RelativeLayout {

    private BottomBarView bottomBar;
    private View bottomBarMenuContainer;
    private FrameLayout container;
    private View bottomBarShadow;

    /**
     * Set as soon as an open or close starts, not when its animation ends, so toggling
     * mid-animation reverses the direction at once.
     */
    private boolean menuOpen;

    private BottomBarLayoutListener listener;

    /**
     * Animation length in milliseconds, read once from resources and used for both opening and
     * closing.
     */
    private int menuAnimationDuration;

    public BottomBarLayout(Context context) {
        super(context);
        init();
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.menuAnimationDuration = getResources().getInteger(R.integer.menu_animation_duration);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so `bottomBar`, `bottomBarMenuContainer` and
        // `bottomBarShadow` are null until this runs.
        this.bottomBar = (BottomBarView) findViewById(R.id.bottomBar);
        this.bottomBarMenuContainer = findViewById(R.id.bottomBarMenuContainer);
        this.bottomBarShadow = findViewById(R.id.bottomBarShadow);
        // Starts closed with no animation, so the panel is never seen sliding away on first
        // display.
        closeMenuNoAnimation();
    }

    public void toggleMenu() {
        if (isMenuOpen()) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    private void closeMenuNoAnimation() {
        // Shifting by the whole display height puts the panel below the screen whatever its own
        // height; on a 1920-pixel-tall display the translation is 1920.
        float distToClose = getDisplayHeight();
        this.bottomBarMenuContainer.setTranslationY(distToClose);
        this.menuOpen = false;
        this.bottomBar.setMenuButtonSelected(menuOpen);
        updateMenuBarShadow();
        updateBottomBarDivider();
    }

    public void closeMenu() {
        float distToClose = getDisplayHeight();
        undimContainer();
        // The view property animation starts by itself, but `menuOpen` changes at once, before the
        // panel has moved.
        this.bottomBarMenuContainer.animate().translationY(distToClose).setDuration(this.menuAnimationDuration);
        this.menuOpen = false;
        this.bottomBar.setMenuButtonSelected(menuOpen);
        updateMenuBarShadow();
        updateBottomBarDivider();
    }

    public void openMenu() {
        // A translation of zero puts the panel back at its laid-out position.
        this.bottomBarMenuContainer.animate().translationY(0).setDuration(this.menuAnimationDuration);
        this.menuOpen = true;
        this.bottomBar.setMenuButtonSelected(this.menuOpen);
        dimContainer();
        updateMenuBarShadow();
        updateBottomBarDivider();
    }

    public boolean isMenuOpen() {
        return this.menuOpen;
    }

    public void showBottomBar() {
        this.bottomBar.setVisibility(View.VISIBLE);
        updateMenuBarShadow();
    }

    public void hideBottomBar() {
        this.bottomBar.setVisibility(View.GONE);
        // Hiding the bar also closes the menu with the animation, so the panel never stays up
        // without its bar.
        closeMenu();
        updateMenuBarShadow();
    }

    public void setBottomBarListener(BottomBarLayoutListener listener) {
        this.listener = listener;
    }

    public interface BottomBarLayoutListener {
        void onButtonPressed(int index);
        void onMenuButtonPressed();
    }

    /**
     * Reads the default display's size in pixels and returns only the height.
     */
    private float getDisplayHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    /**
     * Returns the view id of the selected bar button, or -1 when none is selected.
     */
    public int getSelectedButton() {
        return this.bottomBar.getSelectedButton();
    }
    /**
     * `buttonIndex` is used as a view id, not a position, because `BottomBarView` looks the button
     * up with `findViewById`.
     */
    public void setNotification(int buttonIndex, String notificationNumStr) {
        this.bottomBar.setNotification(buttonIndex, notificationNumStr);
    }
    public void setNotification(int buttonIndex, int notificationNum) {
        this.bottomBar.setNotification(buttonIndex, notificationNum);
    }

    private void updateMenuBarShadow() {
        // The shadow is shown or hidden to match the bar's visibility, whatever the menu state.
        if (this.bottomBar.getVisibility() == View.VISIBLE) {
            this.bottomBarShadow.setVisibility(View.VISIBLE);
        } else {
            this.bottomBarShadow.setVisibility(View.GONE);
        }
    }

    private void updateBottomBarDivider() {
        // Every call passes true, so the divider stays light gray whether the menu is open or
        // closed.
        this.bottomBar.showLeftDivider(true);
    }

    /**
     * `index` must be the view id of a bar button.
     */
    public void setBottomButtonSelected(int index) {
        this.bottomBar.setSelectedButton(index);
    }

    public void setMenuButtonSelected(int index) {
        // Passes the -1 sentinel, which `BottomBarView` treats as "no selection", so every bar
        // button is deselected.
        this.bottomBar.setSelectedButton(-1);
    }

    private void dimContainer() {
    }

    private void undimContainer() {
    }
}
