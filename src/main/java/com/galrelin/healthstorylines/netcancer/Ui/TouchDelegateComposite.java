package com.galrelin.healthstorylines.netcancer.Ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view holds a single TouchDelegate; this one hands each touch event on to every delegate added
 * to it, so several child views can have enlarged touch areas inside the same parent.
 */
public class TouchDelegateComposite extends TouchDelegate {

    private final List<TouchDelegate> mDelegates = new ArrayList<>();

    /**
     * @param view the view that the composite is set on; it has no bounds of its own.
     */
    public TouchDelegateComposite(View view) {
        super(new Rect(), view);
    }

    public void addDelegate(TouchDelegate delegate) {
        if (delegate != null) {
            mDelegates.add(delegate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        for (TouchDelegate delegate : mDelegates) {
            // A delegate moves the event into its own view's coordinates, so each gets a copy.
            MotionEvent copy = MotionEvent.obtain(event);
            handled |= delegate.onTouchEvent(copy);
            copy.recycle();
        }
        return handled;
    }

}
