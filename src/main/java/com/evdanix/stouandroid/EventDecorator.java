/*
 * Puts a small dot of a given color under every calendar day found in a fixed set of dates.
 */
package com.evdanix.stouandroid;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

public class EventDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> dates;
    private final int color;


    EventDecorator (int color, Collection<CalendarDay> dates) {
        this.color = color;
        // Copied into a HashSet so each shouldDecorate call is a hash lookup, and later changes to
        // the caller's collection have no effect.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {



        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The first argument is the dot radius.
        view.addSpan(new DotSpan(5,color));
    }

}
