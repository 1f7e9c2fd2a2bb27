/*
 * On Android 7.0 only, this date dialog checks which date picker mode the theme asks for and, when
 * that mode reads as 2, swaps the DatePicker's internal delegate for a newly built
 * DatePickerSpinnerDelegate. It does this by reflecting on internal styleable arrays and private
 * fields. Both constructors let DatePickerDialog build the picker first and then call fixSpinner
 * with the same date. findField is the lookup fixSpinner uses to reach the dialog's picker field
 * and the picker's delegate field.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class DatePickerDialogFixedNougatSpinner extends DatePickerDialog {

    public DatePickerDialogFixedNougatSpinner(@NonNull Context context,
                                              @Nullable OnDateSetListener listener,
                                              int year,
                                              int month,
                                              int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
        // This must come after super, because fixSpinner reads the dialog's DatePicker, which
        // exists only once the DatePickerDialog constructor has run; the date is passed again so
        // the replacement delegate can be set to it.
        fixSpinner(context, year, month, dayOfMonth);
    }

    public DatePickerDialogFixedNougatSpinner(@NonNull Context context,
                                              int themeResId,
                                              @Nullable OnDateSetListener listener,
                                              int year,
                                              int month,
                                              int dayOfMonth) {
        super(context, themeResId, listener, year, month, dayOfMonth);
        // Same ordering as the other constructor: the themed dialog is built first, then its
        // picker is patched.
        fixSpinner(context, year, month, dayOfMonth);
    }

    /**
     * Any reflective failure (class, field or constructor not found, access refused) is wrapped in
     * a RuntimeException, so it escapes from the constructor that called this method.
     */
    private void fixSpinner(Context context, int year, int month, int dayOfMonth) {
        // Android 7.0 Nougat fix.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                // Get the theme's datePickerMode
                Class<?> dpdClass = Class.forName("com.android.internal.R$styleable");
                Field datePickerStyleableField = dpdClass.getField("DatePicker");
                // Both styleable members are static, so they are read with a null receiver; this
                // array is the attribute index set handed to obtainStyledAttributes below.
                int[] datePickerStyle = (int[]) datePickerStyleableField.get(null);

                Field datePickerModeField = dpdClass.getField("DatePicker_datePickerMode");
                int datePickerModeId = datePickerModeField.getInt(null);

                TypedArray a = context.obtainStyledAttributes(null, datePickerStyle, android.R.attr.datePickerStyle, 0);
                // 2 is also the default, so a theme that sets no mode takes the replacement path.
                int mode = a.getInt(datePickerModeId, 2);
                // The TypedArray is recycled as soon as the single value has been read; it is not
                // touched after this.
                a.recycle();

                if (mode == 2) {
                    // findField tries the name mDatePicker first and otherwise takes the first
                    // field declared as a DatePicker; a null result makes get throw, which ends in
                    // the catch below.
                    DatePicker picker = (DatePicker)findField(DatePickerDialog.class, DatePicker.class, "mDatePicker").get(this);
                    Field delegateField = findField(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");
                    Object delegate = delegateField.get(picker);
                    Class<?> spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate");
                    // The check compares exact classes, so a picker already running the spinner
                    // delegate is left alone and the dialog's date stays as set by super.
                    if (delegate.getClass() != spinnerDelegateClass) {
                        delegateField.set(picker, null); // throw out the mDelegate.
                        picker.removeAllViews(); // remove mDelegate's references to views
                        Constructor spinnerDelegateConstructor = spinnerDelegateClass.getDeclaredConstructor(DatePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                        spinnerDelegateConstructor.setAccessible(true);
                        // The constructor arguments are the picker, the context, no attribute set,
                        // the datePickerStyle attribute and a style resource of 0.
                        delegateField.set(picker, spinnerDelegateConstructor.newInstance(picker, context, null, android.R.attr.datePickerStyle, 0));
                        // The new delegate does not start with the dialog's date, so it is set
                        // again, and the calendar view is turned off on the rebuilt picker.
                        picker.updateDate(year, month, dayOfMonth);
                        picker.setCalendarViewShown(false);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Looks only at fields declared on objectClass itself, not on its superclasses: first the
     * expected name, then the first field whose declared type is exactly fieldClass. It returns
     * null when neither matches.
     */
    private Field findField(Class objectClass, Class fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {} // ignore

        // search for it if it wasn't found under the expectedName.
        for (Field field : objectClass.getDeclaredFields()) {
            if (field.getType() == fieldClass) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
}
