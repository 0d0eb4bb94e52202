/*
 * Paints one week as seven day columns of hour rows and, while painting, fills the lookup tables
 * that the owning CalendarWeekView uses afterwards. All state is shared through that week view:
 * onDraw reads its selected date, start hour, cell sizes and per-day entry strings, and writes the
 * row and column geometry, hitRegions, entryFlags and hourCellStrings. A calendar copy is walked
 * from the Sunday of the selected week forward one day per column, and each hour row gets its
 * label, highlight, grid lines and entries. If the entry matching currentTitle was drawn, its
 * event is loaded and the popup shown, then the title is refreshed.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.galmeren.eas.util.TimeLabels;

import java.util.Calendar;

/**
 * This class was designed to draw the grid.
 *
 */
final class WeekGridView extends View {
  /**
   * Owner whose fields carry every input and output of a draw; this view keeps no drawing state of
   * its own.
   */
  final CalendarWeekView weekView;

	public WeekGridView(CalendarWeekView calendarWeekView, Context context) {
		super(context);
		weekView = calendarWeekView;
	}

	/**
	 * Geometry is rebuilt from the current size and orientation on every call, and hitRegions is
	 * rewritten each time, while entryFlags and hourCellStrings are only rebuilt while
	 * needsRefresh is set.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		// Cleared first so that a value found later in this pass means the selected entry was
		// drawn this time.
		weekView.selectedServerId = null;

		try {
			final Paint dateLine = new Paint();
			dateLine.setStyle(Style.FILL);
			// viewCal starts on the selected day at startHour and is then walked back to that
			// week's Sunday; for a Wednesday the loop below steps back three days.
			weekView.viewCal.set(weekView.selectedCal.get(Calendar.YEAR), weekView.selectedCal.get(Calendar.MONTH), weekView.selectedCal.get(Calendar.DATE), weekView.startHour, 0);

			int dayOfWeek = weekView.viewCal.get(Calendar.DAY_OF_WEEK);

			while( dayOfWeek !=  Calendar.SUNDAY ) {
				weekView.viewCal.add(Calendar.DAY_OF_MONTH,  -1);
				dayOfWeek = weekView.viewCal.get(Calendar.DAY_OF_WEEK);
			}

			// rightEdgeX holds the view width and dragStartX the view height for the rest of the
			// pass.
			weekView.rightEdgeX = getMeasuredWidth();
			weekView.dragStartX = getMeasuredHeight();
			// The first cellWidth pixels hold the hour labels and the rest is split into seven day
			// columns, so a 720 px width with cellWidth 90 gives 90 px columns.
			float columnWidth = (weekView.rightEdgeX - weekView.cellWidth)/7.0f;
			
			// Orientation 1 is portrait, giving 11 hour rows; any other value gives 9.
			if (weekView.getOrientation() == 1){ 
				weekView.rowCount = 24-13;
			}else{ 
				weekView.rowCount = 24-15;
			}
			
			// Row height spreads the space below cellHeight over the rows, for example (1200 -
			// 100) / 11 = 100 px in portrait.
			float rowHeight = (weekView.dragStartX- weekView.cellHeight)/weekView.rowCount;

			dateLine.setAntiAlias(true);

			dateLine.setColor(Color.rgb(240, 248, 255));

			dateLine.getTextSize();
			float scale = getResources().getDisplayMetrics().density;

			dateLine.setColor(Color.rgb(115, 24, 24));

			// Header band across the full width, 60 px high, painted before any text so later
			// drawing lands on top of it.
			canvas.drawRect(0,  // left
						  0,   // top
						  weekView.rightEdgeX,
						  60, dateLine);

			weekView.selectedSlot = 0;

      weekView.titleView.setText(weekView.weekTitle);
      
			// set up next week and previous week handlers
      weekView.nextButton.setOnClickListener(new PrevWeekListener(this));
      // Listeners are attached again on each draw; through these two classes the next button ends
      // in loadNextWeek and the previous button in loadPreviousWeek.
      weekView.previousButton.setOnClickListener(new NextWeekListener(this));

			/**
			 *  Draw text
			 */
			dateLine.setTypeface(Typeface.DEFAULT_BOLD);

			// One pass per day column i, from 0 (Sunday) to 6; viewCal advances one day at the end
			// of each pass, so it always names column i's date.
			for( int i = 0; i < 7; i++ ) {
				dateLine.setTypeface(Typeface.DEFAULT_BOLD);
			  dateLine.setStyle(Style.FILL);
				dateLine.setColor(Color.WHITE);
				dateLine.setAntiAlias(true);
				dateLine.setTextSize(25);
				int addLineSeparator;
				// Portrait shifts each day label one extra pixel per column and records the 25 px
				// text size in scrollOffset; addLineSeparator, 1 here and 2 in landscape, is later
				// subtracted from each stored entry's right edge.
				if (weekView.getOrientation() == 1 ){ // portrait
					weekView.scrollOffset = dateLine.getTextSize();
					dateLine.setTextSize(weekView.scrollOffset);					
					canvas.drawText(TimeLabels.dayLabels[i] +  Integer.toString(weekView.weekDayDates[i]), (i * (columnWidth + 1)) + weekView.cellWidth , weekView.cellHeight - 5, dateLine);
					dateLine.setTextSize(weekView.scrollOffset);					
					addLineSeparator = 1;
				} else { // landscape
					canvas.drawText(TimeLabels.dayLabels[i] +  Integer.toString(weekView.weekDayDates[i]), ((i) * columnWidth) + weekView.cellWidth , weekView.cellHeight - 5, dateLine);
					addLineSeparator = 2;					
				}

				dateLine.setAntiAlias(false);
				dateLine.setStyle(Style.FILL);
				dateLine.setColor(Color.LTGRAY);

				// Date format
				// yyyymmdd
				weekView.messageText = "";
				// messageText becomes the column date as yyyymmdd with month and day zero-padded,
				// so month 3 and day 7 append "03" and "07" after the year; Calendar.MONTH is
				// zero-based, hence the + 1.
				weekView.messageText = Integer.toString(weekView.viewCal.get(Calendar.YEAR));
				if( (weekView.viewCal.get(Calendar.MONTH) + 1) < 10 ) {
					CalendarWeekView.appendMessageText(weekView, "0");
				}
				CalendarWeekView.appendMessageText(weekView, Integer.toString(weekView.viewCal.get(Calendar.MONTH) + 1 ));
				if( weekView.viewCal.get(Calendar.DATE) < 10 ) {
					CalendarWeekView.appendMessageText(weekView, "0");
				}
				CalendarWeekView.appendMessageText(weekView, Integer.toString( weekView.viewCal.get(Calendar.DATE) ));
	
				// Vertical separators run from cellHeight down to the view height, one before each
				// column except column 0.
				if( i != 0 ) {
					canvas.drawLine( weekView.cellWidth + (i * columnWidth), // left
									   weekView.cellHeight, // top
									   weekView.cellWidth + (i * columnWidth),
									   weekView.dragStartX, dateLine); // bottom
				}
				
				// While needsRefresh is set, the week view rebuilds its day grid at the start of
				// every column, before that column's entries are read.
				if( weekView.needsRefresh ) CalendarWeekView.buildDayGrid(weekView);

				/**
				 * Draw hour blocks
				 */
				for( int j = 0; j< weekView.rowCount; j++ ) {
					RectF hourRect = new RectF();

					// Row j shows hour startHour + j, which also indexes hourLabels, hitRegions
					// and hourCellStrings, so startHour + rowCount - 1 must stay inside those
					// arrays.
					weekView.selectedSlot =  weekView.startHour + j;

					dateLine.setStyle(Style.FILL);
					dateLine.setColor(Color.rgb(70, 130, 180));
					dateLine.setTypeface(Typeface.DEFAULT_BOLD);

					float textSize = dateLine.getTextSize();
					dateLine.setTextSize(textSize);
					dateLine.setAntiAlias(true);				
					
					String slot = "" ;
					// Hours below 12 get AM and the rest PM, with the label text taken from
					// hourLabels at the same index.
					if (weekView.selectedSlot < 12){ 
						slot = TimeLabels.hourLabels[ weekView.selectedSlot] + " AM" ;
					}else{
						slot = TimeLabels.hourLabels[ weekView.selectedSlot] + " PM" ;
					}
				
					// Five-character labels start at x 3 and all others at x 6.
					if( slot.length() == 5 ){
						canvas.drawText(slot, 3, (j * rowHeight ) + weekView.cellHeight +	(rowHeight/2),	dateLine);
					}
					else{
						canvas.drawText(slot, 6, (j * rowHeight ) + weekView.cellHeight +	(rowHeight/2),	dateLine);						
					}
	
					dateLine.setAntiAlias(false);
					dateLine.setTextSize(textSize);

					/**
					 *  Highlight current date and hour
					 */
					if( weekView.selectedSlot == weekView.selectedCal.get(Calendar.HOUR_OF_DAY ) && i == weekView.selectedCal.get(Calendar.DAY_OF_WEEK ) - 1) {
						// Reached only for the column and hour of selectedCal; DAY_OF_WEEK 1 is
						// Sunday, so subtracting 1 gives the column index.
						dateLine.setStyle(Style.FILL);
						dateLine.setColor(Color.rgb(255, 215,0));
						// setColor replaces the whole colour including alpha, so alpha is set
						// after it: a faint gold fill, then a darker grey outline over the same
						// rectangle.
						dateLine.setAlpha(50);
	
						canvas.drawRect((columnWidth * (weekView.selectedCal.get(Calendar.DAY_OF_WEEK )-1)) + 0.5f + weekView.cellWidth, // left
										(j * rowHeight ) + weekView.cellHeight, // top
										(columnWidth * (weekView.selectedCal.get(Calendar.DAY_OF_WEEK )-1)) + 0.5f + weekView.cellWidth + columnWidth,
										(j * rowHeight ) + weekView.cellHeight + rowHeight, dateLine);
						dateLine.setStyle(Style.STROKE);
						dateLine.setColor(Color.DKGRAY);
						dateLine.setAlpha(100);
	
						canvas.drawRect((columnWidth * (weekView.selectedCal.get(Calendar.DAY_OF_WEEK )-1)) + 0.5f + weekView.cellWidth, // left
										(j * rowHeight ) + weekView.cellHeight, // top
										(columnWidth * (weekView.selectedCal.get(Calendar.DAY_OF_WEEK )-1)) + 0.5f + weekView.cellWidth + columnWidth,
										(j * rowHeight ) + weekView.cellHeight + rowHeight, dateLine);
	
						dateLine.setStyle(Style.FILL);
					}
					
					// For each column and hour, hitRegions keeps the left and right x, the
					// yyyymmdd date and the top and bottom y as strings; the stored y values sit
					// 20 px below the drawn cell, as every y in hourCellStrings does.
					weekView.hitRegions[i][weekView.selectedSlot][0] = Float.toString( weekView.cellWidth + (i * columnWidth));	// left
					weekView.hitRegions[i][weekView.selectedSlot][1] = Float.toString( weekView.cellWidth + (i * columnWidth) + columnWidth );			// right
					weekView.hitRegions[i][weekView.selectedSlot][2] = weekView.messageText; 			// Date
					weekView.hitRegions[i][weekView.selectedSlot][3] = Float.toString((j * rowHeight ) + weekView.cellHeight + 20); // top
					weekView.hitRegions[i][weekView.selectedSlot][4] = Float.toString((j * rowHeight ) + rowHeight + weekView.cellHeight + 20); // bottom					
					
					// viewCal is a Sunday only in the first column, so each row's horizontal line
					// is drawn once, from the label area to the right edge.
					if( weekView.viewCal.get(Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY ) {

						dateLine.setColor(Color.rgb(176, 196, 222));

						canvas.drawLine(weekView.cellWidth,  (j * rowHeight ) + weekView.cellHeight + rowHeight, weekView.rightEdgeX,
										(j * rowHeight) + weekView.cellHeight + rowHeight, dateLine);
					}

					/**
					 *  Draw entries
					 */
					int weekDay = weekView.viewCal.get(Calendar.DAY_OF_WEEK );

					// Entry tables are indexed by DAY_OF_WEEK (1 to 7), while hitRegions and
					// hourCellStrings use the column i (0 to 6). The column is split into one
					// sub-column per slot, so 90 px with 3 slots gives 30 px each.
					if( weekView.maxSlotsPerDay[weekDay] > 0 ) {
						weekView.lastTouchX = (float)columnWidth / (float)weekView.maxSlotsPerDay[weekDay];
					}

					// lastTouchY and hitLeft hold the left and right x of the current sub-column
					// and both advance one width per slot, so with a 90.5 left edge and 30 px
					// width slot 0 spans 90.5 to 120.5 and slot 1 spans 120.5 to 150.5.
					weekView.lastTouchY = (i * columnWidth) + 0.5f + weekView.cellWidth;
					float hitLeft = (i * columnWidth) + 0.5f + weekView.cellWidth;
					weekView.hitLeft = hitLeft + weekView.lastTouchX;

					float monthLeft = -1;
					float monthTop = -1;
					// hitDif counts the named entries already met in this row and column;
					// monthLeft and monthTop keep where the first name went, so later ones only
					// add a count label there.
					int hitDif = 0;

					for( int x = 0; x < weekView.maxSlotsPerDay[weekDay]; x++ ) {
            weekView.slotEntry = null;
            
						// A null slot draws nothing but still advances the sub-column bounds
						// below.
						weekView.slotEntry = weekView.weekEntries[weekDay][ weekView.selectedSlot][x];
              
						if( weekView.slotEntry != null ) {
						  // Fields are split on the group separator character (U+001D); field 0 is
						  // matched against currentTitle and ends each hit string, and whether
						  // field 2 is 0 picks the colour.
						  weekView.slotFields = weekView.slotEntry.split("\u001d");

							// The isEntryInNextHour result is cached in entryFlags during a
							// refresh and reused on later draws.
							if( weekView.needsRefresh ) weekView.entryFlags[weekDay][ weekView.selectedSlot][x] = CalendarWeekView.isEntryInNextHour(weekView, weekView.slotFields[0]);

							// Three-field entries set a paint colour and add a hit string; other
							// entries also read fields 1, 3 and 4 and draw the name text.
							if( weekView.slotFields.length == 3 ) {
								if( !weekView.entryFlags[weekDay][ weekView.selectedSlot][x] ) {
									// For an unflagged entry, field 1 between 1 and 30 limits the
									// hit area to the upper half of the row; any other value gives
									// the full row less 2 px.
									weekView.weekDayIndex = Integer.parseInt(weekView.slotFields[1]);

									if( weekView.weekDayIndex  > 0 && weekView.weekDayIndex  <= 30) {
										dateLine.setStyle(Style.FILL);

										// The selected entry is the one whose field 0 equals
										// currentTitle in a column whose day of month equals
										// selectedCal's; painting it orange also records
										// selectedServerId for the popup after the loop.
										if( weekView.slotFields[0].equals(weekView.currentTitle) && weekView.viewCal.get(Calendar.DATE ) == weekView.selectedCal.get(Calendar.DATE )) {
											// Draw selected item
											weekView.selectedServerId = weekView.currentTitle;
											dateLine.setColor(Color.rgb(255, 165, 0));
										}
										else {
											if( Integer.parseInt( weekView.slotFields[2]) == 0 ) {
												dateLine.setColor(Color.rgb(100, 149, 237));
											}
											else {
												dateLine.setColor(Color.rgb(60, 179, 113));
											}
										}

										// Hit strings are only built while needsRefresh is set;
										// each is leftX&rightX&top&bottom&id, with the right x
										// reduced by addLineSeparator, and several entries in one
										// cell are joined with ~.
										if( weekView.needsRefresh ) {
											if( weekView.hourCellStrings[i][weekView.selectedSlot] == null ) {
											  weekView.hourCellStrings[i][weekView.selectedSlot] = Float.toString(weekView.lastTouchY) + "&" + Float.toString(weekView.hitLeft-addLineSeparator) + "&" + Float.toString((j * rowHeight ) + weekView.cellHeight + 20) +
												                                            "&" + Float.toString((rowHeight/2) + (j * rowHeight ) + weekView.cellHeight + 20 ) + "&" + weekView.slotFields[0];											  
											}
											else {
											  weekView.hourCellStrings[i][weekView.selectedSlot] += "~" + Float.toString(weekView.lastTouchY) + "&" + Float.toString(weekView.hitLeft-addLineSeparator) + "&" + Float.toString((j * rowHeight ) + weekView.cellHeight + 20) +
												                                                "&" + Float.toString((rowHeight/2) + (j * rowHeight ) + weekView.cellHeight + 20 ) + "&" + weekView.slotFields[0];
											}
										}
									}
									else {
										dateLine.setStyle(Style.FILL);

										if( weekView.slotFields[0].equals(weekView.currentTitle) && weekView.viewCal.get(Calendar.DATE ) == weekView.selectedCal.get(Calendar.DATE )) {
											weekView.selectedServerId = weekView.currentTitle;
											dateLine.setColor(Color.rgb(255, 165, 0));
										}
										else {
											if( Integer.parseInt( weekView.slotFields[2]) == 0 ) {
												dateLine.setColor(Color.rgb(100, 149, 237));
											}
											else {
												dateLine.setColor(Color.rgb(60, 179, 113));
											}
										}

										if( weekView.needsRefresh ) {
											if( weekView.hourCellStrings[i][weekView.selectedSlot] == null ) {
											  weekView.hourCellStrings[i][weekView.selectedSlot] = Float.toString(weekView.lastTouchY) + "&" + Float.toString(weekView.hitLeft-addLineSeparator) + "&" + Float.toString((j * rowHeight ) + weekView.cellHeight + 20) +
												                                            "&" + Float.toString(((j * rowHeight ) + rowHeight + (weekView.cellHeight - 2) + 20) ) + "&" + weekView.slotFields[0];											  
											}
											else {
											  weekView.hourCellStrings[i][weekView.selectedSlot] += "~" + Float.toString(weekView.lastTouchY) + "&" + Float.toString(weekView.hitLeft-addLineSeparator) + "&" + Float.toString((j * rowHeight ) + weekView.cellHeight + 20) +
												                                                "&" + Float.toString(((j * rowHeight ) + rowHeight + (weekView.cellHeight - 2) + 20) ) + "&" + weekView.slotFields[0];
											}
										}
									}
								}
								else {
									// Flagged entries use pale yellow instead of blue when field 2
									// is 0, and always take the whole row as their hit area.
									dateLine.setStyle(Style.FILL);

									if( weekView.slotFields[0].equals(weekView.currentTitle) && weekView.viewCal.get(Calendar.DATE ) == weekView.selectedCal.get(Calendar.DATE )) {
										weekView.selectedServerId = weekView.currentTitle;
										dateLine.setColor(Color.rgb(255, 165, 0));
									}
									else {
										if( Integer.parseInt( weekView.slotFields[2]) == 0 ) {
											dateLine.setColor(Color.rgb(233, 226, 166));
										}
										else {
											dateLine.setColor(Color.rgb(60, 179, 113));
										}
									}

									if( weekView.needsRefresh ) {
										if( weekView.hourCellStrings[i][weekView.selectedSlot] == null ) {
										  weekView.hourCellStrings[i][weekView.selectedSlot] = Float.toString(weekView.lastTouchY) + "&" + Float.toString(weekView.hitLeft-addLineSeparator) + "&" + Float.toString((j * rowHeight ) + weekView.cellHeight + 20) +
										                                                  "&" + Float.toString((j * rowHeight ) + rowHeight + weekView.cellHeight + 20) + "&" + weekView.slotFields[0];										  
										}
										else {
										  weekView.hourCellStrings[i][weekView.selectedSlot] += "~" + Float.toString(weekView.lastTouchY) + "&" + Float.toString(weekView.hitLeft-addLineSeparator)  + "&" + Float.toString((j * rowHeight ) + weekView.cellHeight + 20) +
										                                                    "&" + Float.toString((j * rowHeight ) + rowHeight + weekView.cellHeight + 20) + "&" + weekView.slotFields[0];
										}
									}
								}
							}
							else {
							  // Other entries read field 3 as the index and field 1 as a day
							  // count: an in-range index on an unflagged entry takes the upper
							  // half of the row, otherwise a day count of 30 or more takes the
							  // lower half and anything else the full row.
							  weekView.weekDayIndex = Integer.parseInt(weekView.slotFields[3] );
							  weekView.dayCount = Integer.parseInt(weekView.slotFields[1]);

								if( weekView.weekDayIndex > 0 && weekView.weekDayIndex <= 30 && !weekView.entryFlags[weekDay][ weekView.selectedSlot][x]) {

								  weekView.hitTop = (j * rowHeight ) + weekView.cellHeight;
								  weekView.hitBottom = (rowHeight/2 ) + (j * rowHeight ) + weekView.cellHeight;
								}
								else {

									if( weekView.dayCount >= 30 ) {
									  weekView.hitTop = (rowHeight/2 ) + (j * rowHeight ) + weekView.cellHeight;
									  weekView.hitBottom = (j * rowHeight ) + rowHeight + weekView.cellHeight;
									}
									else {
									  weekView.hitTop = (j * rowHeight ) + weekView.cellHeight;
									  weekView.hitBottom = (j * rowHeight ) + rowHeight + weekView.cellHeight;
									}
								}

								dateLine.setStyle(Style.FILL);

								if( weekView.slotFields[0].equals(weekView.currentTitle) && weekView.viewCal.get(Calendar.DATE ) == weekView.selectedCal.get(Calendar.DATE )) {
									// Draw selected item
									weekView.selectedServerId = weekView.currentTitle;
									dateLine.setColor(Color.rgb(255, 165, 0));
								}
								else {
									if( Integer.parseInt( weekView.slotFields[2]) == 0 ) {
										dateLine.setColor(Color.rgb(100, 149, 237));
									}
									else {
										dateLine.setColor(Color.rgb(60, 179, 113));
									}
								}

								// Colour and text size are saved here and restored after the name
								// or count is drawn, since the text itself is drawn in black at 25
								// px.
								int bufferColor = dateLine.getColor();
								float bufferTextSize = dateLine.getTextSize();

								dateLine.setColor(Color.BLACK);
								dateLine.setTextSize(25);
								dateLine.setTypeface(Typeface.DEFAULT_BOLD);

								dateLine.setAntiAlias(true);
								
								String eventName = weekView.slotFields[4];

								// Truncate the name to fit the column
								try {
									// Names wider than the column less 12 px are cut to the
									// characters breakText fits into that width, and ".." is
									// appended; a 90 px column allows 78 px. Any exception leaves
									// the name whole.
									if( dateLine.measureText(eventName) > (columnWidth - 12) ) {
										eventName =  eventName.substring(0, dateLine.breakText(eventName, true, (columnWidth - 12), null) ) + "..";
									}
								}
								catch( Exception ex ) { }

								// Only the first such entry in a cell has its name drawn, at
								// hitTop + 20; its position is kept in monthLeft and monthTop.
								if( hitDif == 0 ) {
									// Draw name
									if( weekView.needsRefresh ) {
										if( weekView.hourCellStrings[i][ weekView.selectedSlot] == null ) {
										  weekView.hourCellStrings[i][weekView.selectedSlot] = Float.toString(weekView.lastTouchY) + "&"+ Float.toString(weekView.hitLeft-addLineSeparator) + "&"+Float.toString(weekView.hitTop + 20) + "&" + Float.toString(weekView.hitBottom + 20) +
											                                              "&" + weekView.slotFields[0];
										}
										else
										{
										  weekView.hourCellStrings[i][weekView.selectedSlot] += "~" + Float.toString(weekView.lastTouchY) + "&" + Float.toString(weekView.hitLeft-addLineSeparator) + "&" + Float.toString(weekView.hitTop + 20)
											                                                + "&" + Float.toString(weekView.hitBottom + 20) + "&" + weekView.slotFields[0];
										}
									}

									hitDif = 1;
									monthLeft = 7 + (i * columnWidth) + 0.5f + weekView.cellWidth;
									monthTop = weekView.hitTop + 35;
									
									canvas.drawText(eventName,  7 + (i * columnWidth) + 0.5f + weekView.cellWidth, weekView.hitTop + 20, dateLine); 
								}
								else {
									// Each further entry redraws one white badge under the first
									// name with "(+n)", n being the entries beyond the first, so a
									// cell with three shows "(+2)".
									hitDif ++;
									if( (hitDif - 1) < 10 ) eventName = "(+"+ (hitDif-1) + ")";
									else eventName = "(+"+ (hitDif-1) + ")";

									// Draw the count of further entries
									dateLine.setStyle(Style.FILL);
									dateLine.setColor(Color.WHITE);
									// The badge runs from 2 px left of the text to 5 px past its
									// measured width, and from 10 px above to 5 px below its
									// baseline.
									hourRect.left = monthLeft - 2;
									hourRect.right = dateLine.measureText(eventName) + monthLeft + 5;
									hourRect.top = monthTop - 10;
									hourRect.bottom = monthTop + 5;
									dateLine.setAntiAlias(true);
									canvas.drawRect(hourRect, dateLine );

									dateLine.setColor(Color.BLACK);
									dateLine.setTextSize(25);
									dateLine.setTypeface(Typeface.DEFAULT_BOLD);

									canvas.drawText(eventName, monthLeft, monthTop , dateLine);									

									// Every entry still gets its own hit string, even when only a
									// count is drawn for it.
									if( weekView.needsRefresh ) {
										if( weekView.hourCellStrings[i][ weekView.selectedSlot] == null ) {
										  weekView.hourCellStrings[i][weekView.selectedSlot] = Float.toString(weekView.lastTouchY) + "&" + Float.toString(weekView.hitLeft-addLineSeparator) + "&" + Float.toString(weekView.hitTop + 20) + "&" + Float.toString(weekView.hitBottom + 20) +
										                                                  "&" + weekView.slotFields[0];
										}
										else {
										  weekView.hourCellStrings[i][weekView.selectedSlot] += "~" + Float.toString(weekView.lastTouchY) + "&" + Float.toString(weekView.hitLeft-addLineSeparator) + "&" + Float.toString(weekView.hitTop + 20) +
											                                                    "&" + Float.toString(weekView.hitBottom + 20) + "&" + weekView.slotFields[0];
										}
									}									
								}

								dateLine.setColor(bufferColor );
								dateLine.setTextSize(bufferTextSize);
								dateLine.setAntiAlias(false);
							}
						}
						
						// Moves the sub-column bounds one slot to the right and drops the fields,
						// for empty slots too.
						weekView.lastTouchY = weekView.hitLeft;
						weekView.hitLeft += weekView.lastTouchX;
						weekView.slotFields = null;
					}
				} // end row

				// Advancing here keeps viewCal in step with i for the next column's date, Sunday
				// check and weekDay.
				weekView.viewCal.add(Calendar.DAY_OF_MONTH,  1);
			}// end of week

			
			// The week view loads the event and shows its popup only if this pass drew the
			// selected entry.
			if( weekView.selectedServerId != null && weekView.selectedServerId != "" && !weekView.selectedServerId.equals("null") ) {
				CalendarWeekView.loadSelectedEvent(weekView);
				weekView.showEventPopup(weekView);
			}
		}
		catch( Exception err ) {
			// Any exception, such as a non-numeric field or an index outside the arrays, ends the
			// rest of this draw, and the hit tables may then be only partly filled.
			err.printStackTrace();
		}

		// The title is updated outside the try, so it runs even after a failed draw.
		weekView.updateTitle(weekView);
		
	} // end of on draw
  
} // end of view
