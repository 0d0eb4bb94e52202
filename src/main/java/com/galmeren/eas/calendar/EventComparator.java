/*
 * Orders calendar events by start time in milliseconds, earlier first. Equal starts, or arguments
 * that are not CalendarEvent objects, compare as 0 because the ClassCastException is caught.
 */
package com.galmeren.eas.calendar;

import java.util.Comparator;

final class EventComparator
  implements Comparator
{
  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    int i = 0;
    try
    {
      CalendarEvent localEvent1 = (CalendarEvent)paramObject1;
      CalendarEvent localEvent2 = (CalendarEvent)paramObject2;
      if (localEvent1.getStartMillis() > localEvent2.getStartMillis())
        i = 1;
      else if (localEvent1.getStartMillis() != localEvent2.getStartMillis())
        i = -1;
    }
    catch (ClassCastException localClassCastException)
    {
    }
    return i;
  }
}
