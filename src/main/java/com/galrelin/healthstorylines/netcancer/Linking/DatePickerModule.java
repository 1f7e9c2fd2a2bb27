/*
 * Exposes a native date dialog to React Native under the name RCTDatePickerManager. show opens the
 * patched dialog with the module itself as listener and stores the JS callback. onDateSet later
 * passes year, month and day to that callback.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DatePickerModule extends ReactContextBaseJavaModule implements DatePickerDialog.OnDateSetListener {

    private static final String REACT_CLASS = "RCTDatePickerManager";
    /**
     * Only the latest callback is kept; a second show before a date is set replaces the first one.
     */
    private Callback mDateCallback;

    public DatePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void show(int year, int month, int day, Callback dateCallback) {
        // With no current activity, no dialog is shown and the callback is never invoked.
        if (getCurrentActivity() != null) {
            mDateCallback = dateCallback;
            DatePickerDialogFixedNougatSpinner dialog = new DatePickerDialogFixedNougatSpinner(getCurrentActivity(), this, year, month, day);
            dialog.show();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (mDateCallback != null) {
            mDateCallback.invoke(year,month,day);
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
