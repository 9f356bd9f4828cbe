/*
 * Marks today's date on a calendar view with a selection drawable and green text.
 */
package com.evdanix.stouandroid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class CurrentDayDecatator implements DayViewDecorator {

    private int color;
    private Drawable drawable;

    /**
     * Captured once when the decorator is created, so an instance keeps that date even if the
     * screen stays open past midnight.
     */
    CalendarDay currentDay = CalendarDay.today();

    public CurrentDayDecatator(Context context) {
        drawable = ContextCompat.getDrawable(context, R.drawable.mege_dot_calendar);
        color = ContextCompat.getColor(context, R.color.colorGreen);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return day.equals(currentDay);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(drawable);

        view.addSpan(new ForegroundColorSpan(color));

    }
}
