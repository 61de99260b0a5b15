/*
 * Stand-in for material-calendarview 2.x (com.prolificinteractive:material-calendarview), which
 * no registry here serves (only 1.4.3, with another API). Written from this app's callers.
 * Chooses days (shouldDecorate) and styles them (decorate).
 */
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
