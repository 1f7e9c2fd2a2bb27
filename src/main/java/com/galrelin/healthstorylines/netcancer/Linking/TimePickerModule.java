/*
 * Exposes a native time dialog to React Native under the name RCTTimePickerManager. show opens the
 * patched dialog with the given hour, minute and 24-hour flag and stores the JS callback. The
 * module itself is the dialog's listener, so onTimeSet passes the chosen hour and minute to that
 * callback.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class TimePickerModule extends ReactContextBaseJavaModule implements TimePickerDialog.OnTimeSetListener {

    private static final String REACT_CLASS = "RCTTimePickerManager";
    /**
     * Only the latest callback is kept; calling show again before a time is set replaces it.
     */
    private Callback mTimeCallback;

    public TimePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void show(int hour, int minute, boolean is24Hour, Callback timeCallback) {
        // With no current activity, no dialog is shown and the callback is never invoked.
        if (getCurrentActivity() != null) {
            mTimeCallback = timeCallback;
            TimePickerDialogFixedNougatSpinner dialog = new TimePickerDialogFixedNougatSpinner(getCurrentActivity(), this, hour, minute, is24Hour);
            dialog.show();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        if (mTimeCallback != null) {
            mTimeCallback.invoke(hour,minute);
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
