/*
 * Paints the month on a canvas from state held in CalendarMonthView. It draws a dark header band
 * with weekday names, then one filled cell for each nonzero dayGrid entry, with the day number, a
 * blue strip, event lines and hour ticks from the static dayEvents map. Out-of-month cells in the
 * first and last rows get grey day numbers from the neighbouring months. Each draw recomputes cell
 * sizes from the measured view size, rewrites the title and attaches new previous/next listeners.
 * The refresh threads call buildCalendarGrid and loadMonthEvents before postInvalidate, so this
 * method reads state they have already filled.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import com.galmeren.eas.util.TimeLabels;

///////////////////////////////////////////////////
//custom View class
final class CalendarGridView extends View
{
	/**
	 * Draws the header, the day grid and event text, and refills monthView.cellBounds for touch
	 * lookup on every draw.
	 */
	public CalendarGridView(CalendarMonthView cmv, Context context)
	{
		super(context);
		monthView = cmv;
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int prevDays;
		
		// prevDays is the length of the month before the shown one and feeds the leading grey
		// numbers. January passes DECEMBER explicitly, because MONTH-1 would give -1.
		if (monthView.calendar.get(Calendar.MONTH) == Calendar.JANUARY)
		{
			prevDays = monthView.getDaysInMonth(Calendar.DECEMBER);
		}
		else
		{
			prevDays = monthView.getDaysInMonth(monthView.calendar.get(Calendar.MONTH)-1);
		}

		Paint paint = new Paint();	    
		// Cell sizes follow the measured size each draw: 700 px wide gives cellWidth 100; height
		// 1000, headerHeight 100 and lastDayRow 5 give cellHeight 150.
		monthView.screenWidth = getMeasuredWidth();
		monthView.screenHeight = getMeasuredHeight();
		paint.setAntiAlias(true);
		monthView.cellWidth = (float)monthView.screenWidth / (float)7.0;
		monthView.cellHeight = (monthView.screenHeight - monthView.headerHeight) / (monthView.lastDayRow+1);
	    float fontScale = getResources().getDisplayMetrics().density;
	    // The text size is the paint's default size minus 2, scaled by screen density: a 12 px
	    // base at density 2 gives 20. The loops below reset the size to 30 before drawing any
	    // text.
	    float textSize = (paint.getTextSize() - 2)* fontScale;

		monthView.titleView.setText(monthView.monthNames[monthView.calendar.get(Calendar.MONTH)] + " " + Integer.toString(monthView.calendar.get(Calendar.YEAR)));
		// A new listener pair replaces the previous one on every draw, so the buttons always act
		// on this view's monthView.
		monthView.previousButton.setOnClickListener(new PreviousMonthClickListener(this));
		monthView.nextButton.setOnClickListener(new NextMonthClickListener(this));
		paint.setTextSize(textSize);
		paint.setAntiAlias(false);
		paint.setColor(Color.rgb(115,24,24));
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawRect(0, 0, monthView.screenWidth, monthView.headerHeight, paint);
		
		for (int weekday = 0; weekday < 7; weekday++)
		{
		    paint.setTextSize(30);
		    paint.setColor(Color.WHITE);
		    paint.setAntiAlias(true);
		    paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Each label starts 10 px into its column and sits 10 px above the bottom of the
			// header band.
			canvas.drawText(TimeLabels.shortDayNames[weekday], monthView.cellWidth * weekday + 10, monthView.headerHeight - 10, paint);
			paint.setAntiAlias(false);
		}
			
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(0, monthView.headerHeight, monthView.screenWidth, monthView.headerHeight, paint);
		
		// week is the 1-based row index used in every y coordinate. hitBoxCount counts only
		// in-month cells and indexes both cellBounds and eventDays. The two day counters number
		// the spill-over cells of the previous and next month.
		int week = 1;
		int hitBoxCount = 0;
		int nextMonthDayCount2 = 1;
		int prevMonthDayCount2 = 1;
		
		for (int row = 0; row < 6; row++)
		{
			for (int col = 0; col < 7; col++)
			{
				// A zero in dayGrid marks a cell outside the shown month.
				if (monthView.dayGrid[row][col] != 0)
				{
					// Colour priority is the selected cell, then today's date (only when month and
					// year also match), then translucent grey at alpha 0x88.
					if (col == monthView.selectedColumn && row == monthView.selectedRow)
					{
						paint.setColor(Color.rgb(255,215,0));
					}
					else if (monthView.dayGrid[row][col] == monthView.todayDay 
							&& monthView.calendar.get(Calendar.MONTH) == monthView.todayMonth 
							&& monthView.calendar.get(Calendar.YEAR) == monthView.todayYear)
					{
						paint.setColor(Color.rgb(200,230,81));
					}
					else
					{
						paint.setColor(Color.LTGRAY);
						paint.setAlpha(0x88);
					}
					
					// Each cellBounds row holds left x, top y and the day number. The 0.5 offset
					// matches the inset of the filled rectangle.
					monthView.cellBounds[hitBoxCount][0] = (float)(monthView.cellWidth * col + 0.5);
				    monthView.cellBounds[hitBoxCount][1] = (float)(monthView.cellHeight * (week - 1) + monthView.headerHeight + 0.5);
				    monthView.cellBounds[hitBoxCount][2] = monthView.dayGrid[row][col];
				    // Because the counter advances here, the event lookup below reads eventDays at
				    // the cell's 1-based position. The first in-month day compares against
				    // eventDays[1].
				    hitBoxCount++;
				    paint.setStyle(Paint.Style.FILL);
				    canvas.drawRect(0.5f + monthView.cellWidth * col, 0.5f + (monthView.cellHeight * (week - 1) + monthView.headerHeight), monthView.cellWidth * col + monthView.cellWidth - 0.5f, monthView.cellHeight * (week - 1) + monthView.cellHeight + monthView.headerHeight - 0.5f, paint);
				    paint.setColor(Color.rgb(105, 183, 209));
					
					// end is the right edge of the blue strip, one eighth of the cell in. max is
					// the text width left beside it, less 12. With cellWidth 100 at col 0, end =
					// 12.0 and max = 100 - 0.5 - 12 - 12 = 75.5.
					float end = (float)((monthView.cellWidth * col + monthView.cellWidth / 8) - 0.5);
					float max = monthView.cellWidth * col + monthView.cellWidth - 0.5f - end - 12;
	                // The strip runs from 5 px below the cell top to 30 px above its bottom. The
	                // hour ticks below use the same span.
	                canvas.drawRect(2 + monthView.cellWidth * col, 5 + (monthView.cellHeight * (week - 1) + monthView.headerHeight), end - 0.5f, monthView.cellHeight * (week - 1) + monthView.cellHeight + monthView.headerHeight - 30, paint);
				    paint.setTextSize(30);
				    paint.setColor(Color.rgb(49, 79, 79));
				    paint.setAntiAlias(true);
				    paint.setTypeface(Typeface.DEFAULT);
				    // The baseline is cellHeight*week+50, without headerHeight. With cellHeight
				    // 150 in row 1 it lands at y 200.
				    canvas.drawText(Integer.toString(monthView.dayGrid[row][col]), monthView.cellWidth * col + 15, monthView.cellHeight * week + 50, paint);
				    paint.setAntiAlias(false);
				    //get and display event data
				    
				    try
				    {
				    // Any exception in this block is caught below and ignored, so a failing day
				    // loses only its event text and the rest of the grid still draws.
				    if (monthView.eventDays[hitBoxCount] == monthView.dayGrid[row][col])
				    {
				    	paint.setColor(Color.BLACK);
				    	paint.setTextSize(30);
				    	paint.setTypeface(Typeface.DEFAULT);
					    paint.setAntiAlias(true);
					    String[] eventsPerDay = null;
					    
					    if (CalendarMonthView.dayEvents != null)
					    {
					    	// dayEvents is keyed by the day number as a decimal string. Events for
					    	// one day are joined by char 31 ("\037"): "a\037b" yields two events.
					    	// Because the test is > 0, a separator at index 0 leaves the whole
					    	// string as one event.
					    	if (CalendarMonthView.dayEvents.get(""+monthView.eventDays[hitBoxCount]).indexOf(31) > 0)
					    	{
					    		eventsPerDay = CalendarMonthView.dayEvents.get(""+monthView.eventDays[hitBoxCount]).split("\037");
					    	}
					    	else
					    	{
						    	eventsPerDay = new String[1];
						    	eventsPerDay[0] = CalendarMonthView.dayEvents.get(""+monthView.eventDays[hitBoxCount]);
					    	}
					    	
					    	if (eventsPerDay != null)
					    	{
					    		// the "(+n)" overflow marker is drawn only once per day
					    		int sessions_merged_out = 0;
					    		// Each event may be "hour\036text", using char 30. Without that
					    		// separator the whole string is the text and the hour is 1.
					    		for (int each = 0; each < eventsPerDay.length; each++)
					    		{
									String[] eventParts = null;
									String eventData = null;
									short eventHour = -1;
					    			if (eventsPerDay[each].indexOf(30) > 0)
					    			{
							    		eventParts = eventsPerDay[each].split("\036");
					    			}
					    			else
					    			{
							    	    eventParts = new String[1];
							    	    eventParts[0] = eventsPerDay[each];
					    			}
							    	
							    	if (eventParts.length > 1)
							    	{
							    		try
							    		{
							    			// A non-numeric hour leaves eventHour at -1, so no
							    			// hour tick is drawn for that event.
							    			eventHour = (short)Integer.parseInt(eventParts[0]);
							    		}
							    		catch (NumberFormatException e) {}
							    		
							    		eventData = eventParts[1];
							    	}
							    	else
							    	{
							    		eventData = eventParts[0];
							    		eventHour = 1;
							    	}

					    				float fwidth = paint.measureText(eventData, 0, eventData.length());
				                        
				                        if (fwidth > max)
				                        {
				                        	// breakText returns how many characters fit in max.
				                        	// The text is cut there and ".." is appended.
				                        	eventData = eventData.substring(0, paint.breakText(eventData, true, max, null)) + "..";
				                        }
				                        
				                        // Event lines step 15 px per event from 5 px below the
				                        // cell top, and text is drawn 25 px lower.
				                        float foo = (float)(each * 15) + (float)(monthView.cellHeight * (week-1) + (float)monthView.headerHeight)+5;
				                        
				                        // Once a line would reach 30 px above the strip's bottom
				                        // limit, the rest are summarised once as "(+n)" with n =
				                        // length - each. Five events overflowing at each = 3 show
				                        // "(+2)". Later events are not drawn but still get hour
				                        // ticks.
				                        if (foo + 30 >= monthView.cellHeight * (week - 1) + monthView.cellHeight + monthView.headerHeight - 30)
				                        {
				                        	if (sessions_merged_out == 0)
				                        	{
				                        		paint.setColor(Color.BLACK);
				                        		canvas.drawText("(+" + (eventsPerDay.length - each) + ")", 2 + end, foo + 10, paint);
				                        		sessions_merged_out = 1;
				                        	}
				                        }
				                        else
				                        {
							    	    	paint.setColor(Color.BLACK);
							    	    	canvas.drawText(eventData, 2 + end, foo+25, paint);
				                        }
						    	    	
						    	    	if(eventHour >= 0)
						    	    	{
						    	    		// dayHours is the strip height split into 24 parts:
						    	    		// (cellHeight - 35)/24. With cellHeight 150 that is
						    	    		// about 4.79, so hour 12 ticks about 57.5 px below the
						    	    		// strip top.
						    	    		float dayHours = (monthView.cellHeight * (week - 1) + monthView.cellHeight + monthView.headerHeight - 30 - (monthView.cellHeight * (week - 1) + monthView.headerHeight + 5)) / (float)(24);
						    	    		float hourpos = (float)((monthView.cellHeight * (week - 1) + monthView.headerHeight + 5) + dayHours*(float)eventHour);
						    	    		paint.setColor(Color.rgb(64, 14, 2));
						    	    		canvas.drawLine(2 + monthView.cellWidth * col, hourpos, end - 0.5f, hourpos, paint);
						    	    	}
						    	    }
					    	}
					    }
				    }
				    }catch (Exception e){}
				}
				else if (week == 1 || week == monthView.lastDayRow + 1)
				{
					// Zero cells get numbers only in the first and last rows. The leading cells
					// count up to prevDays: prevDays 30 with offset 3 gives 28, 29, 30.
					if(monthView.firstDayOffset != 0 && week == 1)
					{
						paint.setColor(Color.rgb(211, 211, 211));
			    	    paint.setTextSize(30);
			    	    paint.setTypeface(Typeface.DEFAULT);
					    paint.setAntiAlias(true);
		                canvas.drawText(Integer.toString(prevDays - monthView.firstDayOffset + prevMonthDayCount2), monthView.cellWidth * col + 5, monthView.cellHeight * week + 50, paint);
					    paint.setAntiAlias(false);
		                prevMonthDayCount2++;
					}
					else if (week == monthView.lastDayRow + 1)
					{
						// Trailing cells in the last day row are numbered from 1 upward.
						paint.setColor(Color.rgb(211, 211, 211));
					    paint.setAntiAlias(true);
			            paint.setTypeface(Typeface.DEFAULT);
		                canvas.drawText(Integer.toString(nextMonthDayCount2), monthView.cellWidth * col + 5, monthView.cellHeight * week + 50, paint);
					    paint.setAntiAlias(false);
		                nextMonthDayCount2++;
					}
				}
			}

			week++;
		}
	}

    final CalendarMonthView monthView;
}
