/*
 * Base dialog that loads a given layout into a window with no title and a transparent background,
 * stretched to full width and as tall as its content. It also offers a static check of whether a
 * date string falls on the current day.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class StorylinesDialog extends Dialog {

    public StorylinesDialog(Context context, int layoutId) {
        super(context);
        Window window = this.getWindow();
        // With no window the constructor returns early and the layout is never set.
        if (window == null) {
            return;
        }

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(layoutId);
        window.setBackgroundDrawableResource(R.color.transparent);

        // The params are copied from the current attributes, so only the width and height change.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Returns true only when the parsed date has the same day of year and the same year as the
     * current moment. A null, empty or unparseable string returns false.
     */
    public static boolean isToday(String dateStr)
    {
        if (dateStr == null || dateStr.isEmpty()) {
            return false;
        }
        Calendar dateCal = CardsHelper.parseDateString(dateStr);
        if (dateCal == null) {
            return false;
        }
        int dateDay = dateCal.get(Calendar.DAY_OF_YEAR);
        TimeZone timeZone = TimeZone.getDefault();
        DateTime nowCard = DateTime.now(timeZone);
        Date date = new Date(nowCard.getMilliseconds(timeZone));
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(date);
        int currentDay = currentCal.get(Calendar.DAY_OF_YEAR);
        boolean isToday = (dateDay == currentDay)
                && dateCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR);
        return isToday;
    }
}
