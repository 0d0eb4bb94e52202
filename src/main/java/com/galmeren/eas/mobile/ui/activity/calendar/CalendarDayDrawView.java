/*
 * Draws the day calendar grid and keeps all of its state in the owning CalendarDayView's fields.
 * onDraw sizes the rows from the measured height and the orientation. It then draws an optional
 * band of the shown day's entries from CalendarCache.events as equal columns. Next it walks each
 * hour row from startHour, drawing the hour label, the selected-hour highlight and each event cell
 * in dayGrid. While needsRefresh is set it also stores the cell rectangles as strings in
 * slotBounds, hourCells and columnBounds. It ends by reloading the selected event and calling
 * ScheduleManager.clearCipher.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.util.TimeLabels;

import java.util.Vector;

/**
 * Child view built with its owning CalendarDayView; every drawing value it computes is written
 * back to that owner rather than kept here.
 */
final class CalendarDayDrawView extends View {
    /**
     * Holds all the state this view uses: sizes, paint, grids and hit-test arrays live on this
     * object and persist between draws.
     */
    final CalendarDayView dayView;

    public CalendarDayDrawView(CalendarDayView view, Context context) {
        super(context);
        dayView = view;
    }

    /**
     * A configuration change can alter the orientation and therefore slotCount and all sizes, so
     * the owner is flagged through markNeedsRefresh and its dayDrawView is invalidated to force a
     * redraw.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        CalendarDayView.markNeedsRefresh(dayView);
        dayView.dayDrawView.invalidate();
        // View.onConfigurationChanged exists only from API level 8, so the super call is skipped
        // on older platforms; Build.VERSION.SDK is a string and is parsed first.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8)
            super.onConfigurationChanged(configuration);
    }

    /**
     * Draw order matters: background, then the optional entry band, then each hour row with its
     * events, so later shapes cover earlier ones. Shared fields such as rowHeight, rowBottom and
     * columnWidth are overwritten during the pass and keep their last-drawn values afterwards.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // f1 stays 0 and is the left x of every hour-label cell.
        float f1 = 0.0F;
        super.onDraw(canvas);
        CalendarDayView.markNeedsRefresh(dayView);
        // A new Paint is made on every draw and kept on dayView; each later draw call changes that
        // one object, so every shape must set its own color before drawing.
        dayView.paint = new Paint();
        dayView.paint.setStyle(android.graphics.Paint.Style.FILL);
        dayView.height = getMeasuredHeight();
        dayView.rightEdgeX = getMeasuredWidth();
        // Portrait (orientation 1) shows 10 hour rows and landscape shows 8, as in loadDay.
        // Several offsets below test slotCount == 8 to pick the landscape spacing.
        if (dayView.getOrientation() == 1)
            dayView.slotCount = 10;
        else
            dayView.slotCount = 8;
        // Rows share the height below the hourHeight header; for example, height 800 with
        // hourHeight 50 in portrait gives rowHeight (800 - 50) / 10 = 75.
        dayView.rowHeight = (dayView.height - dayView.hourHeight) / dayView.slotCount;
        // rowBottom is the bottom y of the row being drawn and grows by rowHeight for each hour;
        // with the numbers above it starts at 75 + 50 - 50 = 75.
        dayView.rowBottom = (dayView.rowHeight + dayView.hourHeight) - 50F;
        dayView.paint.setTypeface(Typeface.DEFAULT_BOLD);
        dayView.paint.setColor(-7829368);
        dayView.paint.setAntiAlias(true);
        // Scales the paint's default text size by screen density; it is applied only after
        // fontSpacing is read, so fontSpacing reflects the unscaled size.
        float f2 = dayView.paint.getTextSize() * getResources().getDisplayMetrics().density;
        dayView.titleView.setText(dayView.dateLabel);
        dayView.paint.setTextAlign(android.graphics.Paint.Align.LEFT);
        dayView.fontSpacing = dayView.paint.getFontSpacing();
        dayView.paint.setTextSize(f2);
        // Runs only while needsRefresh is set; on other draws the dayGrid and maxSlots values
        // already on dayView are reused unchanged.
        if (dayView.needsRefresh)
            dayView.buildEventGrid();
        dayView.paint.setColor(-1);
        dayView.paint.setStyle(android.graphics.Paint.Style.FILL);
        // Paints the background of everything below the header before the band, labels and events
        // are drawn over it.
        canvas.drawRect(0F, dayView.hourHeight, dayView.rightEdgeX, dayView.height, dayView.paint);
        // Match key for cache pairs: the selectedCal field 5 value as a string, compared with each
        // pair's first element through toString.
        String s = "" + dayView.selectedCal.get(5);
        // dayEntries is rebuilt from scratch on each draw; if CalendarCache.events is null the
        // count stays 0 and no band is drawn.
        dayView.dayEntries = "";
        int i = 0;
        if (CalendarCache.events != null)
            i = CalendarCache.events.size();
        // The cache holds (day, text) pairs; collect the entries of the shown day, separated by \037
        for (int l = 0; l < i; l += 2)
            if (CalendarCache.events.elementAt(l).toString().equals(s))
                dayView.dayEntries = dayView.dayEntries + CalendarCache.events.elementAt(l + 1) + "\037";

        // The band is drawn only when at least one entry matched. Without a band, rowBottom keeps
        // its earlier value and the hour rows start one row higher.
        if (dayView.dayEntries.trim().length() > 0) {
            // The band background color depends on whether an hour slot is selected; a
            // selectedSlot of -1 means none is.
            if (dayView.selectedSlot == -1)
                dayView.paint.setColor(-3355444);
            else
                dayView.paint.setColor(-16777216);
            canvas.drawRect(0F, dayView.hourHeight, dayView.rightEdgeX, dayView.rowBottom - 10F, dayView.paint);
            dayView.paint.setColor(-1);
            dayView.paint.setAntiAlias(true);
            dayView.paint.setTextSize(3F + f2);
            // Tokens are read in pairs: even indexes are compared with selectedServerId and odd
            // indexes are used as labels. split drops the empty token left by the final \037.
            dayView.columnIds = dayView.dayEntries.split("\037");
            // Each token pair gets one column. For example, 6 tokens on a view 480 px wide give 3
            // columns of 160 px. With no pairs, columnWidth keeps its previous value.
            int l = dayView.columnIds.length / 2;
            if (l > 0)
                dayView.columnWidth = dayView.rightEdgeX / l;
            dayView.columnLeft = 0.0F;
            dayView.columnRight = dayView.columnWidth;
            int l1 = dayView.columnIds.length;
            // Sized for one left-edge entry per column, plus the right edge after the last column,
            // plus the y value written after the loop.
            dayView.columnBounds = new String[l + 2];
            int l2 = 0;
            for (int i1 = 0; i1 < l1; i1 += 2) {
                // The entry matching selectedServerId is highlighted only while no hour slot is
                // selected.
                if (dayView.columnIds[i1].equals(dayView.selectedServerId) && dayView.selectedSlot == -1)
                    dayView.paint.setColor(Color.rgb(255, 165, 0));
                else
                    dayView.paint.setColor(Color.rgb(132, 112, 255));
                canvas.drawRect(dayView.columnLeft, dayView.hourHeight, dayView.columnRight - 3F, dayView.rowBottom - 11F, dayView.paint);
                dayView.paint.setColor(-1);
                dayView.label = dayView.columnIds[i1 + 1];
                dayView.fitChars = (dayView.columnWidth / dayView.fontSpacing) * 2F;
                // breakText returns how many characters fit in the column width less 15 px; a
                // longer label is cut to that many characters and given a ".." suffix.
                dayView.fitChars = dayView.paint.breakText(dayView.label, true, (dayView.columnRight - 15F) - dayView.columnLeft, null);
                if (dayView.fitChars < (float) dayView.label.length())
                    try {
                        dayView.label = dayView.label.substring(0, (int) dayView.fitChars) + "..";
                    } catch (Exception _ex) { }
                // columnBounds records each column's left edge plus 10 as text. The final slot
                // written below holds a y coordinate instead.
                dayView.columnBounds[l2] = Float.toString(dayView.columnLeft + 10F);
                l2++;
                dayView.paint.setTextSize(3F + f2);
                canvas.drawText(dayView.label, dayView.columnLeft + 4F, dayView.rowBottom - 20F, dayView.paint);
                dayView.columnLeft = dayView.columnRight;
                dayView.columnRight += dayView.columnWidth;
                // Written after the edges advance, so once the loop ends the slot after the last
                // column holds that column's right edge plus 10.
                dayView.columnBounds[l2] = Float.toString(dayView.columnLeft + 10F);
            }

            // After a band, the rows are resized with extra space reserved (20 px for 8 slots, 30
            // px otherwise) and the first hour row moves two rows down. For example, height 460,
            // hourHeight 40 and slotCount 8 give rowHeight (460 - 60) / 8 = 50 and rowBottom 50 *
            // 2 + 40 - 7 = 133.
            if (dayView.slotCount == 8) {
                dayView.rowHeight = (dayView.height - (dayView.hourHeight + 20)) / dayView.slotCount;
                dayView.rowBottom = (dayView.rowHeight * 2F + dayView.hourHeight) - 7F;
                dayView.columnBounds[l2 + 1] = Float.toString(dayView.rowBottom + (dayView.rowHeight - 7F));
            } else {
                dayView.rowHeight = (dayView.height - (dayView.hourHeight + 30)) / dayView.slotCount;
                dayView.rowBottom = (dayView.rowHeight * 2F + dayView.hourHeight) - 7F;
                dayView.columnBounds[l2 + 1] = Float.toString(dayView.rowBottom + (dayView.rowHeight - 24F));
            }
        }
        // One pass per visible hour, from startHour to startHour + slotCount - 1; rowBottom moves
        // down one row at the end of each pass.
        for (int i1 = 0; i1 < dayView.slotCount; i1++) {
            // A focusHour above zero is written into selectedCal field 11 once and then reset to
            // -1. A focusHour of 0 reaches selectedCal only through the deletePending branch
            // below.
            if (dayView.focusHour > 0) {
                dayView.selectedCal.set(11, dayView.focusHour);
                dayView.focusHour = -1;
            }
            if (dayView.deletePending) {
                if (dayView.focusHour >= 0)
                    dayView.selectedCal.set(11, dayView.focusHour);
                dayView.focusHour = -1;
                CalendarDayView.clearDeletePending(dayView);
            }
            dayView.hourIndex = dayView.startHour + i1;
            // Read after any focus update above, so the highlight below follows a newly focused
            // hour.
            int k1 = dayView.selectedCal.get(11);
            dayView.paint.setColor(-1);
            // Clears the 50 px label cell at the left of the row before the hour text is drawn.
            canvas.drawRect(f1, dayView.rowBottom - dayView.rowHeight, 50F, dayView.rowBottom, dayView.paint);
            dayView.paint.setColor(Color.rgb(70, 130, 180));
            dayView.paint.setAntiAlias(true);
            if (dayView.largeDensity)
                dayView.paint.setTextSize(32F);
            else
                dayView.paint.setTextSize(15F);
            String s2;
            // hourLabels is indexed by the hour itself, so startHour + slotCount - 1 must stay
            // within hourLabels and slotBounds.
            if (dayView.hourIndex < 12)
                s2 = TimeLabels.hourLabels[dayView.hourIndex] + " AM";
            else
                s2 = TimeLabels.hourLabels[dayView.hourIndex] + " PM";
            // A total length of 5, meaning a two-character label plus " AM" or " PM", starts at x
            // 4; every other length starts at x 7.
            if (s2.length() == 5)
                canvas.drawText(s2, 4F, dayView.rowBottom - (dayView.rowHeight / 2.0F - 10F), dayView.paint);
            else
                canvas.drawText(s2, 7F, dayView.rowBottom - (dayView.rowHeight / 2.0F - 10F), dayView.paint);
            dayView.paint.setColor(-7829368);
            // The grid line runs along the row's bottom edge, starting at x 100, where the event
            // area begins.
            canvas.drawLine(100F, dayView.rowBottom, dayView.rightEdgeX, dayView.rowBottom, dayView.paint);
            // The selected hour gets a background across the event area, but only while a slot is
            // selected.
            if (dayView.hourIndex == k1 && dayView.selectedSlot != -1) {
                dayView.paint.setColor(-3355444);
                canvas.drawRect(100F, dayView.rowBottom - dayView.rowHeight, dayView.rightEdgeX, dayView.rowBottom - 1.0F, dayView.paint);
            }
            // Hit-test data in slotBounds and hourCells is rebuilt only while needsRefresh is
            // set. Otherwise the values from the last refresh stay in use.
            if (dayView.needsRefresh) {
                // Each hour's pair holds two y values as strings: the current rowBottom and that
                // value plus one rowHeight.
                dayView.slotBounds[dayView.hourIndex][0] = Float.toString(dayView.rowBottom);
                dayView.slotBounds[dayView.hourIndex][1] = Float.toString(dayView.rowBottom + dayView.rowHeight);
            }
            dayView.fitChars = 0.0F;
            dayView.eventInfo = "";
            dayView.label = "";
            // Event columns share the width right of x 100; for example, rightEdgeX 480 with
            // maxSlots 4 gives (480 - 100) / 4 = 95 px per column. With maxSlots 0 the slot loop
            // does not run.
            dayView.columnWidth = dayView.rightEdgeX - 100F;
            if (dayView.maxSlots > 0)
                dayView.columnWidth = (dayView.rightEdgeX - 100F) / (float) dayView.maxSlots;
            dayView.columnLeft = 100F;
            dayView.columnRight = dayView.columnWidth;
            dayView.duration = 0;
            // Keeps the full event-area width so a column can be widened to it below.
            float f8 = dayView.rightEdgeX - 100F;
            for (int k2 = 0; k2 < dayView.maxSlots; k2++) {
                // A new Vector for each slot carries width, left, right, height, rightEdgeX,
                // rowHeight and rowBottom, in that order, to computeRowOffset.
                Vector vector = new Vector();
                vector.add(Float.valueOf(dayView.columnWidth));
                vector.add(Float.valueOf(dayView.columnLeft));
                vector.add(Float.valueOf(dayView.columnRight));
                vector.add(Float.valueOf(dayView.height));
                vector.add(Float.valueOf(dayView.rightEdgeX));
                vector.add(Float.valueOf(dayView.rowHeight));
                vector.add(Float.valueOf(dayView.rowBottom));
                // When a next slot exists and computeRowOffset returns the current columnLeft for
                // it, this column is widened to f8, the whole event area.
                if ((k2 + 1 < dayView.maxSlots) && (float) CalendarDayView.computeRowOffset(dayView, dayView.hourIndex, k2 + 1, vector) == dayView.columnLeft) {
                    dayView.columnWidth = f8;
                    dayView.columnRight = dayView.columnWidth;
                }
                // A cell is empty when it is null or holds the text "null"; an empty cell still
                // takes up its column position.
                dayView.eventInfo = dayView.dayGrid[dayView.hourIndex][k2];
                if ((dayView.eventInfo != null) && (!dayView.eventInfo.equals("null"))) {
                    // Event fields are separated by \035
                    dayView.eventFields = dayView.eventInfo.split("\035");
                    // Field 0 is compared with selectedServerId to choose the highlight color; any
                    // other event is colored by whether field 2 parses to 0, so field 2 must
                    // always be numeric.
                    if (dayView.eventFields[0].equals(dayView.selectedServerId))
                        dayView.paint.setColor(Color.rgb(255, 165, 0));
                    else
                    if (Integer.parseInt(dayView.eventFields[2]) == 0)
                        dayView.paint.setColor(Color.rgb(100, 149, 237));
                    else
                        dayView.paint.setColor(Color.rgb(60, 179, 113));
                    // Reset for each cell and set only where a shortened block is drawn; a set
                    // flag moves the label up.
                    dayView.hasOverflow = false;
                    // Three-field cells become blocks with no label. Longer cells also use field
                    // 3, a number tested against 1 to 30, and field 4, the label text.
                    if (dayView.eventFields.length == 3) {
                        if (k2 == 0) {
                            // If checkNextHourEvent is false for this id, field 1 sets the height:
                            // values 1 to 30 fill the top half of the row, and other values fill
                            // it down to 2 px above the line. If it is true, the block fills the
                            // whole row.
                            if (!CalendarDayView.checkNextHourEvent(dayView, dayView.eventFields[0])) {
                                dayView.duration = Integer.parseInt(dayView.eventFields[1]);
                                if ((dayView.duration > 0) && (dayView.duration <= 30)) {
                                    canvas.drawRect(dayView.columnLeft, dayView.rowBottom - dayView.rowHeight, dayView.columnRight + 25F - 3F, dayView.rowBottom - dayView.rowHeight / 2.0F, dayView.paint);
                                    // hourCells holds "left&right&top&bottom&id" per hour.
                                    // Entries after the first are appended with "~". The stored y
                                    // values are 10 px below the drawn block.
                                    if (dayView.needsRefresh)
                                        dayView.hourCells[dayView.hourIndex] = Float.toString(dayView.columnLeft) + "&" + Float.toString(dayView.columnRight + 25F - 3F) + "&" + Float.toString(10F + dayView.rowBottom) + "&" + Float.toString(dayView.rowBottom + 10F + dayView.rowHeight / 2.0F) + "&" + dayView.eventFields[0];
                                } else {
                                    canvas.drawRect(dayView.columnLeft, dayView.rowBottom - dayView.rowHeight, dayView.columnRight + 25F - 3F, dayView.rowBottom - 2.0F, dayView.paint);
                                    if (dayView.needsRefresh)
                                        dayView.hourCells[dayView.hourIndex] = Float.toString(dayView.columnLeft) + "&" + Float.toString(dayView.columnRight + 25F - 3F) + "&" + Float.toString(10F + dayView.rowBottom) + "&" + Float.toString((10F + dayView.rowBottom + dayView.rowHeight) - 2.0F) + "&" + dayView.eventFields[0];
                                }
                            } else {
                                canvas.drawRect(dayView.columnLeft, dayView.rowBottom - dayView.rowHeight, dayView.columnRight + 25F - 3F, dayView.rowBottom, dayView.paint);
                                if (dayView.needsRefresh)
                                    dayView.hourCells[dayView.hourIndex] = Float.toString(dayView.columnLeft) + "&" + Float.toString(dayView.columnRight + 25F - 3F) + "&" + Float.toString(10F + dayView.rowBottom) + "&" + Float.toString(10F + dayView.rowBottom + dayView.rowHeight) + "&" + dayView.eventFields[0];
                            }
                            // The first column is drawn and stored 25 px wider, and its right edge
                            // is pushed out by that amount so that later columns move with it.
                            dayView.columnRight += 25F;
                        } else {
                            // Later columns use the same height rules but get no 25 px extension,
                            // and their hourCells entries are appended after a "~".
                            if (!CalendarDayView.checkNextHourEvent(dayView, dayView.eventFields[0])) {
                                dayView.duration = Integer.parseInt(dayView.eventFields[1]);
                                if ((dayView.duration > 0) && (dayView.duration <= 30)) {
                                    canvas.drawRect(dayView.columnLeft, dayView.rowBottom - dayView.rowHeight, dayView.columnRight - 3F, dayView.rowBottom - dayView.rowHeight / 2.0F, dayView.paint);
                                    if (dayView.needsRefresh)
                                        dayView.hourCells[dayView.hourIndex] = dayView.hourCells[dayView.hourIndex] + "~" + Float.toString(dayView.columnLeft) + "&" + Float.toString(dayView.columnRight - 3F) + "&" + Float.toString(10F + dayView.rowBottom) + "&" + Float.toString(dayView.rowBottom + 10F + dayView.rowHeight / 2.0F) + "&" + dayView.eventFields[0];
                                } else {
                                    canvas.drawRect(dayView.columnLeft, dayView.rowBottom - dayView.rowHeight, dayView.columnRight - 3F, dayView.rowBottom - 2.0F, dayView.paint);
                                    if (dayView.needsRefresh)
                                        dayView.hourCells[dayView.hourIndex] = dayView.hourCells[dayView.hourIndex] + "~" + Float.toString(dayView.columnLeft) + "&" + Float.toString(dayView.columnRight - 3F) + "&" + Float.toString(10F + dayView.rowBottom) + "&" + Float.toString((10F + dayView.rowBottom + dayView.rowHeight) - 2.0F) + "&" + dayView.eventFields[0];
                                }
                            } else {
                                canvas.drawRect(dayView.columnLeft, dayView.rowBottom - dayView.rowHeight, dayView.columnRight - 3F, dayView.rowBottom, dayView.paint);
                                if (dayView.needsRefresh)
                                    dayView.hourCells[dayView.hourIndex] = dayView.hourCells[dayView.hourIndex] + "~" + Float.toString(dayView.columnLeft) + "&" + Float.toString(dayView.columnRight - 3F) + "&" + Float.toString(10F + dayView.rowBottom) + "&" + Float.toString(10F + dayView.rowBottom + dayView.rowHeight) + "&" + dayView.eventFields[0];
                            }
                        }
                        dayView.columnLeft = dayView.columnRight;
                        dayView.columnRight += dayView.columnWidth;
                    } else {
                        if (k2 == 0) {
                            // Field 1 at 30 or more draws a block over the lower half of the row,
                            // from 5 px above the middle down to the row line.
                            if (Integer.parseInt(dayView.eventFields[1]) >= 30) {
                                canvas.drawRect(dayView.columnLeft, (dayView.rowBottom - dayView.rowHeight / 2.0F) - 5F, dayView.columnRight + 25F - 3F, dayView.rowBottom, dayView.paint);
                                if (dayView.needsRefresh)
                                    dayView.hourCells[dayView.hourIndex] = Float.toString(dayView.columnLeft) + "&" + Float.toString(dayView.columnRight + 25F - 3F) + "&" + Float.toString((10F + dayView.rowBottom + dayView.rowHeight / 2.0F) - 5F) + "&" + Float.toString(10F + dayView.rowBottom + dayView.rowHeight) + "&" + dayView.eventFields[0];
                            } else {
                                // Otherwise field 3 decides: an event in the next hour, or a value
                                // outside 1 to 30, fills the row from 2 px below its top. A value
                                // from 1 to 30 shortens the block by 10 px (8 slots) or 15 px and
                                // sets hasOverflow.
                                dayView.duration = Integer.parseInt(dayView.eventFields[3]);
                                if ((CalendarDayView.checkNextHourEvent(dayView, dayView.eventFields[0])) || (dayView.duration <= 0) || (dayView.duration > 30)) {
                                    canvas.drawRect(dayView.columnLeft, 2.0F + (dayView.rowBottom - dayView.rowHeight), dayView.columnRight + 25F - 3F, dayView.rowBottom, dayView.paint);
                                } else {
                                    dayView.hasOverflow = true;
                                    if (dayView.slotCount == 8)
                                        canvas.drawRect(dayView.columnLeft, 2.0F + (dayView.rowBottom - dayView.rowHeight), dayView.columnRight + 25F - 3F, dayView.rowBottom - 10F, dayView.paint);
                                    else
                                        canvas.drawRect(dayView.columnLeft, 2.0F + (dayView.rowBottom - dayView.rowHeight), dayView.columnRight + 25F - 3F, dayView.rowBottom - 15F, dayView.paint);
                                }
                                // The stored cell keeps the full row bottom even when the drawn
                                // block is shortened.
                                if (dayView.needsRefresh)
                                    dayView.hourCells[dayView.hourIndex] = Float.toString(dayView.columnLeft) + "&" + Float.toString(dayView.columnRight + 25F - 3F) + "&" + Float.toString((10F + dayView.rowBottom) + 2.0F) + "&" + Float.toString(10F + dayView.rowBottom + dayView.rowHeight) + "&" + dayView.eventFields[0];
                            }
                            // As with the three-field case, the first column is extended by 25 px
                            // before the next column starts.
                            dayView.columnRight += 25F;
                        } else {
                            if (Integer.parseInt(dayView.eventFields[1]) >= 30) {
                                canvas.drawRect(dayView.columnLeft, (dayView.rowBottom - dayView.rowHeight / 2.0F) - 5F, dayView.columnRight - 3F, dayView.rowBottom, dayView.paint);
                                if (dayView.needsRefresh)
                                    dayView.hourCells[dayView.hourIndex] = dayView.hourCells[dayView.hourIndex] + "~" + Float.toString(dayView.columnLeft) + "&" + Float.toString(dayView.columnRight - 3F) + "&" + Float.toString((10F + dayView.rowBottom + dayView.rowHeight / 2.0F) - 5F) + "&" + Float.toString(10F + dayView.rowBottom + dayView.rowHeight) + "&" + dayView.eventFields[0];
                            } else {
                                dayView.duration = Integer.parseInt(dayView.eventFields[3]);
                                if ((CalendarDayView.checkNextHourEvent(dayView, dayView.eventFields[0])) || (dayView.duration <= 0) || (dayView.duration > 30)) {
                                    canvas.drawRect(dayView.columnLeft, 2.0F + (dayView.rowBottom - dayView.rowHeight), dayView.columnRight - 3F, dayView.rowBottom, dayView.paint);
                                } else {
                                    dayView.hasOverflow = true;
                                    if (dayView.slotCount == 8)
                                        canvas.drawRect(dayView.columnLeft, 2.0F + (dayView.rowBottom - dayView.rowHeight), dayView.columnRight - 3F, dayView.rowBottom - 10F, dayView.paint);
                                    else
                                        canvas.drawRect(dayView.columnLeft, 2.0F + (dayView.rowBottom - dayView.rowHeight), dayView.columnRight - 3F, dayView.rowBottom - 15F, dayView.paint);
                                }
                                if (dayView.needsRefresh)
                                    dayView.hourCells[dayView.hourIndex] = dayView.hourCells[dayView.hourIndex] + "~" + Float.toString(dayView.columnLeft) + "&" + Float.toString(dayView.columnRight - 3F) + "&" + Float.toString((10F + dayView.rowBottom) + 2.0F) + "&" + Float.toString(10F + dayView.rowBottom + dayView.rowHeight) + "&" + dayView.eventFields[0];
                            }
                        }
                        dayView.paint.setColor(-1);
                        dayView.paint.setTextSize(3F + f2);
                        dayView.label = dayView.eventFields[4].toString();
                        dayView.fitChars = (dayView.columnWidth / dayView.fontSpacing) * 2.0F - 1.0F;
                        // The label is field 4, fitted to the column width less 15 px in the same
                        // way as the band labels.
                        dayView.fitChars = dayView.paint.breakText(dayView.label, true, (dayView.columnRight - 15F) - dayView.columnLeft, null);
                        if (dayView.fitChars < (float) dayView.label.length())
                            try {
                                dayView.label = dayView.label.substring(0, (int) dayView.fitChars) + "..";
                            } catch (StringIndexOutOfBoundsException _ex) { }
                        // The label baseline follows the block shape: 5 px above the row line for
                        // a lower-half block; 15 px (8 slots) or 20 px above it when the block is
                        // shortened; 10 px above it otherwise.
                        if (Integer.parseInt(dayView.eventFields[1]) >= 30)
                            canvas.drawText(dayView.label, dayView.columnLeft + 5F, dayView.rowBottom - 5F, dayView.paint);
                        else
                        if (dayView.hasOverflow) {
                            if (dayView.slotCount == 8)
                                canvas.drawText(dayView.label, dayView.columnLeft + 5F, dayView.rowBottom - 15F, dayView.paint);
                            else
                                canvas.drawText(dayView.label, dayView.columnLeft + 5F, dayView.rowBottom - 20F, dayView.paint);
                        } else {
                            canvas.drawText(dayView.label, dayView.columnLeft + 5F, dayView.rowBottom - 10F, dayView.paint);
                        }
                        dayView.columnLeft = dayView.columnRight;
                        dayView.columnRight += dayView.columnWidth;
                    }
                } else {
                    // An empty cell still uses up its column, including the first column's 25 px
                    // extension, so events in later slots keep their x positions.
                    if (k2 == 0)
                        dayView.columnRight += 25F;
                    dayView.columnLeft = dayView.columnRight;
                    dayView.columnRight += dayView.columnWidth;
                }
            }

            // Moves down to the next hour row, whose slotBounds entries are taken from this new
            // value.
            dayView.rowBottom += dayView.rowHeight;
        }

        // A selected id that is non-empty and not the text "null" is loaded again with
        // HashUtil.key on every draw, and then updateSelectedId is called.
        if ((dayView.selectedServerId != null) && (!dayView.selectedServerId.equals("")) && (!dayView.selectedServerId.equals("null"))) {
            dayView.loadEvent(dayView.selectedServerId, HashUtil.key);
            dayView.updateSelectedId();
        }
        // Called at the end of every draw, whether or not an event was loaded above.
        ScheduleManager.clearCipher();
    }
}
