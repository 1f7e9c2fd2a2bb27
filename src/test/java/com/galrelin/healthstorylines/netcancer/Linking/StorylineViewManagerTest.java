/*
 * Checks what StorylineViewManager's view and its "create" command leave in a real MainActivity.
 * createStorylines is shared by both tests and needs an activity that has already been set up,
 * because it adds the view to the activity's content root before sending the command. The first
 * test checks the view and the StorylinesFragment placed in it. The second detaches and reattaches
 * that fragment to force a new fragment view, then checks that the content shows again and that
 * the back stack did not grow.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The storylines view as React Native makes it in MainActivity and the JavaScript app's "create"
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class StorylineViewManagerTest {

    @Test
    public void createShowsTheStorylinesInTheView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = createStorylines(activity);
        assertTrue(view instanceof LinearLayout);
        // The view is expected to carry the id R.id.content, which is how
        // findFragmentById(R.id.content) below finds the fragment placed in it.
        assertEquals(R.id.content, view.getId());

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(fragment instanceof StorylinesFragment);
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window, so this also confirms the view was added to the activity's hierarchy.
        assertTrue(fragment.isResumed() && fragment.getView().isShown());
        // The fragment's own view is expected to be a direct child of the manager's view, not
        // nested deeper.
        assertSame(view, fragment.getView().getParent());
    }

    @Test
    public void aRecreatedViewShowsTheStorylinesAgainWithoutStackingThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        createStorylines(activity);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.content);
        // The count is recorded before the detach and attach; the same count afterwards means
        // bringing the view back added no back stack entry.
        int backStackEntries = fragmentManager.getBackStackEntryCount();

        // Detaching and attaching again destroys the fragment's view and creates a new one.
        fragmentManager.beginTransaction().detach(fragment).commitNow();
        // commitNow runs each transaction at once, so the old view is destroyed before attach
        // builds a new one, and the looper is then idled for any posted work.
        fragmentManager.beginTransaction().attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The dates header is looked up inside the new fragment view as a sign that its content
        // was built again.
        View header = fragment.getView().findViewById(R.id.fragment_five_days_storylines_dates_header);
        assertTrue(header != null && header.isShown());
        assertEquals(backStackEntries, fragmentManager.getBackStackEntryCount());
    }

    /**
     * Makes the storylines view as React Native does, places it inside the activity's root view
     * and sends the JavaScript app's "create" command.
     */
    private static View createStorylines(MainActivity activity) {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(activity);
        StorylineViewManager manager = (StorylineViewManager) new StorylineViewPackage().createViewManagers(context).get(0);
        View view = manager.createView(new ThemedReactContext(context, activity), null, null, null);
        // The first child of the content frame is the activity's own layout; adding the view there
        // attaches it to the window before the command runs.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        rootView.addView(view);
        manager.receiveCommand(view, manager.getCommandsMap().get("create"), null);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }
}
