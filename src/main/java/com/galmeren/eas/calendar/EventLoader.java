/*
 * Expands one recurring calendar event into its occurrences inside a query window and returns
 * copies of the event whose start and end dates sit on each occurrence. queryEvents parses the
 * event's recurrence fields into instance fields and loads the event's time zone into the
 * TimeZoneHelper instance. It then fixes fromDate, the last permitted start, from the until value,
 * from the occurrence count, or from the window end. A second switch on the recurrence type moves
 * startDate forward and walks it: inline for types 0 and 1, through expandSeries for 2 and 3, and
 * through pickSingle for 5 and 6. Intermediate state lives in fields that reset clears at the end
 * of each query, so one instance must not run two queries at once.
 */
package com.galmeren.eas.calendar;

import android.content.Context;

import com.galmeren.eas.util.ScheduleManager;

import java.util.Vector;

public final class EventLoader
{
  Context context;
  int counter;
  /**
   * Number of occurrences stored so far in the current scratch array; in the type 1 end-date walk
   * it is the match counter instead.
   */
  int resultCount;
  long lastTime;
  /**
   * Series start, later replaced by advanceToDate or nextMonthlyDate before occurrences are
   * generated.
   */
  String startDate;
  /**
   * End of the first occurrence, rebuilt as startDate plus span whenever startDate moves.
   */
  String endTime;
  /**
   * Last date an occurrence may start on; every generation loop stops once its cursor compares
   * greater than this string.
   */
  String fromDate;
  String filter;
  /**
   * Weekday names built from the converted day mask; the loops compare each entry, trimmed, with
   * weekdayName output.
   */
  Vector selected;
  /**
   * Parsed recurrence type; the switches handle 0, 1, 2, 3, 5 and 6.
   */
  int mode;
  /**
   * Interval: days per step for type 0, weeks per block (stride * 7 days) for type 1, and a step
   * argument to the monthly helpers for the others.
   */
  int stride;
  /**
   * Day mask after convertTime; the type 0 code tests it against 62.
   */
  int code;
  /**
   * Day of month; -1 makes fetchRange and expandSeries use monthlyByWeekday instead of
   * monthlyByDay.
   */
  int variant;
  int groupId;
  int ordinal;
  /**
   * Occurrence count, -1 when absent; when positive it also caps the length of each returned
   * array.
   */
  int maxCount;
  /**
   * Number of weeks the type 1 walks cover, stepped by stride.
   */
  int period;
  /**
   * Set to maxCount whenever a result is cut down to it.
   */
  int truncated;
  int selectionSize;
  StringBuffer buffer;
  String cursorDate;
  String cursorTime;
  boolean matched;
  String walkDate;
  String weekday;
  String blockStart;
  int slot;
  /**
   * Reused scratch value: a weekday index in the type 1 setup, a weekday number in the mask-62
   * filter, and a month-difference remainder in expandSeries.
   */
  int dayOfWeek;
  /**
   * Day counter inside a weekly block; it is forced to 7 after the weekday named weekNames[6],
   * which ends the block early.
   */
  int dayStep;
  /**
   * Occurrence length in milliseconds, added to each generated start to get its end.
   */
  long span;
  String rangeStart;
  String rangeEnd;
  /**
   * Formatted start time handed to convertTime together with the raw mask.
   */
  String anchor;
  /**
   * Result of the last query; reset leaves it alone so queryEvents can return it after clearing
   * everything else.
   */
  CalendarEvent[] events;

  /**
   * Starts each working field at the same marker reset restores, with -1 meaning a recurrence
   * field was not given; span, rangeStart, rangeEnd and anchor keep Java defaults, which equal
   * reset's values.
   */
  public EventLoader(Context paramContext)
  {
    this.counter = 0;
    this.resultCount = 0;
    this.lastTime = 0L;
    this.startDate = null;
    this.endTime = null;
    this.fromDate = null;
    this.filter = null;
    this.selected = null;
    this.mode = -1;
    this.stride = -1;
    this.code = -1;
	this.variant = -1;
	this.groupId = -1;
    this.ordinal = -1;
    this.maxCount = -1;
    this.period = 0;
    this.truncated = 0;
    this.selectionSize = 0;
    this.buffer = null;
    this.cursorDate = null;
    this.cursorTime = null;
    this.matched = false;
    this.walkDate = null;
    this.weekday = null;
    this.blockStart = null;
    this.slot = 0;
    this.dayOfWeek = 0;
    this.dayStep = 0;
    this.events = null;
    this.context = paramContext;
  }

  /**
   * Sets fromDate to the date reached (maxCount - 1) * stride steps from startDate, through
   * monthlyByWeekday when no day of month was given and monthlyByDay otherwise. paramBoolean is
   * passed through: true for types 2 and 3, false for 5 and 6. startDate needs at least six
   * characters, or substring throws and queryEvents returns null.
   */
  private void fetchRange(boolean paramBoolean)
  {
	  if(this.variant == -1)
		  fromDate = TimeZoneHelper.getInstance(this.context).monthlyByWeekday(startDate, ordinal, (maxCount - 1) * stride, 1, this.startDate.substring(4, 6), this.selected, paramBoolean);
	  else
		  fromDate = TimeZoneHelper.getInstance(this.context).monthlyByDay(startDate, variant, (maxCount - 1) * stride, 1, this.startDate.substring(4, 6), paramBoolean);

  }

  /**
   * Returns the date of the maxCount-th weekday reached by stepping stride days from startDate,
   * skipping days 1 and 7 as the mode 0 walk does.
   */
  private String weekdayEnd()
  {
    String date = this.startDate;
    int dow = TimeZoneHelper.getInstance(this.context).dayOfWeek(date);
    // When startDate itself is not day 1 or 7 it is the first counted date, so maxCount 1 with a
    // start on day 3 returns startDate without stepping.
    int count = ((dow != 1) && (dow != 7)) ? 1 : 0;
    while (count < this.maxCount)
    {
      date = TimeZoneHelper.getInstance(this.context).addDays(date, this.stride, true);
      dow = TimeZoneHelper.getInstance(this.context).dayOfWeek(date);
      if ((dow != 1) && (dow != 7))
        count += 1;
    }
    return date;
  }

  /**
   * Generates occurrences for types 2 and 3 from the moved startDate, stepping with the monthly
   * helpers, and keeps those after rangeStart and not after fromDate or rangeEnd. counter starts
   * at 1 and grows only when a date is stored, so the loop stores at most nine events in its ten
   * slots. The result is cut to maxCount when it holds more.
   */
  private CalendarEvent[] expandSeries(CalendarEvent paramEvent)
  {
    CalendarEvent[] arrayOfEvent = new CalendarEvent[10];
    this.counter = 0;
    this.resultCount = 0;
    this.blockStart = null;
    // dayOfWeek here holds the months between the event's own start date and
    // ScheduleManager.dateKey, clamped at 0; an empty start date counts as 0.
    if (paramEvent.getStartDate().trim().length() > 0)
    	this.dayOfWeek = TimeZoneHelper.getInstance(this.context).monthsBetween(paramEvent.getStartDate(), ScheduleManager.dateKey);      
    else
      this.dayOfWeek = 0;
    if (this.dayOfWeek < 0)
      this.dayOfWeek = 0;
    // A stride of 0 makes this remainder throw ArithmeticException, which queryEvents catches and
    // turns into a null result.
    this.dayOfWeek %= this.stride;
    this.blockStart = this.startDate;
    this.cursorTime = this.endTime;
    // Only remainders 0 and 1 produce occurrences; with stride 3, 7 months gives 1 and the loop
    // runs, while 8 months gives 2 and an empty array is returned. With stride 1 the remainder is
    // always 0.
    if ((this.dayOfWeek == 0) || (this.dayOfWeek == 1))
    {
      this.counter = 1;
      while (this.counter < 10)
      {
        CalendarEvent localCalendarEvent = new CalendarEvent();    

        localCalendarEvent.setServerId(paramEvent.getServerId());
        localCalendarEvent.setAccountId(paramEvent.getAccountId());
        localCalendarEvent.setFolderId(paramEvent.getFolderId());
        localCalendarEvent.setUid(paramEvent.getUid());
        localCalendarEvent.setSubject(paramEvent.getSubject());
        localCalendarEvent.setLocation(paramEvent.getLocation());
        localCalendarEvent.setBody(paramEvent.getBody());
        localCalendarEvent.setOrganizerName(paramEvent.getOrganizerName());
        localCalendarEvent.setOrganizerEmail(paramEvent.getOrganizerEmail());
        localCalendarEvent.setAttendees(paramEvent.getAttendees());
        localCalendarEvent.setCategories(paramEvent.getCategories());
        localCalendarEvent.setReminder(paramEvent.getReminder());
        localCalendarEvent.setBusyStatus(paramEvent.getBusyStatus());
        localCalendarEvent.setSensitivity(paramEvent.getSensitivity());
        localCalendarEvent.setAllDayEvent(paramEvent.getAllDayEvent());
        localCalendarEvent.setDtStamp(paramEvent.getDtStamp());
        localCalendarEvent.setMeetingStatus(paramEvent.getMeetingStatus());
        localCalendarEvent.setResponseType(paramEvent.getResponseType());
        localCalendarEvent.setResponseRequested(paramEvent.getResponseRequested());
        localCalendarEvent.setExceptions(paramEvent.getExceptions());
        localCalendarEvent.setExceptionStartTime(paramEvent.getExceptionStartTime());
        localCalendarEvent.setDayOfMonth(paramEvent.getDayOfMonth());
        localCalendarEvent.setDayOfWeek(paramEvent.getDayOfWeek());
        localCalendarEvent.setWeekOfMonth(paramEvent.getWeekOfMonth());
        localCalendarEvent.setInterval(paramEvent.getInterval());
        localCalendarEvent.setMonthOfYear(paramEvent.getMonthOfYear());
        localCalendarEvent.setOccurrences(paramEvent.getOccurrences());
        localCalendarEvent.setRecurrenceType(paramEvent.getRecurrenceType());
        localCalendarEvent.setUntil(paramEvent.getUntil());
        localCalendarEvent.setDeleted(paramEvent.getDeleted());
        localCalendarEvent.setReplyTime(paramEvent.getReplyTime());
        localCalendarEvent.setBodyType(paramEvent.getBodyType());
        localCalendarEvent.setProposalsDisallowed(paramEvent.getProposalsDisallowed());
        localCalendarEvent.setTimeZone(paramEvent.getTimeZone());
        localCalendarEvent.setEventId(paramEvent.getEventId());
        localCalendarEvent.setCalendarId(paramEvent.getCalendarId());
        localCalendarEvent.setStatus(paramEvent.getStatus());
        localCalendarEvent.setStartDate(this.blockStart);
        localCalendarEvent.setEndDate(this.cursorTime);
        // Both upper bounds are inclusive: a start equal to fromDate or rangeEnd is still kept,
        // and the first start past either ends the loop.
        if (this.fromDate.compareTo(this.blockStart) < 0)
          break;
        if (this.rangeEnd.compareTo(this.blockStart) < 0)
          break;
        // The lower bound is strict, so a start exactly equal to rangeStart is not stored, and
        // counter does not advance for it.
        if (this.blockStart.compareTo(this.rangeStart) > 0) {
          arrayOfEvent[this.resultCount] = localCalendarEvent;
          this.resultCount += 1;
          this.counter += 1;
        }
        // counter is passed as the step count; since it only grows on stored dates, dates skipped
        // before rangeStart are stepped with an unchanged counter.
        if(this.variant == -1)
          this.blockStart = TimeZoneHelper.getInstance(this.context).monthlyByWeekday(this.blockStart, this.ordinal, this.stride, this.counter, this.blockStart.substring(4, 6), this.selected, true);
        else
          this.blockStart = TimeZoneHelper.getInstance(this.context).monthlyByDay(this.blockStart, this.variant, this.stride, this.counter, this.blockStart.substring(4, 6), true);
        // Each occurrence end is recomputed from its new start plus span, so every copy keeps the
        // original length.
        this.cursorTime = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.blockStart) + this.span);
      }
    }
    // Example: maxCount 5 with 9 stored keeps the first 5 and sets truncated to 5; maxCount -1 or
    // 0 never cuts.
    if ((this.maxCount > 0) && (this.resultCount > this.maxCount))
    {
      this.resultCount = this.maxCount;
      this.truncated = this.resultCount;
    }
    // Copies into an exactly sized array, which is empty when nothing was stored.
    CalendarEvent[] arrayOfEvent2 = new CalendarEvent[this.resultCount];
    for (int i = 0; i < this.resultCount; i++)
      arrayOfEvent2[i] = arrayOfEvent[i];
    return arrayOfEvent2;
  }

  /**
   * Returns a one-element array holding a copy of paramEvent at the moved startDate and endTime
   * when that start is on or before both fromDate and rangeEnd, else an empty array. rangeStart is
   * not compared here.
   */
  private CalendarEvent[] pickSingle(CalendarEvent paramEvent)
  {
    CalendarEvent[] arrayOfEvent = new CalendarEvent[1];
    this.counter = 0;
    this.resultCount = 0;
    this.blockStart = null;
    this.blockStart = this.startDate;
    this.cursorTime = this.endTime;
    CalendarEvent localCalendarEvent = new CalendarEvent();
            
    localCalendarEvent.setServerId(paramEvent.getServerId());
    localCalendarEvent.setAccountId(paramEvent.getAccountId());
    localCalendarEvent.setFolderId(paramEvent.getFolderId());
    localCalendarEvent.setUid(paramEvent.getUid());
    localCalendarEvent.setSubject(paramEvent.getSubject());
    localCalendarEvent.setLocation(paramEvent.getLocation());
    localCalendarEvent.setBody(paramEvent.getBody());
    localCalendarEvent.setOrganizerName(paramEvent.getOrganizerName());
    localCalendarEvent.setOrganizerEmail(paramEvent.getOrganizerEmail());
    localCalendarEvent.setAttendees(paramEvent.getAttendees());
    localCalendarEvent.setCategories(paramEvent.getCategories());
    localCalendarEvent.setReminder(paramEvent.getReminder());
    localCalendarEvent.setBusyStatus(paramEvent.getBusyStatus());
    localCalendarEvent.setSensitivity(paramEvent.getSensitivity());
    localCalendarEvent.setAllDayEvent(paramEvent.getAllDayEvent());
    localCalendarEvent.setDtStamp(paramEvent.getDtStamp());
    localCalendarEvent.setMeetingStatus(paramEvent.getMeetingStatus());
    localCalendarEvent.setResponseType(paramEvent.getResponseType());
    localCalendarEvent.setResponseRequested(paramEvent.getResponseRequested());
    localCalendarEvent.setExceptions(paramEvent.getExceptions());
    localCalendarEvent.setExceptionStartTime(paramEvent.getExceptionStartTime());
    localCalendarEvent.setDayOfMonth(paramEvent.getDayOfMonth());
    localCalendarEvent.setDayOfWeek(paramEvent.getDayOfWeek());
    localCalendarEvent.setWeekOfMonth(paramEvent.getWeekOfMonth());
    localCalendarEvent.setInterval(paramEvent.getInterval());
    localCalendarEvent.setMonthOfYear(paramEvent.getMonthOfYear());
    localCalendarEvent.setOccurrences(paramEvent.getOccurrences());
    localCalendarEvent.setRecurrenceType(paramEvent.getRecurrenceType());
    localCalendarEvent.setUntil(paramEvent.getUntil());
    localCalendarEvent.setDeleted(paramEvent.getDeleted());
    localCalendarEvent.setReplyTime(paramEvent.getReplyTime());
    localCalendarEvent.setBodyType(paramEvent.getBodyType());
    localCalendarEvent.setProposalsDisallowed(paramEvent.getProposalsDisallowed());
    localCalendarEvent.setTimeZone(paramEvent.getTimeZone());
    localCalendarEvent.setEventId(paramEvent.getEventId());
    localCalendarEvent.setCalendarId(paramEvent.getCalendarId());
    localCalendarEvent.setStatus(paramEvent.getStatus());
    localCalendarEvent.setStartDate(this.blockStart);
    localCalendarEvent.setEndDate(this.cursorTime);
    if ((this.fromDate.compareTo(this.blockStart) >= 0) && (this.rangeEnd.compareTo(this.blockStart) >= 0)) {    
	    arrayOfEvent[0] = localCalendarEvent;
	    this.resultCount += 1;
    }
    CalendarEvent[] arrayOfEvent2 = new CalendarEvent[this.resultCount];
    for (int j = 0; j < this.resultCount; j++)
      arrayOfEvent2[j] = arrayOfEvent[j];
    return arrayOfEvent2;
  }

  /**
   * Restores every working field to the constructor's markers, leaving only context and events
   * untouched, so the next query starts from the same state; queryEvents calls it on both success
   * and failure.
   */
  public final void reset()
  {
    this.counter = 0;
    this.resultCount = 0;
    this.lastTime = 0L;
    this.startDate = null;
    this.endTime = null;
    this.fromDate = null;
    this.filter = null;
    this.selected = null;
    this.mode = -1;
    this.stride = -1;
    this.code = -1;
	this.variant = -1;
	this.groupId = -1;
    this.ordinal = -1;
    this.maxCount = -1;
    this.period = 0;
    this.truncated = 0;
    this.selectionSize = 0;
    this.buffer = null;
    this.cursorDate = null;
    this.cursorTime = null;
    this.matched = false;
    this.walkDate = null;
    this.weekday = null;
    this.blockStart = null;
    this.slot = 0;
    this.dayOfWeek = 0;
    this.dayStep = 0;
    this.span = 0L;
    this.rangeStart = null;
    this.rangeEnd = null;
    this.anchor = null;
  }

  /**
   * Returns the occurrences of paramEvent between paramString1 and paramString2, or an empty array
   * when none fall inside. Any exception, such as a non-numeric recurrence type, is printed, and
   * null is returned.
   */
  public final CalendarEvent[] queryEvents(CalendarEvent paramEvent, String paramString1, String paramString2)
  {
    try
    {
      this.rangeStart = paramString1;
      this.rangeEnd = paramString2;
      // From here on the query overwrites instance fields, so values from an earlier query must
      // already have been cleared by reset.
      this.mode = Integer.parseInt(paramEvent.getRecurrenceType());
      // Empty recurrence fields keep their -1 marker, which later steps read as not given. An empty
      // interval is ActiveSync's default of 1.
      if (!paramEvent.getInterval().equals(""))
        this.stride = Integer.parseInt(paramEvent.getInterval());      
      else
        this.stride = 1;
      if (!paramEvent.getDayOfWeek().equals(""))
      {
        this.code = Integer.parseInt(paramEvent.getDayOfWeek());
        // The mask is converted with the formatted start and the event's time zone before selected
        // is built, so selected reflects the converted mask rather than the raw field.
        this.anchor = TimeZoneHelper.getInstance(this.context).formatTime(paramEvent.getStartMillis(), true);
        this.code = TimeZoneHelper.getInstance(this.context).convertTime(this.anchor, paramEvent.getTimeZone(), this.code);
        this.selected = TimeZoneHelper.getInstance(this.context).weekdayNamesFromMask(this.code);
        TimeZoneHelper.getInstance(this.context).resetDstFlags();
      }
      if (!paramEvent.getDayOfMonth().equals(""))
    	  this.variant = Integer.parseInt(paramEvent.getDayOfMonth());    	  
      if (!paramEvent.getMonthOfYear().equals(""))
    	  this.groupId = Integer.parseInt(paramEvent.getMonthOfYear());    	  
      if (!paramEvent.getWeekOfMonth().equals(""))
    	  this.ordinal = Integer.parseInt(paramEvent.getWeekOfMonth());
      if (!paramEvent.getOccurrences().equals(""))
        this.maxCount = Integer.parseInt(paramEvent.getOccurrences());
      this.startDate = paramEvent.getStartDate();
      this.endTime = paramEvent.getEndDate();
      // Example: an end 3,600,000 ms after the start gives a span of one hour, and every generated
      // occurrence then ends one hour after its own start.
      this.span = (paramEvent.getEndMillis() - paramEvent.getStartMillis());
      this.fromDate = "";
      this.filter = paramEvent.getUntil();
      try
      {
        // The event's time zone is loaded into the helper before any of the date arithmetic below
        // runs on it.
        TimeZoneHelper.getInstance(this.context).setTimeZoneBlob(paramEvent.getTimeZone());
      }
      catch (Exception localException)
      {
        // an unreadable time zone blob is ignored
      }
      TimeZoneHelper localTimeZoneHelper = TimeZoneHelper.getInstance(this.context);
      // ensureTimeZoneData is called when hourList is missing; if hourList is still null
      // afterwards, the next line throws and the query returns null.
      if (ScheduleManager.hourList == null)
      {
    	  localTimeZoneHelper.ensureTimeZoneData();
      }
      // Elements 0 and 10 of hourList must be integer text; they are stored on the helper instance
      // as lastBias and lastDaylightBias.
      localTimeZoneHelper.lastBias = Integer.parseInt(ScheduleManager.hourList.elementAt(0).toString().trim());
      localTimeZoneHelper.lastDaylightBias = Integer.parseInt(ScheduleManager.hourList.elementAt(10).toString().trim());
      // Precedence for the last permitted start: the until value first, then the occurrence count,
      // and only when neither is given the window end.
      if (!this.filter.equals(""))
    	  this.fromDate = TimeZoneHelper.getInstance(this.context).formatTime(TimeZoneHelper.getInstance(this.context).parseMillis(this.filter), false);
      else if (this.maxCount != -1)
      {
        // num is the distance in strides from the first to the last counted occurrence; maxCount 5
        // and stride 2 give 8, so for type 0 fromDate lands 8 days after startDate.
        int num = (this.maxCount - 1) * this.stride;
        
        switch (this.mode)
        {
        case 0:
          // With mask 62 and a stride that is not a multiple of 7, only dates whose dayOfWeek is
          // not 1 or 7 count toward maxCount, matching the filter in the generation loop. A
          // multiple of 7 takes the plain num-day path instead.
          if ((this.code == 62) && (this.stride % 7 > 0))
            this.fromDate = weekdayEnd();
          else
        	this.fromDate = TimeZoneHelper.getInstance(this.context).addDays(this.startDate, num, true);       	
            break;
        // The end for type 1 is found by walking weekly blocks from the series start and counting
        // matched weekdays; this runs before startDate is moved below, so counting begins at the
        // real first occurrence.
        case 1:
          this.period = 27;
          this.cursorDate = this.startDate;
          this.cursorTime = this.endTime;
          // l1 is the first occurrence's length, used to place cursorTime relative to blockStart.
          long l1 = TimeZoneHelper.getInstance(this.context).parseMillis(this.cursorTime) - TimeZoneHelper.getInstance(this.context).parseMillis(this.cursorDate);
          this.blockStart = TimeZoneHelper.getInstance(this.context).weekdayName(this.cursorDate);
          this.dayOfWeek = TimeZoneHelper.getInstance(this.context).weekdayIndex(TimeZoneHelper.getInstance(this.context).weekdayName(this.cursorDate));
          // blockStart is cursorDate moved by weekdayIndex - 1 days through addDays with its flag
          // false; each weekly block starts there.
          this.blockStart = TimeZoneHelper.getInstance(this.context).addDays(this.cursorDate, this.dayOfWeek - 1, false);
          long l2 = l1 + TimeZoneHelper.getInstance(this.context).parseMillis(this.blockStart);
          this.cursorTime = TimeZoneHelper.getInstance(this.context).formatLocal(l2);
          this.walkDate = this.blockStart;
          // resultCount starts at 1, so it exceeds maxCount right after the maxCount-th match;
          // fromDate starts at blockStart in case nothing matches.
          this.resultCount = 1;
          // selected must have been built from a day mask; if it is still null, size() throws and
          // the query returns null.
          this.selectionSize = this.selected.size();
          this.fromDate = this.blockStart;
          int k = 0;
          while (k < this.period)
          {
            // Example: maxCount 3 and matches on three dates leave resultCount at 4 and fromDate
            // on the third date, which ends the walk.
            if (this.resultCount > this.maxCount)
              break;
            this.dayStep = 0;
            while (this.dayStep < 7)
            {
              this.matched = false;
              for (int i1 = 0; i1 < this.selectionSize; i1++)
              {
                this.weekday = TimeZoneHelper.getInstance(this.context).weekdayName(this.walkDate);
                if (this.resultCount > this.maxCount)
                  break;
                if (this.selected.elementAt(i1).toString().trim().equals(this.weekday))
                {
                  this.matched = true;
                  if (this.weekday.equals(TimeZoneHelper.getInstance(this.context).weekNames[6]))
                    this.dayStep = 7;
                }
                // Matching dates before the event's own start date are not counted toward
                // maxCount.
                if ((this.matched) && (paramEvent.getStartDate().compareTo(this.walkDate) > 0))
                  this.matched = false;
                if (!this.matched)
                  continue;
                this.matched = false;
                this.fromDate = null;
                this.fromDate = this.walkDate;
                this.resultCount += 1;
                break;
              }
              this.walkDate = TimeZoneHelper.getInstance(this.context).addDays(this.walkDate, 1, true);
              TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.walkDate) + this.span);
              this.dayStep += 1;
              // Checked again after stepping the day, so the block ends right after the weekday
              // named weekNames[6] even when fewer than seven days were walked.
              if (this.weekday.equals(TimeZoneHelper.getInstance(this.context).weekNames[6]))
                this.dayStep = 7;
              this.weekday = null;
            }
            // The next block starts stride weeks later; k grows by stride up to period, so stride
            // 2 walks blocks at k = 0, 2, up to 26, which is 14 blocks.
            this.blockStart = TimeZoneHelper.getInstance(this.context).addDays(this.blockStart, this.stride * 7, true);
            this.cursorTime = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.blockStart) + this.span);
            this.walkDate = this.blockStart;
            k += this.stride;
          }
          break;
        case 2:
	      fetchRange(true);
	      break;
        case 3:
	      fetchRange(true);
	      break;
	    case 5:
	      fetchRange(false);
	      break;
	    case 6:
	      fetchRange(false);
	      break;
        default:
          break;
        }        
        TimeZoneHelper.getInstance(this.context).resetDstFlags();
      }
      else
      {
        // With neither an until value nor an occurrence count, the series is bounded only by the
        // window end.
        this.fromDate = this.rangeEnd;
      }
      // Occurrences are generated only after fromDate was fixed from the original startDate,
      // because each case below replaces startDate first.
      switch (this.mode)
      {
      case 0:			
    	// advanceToDate gets stride, the type and rangeStart, and its result replaces startDate;
    	// endTime is rebuilt from it plus span.
    	this.startDate = TimeZoneHelper.getInstance(this.context).advanceToDate(this.startDate, this.stride, 0, this.rangeStart);
    	this.endTime = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.startDate) + this.span);
    	// At most 190 occurrences are kept; the loop also stops as soon as cursorDate passes
    	// fromDate or rangeEnd.
    	CalendarEvent[] eventArray = new CalendarEvent[190];
        this.counter = 0;
        this.resultCount = 0;
        this.cursorDate = this.startDate;
        this.cursorTime = this.endTime;
        while (this.counter < 190)
        {				
						
          CalendarEvent event6 = new CalendarEvent();
          
          event6.setServerId(paramEvent.getServerId());
          event6.setAccountId(paramEvent.getAccountId());
          event6.setFolderId(paramEvent.getFolderId());
          event6.setUid(paramEvent.getUid());
          event6.setSubject(paramEvent.getSubject());
          event6.setLocation(paramEvent.getLocation());
          event6.setBody(paramEvent.getBody());
          event6.setOrganizerName(paramEvent.getOrganizerName());
          event6.setOrganizerEmail(paramEvent.getOrganizerEmail());
          event6.setAttendees(paramEvent.getAttendees());
          event6.setCategories(paramEvent.getCategories());
          event6.setReminder(paramEvent.getReminder());
          event6.setBusyStatus(paramEvent.getBusyStatus());
          event6.setSensitivity(paramEvent.getSensitivity());
          event6.setAllDayEvent(paramEvent.getAllDayEvent());
          event6.setDtStamp(paramEvent.getDtStamp());
          event6.setMeetingStatus(paramEvent.getMeetingStatus());
          event6.setResponseType(paramEvent.getResponseType());
          event6.setResponseRequested(paramEvent.getResponseRequested());
          event6.setExceptions(paramEvent.getExceptions());
          event6.setExceptionStartTime(paramEvent.getExceptionStartTime());
          event6.setDayOfMonth(paramEvent.getDayOfMonth());
          event6.setDayOfWeek(paramEvent.getDayOfWeek());
          event6.setWeekOfMonth(paramEvent.getWeekOfMonth());
          event6.setInterval(paramEvent.getInterval());
          event6.setMonthOfYear(paramEvent.getMonthOfYear());
          event6.setOccurrences(paramEvent.getOccurrences());
          event6.setRecurrenceType(paramEvent.getRecurrenceType());
          event6.setUntil(paramEvent.getUntil());
          event6.setDeleted(paramEvent.getDeleted());
          event6.setReplyTime(paramEvent.getReplyTime());
          event6.setBodyType(paramEvent.getBodyType());
          event6.setProposalsDisallowed(paramEvent.getProposalsDisallowed());
          event6.setTimeZone(paramEvent.getTimeZone());
          event6.setEventId(paramEvent.getEventId());
          event6.setCalendarId(paramEvent.getCalendarId());
          event6.setStatus(paramEvent.getStatus());
          event6.setStartDate(this.cursorDate);
          event6.setEndDate(this.cursorTime);
          // Both bounds are inclusive, and no rangeStart comparison is made in this loop.
          if (this.fromDate.compareTo(this.cursorDate) < 0)
            break;
          if (this.rangeEnd.compareTo(this.cursorDate) < 0)
            break;
          // Only mask 62 filters dates; every other mask stores each stepped date.
          switch (this.code)
          {
          case 62:
            // mask 62: days 1 and 7 are skipped
            this.dayOfWeek = TimeZoneHelper.getInstance(this.context).dayOfWeek(this.cursorDate);
            if ((this.dayOfWeek != 1) && (this.dayOfWeek != 7))
            {
              eventArray[this.resultCount] = event6;
              this.resultCount += 1;
              this.counter += 1;
            }
            break;
          default:
            eventArray[this.resultCount] = event6;
            this.resultCount += 1;
            this.counter += 1;
          }                               
          // Dates advance by stride days whether or not the current one was stored, and the end
          // follows as the new start plus span.
          this.cursorDate = TimeZoneHelper.getInstance(this.context).addDays(this.cursorDate, this.stride, true);
          this.cursorTime = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.cursorDate) + this.span);
        }
        // Example: maxCount 10 with 14 stored keeps the first 10 and records 10 in truncated.
        if ((this.maxCount > 0) && (this.resultCount > this.maxCount))
        {
          this.resultCount = this.maxCount;
          this.truncated = this.resultCount;
        }
        // An empty array, not null, results when no date fell inside the bounds.
        CalendarEvent[] arrayOfEvent3 = new CalendarEvent[this.resultCount];       
        for (int n = 0; n < this.resultCount; n++)
          arrayOfEvent3[n] = eventArray[n];        
        this.events = arrayOfEvent3;
        break;
      case 1:
          this.startDate = TimeZoneHelper.getInstance(this.context).advanceToDate(this.startDate, this.stride, 1, this.rangeStart);
          this.endTime = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.startDate) + this.span);
          eventArray = new CalendarEvent[190];
          this.counter = 0;
          this.resultCount = 0;
          this.period = 27;
          this.cursorDate = this.startDate;
          this.cursorTime = this.endTime;
          // l3 is the first occurrence's length, used to place cursorTime relative to blockStart.
          long l3 = TimeZoneHelper.getInstance(this.context).parseMillis(this.cursorTime) - TimeZoneHelper.getInstance(this.context).parseMillis(this.cursorDate);
          this.blockStart = TimeZoneHelper.getInstance(this.context).weekdayName(this.cursorDate);
          this.dayOfWeek = TimeZoneHelper.getInstance(this.context).weekdayIndex(TimeZoneHelper.getInstance(this.context).weekdayName(this.cursorDate));
          this.blockStart = TimeZoneHelper.getInstance(this.context).addDays(this.cursorDate, this.dayOfWeek - 1, false);
          long l4 = l3 + TimeZoneHelper.getInstance(this.context).parseMillis(this.blockStart);
          this.cursorTime = TimeZoneHelper.getInstance(this.context).formatLocal(l4);
          this.walkDate = this.blockStart;
          // str5 is the end for the current walkDate, recomputed as walkDate plus span after each
          // day.
          String str5 = this.cursorTime;
          CalendarEvent event8 = null;
          this.resultCount = 0;
          this.selectionSize = this.selected.size();
          // At most period weeks are covered: stride 1 walks 27 blocks, stride 2 walks 14, stride
          // 3 walks 9.
          for (int weekLoop = 0; weekLoop < this.period; weekLoop += this.stride)
          {
        	// event7 is a per-block template; only the event8 copies made from it reach the
        	// result.
        	CalendarEvent event7 = new CalendarEvent();
                 
            event7.setServerId(paramEvent.getServerId());
            event7.setAccountId(paramEvent.getAccountId());
            event7.setFolderId(paramEvent.getFolderId());
            event7.setUid(paramEvent.getUid());
            event7.setSubject(paramEvent.getSubject());
            event7.setLocation(paramEvent.getLocation());
            event7.setBody(paramEvent.getBody());
            event7.setOrganizerName(paramEvent.getOrganizerName());
            event7.setOrganizerEmail(paramEvent.getOrganizerEmail());
            event7.setAttendees(paramEvent.getAttendees());
            event7.setCategories(paramEvent.getCategories());
            event7.setReminder(paramEvent.getReminder());
            event7.setBusyStatus(paramEvent.getBusyStatus());
            event7.setSensitivity(paramEvent.getSensitivity());
            event7.setAllDayEvent(paramEvent.getAllDayEvent());
            event7.setDtStamp(paramEvent.getDtStamp());
            event7.setMeetingStatus(paramEvent.getMeetingStatus());
            event7.setResponseType(paramEvent.getResponseType());
            event7.setResponseRequested(paramEvent.getResponseRequested());
            event7.setExceptions(paramEvent.getExceptions());
            event7.setExceptionStartTime(paramEvent.getExceptionStartTime());
            event7.setDayOfMonth(paramEvent.getDayOfMonth());
            event7.setDayOfWeek(paramEvent.getDayOfWeek());
            event7.setWeekOfMonth(paramEvent.getWeekOfMonth());
            event7.setInterval(paramEvent.getInterval());
            event7.setMonthOfYear(paramEvent.getMonthOfYear());
            event7.setOccurrences(paramEvent.getOccurrences());
            event7.setRecurrenceType(paramEvent.getRecurrenceType());
            event7.setUntil(paramEvent.getUntil());
            event7.setDeleted(paramEvent.getDeleted());
            event7.setReplyTime(paramEvent.getReplyTime());
            event7.setBodyType(paramEvent.getBodyType());
            event7.setProposalsDisallowed(paramEvent.getProposalsDisallowed());
            event7.setTimeZone(paramEvent.getTimeZone());
            event7.setEventId(paramEvent.getEventId());
            event7.setCalendarId(paramEvent.getCalendarId());
            event7.setStatus(paramEvent.getStatus());
            event7.setStartDate(this.blockStart);
            event7.setEndDate(this.cursorTime);
            // Block-level bounds on blockStart; the day-level checks below stop individual days
            // inside a block that pass the same bounds.
            if (this.fromDate.compareTo(this.blockStart) < 0)
              break;
            if (this.rangeEnd.compareTo(this.blockStart) < 0)
              break;
            this.dayStep = 0;
            while (this.dayStep < 7)
            {
              this.matched = false;
              for (int slotLoop = 0; slotLoop < this.selectionSize; slotLoop++)
              {
                this.weekday = TimeZoneHelper.getInstance(this.context).weekdayName(this.walkDate);
                // These breaks leave only the name loop; the day loop still advances walkDate
                // until dayStep reaches 7.
                if (this.fromDate.compareTo(this.walkDate) < 0)
                  break;
                if (this.rangeEnd.compareTo(this.walkDate) < 0)
                  break;
                if (this.selected.elementAt(slotLoop).toString().trim().equals(this.weekday))
                {
                  this.matched = true;
                  // A match on the weekday named weekNames[6] ends the block after this day.
                  if (this.weekday.equals(TimeZoneHelper.getInstance(this.context).weekNames[6]))
                    this.dayStep = 7;
                }
                if (this.matched)
                {
                  // Matching dates before the event's own start date are dropped, not stored.
                  if (paramEvent.getStartDate().compareTo(this.walkDate) > 0)
                  {
                    this.matched = false;
                  }
                  else
                  {
                    // Each stored occurrence is a copy of the template with its own start on
                    // walkDate and its end from str5.
                    event8 = new CalendarEvent();
                                              
                    event8.setServerId(event7.getServerId());
                    event8.setAccountId(event7.getAccountId());
                    event8.setFolderId(event7.getFolderId());
                    event8.setUid(event7.getUid());
                    event8.setSubject(event7.getSubject());
                    event8.setLocation(event7.getLocation());
                    event8.setBody(event7.getBody());
                    event8.setOrganizerName(event7.getOrganizerName());
                    event8.setOrganizerEmail(event7.getOrganizerEmail());
                    event8.setAttendees(event7.getAttendees());
                    event8.setCategories(event7.getCategories());
                    event8.setReminder(event7.getReminder());
                    event8.setBusyStatus(event7.getBusyStatus());
                    event8.setSensitivity(event7.getSensitivity());
                    event8.setAllDayEvent(event7.getAllDayEvent());
                    event8.setDtStamp(event7.getDtStamp());
                    event8.setMeetingStatus(event7.getMeetingStatus());
                    event8.setResponseType(event7.getResponseType());
                    event8.setResponseRequested(event7.getResponseRequested());
                    event8.setExceptions(event7.getExceptions());
                    event8.setExceptionStartTime(event7.getExceptionStartTime());
                    event8.setDayOfMonth(event7.getDayOfMonth());
                    event8.setDayOfWeek(event7.getDayOfWeek());
                    event8.setWeekOfMonth(event7.getWeekOfMonth());
                    event8.setInterval(event7.getInterval());
                    event8.setMonthOfYear(event7.getMonthOfYear());
                    event8.setOccurrences(event7.getOccurrences());
                    event8.setRecurrenceType(event7.getRecurrenceType());
                    event8.setUntil(event7.getUntil());
                    event8.setDeleted(event7.getDeleted());
                    event8.setReplyTime(event7.getReplyTime());
                    event8.setBodyType(event7.getBodyType());
                    event8.setProposalsDisallowed(event7.getProposalsDisallowed());
                    event8.setTimeZone(event7.getTimeZone());
                    event8.setEventId(event7.getEventId());
                    event8.setCalendarId(event7.getCalendarId());
                    event8.setStatus(event7.getStatus());
                    event8.setStartDate(this.walkDate);
                    event8.setEndDate(str5);
                  }
                }
                // The break after storing means a day is stored at most once even if selected
                // lists its name twice.
                if (!this.matched)
                  continue;
                this.matched = false;
                eventArray[this.resultCount] = event8;
                this.resultCount += 1;
                event8 = null;
                break;
              }
              // walkDate moves one day and str5 follows it, so the next match ends span after its
              // own start.
              this.walkDate = TimeZoneHelper.getInstance(this.context).addDays(this.walkDate, 1, true);
              str5 = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.walkDate) + this.span);
              this.dayStep += 1;
              if (this.weekday.equals(TimeZoneHelper.getInstance(this.context).weekNames[6]))
                this.dayStep = 7;
              this.weekday = null;
            }
            // blockStart jumps stride * 7 days and walkDate restarts there, so weeks between
            // blocks are skipped.
            this.blockStart = TimeZoneHelper.getInstance(this.context).addDays(this.blockStart, this.stride * 7, true);
            this.cursorTime = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.blockStart) + this.span);
            this.walkDate = this.blockStart;
            str5 = this.cursorTime;
          }                 
          // The cut to maxCount works as in type 0 and records the kept count in truncated.
          if ((this.maxCount > 0) && (this.resultCount > this.maxCount))
          {
            this.resultCount = this.maxCount;
            this.truncated = this.resultCount;
          }
          CalendarEvent[] arrayOfEvent8 = new CalendarEvent[this.resultCount];
          for (int dayLoop = 0; dayLoop < this.resultCount; dayLoop++){
            arrayOfEvent8[dayLoop] = eventArray[dayLoop];  
          }
          this.events = arrayOfEvent8;
          break;
      case 2:      	 
		// Types 2 and 3 pass true to nextMonthlyDate and, through fetchRange, to the monthly step
		// calls; types 5 and 6 pass false.
		this.startDate = TimeZoneHelper.getInstance(this.context).nextMonthlyDate(startDate, stride, variant, ordinal, selected, true, rangeStart);
		this.endTime = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.startDate) + this.span);
		// expandSeries reads startDate, endTime, fromDate, rangeStart, rangeEnd, stride, variant,
		// ordinal and selected from fields, so all of them must be set before this call.
		this.events = expandSeries(paramEvent);
        break;
      case 3:      	
		this.startDate = TimeZoneHelper.getInstance(this.context).nextMonthlyDate(startDate, stride, variant, ordinal, selected, true, rangeStart);		
    	this.endTime = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.startDate) + this.span);
        this.events = expandSeries(paramEvent);
        break;
      case 5:    	 
		this.startDate = TimeZoneHelper.getInstance(this.context).nextMonthlyDate(startDate, stride, variant, ordinal, selected, false, rangeStart);
		this.endTime = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.startDate) + this.span);
		// pickSingle yields at most one occurrence, placed on the moved startDate.
		this.events = pickSingle(paramEvent);        
        break;
      case 6:    	 
		this.startDate = TimeZoneHelper.getInstance(this.context).nextMonthlyDate(startDate, stride, variant, ordinal, selected, false, rangeStart);
		this.endTime = TimeZoneHelper.getInstance(this.context).formatLocal(TimeZoneHelper.getInstance(this.context).parseMillis(this.startDate) + this.span);
		this.events = pickSingle(paramEvent);
        break;
      default:
        break;
      }
        
      // events survives reset() and is returned.
      reset();
    }
    catch (Exception localException)
    {
      // reset also runs here, so a failed query still leaves the fields at their markers for the
      // next call.
      localException.printStackTrace();
      this.events = null;
      reset();
    }
    return this.events;
  }
}
