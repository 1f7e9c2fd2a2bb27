/*
 * Patches a time dialog after it is built: on API 21 and above it reads the theme's time picker
 * mode through internal styleable arrays. When that mode reads as 2, it replaces the TimePicker's
 * private delegate with a newly built one. On API 21 the replacement is the clock delegate class,
 * and on later levels the spinner delegate. After the swap, the 24-hour setting, hour, minute and
 * the dialog's change listener are restored on the picker. The static findField reaches private
 * fields by name or, failing that, by type.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class TimePickerDialogFixedNougatSpinner extends TimePickerDialog {


    public TimePickerDialogFixedNougatSpinner(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
        // This runs after super so that the dialog's TimePicker already exists when fixSpinner
        // reads it through reflection.
        this.fixSpinner(context, hourOfDay, minute, is24HourView);
    }

    public TimePickerDialogFixedNougatSpinner(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme, listener, hourOfDay, minute, is24HourView);
        this.fixSpinner(context, hourOfDay, minute, is24HourView);
    }

    private void fixSpinner(Context context, int hourOfDay, int minute, boolean is24HourView) {
        // Unlike the date dialog, which is patched only on API 24, this applies to every level
        // from 21 up.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Class styleableClass = Class.forName("com.android.internal.R$styleable");
                Field timePickerStyleableField = styleableClass.getField("TimePicker");
                int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);
                Field timePickerModeField = styleableClass.getField("TimePicker_timePickerMode");
                int timePickerModeId = timePickerModeField.getInt(null);
                TypedArray a = context.obtainStyledAttributes(null, timePickerStyleable, android.R.attr.timePickerStyle, 0);
                // 2 is also the fallback, so a theme with no mode set takes the replacement path.
                int mode = a.getInt(timePickerModeId, 2);
                a.recycle();
                if (mode == 2) {
                    TimePicker timePicker = (TimePicker)findField(TimePickerDialog.class, TimePicker.class, "mTimePicker").get(this);
                    Field delegateField = findField(TimePicker.class, Class.forName("android.widget.TimePicker$TimePickerDelegate"), "mDelegate");
                    Object delegate = delegateField.get(timePicker);
                    Class delegateClass = null;
                    // Only API 21 uses the clock delegate class; every later level uses the
                    // spinner delegate.
                    if (Build.VERSION.SDK_INT != 21) {
                        delegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
                    } else {
                        delegateClass = Class.forName("android.widget.TimePickerClockDelegate");
                    }

                    // Exact class comparison: a picker already using the target delegate is left
                    // as the super constructor set it.
                    if (delegate.getClass() != delegateClass) {
                        delegateField.set(timePicker, null);
                        timePicker.removeAllViews();
                        // getConstructor finds only public constructors; if none matches, the
                        // NoSuchMethodException ends up in the RuntimeException below.
                        Constructor spinnerDelegateConstructor = delegateClass.getConstructor(TimePicker.class, Context.class, AttributeSet.class, Integer.TYPE, Integer.TYPE);
                        spinnerDelegateConstructor.setAccessible(true);
                        delegateField.set(timePicker, spinnerDelegateConstructor.newInstance(timePicker, context, null, android.R.attr.timePickerStyle, 0));
                        // The new delegate does not carry the dialog's settings, so the 24-hour
                        // mode and the hour and minute passed in are applied again.
                        timePicker.setIs24HourView(Boolean.valueOf(is24HourView));
                        timePicker.setCurrentHour(Integer.valueOf(hourOfDay));
                        timePicker.setCurrentMinute(Integer.valueOf(minute));
                        // The dialog is registered again as the time-changed listener, so it keeps
                        // receiving changes from the replaced delegate.
                        timePicker.setOnTimeChangedListener(this);
                    }
                }
            } catch (Exception e) {
                // Any reflective failure is rethrown unchecked, so it escapes from the constructor
                // that called fixSpinner.
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * The name is tried first; only when it is absent are the fields declared on objectClass
     * scanned, and the first one whose type is exactly fieldClass is returned, or null if none
     * matches.
     */
    private static Field findField(Class objectClass, Class fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            Field[] fields = objectClass.getDeclaredFields();
            int count = fields.length;

            for(int index = 0; index < count; ++index) {
                Field field = fields[index];
                if (field.getType() == fieldClass) {
                    field.setAccessible(true);
                    return field;
                }
            }

            return null;
        }
    }
}
