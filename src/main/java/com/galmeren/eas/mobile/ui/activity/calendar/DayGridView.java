/*
 * Draws one day of the calendar onto a canvas: a header bar with arrows and the day title, an
 * optional strip of all-day events, then one row per hour from startHour with coloured event boxes
 * laid out in columns. Almost all state lives in the owning UniversalDayView, whose fields serve
 * both as inputs (calendar, startHour, eventGrid, selectedEventId, selectedSlot) and as layout
 * scratch values that onDraw overwrites as it goes. While drawing, it stores the pixel bounds of
 * all-day boxes, hour rows and event boxes on the owner as strings. A configuration change only
 * flags a rebuild and invalidates, so layout is recomputed in the next onDraw.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.util.TimeLabels;

import java.util.Calendar;
import java.util.Vector;

/**
 * Holds no layout state of its own; every measurement, colour and position it computes is stored
 * on the owner, so other owner methods see the values from the most recent draw.
 */
final class DayGridView extends View {

	final UniversalDayView owner;

	public DayGridView(UniversalDayView calendarDayView, Context context) {
		super(context);
		owner = calendarDayView;
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// Mark the grid for rebuilding and invalidate so the next onDraw picks the row count for
		// the new orientation.
		owner.needsRedraw = true;
		owner.dayGrid.invalidate();

		new StringBuilder("newConfig: DemoView ").append(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Set on every draw, so buildEventGrid below runs and rowBounds and hourCells are
		// rewritten on each pass unless a method called in between clears the flag.
		owner.needsRedraw = true;

		// A fresh Paint each draw means no colour, size or alignment from a previous draw carries
		// over.
		owner.paint = new Paint();
		owner.paint.setStyle(Paint.Style.FILL);

		// hourHeight here is the whole view height, not the height of one hour; the per-row height
		// is derived from it below.
		owner.hourHeight = getMeasuredHeight(); // store height of event area
		owner.screenWidth = getMeasuredWidth(); // store width of event area

		// Portrait shows 10 hour rows, landscape 8; slotCount also sets the row loop count and
		// several pixel offsets below.
		if(owner.getOrientation() == (Configuration.ORIENTATION_PORTRAIT)) {
			owner.slotCount = 10;
		} else {
			owner.slotCount = 8;
		}
		
		// columnWidth is the height of one hour row and labelWidth the bottom y of the first row.
		// Example: view height 530, slotLength 30 and 10 rows give columnWidth (530 - 30) / 10 =
		// 50 and labelWidth 80, so the first row spans y 30 to 80.
		owner.columnWidth = (owner.hourHeight - owner.slotLength) / owner.slotCount;
		owner.labelWidth = owner.columnWidth + owner.slotLength;

		// setting the header of the day view
		owner.paint.setTypeface(Typeface.DEFAULT_BOLD);
		owner.paint.setColor(Color.GRAY);

		// The header bar covers the full width and the top slotLength pixels.
		RectF rect = new RectF();

		rect.left = 0;
		rect.right = owner.screenWidth;
		rect.top = 0;
		rect.bottom = owner.slotLength;

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bluebar);
		canvas.drawBitmap(bitmap, null, rect, owner.paint); // bluebar rect

		// drawing on the left arrows
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrowleft);
		canvas.drawBitmap(bitmap, 6, 3, owner.paint);

		// drawing on the right arrows
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrowright);
		// The right arrow is placed 35 px in from the right edge; both arrows sit at y 3.
		canvas.drawBitmap(bitmap, owner.screenWidth - 35, 3, owner.paint);

		// drawing the header text

		owner.paint.setColor(Color.WHITE);
		// tempSize keeps the paint's default text size scaled by screen density; it is restored
		// after the 16 px title and later used, plus 3, for event titles.
		float tempSize = owner.paint.getTextSize()* getResources().getDisplayMetrics().density;
		new StringBuilder("tempSize ").append(UniversalDayView.appContext.getResources().getDisplayMetrics().density);
		owner.paint.setAntiAlias(true);
		owner.paint.setTextSize(16);
		owner.paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(owner.dayTitle, owner.screenWidth / 2, 20, owner.paint);
		owner.paint.setTextAlign(Paint.Align.LEFT);
		// Line spacing of the 16 px title font.
		owner.footerHeight = owner.paint.getFontSpacing();
		owner.paint.setTextSize(tempSize);
		
		// Runs before the hour rows, which read owner.eventGrid and owner.maxEventsPerHour.
		if (owner.needsRedraw)
			owner.buildEventGrid();

		// White background under the header for the whole event area; rows and boxes are painted
		// over it.
		owner.paint.setColor(Color.WHITE);
		owner.paint.setStyle(Paint.Style.FILL);

		// fill remainder of day view
		canvas.drawRect(0, owner.slotLength, owner.screenWidth, owner.hourHeight, owner.paint);
		 
		// dayEvents is a flat list of pairs: an even slot holds a day of month as text and the
		// following slot an entry for that day. Matching entries are joined with U+001F; after the
		// split into eventIds, even positions are compared with selectedEventId and odd positions
		// drawn as titles, so each entry supplies an id field then a title field.
		String dayNumber = "" + owner.calendar.get(Calendar.DAY_OF_MONTH);	
		owner.dayEntries = "";	 
		int allDayTodayListSize=0;
		 if(CalendarCache.dayEvents!=null)
		     allDayTodayListSize=CalendarCache.dayEvents.size();
			
			for (int i=0; i<allDayTodayListSize; i+=2) {
				if(CalendarCache.dayEvents.elementAt(i).toString().equals(dayNumber) ) {
					owner.dayEntries += CalendarCache.dayEvents.elementAt(i+1)+"\u001F";
				}
			}
			int l1=0;
			int j=0;
					
		// trim also strips U+001F, since it sorts below space, so a string holding only separators
		// counts as no all-day events.
		if (owner.dayEntries.trim().length() > 0) // show all day event boxes
		{
			// The strip is light gray when selectedSlot is -1 and black when an hour slot is
			// selected.
			if (owner.selectedSlot == -1)
				owner.paint.setColor(Color.LTGRAY);
			else
				owner.paint.setColor(Color.BLACK);

			canvas.drawRect(0, 25, owner.screenWidth, owner.labelWidth - 10, owner.paint);
			owner.paint.setColor(Color.WHITE);
			owner.paint.setAntiAlias(true);
			owner.paint.setTextSize(tempSize + 3);
			
			new StringBuilder("sAllDayEvent==>").append(owner.dayEntries);
			owner.eventIds = owner.dayEntries.split("\u001F");
			// leftMargin becomes the width of each all-day box, rightMargin its start x and
			// topMargin its end x. Example: width 480 with three events gives 160, so boxes span
			// 0–157, 160–317 and 320–477, the last 3 px of each left as a gap.
			l1 = owner.eventIds.length / 2;
			if(l1>0) {
				owner.leftMargin = (owner.screenWidth / l1);
			}
			owner.rightMargin = 0;
			owner.topMargin = owner.leftMargin;
			l1 = owner.eventIds.length;
			// One start x per box, one trailing end x, and one extra slot filled after the loop
			// with a y value.
			owner.columnBounds = new String[l1 / 2 + 2];
			j = 0;
			for (int i = 0; i < l1; i += 2) // plot all day event run
			{
				// Orange marks the selected event only while the all-day strip itself is selected
				// (selectedSlot -1).
				if(owner.eventIds[i].equals(owner.selectedEventId) && owner.selectedSlot == (-1)) 
					owner.paint.setColor(Color.rgb(255, 165, 0));// orange for selected event box			
				else
					owner.paint.setColor(Color.rgb(132, 112, 255));			
				canvas.drawRect(owner.rightMargin, 27, owner.topMargin - 3, owner.labelWidth - 11, owner.paint);
				owner.paint.setColor(Color.WHITE);
				owner.lastEntry = owner.eventIds[i + 1];
				owner.headerHeight = owner.leftMargin / owner.footerHeight * 2;
				// breakText counts how many characters fit in the box width minus 15 px; a longer
				// title is cut to that count and ".." appended.
				owner.headerHeight = owner.paint.breakText(owner.lastEntry, true, owner.topMargin - 15 - owner.rightMargin, null);

				if (owner.headerHeight < owner.lastEntry.length()) {
					try {
						owner.lastEntry = owner.lastEntry.substring(0,(int) (owner.headerHeight)) + "..";
					} catch (Exception e) {
					}
				}

				// Each entry is the box's start x plus 10; the assignment after the shift leaves
				// the last box's end x plus 10 in the following slot, which the next pass
				// overwrites with the same value.
				owner.columnBounds[j++] = Float.toString(owner.rightMargin + 10);
				owner.paint.setTextSize(tempSize + 3);

				canvas.drawText(owner.lastEntry, owner.rightMargin + 4,
						owner.labelWidth - 20, owner.paint);
				owner.rightMargin = owner.topMargin;
				owner.topMargin = owner.topMargin + owner.leftMargin;

				owner.columnBounds[j] = Float.toString(owner.rightMargin + 10);
			}
			
			// after the all day events, shrink the hour rows to make room for them
			
			 if(owner.slotCount == 8){
					// With an all-day strip, rows are recomputed leaving an extra 20 px in
					// landscape, and labelWidth is pushed down by one more row height so the first
					// hour sits below the strip; the extra columnBounds slot gets a y value.
					owner.columnWidth = (owner.hourHeight - (owner.slotLength+20)) / owner.slotCount; 
					owner.labelWidth = (2*owner.columnWidth) + owner.slotLength - 7; 
					owner.columnBounds[j + 1] = Float.toString((owner.labelWidth) + (owner.columnWidth-7)); 
				 }else{
					// Portrait reserves 30 px. Example: height 530 and slotLength 30 give
					// columnWidth (530 - 60) / 10 = 47 and labelWidth 94 + 30 - 7 = 117.
					owner.columnWidth = (owner.hourHeight - (owner.slotLength+30)) / owner.slotCount;
					owner.labelWidth = (2*owner.columnWidth) + owner.slotLength - 7;				
					owner.columnBounds[j + 1] = Float.toString((owner.labelWidth) + (owner.columnWidth-24));
				 }
		}

		new StringBuilder(" sHour ").append(owner.startHour);
		// Each pass draws one hour row whose bottom edge is labelWidth; labelWidth advances by
		// columnWidth at the end of the pass.
		for (int m = 0; m < owner.slotCount; m++) {
			// A positive focusHour moves the calendar hour once and is then cleared, so only the
			// first row pass applies it; a focusHour of 0 is applied only through the
			// reloadPending branch below.
			if (owner.focusHour > 0) {
				owner.calendar.set(Calendar.HOUR_OF_DAY, owner.focusHour);
				owner.focusHour = -1;
			}
			if(owner.reloadPending){
				if (owner.focusHour >= 0)
					owner.calendar.set(Calendar.HOUR_OF_DAY, owner.focusHour);
				owner.focusHour = -1;
				// Called on every row pass while reloadPending stays true.
				owner.loadAccountEmails();
			}
			// startHour + slotCount must stay within hourLabels, rowBounds, eventGrid and
			// hourCells, which are all indexed by hourIndex.
			owner.hourIndex = owner.startHour + m;
			// A row is highlighted when its hour equals the calendar's hour and an hour slot, not
			// the all-day strip, is selected.
			if (owner.hourIndex == owner.calendar.get(Calendar.HOUR_OF_DAY) && owner.selectedSlot != -1) {
				owner.paint.setColor(Color.LTGRAY);
			} else
				owner.paint.setColor(Color.WHITE);
			// The label column spans x 0 to 50; event boxes start at x 50.
			canvas.drawRect(0, owner.labelWidth - owner.columnWidth, 50, owner.labelWidth, owner.paint);
			owner.paint.setColor(Color.rgb(70, 130, 180));
			owner.paint.setAntiAlias(true);
			owner.paint.setTextSize(15);
			String hour = "";
			// hourLabels is indexed by the 24-hour value; rows before 12 get AM, the rest PM.
			if (owner.hourIndex < 12)
				hour = (TimeLabels.hourLabels[owner.hourIndex]) + " AM";
			else
				hour = (TimeLabels.hourLabels[owner.hourIndex]) + " PM";
			if (hour.length() == 5)
				canvas.drawText(hour, 4, owner.labelWidth - owner.columnWidth / 2, owner.paint);
			else
				canvas.drawText(hour, 7, owner.labelWidth - owner.columnWidth / 2, owner.paint);

			owner.paint.setColor(Color.GRAY);
			canvas.drawLine(50, owner.labelWidth, owner.screenWidth, owner.labelWidth,	owner.paint);// horizontal line
	
			// highlight the selected hour row
			if (owner.hourIndex == owner.calendar.get(Calendar.HOUR_OF_DAY) && owner.selectedSlot != -1 ) {
				owner.paint.setColor(Color.LTGRAY);
				canvas.drawRect(50, owner.labelWidth - owner.columnWidth, owner.screenWidth, owner.labelWidth - 1, owner.paint);
			}

			if(owner.needsRedraw) {
				// The stored band is the drawn row shifted down one row height. Example:
				// labelWidth 80 and columnWidth 50 draw the row at y 30–80 but store 80 and 130.
				owner.rowBounds[owner.hourIndex][0] = Float.toString(owner.labelWidth);
				owner.rowBounds[owner.hourIndex][1] = Float.toString(owner.labelWidth + owner.columnWidth);
			}
				
			owner.headerHeight=0;
			owner.currentEntry = "";
			owner.lastEntry = "";
			// Each event column gets an equal share of the width right of the label column.
			// Example: screenWidth 480 and three events per hour give 143.33, so columns start at
			// 50, 193.33 and 336.67, before the first column is widened by 25 px. With no events
			// per hour the loop below does not run.
			owner.leftMargin = owner.screenWidth - 50;
			if(owner.maxEventsPerHour > 0){ 
				owner.leftMargin = (owner.screenWidth - 50) / owner.maxEventsPerHour;	
			}
			owner.rightMargin = 50;
			owner.topMargin = owner.leftMargin;
								
			owner.unusedCount = 0; 
			float margin=owner.screenWidth-50;
			new StringBuilder(" navHour ").append(owner.hourIndex);
			for (j=0; j < owner.maxEventsPerHour; j++){ // plot an event box (each event)	
				Vector<Float> slotParams = new Vector<Float>();
				if(!(j+1 >= owner.maxEventsPerHour)){	
					slotParams.add(owner.leftMargin);
					slotParams.add(owner.rightMargin);
					slotParams.add(owner.topMargin);
					slotParams.add(owner.hourHeight);
					slotParams.add(owner.screenWidth);
					slotParams.add(owner.columnWidth);
					slotParams.add(owner.labelWidth);
					// The seven values reach slotBottom by position, so their order must stay as
					// added. When it returns the current start x, this event's width and end x are
					// reset to the whole event area (screenWidth - 50). The last column skips this
					// check.
					float nextPtr = UniversalDayView.slotBottom(owner, owner.hourIndex, j+1, slotParams);
					if(nextPtr == owner.rightMargin){
						owner.leftMargin = margin;
						owner.topMargin = owner.leftMargin;
					}
				}
				// A null or "null" cell is an empty column. Otherwise fields split on U+001D give
				// the event id at 0 and a repeat flag at 2; three-field cells also hold a count at
				// 1, while longer cells are read at 1, 3 and 4 (the title).
				owner.currentEntry = owner.eventGrid[owner.hourIndex][j];
				if (owner.currentEntry != null && !owner.currentEntry.equals("null")) {
					owner.cellParts = owner.currentEntry.split("\u001D");		
					if(owner.cellParts[0].equals(owner.selectedEventId)){
						owner.paint.setColor(Color.rgb(255, 165, 0));
					}else{
							
						String repeated=owner.cellParts[2];
						
					// Flag 0 draws blue and any other number green; a non-numeric flag throws
					// NumberFormatException.
					if(Integer.parseInt(repeated)==0)
						owner.paint.setColor(Color.rgb(100, 149, 237));
					else
						owner.paint.setColor(Color.rgb(60, 179, 113));
					}
					owner.dismissFlag = false;
					// Three-field cells draw a box with no title. If the event continues into the
					// next hour the box fills the whole row; otherwise a count of 1 to 30 in field
					// 1 ends it halfway down the row and any other count 2 px above the row
					// bottom.
					if (owner.cellParts.length == 3) {
						// The first column's box is 25 px wider and replaces the row's hourCells
						// record; later columns append theirs after "~". Each record joins start
						// x, end x, top and bottom y (measured from labelWidth + 10, not the drawn
						// y) and the event id with "&".
						if (j == 0) {
							String nextSlotId = owner.hasEventInNextHour(owner.cellParts[0]) ? owner.cellParts[0] : null;
						if(nextSlotId==null){
						owner.unusedCount = Integer.parseInt(owner.cellParts[1]);			
																							
						if(owner.unusedCount > 0 && owner.unusedCount <= 30){
							canvas.drawRect(owner.rightMargin, owner.labelWidth
								- owner.columnWidth, owner.topMargin + 25 - 3,
								owner.labelWidth - (owner.columnWidth / 2), owner.paint);
							if(owner.needsRedraw)
								owner.hourCells[owner.hourIndex] = Float.toString(owner.rightMargin) + "&"
														+ Float.toString(owner.topMargin + 25 - 3) + "&"
														+ Float.toString(owner.labelWidth + 10) + "&"
														+ Float.toString(owner.labelWidth + 10 + (owner.columnWidth/2))+"&"+ owner.cellParts[0];
						}else{
							canvas.drawRect(owner.rightMargin, owner.labelWidth
									- owner.columnWidth, owner.topMargin + 25 - 3,
									owner.labelWidth - 2, owner.paint);
							if(owner.needsRedraw)
								owner.hourCells[owner.hourIndex] = Float.toString(owner.rightMargin) + "&"
														+ Float.toString(owner.topMargin + 25 - 3) + "&"
														+ Float.toString(owner.labelWidth + 10) + "&"
														+ Float.toString(owner.labelWidth + 10 + owner.columnWidth - 2) + "&"+ owner.cellParts[0];
						}
						}else{
							canvas.drawRect(owner.rightMargin, owner.labelWidth
									- owner.columnWidth, owner.topMargin + 25 - 3,
									owner.labelWidth, owner.paint);
							if(owner.needsRedraw)
								owner.hourCells[owner.hourIndex] = Float.toString(owner.rightMargin) + "&"
														+ Float.toString(owner.topMargin + 25 - 3) + "&"
														+ Float.toString(owner.labelWidth + 10) + "&"
														+ Float.toString(owner.labelWidth + 10 + owner.columnWidth)+ "&"+ owner.cellParts[0];
						}
						new StringBuilder("5 endPos  ").append(owner.topMargin);
						owner.topMargin = owner.topMargin + 25;
						new StringBuilder("6 endPos  ").append(owner.topMargin);
						}else{
							String nextSlotId = owner.hasEventInNextHour(owner.cellParts[0]) ? owner.cellParts[0] : null;
					
						if(nextSlotId ==null){
						owner.unusedCount = Integer.parseInt(owner.cellParts[1]);			
																							
						if(owner.unusedCount > 0 && owner.unusedCount <= 30){
							canvas.drawRect(owner.rightMargin, owner.labelWidth
								- owner.columnWidth, owner.topMargin - 3,
								owner.labelWidth - (owner.columnWidth/2), owner.paint);
							if(owner.needsRedraw)
								owner.hourCells[owner.hourIndex] += "~"+ Float.toString(owner.rightMargin) + "&"
														+ Float.toString(owner.topMargin - 3) + "&"
														+ Float.toString(owner.labelWidth + 10) + "&"
														+ Float.toString(owner.labelWidth + 10 + (owner.columnWidth/2))+"&"+ owner.cellParts[0];
						}else{
							canvas.drawRect(owner.rightMargin, owner.labelWidth 
									- owner.columnWidth, owner.topMargin - 3,
									owner.labelWidth - 2, owner.paint);
							if(owner.needsRedraw)
								owner.hourCells[owner.hourIndex] += "~"+ Float.toString(owner.rightMargin) + "&"
														+ Float.toString(owner.topMargin - 3) + "&"
														+ Float.toString(owner.labelWidth + 10) + "&"
														+ Float.toString(owner.labelWidth + 10 + owner.columnWidth - 2)+"&"+ owner.cellParts[0];
						}
						}else{
							if(owner.needsRedraw)
								owner.hourCells[owner.hourIndex] += "~"+ Float.toString(owner.rightMargin) + "&"
														+ Float.toString(owner.topMargin - 3) + "&"
														+ Float.toString(owner.labelWidth + 10) + "&"
														+ Float.toString(owner.labelWidth + 10 + owner.columnWidth)+"&"+ owner.cellParts[0];
							canvas.drawRect(owner.rightMargin, owner.labelWidth
									- owner.columnWidth, owner.topMargin - 3,
									owner.labelWidth, owner.paint);
						}
						}
						owner.rightMargin = owner.topMargin;
						owner.topMargin = owner.topMargin + owner.leftMargin;
					} else{
						// Longer cells: a value of 30 or more in field 1 draws a box in the lower
						// half of the row, from 5 px above its midpoint; otherwise the box starts
						// 2 px below the row top, and when the event does not continue into the
						// next hour and field 3 is 1 to 30, its bottom is raised by 10 px
						// (landscape) or 15 px (portrait) and dismissFlag is set so the title
						// moves up with it.
						if (j == 0) {
						if(Integer.parseInt(owner.cellParts[1]) >= 30){
							canvas.drawRect(owner.rightMargin, owner.labelWidth
									- (owner.columnWidth / 2)-5, 
									owner.topMargin + 25 - 3, owner.labelWidth, owner.paint);								
							if(owner.needsRedraw)
								owner.hourCells[owner.hourIndex] = Float.toString(owner.rightMargin) + "&"
													+ Float.toString(owner.topMargin + 25 - 3) + "&"
													+ Float.toString(owner.labelWidth + 10 + (owner.columnWidth/2)-5) + "&"
													+ Float.toString(owner.labelWidth + 10 + owner.columnWidth)+ "&"+ owner.cellParts[0];											
						} else{
							
							
							owner.unusedCount = Integer.parseInt(owner.cellParts[3]);							
							if(!owner.hasEventInNextHour(owner.cellParts[0]) && (owner.unusedCount > 0 && owner.unusedCount <= 30)){
							owner.dismissFlag = true;
															
							if(owner.slotCount == 8) 
							canvas.drawRect(owner.rightMargin, 2+(owner.labelWidth
									- owner.columnWidth),
									owner.topMargin + 25 - 3, owner.labelWidth-10, owner.paint);
							else
							canvas.drawRect(owner.rightMargin, 2+(owner.labelWidth
									- owner.columnWidth),
									owner.topMargin + 25 - 3, owner.labelWidth-15, owner.paint);
							}else{
								canvas.drawRect(owner.rightMargin, 2+(owner.labelWidth
										- owner.columnWidth),
										owner.topMargin + 25 - 3, owner.labelWidth, owner.paint);
							}
							if(owner.needsRedraw)
								owner.hourCells[owner.hourIndex] = Float.toString(owner.rightMargin) + "&"
													+ Float.toString(owner.topMargin + 25 - 3) + "&"
													+ Float.toString(owner.labelWidth + 10 + 2) + "&"
													+ Float.toString(owner.labelWidth + 10 + owner.columnWidth)+ "&"+ owner.cellParts[0];
						}
						new StringBuilder("7 endPos  ").append(owner.topMargin);
						owner.topMargin = owner.topMargin + 25;
						new StringBuilder("8 endPos  ").append(owner.topMargin);
						}else{
							if(Integer.parseInt(owner.cellParts[1]) >= 30){
								canvas.drawRect(owner.rightMargin, owner.labelWidth
										- (owner.columnWidth / 2)-5, 
										 owner.topMargin - 3, owner.labelWidth, owner.paint);							
								if(owner.needsRedraw)
									owner.hourCells[owner.hourIndex] += "~"+ Float.toString(owner.rightMargin) + "&" + Float.toString(owner.topMargin - 3) + "&" + 
														Float.toString(owner.labelWidth + 10 + (owner.columnWidth/2)-5)+ "&" + 
														Float.toString(owner.labelWidth + 10 + owner.columnWidth)+ "&"+ owner.cellParts[0];												
							}else{
								owner.unusedCount = Integer.parseInt(owner.cellParts[3]);							
								if(!owner.hasEventInNextHour(owner.cellParts[0]) && (owner.unusedCount > 0 && owner.unusedCount <= 30)){
								owner.dismissFlag = true;
																
								if(owner.slotCount == 8) 
								canvas.drawRect(owner.rightMargin, 2+(owner.labelWidth
								- owner.columnWidth),
								owner.topMargin - 3, owner.labelWidth-10, owner.paint);
								else							
								canvas.drawRect(owner.rightMargin, 2+(owner.labelWidth
								- owner.columnWidth),
								owner.topMargin - 3, owner.labelWidth-15, owner.paint);
								}else{
									canvas.drawRect(owner.rightMargin, 2+(owner.labelWidth
											- owner.columnWidth),
											owner.topMargin - 3, owner.labelWidth, owner.paint);
								}
								
								if(owner.needsRedraw)
									owner.hourCells[owner.hourIndex] += "~"+ Float.toString(owner.rightMargin) + "&" + Float.toString(owner.topMargin - 3) + "&" + 
														Float.toString(owner.labelWidth + 10 + 2)+ "&" + 
														Float.toString(owner.labelWidth + 10 + owner.columnWidth)+ "&"+ owner.cellParts[0];
							}
						}
						owner.paint.setColor(Color.WHITE);
						owner.paint.setTextSize(tempSize + 3);
						owner.lastEntry = owner.cellParts[4];										
						owner.headerHeight = (owner.leftMargin / owner.footerHeight) *2 -1 ;

				new StringBuilder(" endPos  ").append(owner.topMargin);
				new StringBuilder(" startPos ").append(owner.rightMargin);
				new StringBuilder(" eventSize ").append(owner.leftMargin);
				
				
				// The title is cut to what fits in the box width minus 15 px, with ".." appended,
				// as for all-day titles.
				owner.headerHeight = owner.paint.breakText(owner.lastEntry, true, owner.topMargin - 15	- owner.rightMargin, null);

				if (owner.headerHeight < owner.lastEntry.length()) {
					try {
						owner.lastEntry = owner.lastEntry.substring(0,
								(int) (owner.headerHeight)) + "..";
					} catch (StringIndexOutOfBoundsException e) {
					}
				}
			// The title baseline is 5 px above the row bottom for lower-half boxes, 10 px
			// otherwise, or 15 (landscape) or 20 (portrait) px when the box bottom was raised.
			if(Integer.parseInt(owner.cellParts[1]) >= 30){
				canvas.drawText(owner.lastEntry, (owner.rightMargin) + 5,owner.labelWidth - 5, owner.paint);
				}
			else{
				if(owner.dismissFlag){
					if(owner.slotCount == 8) 
				canvas.drawText(owner.lastEntry, (owner.rightMargin) + 5,	owner.labelWidth - 15, owner.paint);
					else
				canvas.drawText(owner.lastEntry, (owner.rightMargin) + 5,	owner.labelWidth - 20, owner.paint);
				}
				else
				canvas.drawText(owner.lastEntry, (owner.rightMargin) + 5,	owner.labelWidth - 10, owner.paint);
			}
			
			// Shift to the next column: this box's end x becomes the next start.
			owner.rightMargin = owner.topMargin;
			owner.topMargin = owner.topMargin + owner.leftMargin;
			
			new StringBuilder("2 endPos  ").append(owner.topMargin);
			new StringBuilder("2startPos ").append(owner.rightMargin);
			new StringBuilder("2 eventSize ").append(owner.leftMargin);
			}
				} else {						
					// An empty cell still advances one column, plus 25 px when first, so later
					// events keep their column positions.
					if (j == 0)
						owner.topMargin = owner.topMargin + 25;
					owner.rightMargin = owner.topMargin;
					owner.topMargin = owner.topMargin + owner.leftMargin;
				}

			}
			// Move to the next row's bottom edge.
			owner.labelWidth += owner.columnWidth;
		}
		
		 // Runs after every draw whenever an id other than null, "" or "null" is selected.
		 if (owner.selectedEventId != null && !owner.selectedEventId.equals("") && !owner.selectedEventId.equals("null")) {
			owner.loadEvent(owner.selectedEventId, HashUtil.key);
			owner.updateSelectedId();
		}
		
		// Called at the end of every draw, after any selected event has been loaded.
		ScheduleManager.clearCipher();
	
	}
}
