/*
 * Checks both picker modules end to end. show opens a dialog on the activity resumed into the
 * context, the test changes the dialog's value and presses OK, and the arguments the callback
 * received are compared. The callback keeps its arguments in mResult, which each test reads only
 * after idling the main looper so that the click's listener has run.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The date and time picker modules as JavaScript calls them: the dialog opens on the current
 * activity and the values set there reach the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerModulesTest {

    private ReactApplicationContext mContext;
    private Object[] mResult;
    /**
     * Only the latest call's arguments are kept; if the callback never runs, mResult stays null
     * and the array assert fails.
     */
    private final Callback mCallback = args -> mResult = args;

    @Before
    public void setUp() {
        mContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The plain Activity resumed here becomes the context's current activity, which is where
        // the dialogs are expected to open.
        mContext.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void dateSetReachesTheCallback() {
        DatePickerModule module = (DatePickerModule) new DatePickerPackage().createNativeModules(mContext).get(0);
        module.show(2024, 4, 17, mCallback);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2025, 0, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Month 0 is January, so the callback is expected to pass on the dialog's zero-based month
        // unchanged, as Integer values that assertArrayEquals compares with equals.
        assertArrayEquals(new Object[]{2025, 0, 3}, mResult);
    }

    @Test
    public void timeSetReachesTheCallback() {
        TimePickerModule module = (TimePickerModule) new TimePickerPackage().createNativeModules(mContext).get(0);
        module.show(8, 30, true, mCallback);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(21, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the hour and minute are expected; the 24-hour flag given to show is not part of the
        // result.
        assertArrayEquals(new Object[]{21, 5}, mResult);
    }
}
