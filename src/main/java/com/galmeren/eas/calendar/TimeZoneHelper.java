/*
 * Converts times between UTC, device-local time and a configured zone's rules for calendar items.
 * It expands monthly, yearly, daily and weekly recurrences, and packs or unpacks a 172-byte time
 * zone record as Base64. Zone rules come either from ScheduleManager.hourList, a "|"-split string
 * chosen by ensureTimeZoneData, or from a blob given to setTimeZoneBlob, which fills bias,
 * daylightBias, standardDate and daylightDate for computeTransitions and convertTime.
 * setTransitions and toLocalTime derive a year's daylight window into startMillis and endMillis
 * and the two offsets into ScheduleManager.startHour and endHour, which the format and recurrence
 * methods read. Many methods write shared scratch fields such as day, year, calendar, textPartC
 * and timestamp, and the recurrence methods carry pendingRecalc and adjustedOnce between calls, so
 * calls on the one instance must not interleave.
 */
package com.galmeren.eas.calendar;

import android.content.Context;

import com.galmeren.eas.database.SelectionStore;
import com.galmeren.eas.util.Base64Coder;
import com.galmeren.eas.util.ScheduleManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Time helper to manage time information of 
 * most activSync objects.
 */
public final class TimeZoneHelper  
{
	/**
	 * Created by getInstance; the Context passed on that first call is the one kept.
	 */
	public static TimeZoneHelper instance = null;
	String[] timeZoneValues = null;
	byte[] buffer;
	byte[] blob;
	String formatted;
	String[] timeZoneNames = null;
	String startText = "";
	String endText = "";
	/**
	 * Minute offsets decoded from a blob: bias is subtracted from UTC for standard time, and
	 * daylightBias is added on top of it during daylight time. The recurrence methods correct for
	 * daylight time only when bias or daylightBias differs from lastBias or lastDaylightBias.
	 */
	int bias, standardBias, daylightBias, lastBias, lastDaylightBias;
	long parsedMillis;
	String dateTime = "";
	String textPartA;
	String textPartB;
	String textPartC;
	/**
	 * Start of standard time (startMillis) and of daylight time (endMillis) in the year last given
	 * to setTransitions or toLocalTime. Both are 0 when the rules have no daylight bias; a time
	 * between endMillis and startMillis takes ScheduleManager.endHour as its offset.
	 */
	long startMillis;
	long endMillis;
	long shiftedMillis;
	long dayMillis;
	/**
	 * Device-local transition instants that computeTransitions derives for one year from the
	 * decoded daylightDate and standardDate.
	 */
	long daylightTransitionMillis, standardTransitionMillis;
	private Calendar calendar;
	int year, month, day, hour, minute;
	String timestamp = "";
	int dayCounter, cellIndex;
	/**
	 * A 6x7 month grid with column 0 for Sunday and 0 in empty cells; it is rebuilt for each month
	 * and set to null after use.
	 */
	int[][] calendarGrid = null;
	int row, col;
	int firstWeekday;
	int daysInMonth;
	String standardName = "", daylightName = "";
	/**
	 * Eight decimal strings per transition, read from blob bytes 68-83 and 152-167: index 1 is the
	 * month, 2 the day of week, 3 the week of month and 4 the hour.
	 */
	Vector standardDate = null;
	Vector daylightDate = null;
	Vector daylightValues = null;
	Vector standardValues = null;
	/**
	 * Leading numbers of hourList: index 0 is the bias, 1-4 the standard month, day of week, week
	 * and hour, 6-9 the same for daylight time, and 10 the daylight bias.
	 */
	int[] ruleValues = null;
	public String[] weekNames = null;
	String[] monthNames = null;
	String daylightTransitionText = "";
	String standardTransitionText = "";
	/**
	 * pendingRecalc stays true until a recurrence step lands inside the blob's daylight window and
	 * the daylight bias has been applied. adjustedOnce then allows that bias to be removed once
	 * after the standard transition. A change of year or resetDstFlags sets both back to true.
	 */
	boolean pendingRecalc = true;
	boolean adjustedOnce = true;
	String result = "";
	/**
	 * Scratch flag for the recurrence methods; it is set false when the source time lies inside
	 * the device rules' daylight window.
	 */
	boolean inDaylight = true;
	Context context;

	/**
	 * Loads the four resource arrays once. weekNames must hold seven names, the first for
	 * Calendar.SUNDAY, because weekday lookups index it by DAY_OF_WEEK - 1.
	 */
	private TimeZoneHelper(Context context)
	{
		timeZoneValues = context.getResources()
										.getStringArray(com.galmeren.eas.mobile.ui.activity.R.array.TimeZone_Value);
		timeZoneNames = context.getResources().getStringArray(com.galmeren.eas.mobile.ui.activity.R.array.TIMEZONE_NAME);
		weekNames = context.getResources().getStringArray(com.galmeren.eas.mobile.ui.activity.R.array.WEEK_NAME);
		monthNames = context.getResources().getStringArray(com.galmeren.eas.mobile.ui.activity.R.array.MONTH_NAME);
		this.context = context;
	}

	/**
	 * Days of a zero-based month in a non-leap year; callers add February's leap day themselves,
	 * and a month outside 0-11 gives 0.
	 */
	public static int daysInMonth(int month)
	{
		int mDays = 0;
		switch (month)
		{
			case 0:
				mDays = 31; // January
				break;
			case 1:
				mDays = 28; // February
				break;
			case 2:
				mDays = 31; // March
				break;
			case 3:
				mDays = 30; // April
				break;
			case 4:
				mDays = 31; // May
				break;
			case 5:
				mDays = 30; // June
				break;
			case 6:
				mDays = 31; // July
				break;
			case 7:
				mDays = 31; // August
				break;
			case 8:
				mDays = 30; // September
				break;
			case 9:
				mDays = 31; // October
				break;
			case 10:
				mDays = 30; // November
				break;
			case 11:
				mDays = 31; // December
				break;
		}
		return mDays;
	}

	/**
	 * Sums one bit per recognised name, from 1 for weekNames[0] up to 64 for weekNames[6]; names
	 * that match none add nothing. Names 1, 3 and 5 give 2 + 8 + 32 = 42, the reverse of
	 * weekdayNamesFromMask.
	 */
	private int weekdaysToBits(Vector wods)
	{
		int weekmask = 0;

		for (int x = 0; x < wods.size(); x++)
		{
			if (wods.elementAt(x).toString().equals(weekNames[0]))
			{
				weekmask += 1;
			} // Sunday
			else if (wods.elementAt(x).toString().equals(weekNames[1]))
			{
				weekmask += 2;
			} // Monday
			else if (wods.elementAt(x).toString().equals(weekNames[2]))
			{
				weekmask += 4;
			} // Tuesday
			else if (wods.elementAt(x).toString().equals(weekNames[3]))
			{
				weekmask += 8;
			} // Wednesday
			else if (wods.elementAt(x).toString().equals(weekNames[4]))
			{
				weekmask += 16;
			} // Thursday
			else if (wods.elementAt(x).toString().equals(weekNames[5]))
			{
				weekmask += 32;
			} // Friday
			else if (wods.elementAt(x).toString().equals(weekNames[6]))
			{
				weekmask += 64;
			} // Saturday
		}
		return weekmask;
	}

	/**
	 * Define a singleton.
	 * 
	 * @return single instance
	 */
	public static TimeZoneHelper getInstance(Context context)
	{
		// The instance is built only when none exists, so a Context passed on a later call is
		// ignored.
		if (instance == null)
		{
			instance = new TimeZoneHelper(context);
		}
		return instance;
	}

	/**
	 * Shift a weekday name one day forward or back.
	 * 
	 * @return a String representing a week day
	 */
	private String shiftWeekday(String wod, boolean forward)
	{
		// The result goes through the shared textPartC field, and a name not found in weekNames
		// leaves it empty. Moving forward from weekNames[6] wraps to weekNames[0], and moving back
		// from weekNames[0] wraps to weekNames[6].
		textPartC = "";
		if (wod.equals(weekNames[0]) && forward)
			textPartC = weekNames[1];
		else if (wod.equals(weekNames[0]))
			textPartC = weekNames[6];

		if (wod.equals(weekNames[1]) && forward)
			textPartC = weekNames[2];
		else if (wod.equals(weekNames[1]))
			textPartC = weekNames[0];

		if (wod.equals(weekNames[2]) && forward)
			textPartC = weekNames[3];
		else if (wod.equals(weekNames[2]))
			textPartC = weekNames[1];

		if (wod.equals(weekNames[3]) && forward)
			textPartC = weekNames[4];
		else if (wod.equals(weekNames[3]))
			textPartC = weekNames[2];

		if (wod.equals(weekNames[4]) && forward)
			textPartC = weekNames[5];
		else if (wod.equals(weekNames[4]))
			textPartC = weekNames[3];

		if (wod.equals(weekNames[5]) && forward)
			textPartC = weekNames[6];
		else if (wod.equals(weekNames[5]))
			textPartC = weekNames[4];

		if (wod.equals(weekNames[6]) && forward)
			textPartC = weekNames[0];
		else if (wod.equals(weekNames[6]))
			textPartC = weekNames[5];

		return textPartC;
	}

	/**
	 * Encode the time zone rules into a base64 blob and store it
	 * in ScheduleManager.syncType.
	 */
	private synchronized void encodeTimeZone(int bias, String standardName, Vector standardDate,
		String daylightName, Vector daylightDate, int daylightBias)
	{
		// Fills a 172-byte little-endian record: bytes 0-3 bias, 4-67 standard name, 68-83 eight
		// 16-bit standard date values, 84-87 standard bias, 88-151 daylight name, 152-167 daylight
		// date values and 168-171 daylight bias. decodeTimeZone reads the same offsets.
		int blobOffset = 0;
		int dateOffset = 0;
		try
		{
			blob = new byte[172];
			buffer = intToBytes(bias);
			for (blobOffset = 0; blobOffset < 4; blobOffset++)
			{
				blob[blobOffset] = buffer[blobOffset];
			}
			// Each name byte goes to every second slot from offset 4, leaving the other byte of
			// each two-byte character zero. Clearing stdNbufln after the first pass stops the
			// outer loop from writing the name again while it runs on to 68.
			byte[] stdNbuf = standardName.trim().getBytes();
			int stdNbufln = stdNbuf.length;
			// names are stored as two-byte characters
			for (blobOffset = 4; blobOffset < 68; blobOffset++)
			{
				for (int xx = 0; xx < stdNbufln; xx++)
				{
					blob[blobOffset] = stdNbuf[xx];
					blobOffset += 2;
				}
				stdNbufln = 0;
			}
			// Writes the eight standardDate values into 68-83 at two bytes each. The outer bound
			// is checked only after the whole vector is written, so the vector must supply those
			// eight values.
			for (dateOffset = 68; dateOffset < 84;)
			{
				for (int xx = 0, xl = standardDate.size(); xx < xl; xx++)
				{
					buffer = shortToBytes(Integer.parseInt(standardDate.elementAt(xx).toString().trim()));
					for (int y = 0; y < buffer.length; y++)
					{
						blob[dateOffset] = buffer[y];
						dateOffset++;
					}
				}
			}
			// The standard bias slot is always written as 0, whatever the rules hold.
			buffer = intToBytes(0);
			for (blobOffset = 84, dateOffset = 0; blobOffset < 88; blobOffset++, dateOffset++)
				blob[blobOffset] = buffer[dateOffset];
			byte[] dstNbuf = daylightName.trim().getBytes();
			int dstNbufln = dstNbuf.length;
			// Places the daylight name in the same two-byte way. An exception while writing leaves
			// through the label, and the rest of the name area stays zero.
			nameLoop:
			for (blobOffset = 88; blobOffset < 152; blobOffset++)
			{
				for (int yy = 0; yy < dstNbufln; yy++)
				{
					try
					{
						blob[blobOffset] = dstNbuf[yy];
						blobOffset += 2;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						break nameLoop;
					}
				}
				dstNbufln = 0;
			}

			for (dateOffset = 152; dateOffset < 168;)
			{
				for (int xx = 0, xl = daylightDate.size(); xx < xl; xx++)
				{
					String tmpDtStr = daylightDate.elementAt(xx).toString().trim();
					if (tmpDtStr != null)
					{
						buffer = shortToBytes(Integer.parseInt(tmpDtStr));
						for (int y = 0; y < buffer.length; y++)
						{
							blob[dateOffset] = buffer[y];
							dateOffset++;
						}
					}
				}
			}
			buffer = intToBytes(daylightBias);
			for (blobOffset = 168, dateOffset = 0; blobOffset < 172; blobOffset++, dateOffset++)
				blob[blobOffset] = buffer[dateOffset];
			if (textPartC != null)
			{
				textPartC = "";
			}
			// The Base64 text has its CRLF breaks removed so it forms one line, and it is then
			// published in ScheduleManager.syncType.
			textPartC = Base64Coder.encode(blob, blob.length);
			textPartC = textPartC.replaceAll("\r\n", "");
		}
		finally
		{
			// Clears the field, not the parameter of the same name.
			this.standardName = null;
		}
		ScheduleManager.syncType = "";
		ScheduleManager.syncType = textPartC.trim();
		textPartC = null;
		blob = null;
	}

	/**
	 * Convert an int to a 4-byte little-endian buffer.
	 * 
	 * @param i
	 * 
	 * @return the encoded byte array
	 */
	private byte[] intToBytes(int i)
	{
		// Writes the low byte first: 480 gives 224, 1, 0, 0, with 224 stored as the signed byte
		// -32. The new array is also left in the shared buffer field.
		if (buffer != null)
			buffer = null;
		buffer = new byte[4];
		for (int x = 0; x < 4; x++)
		{
			buffer[x] = (byte) (i >>> (x * 8));
		}
		return buffer;
	}

	/**
	 * Decode a time zone blob.
	 */
	private void decodeTimeZone()
	{
		// Reads back the offsets written by encodeTimeZone. standardDate and daylightDate must
		// already be empty vectors, which setTimeZoneBlob creates before calling this.
		byte[] biasBytes = { blob[0], blob[1], blob[2], blob[3], };
		bias = bytesToInt(biasBytes);
		// The shared day field briefly holds the blob length, so the daylight bias comes from the
		// last four bytes, offset 168 in a 172-byte record.
		day = blob.length;
		byte[] bBytes = { blob[day - 4], blob[day - 3], blob[day - 2], blob[day - 1], };
		daylightBias = bytesToInt(bBytes);
		byte[] sBiasBytes = { blob[84], blob[85], blob[86], blob[87], };
		standardBias = bytesToInt(sBiasBytes);
		byte[] sNameBytes = new byte[32];
		day = 0;
		// Copies only positive bytes. This drops the zero high byte of each two-byte character and
		// the padding; because the name arrays start zero-filled, the String can end in NUL
		// characters.
		for (int x = 4; x < 68; x++)
		{
			if (blob[x] > 0)
			{
				sNameBytes[day] = blob[x];
				day++;
			}
		}
		standardName = new String(sNameBytes);
		byte[] stdDateBytes = new byte[2];
		day = 0;
		// Each pair is read little-endian as an unsigned 16-bit value and stored as a decimal
		// string: bytes 3, 0 give "3".
		for (int x = 68; x < 84; x += 2)
		{
			day = 0;
			stdDateBytes[day] = blob[x];
			day++;
			stdDateBytes[day] = blob[x + 1];
			standardDate.addElement(bytesToInt(stdDateBytes) + "");
			stdDateBytes = new byte[2];
		}
		day = 0;
		byte[] dNameBytes = new byte[64];
		for (int x = 88; x < 152; x++)
		{
			if (blob[x] > 0)
			{
				dNameBytes[day] = blob[x];
				day++;
			}
		}
		daylightName = new String(dNameBytes);
		byte[] dStdDateBytes = new byte[2];
		day = 0;
		for (int x = 152; x < 168; x += 2)
		{
			day = 0;
			dStdDateBytes[day] = blob[x];
			day++;
			dStdDateBytes[day] = blob[x + 1];
			daylightDate.addElement(bytesToInt(dStdDateBytes) + "");
			dStdDateBytes = new byte[2];
		}
	}

	/**
	 * Convert an int to a 2-byte little-endian buffer.
	 * 
	 * @param i
	 * 
	 * @return the encoded byte array
	 */
	private synchronized byte[] shortToBytes(int i)
	{
		// Keeps only the low 16 bits: 3 gives 3, 0, and -1 gives -1, -1, which bytesToInt reads
		// back as 65535.
		if (buffer != null)
			buffer = null;
		buffer = new byte[2];
		for (int x = 0; x < 2; x++)
		{
			buffer[x] = (byte) (i >>> (x * 8));
		}
		return buffer;
	}

	/**
	 * Convert a little-endian byte buffer to an int.
	 * 
	 * @return the decoded int
	 */
	private static int bytesToInt(byte[] bytes)
	{
		int input = 0, shift = 0;
		int value = bytes.length;
		for (int x = 0; x < value; x++)
		{
			// Lifts each byte to 0-255 before shifting. For four bytes, the top byte's shift
			// restores the sign: 196, 255, 255, 255 sums to 0xFFFFFFC4, which is -60. For two
			// bytes the result is never negative.
			shift = (bytes[x] < 0) ? (bytes[x] + 256) : bytes[x];
			input += shift << (x * 8);
		}
		return input;
	}

	/**
	 * Encode the rules of the current time zone.
	 */
	private void loadTimeZoneRules()
	{
		// Rebuilds the record from hourList. Every entry but the last two must parse as an
		// integer, and at least eleven are needed because indexes 0 to 10 are read; the last two
		// entries are the standard and daylight names.
		if (daylightValues != null)
			daylightValues = null;
		daylightValues = new Vector();
		if (standardValues != null)
			standardValues = null;
		if (ruleValues != null)
			ruleValues = null;
		// hourList is loaded on demand from the stored or device time zone.
		if (ScheduleManager.hourList == null)
			ensureTimeZoneData();
		int count = ScheduleManager.hourList.size() - 2;
		ruleValues = new int[count];
		for (int x = 0; x < count; x++)
		{
			String tmp = ScheduleManager.hourList.elementAt(x).toString()
				.trim();
			ruleValues[x] = Integer.parseInt(tmp);
		}
		String standardName = ScheduleManager.hourList.elementAt(count).toString();
		String daylightName = ScheduleManager.hourList.elementAt(++count).toString();
		// Both vectors follow the record's eight-value order, with positions 0 and 5-7 written as
		// 0. Only month, day of week, week and hour are carried over, and ruleValues[5] is not
		// used.
		standardValues = new Vector();
		standardValues.addElement("0");
		standardValues.addElement(ruleValues[1] + "");
		standardValues.addElement(ruleValues[2] + "");
		standardValues.addElement(ruleValues[3] + "");
		standardValues.addElement(ruleValues[4] + "");
		standardValues.addElement("0");
		standardValues.addElement("0");
		standardValues.addElement("0");
		daylightValues.addElement("0");
		daylightValues.addElement(ruleValues[6] + "");
		daylightValues.addElement(ruleValues[7] + "");
		daylightValues.addElement(ruleValues[8] + "");
		daylightValues.addElement(ruleValues[9] + "");
		daylightValues.addElement("0");
		daylightValues.addElement("0");
		daylightValues.addElement("0");
		encodeTimeZone(
			ruleValues[0], standardName, standardValues, daylightName, daylightValues, ruleValues[10]);
		daylightValues = null;
		standardValues = null;
	}

	/**
	 * Change the time format from ISO format to
	 * time format.
	 * 
	 * @param curTime
	 * 
	 * @return converted time in Time format (String)
	 */
	public static String isoToCompact(String curTime)
	{
		// Drops the separators by fixed position: "2024-03-10T02:00:00.000Z" becomes
		// "20240310T020000Z". Any fraction or zone suffix is discarded, and a Z is always
		// appended; the input needs at least 19 characters.
		String tmpStr = "";
		tmpStr = curTime.substring(0, 4);
		tmpStr += curTime.substring(5, 7);
		tmpStr += curTime.substring(8, 10);
		tmpStr += "T" + curTime.substring(11, 13);
		tmpStr += curTime.substring(14, 16);
		tmpStr += curTime.substring(17, 19);
		tmpStr += "Z";
		return tmpStr;
	}

	/**
	 * Build a 6x7 grid with the days of the month of the given date.
	 * 
	 * @param dateTime
	 * 
	 * @return the month grid
	 */
	private int[][] buildMonthGrid(String dateTime)
	{
		// Every caller passes "yyyyMM01", because firstWeekday is taken from the given day and
		// becomes the number of empty leading cells. March 2024 starts on a Friday, so row 0 holds
		// 1 and 2 in columns 5 and 6, row 1 starts with 3, and row 5 holds 31 in column 0.
		calendar = Calendar.getInstance();
		year = Integer.parseInt(dateTime.substring(0, 4));
		month = Integer.parseInt(dateTime.substring(4, 6));
		month -= 1;
		day = Integer.parseInt(dateTime.substring(6, 8));
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		firstWeekday = calendar.get(Calendar.DAY_OF_WEEK);
		firstWeekday -= 1;
		daysInMonth = daysInMonth(month);
		// The Gregorian leap rule adds February's 29th: 2024 and 2000 qualify, 1900 does not.
		if ((((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) && month == 1)
		{
			daysInMonth += 1;
		}
		if (calendarGrid != null)
			calendarGrid = null;
		calendarGrid = new int[6][7];
		int dayCount = 1;
		int cell = 0;
		for (int gridRow = 0; gridRow < 6; gridRow++)
		{
			for (int gridCol = 0; gridCol < 7; gridCol++)
			{
				if (cell < firstWeekday || dayCount > daysInMonth)
					calendarGrid[gridRow][gridCol] = 0;
				else
				{
					calendarGrid[gridRow][gridCol] = dayCount;
					dayCount++;
				}
				cell++;
			}
		}
		return calendarGrid;
	}

	/**
	 * Compute the daylight and standard time transitions
	 * of the year of the given stamp.
	 * 
	 * @param zToken
	 */
	private void computeTransitions(String zToken)
	{
		// Works on the decoded blob, so setTimeZoneBlob must run first; zToken supplies only the
		// year. Column 0 of the grid holds the Sundays. Week n looks in row n-1 first and moves to
		// later rows when that cell is empty because the month did not start on a Sunday. For
		// November 2024, week 1 finds row 0 empty and takes row 1, the 3rd.
		daylightTransitionText = zToken.substring(0, 4);
		standardTransitionText = daylightTransitionText;
		int standardMonth = Integer.parseInt(standardDate.elementAt(1).toString().trim());
		if (standardMonth < 10)
			standardTransitionText += "0";
		standardTransitionText += standardMonth;
		calendarGrid = buildMonthGrid(standardTransitionText + "01");
		// Only a day-of-week value of 0 appends a day. For any other value the stamp lacks its day
		// digits, for example "202411T020000Z", and parseMillis returns 0 for it.
		switch (Integer.parseInt(standardDate.elementAt(2).toString().trim()))
		{
			case 0:
				switch (Integer.parseInt(standardDate.elementAt(3).toString()
					.trim()))
				{
					case 1:
						if (calendarGrid[0][0] != 0)
						{
							if (calendarGrid[0][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[0][0];
						}
						else if (calendarGrid[1][0] != 0)
						{
							if (calendarGrid[1][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[1][0];
						}
						else if (calendarGrid[2][0] != 0)
						{
							if (calendarGrid[2][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[2][0];
						}
						break;
					case 2:
						if (calendarGrid[1][0] != 0)
						{
							if (calendarGrid[1][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[1][0];
						}
						else if (calendarGrid[2][0] != 0)
						{
							if (calendarGrid[2][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[2][0];
						}
						else if (calendarGrid[3][0] != 0)
						{
							if (calendarGrid[3][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[3][0];
						}
						break;
					case 3:
						if (calendarGrid[2][0] != 0)
						{
							if (calendarGrid[2][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[2][0];
						}
						else if (calendarGrid[3][0] != 0)
						{
							if (calendarGrid[3][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[3][0];
						}
						else if (calendarGrid[4][0] != 0)
						{
							if (calendarGrid[4][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[4][0];
						}
						break;
					case 4:
						if (calendarGrid[3][0] != 0)
						{
							if (calendarGrid[3][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[3][0];
						}
						else if (calendarGrid[4][0] != 0)
						{
							if (calendarGrid[4][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[4][0];
						}
						else if (calendarGrid[5][0] != 0)
						{
							if (calendarGrid[5][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[5][0];
						}
						break;
					// Week 5 takes row 4, then row 5, and row 3 only if both of those are empty.
					case 5:
						if (calendarGrid[4][0] != 0)
						{
							if (calendarGrid[4][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[4][0];
						}
						else if (calendarGrid[5][0] != 0)
						{
							if (calendarGrid[5][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[5][0];
						}
						else if (calendarGrid[3][0] != 0)
						{
							if (calendarGrid[3][0] < 10)
								standardTransitionText += "0";
							standardTransitionText += calendarGrid[3][0];
						}
						break;
				}
				break;
		}
		standardTransitionText += "T";
		int standardHour = Integer.parseInt(standardDate.elementAt(4).toString().trim());
		if (standardHour < 10)
			standardTransitionText += "0";
		standardTransitionText += standardHour;
		standardTransitionText += "0000Z";
		// Parsed in the device zone, unlike the UTC parse that toLocalTime uses.
		standardTransitionMillis = parseMillis(standardTransitionText);
		int daylightMonth = Integer.parseInt(daylightDate.elementAt(1).toString().trim());
		if (daylightMonth < 10)
			daylightTransitionText += "0";
		daylightTransitionText += daylightMonth;
		calendarGrid = buildMonthGrid(daylightTransitionText + "01");
		switch (Integer.parseInt(daylightDate.elementAt(2).toString().trim()))
		{
			case 0:
				int week = Integer.parseInt(daylightDate.elementAt(3).toString().trim());
				// For March 2024, week 2 becomes 3 here, so row 2 is read and the result is the
				// 10th. Without the bump, row 1 would give the 3rd.
				if (week == 2 && calendarGrid[0][0] == 0)
				{
					week += 1; // If month doesn't start on Sunday but is a daylight
									// savings time month, use the second Sunday to avoid
									// mistaking the first week white space for the first
									// visible Sunday of the month
				}
				switch (week)
				{
					case 1:
						if (calendarGrid[0][0] != 0)
						{
							if (calendarGrid[0][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[0][0];
						}
						else if (calendarGrid[1][0] != 0)
						{
							if (calendarGrid[1][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[1][0];
						}
						else if (calendarGrid[2][0] != 0)
						{
							if (calendarGrid[2][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[2][0];
						}
						break;
					case 2:
						if (calendarGrid[1][0] != 0)
						{
							if (calendarGrid[1][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[1][0];
						}
						else if (calendarGrid[2][0] != 0)
						{
							if (calendarGrid[2][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[2][0];
						}
						else if (calendarGrid[3][0] != 0)
						{
							if (calendarGrid[3][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[3][0];
						}
						break;
					case 3:
						if (calendarGrid[2][0] != 0)
						{
							if (calendarGrid[2][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[2][0];
						}
						else if (calendarGrid[3][0] != 0)
						{
							if (calendarGrid[3][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[3][0];
						}
						else if (calendarGrid[4][0] != 0)
						{
							if (calendarGrid[4][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[4][0];
						}
						break;
					case 4:
						if (calendarGrid[3][0] != 0)
						{
							if (calendarGrid[3][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[3][0];
						}
						else if (calendarGrid[4][0] != 0)
						{
							if (calendarGrid[4][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[4][0];
						}
						else if (calendarGrid[5][0] != 0)
						{
							if (calendarGrid[5][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[5][0];
						}
						break;
					case 5:
						if (calendarGrid[4][0] != 0)
						{
							if (calendarGrid[4][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[4][0];
						}
						else if (calendarGrid[5][0] != 0)
						{
							if (calendarGrid[5][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[5][0];
						}
						else if (calendarGrid[3][0] != 0)
						{
							if (calendarGrid[3][0] < 10)
								daylightTransitionText += "0";
							daylightTransitionText += calendarGrid[3][0];
						}
						break;
				}
				break;
		}
		daylightTransitionText += "T";
		int daylightHour = Integer.parseInt(daylightDate.elementAt(4).toString().trim());
		if (daylightHour < 10)
			daylightTransitionText += "0";
		daylightTransitionText += daylightHour;
		daylightTransitionText += "0000Z";
		daylightTransitionMillis = parseMillis(daylightTransitionText);
	}

	/**
	 * Retrieve time zone index.
	 * 
	 * @return time zone index
	 */
	public final int getTimeZoneIndex()
	{
		// Returns the first entry of timeZoneNames that contains the device zone ID as a
		// substring, or -1 when no entry does.
		String tName = Calendar.getInstance().getTimeZone().getID();
		// Asia/Shanghai is looked up under Asia/Kuala_Lumpur instead.
		if (tName.equals("Asia/Shanghai"))
		{
			tName = "Asia/Kuala_Lumpur";
		}
		for (int x = 0; x < timeZoneNames.length; x++)
		{
			if (timeZoneNames[x].contains(tName))
			{
				return x;
			}
		}
		return -1;
	}

	/** 
	  * 求月份的差值 
	  * @param aDate "yyyyMMdd"
	  * @param bDate "yyyyMMdd"
	  */
	public final int monthsBetween(String aDate,String bDate)
	{
	/*
	 * 首先aDate年  bDate年
	 * aDate与bDate的年份相差值 
	 * 1.相同值,那么只需要计算月份的差值,例如aDate月份是2月份,bDate月份是4月份,差值是2
	 * 2.aDate>bDate,返回-1
	 * 3.aDATE<bDate,那么首先求aDATE月份要转够12个月份需要走几步,得到的结果是10
	 *               求取两个年份之差,得到的结果乘以12,得到的结果是12
	 *               求取bDate走几步得到的结果是4 
	 *               最后,这三者想加得到的结果是26,即所求的差值
	 */
	day = -1;
	// Only year and month count; the day digits are ignored, and the result is kept in the shared
	// day field. For 201602 and 201704 the different-year branch gives (12 - 2) + 0 * 12 + 4 = 14.
	// Within one year, a bDate month earlier than aDate's gives a negative difference.
	int ayear = Integer.parseInt(aDate.substring(0, 4));
	int amonth = Integer.parseInt(aDate.substring(4, 6));
	int byear = Integer.parseInt(bDate.substring(0, 4));
	
	if(ayear == byear){
		int adiffmonth = Integer.parseInt(bDate.substring(4, 6));
		day = adiffmonth - amonth;
	}else if(ayear > byear){
		day = -1;
	}else{
		//aDATE<bDate,那么首先求aDATE月份要转够12个月份需要走几步
		int toTwelveMonth = 12 - Integer.parseInt(aDate.substring(4, 6));
		int toTwelveYear = byear - ayear;
		toTwelveYear = toTwelveYear - 1;//年份跨度进1
		toTwelveYear = toTwelveYear * 12;
		//求取bDate走几步得到的结果是4
		int toBMonth = Integer.parseInt(bDate.substring(4, 6));
		day = toTwelveMonth + toTwelveYear + toBMonth;
		}
	return day;
	}
	
	
	/**
	 * Shift a weekday mask when the conversion of the given time
	 * with the given time zone blob moves it to another day.
	 * 
	 * @param tmpema
	 * @param ka
	 * @param days
	 * 
	 * @return the adjusted weekday mask
	 */
	public final int convertTime(String tmpema, String ka, int days)
	{
		try
		{
			// tmpema is parsed as device-local time, the blob ka is decoded, and that zone's rules
			// are applied by hand. If the resulting calendar date differs from the date formatTime
			// gives under the device rules, every weekday in the mask moves by one day.
			long lines = parseMillis(tmpema);
			setTimeZoneBlob(ka);
			// Same layout as ruleValues: 0 bias, 1-4 standard month, day of week, week and hour, 5
			// standard bias, 6-9 the daylight equivalents, and 10 daylight bias.
			int[] dstSet = { 
				bias,
				Integer.parseInt(standardDate.elementAt(1).toString()),
				Integer.parseInt(standardDate.elementAt(2).toString()),
				Integer.parseInt(standardDate.elementAt(3).toString()),
				Integer.parseInt(standardDate.elementAt(4).toString()),
				standardBias,
				Integer.parseInt(daylightDate.elementAt(1).toString()),
				Integer.parseInt(daylightDate.elementAt(2).toString()),
				Integer.parseInt(daylightDate.elementAt(3).toString()),
				Integer.parseInt(daylightDate.elementAt(4).toString()),
				daylightBias
			};

			int currentMonth = Integer.parseInt(tmpema.substring(4, 6));
			int currentDay = Integer.parseInt(tmpema.substring(6, 8));
			
			if (dstSet[10] != 0)
			{
				StringBuffer buff = new StringBuffer();
				buff.append(tmpema.substring(0, 4));
				if (currentMonth < 10)
					buff.append("0");
				buff.append(currentMonth).append("01");
				String firstOfMonth = buff.toString();
				// weekdayIndex returns 1 for weekNames[0], so wkds is 0 when the month starts on
				// that day. Otherwise 7 - wkds + 1 is the date of the first such day: a month
				// starting on weekNames[5] gives wkds 5 and the 3rd.
				int wkds = weekdayIndex(weekdayName(firstOfMonth)) - 1;
				if(wkds != 0)
				{
					wkds = 7 - wkds;
					buff = new StringBuffer();
					buff.append(tmpema.substring(0, 4));
					if (currentMonth < 10)
					{
						buff.append("0");
					}
					buff.append(currentMonth);
					wkds++;
					if(wkds < 10)
						buff.append("0");
					firstOfMonth = buff.toString() + wkds;
				}
				// Months strictly after the daylight month and before the standard month lie
				// wholly in daylight time, so both biases are subtracted.
				if(currentMonth > dstSet[6] && currentMonth < dstSet[1])
				{
					lines -= dstSet[0] * 60000; // Standard time
					lines -= dstSet[10] * 60000; // Daylight Savings time
				}
				else if(dstSet[6] == currentMonth)
				{
					// In the daylight month the cut-off is the first Sunday plus (n - 1) weeks. If
					// that runs past the month, it steps back one week so that week 5 means the
					// last one; days on or after the cut-off are in daylight time. addDays also
					// runs its own daylight logic and can change pendingRecalc and adjustedOnce.
					wkds = (dstSet[8] - 1) * 7;
					if (wkds != 0)
						firstOfMonth = addDays(firstOfMonth, wkds, true);
					if(currentMonth != Integer.parseInt(firstOfMonth.substring(4, 6)))
						firstOfMonth = addDays(firstOfMonth, 7, false);
					if(currentDay >= Integer.parseInt(firstOfMonth.substring(6, 8)))
					{
						lines -= dstSet[0] * 60000; // Standard time
						lines -= dstSet[10] * 60000; // Daylight Savings time
					}
				}
				else if(dstSet[1] == currentMonth)
				{
					wkds = (dstSet[3] - 1) * 7;
					if (wkds != 0)
						firstOfMonth = addDays(firstOfMonth, wkds, true);
					if(currentMonth != Integer.parseInt(firstOfMonth.substring(4, 6)))
						firstOfMonth = addDays(firstOfMonth, 7, false);
					// In the standard month, days before its n-th Sunday are still in daylight
					// time.
					if(currentDay < Integer.parseInt(firstOfMonth.substring(6, 8)))
					{
						lines -= dstSet[0] * 60000; // Standard time
						lines -= dstSet[10] * 60000; // Daylight Savings time
					}
				}
				else
				{
					lines -= dstSet[0] * 60000; // Standard time
				}
			}
			else
				lines -= dstSet[0] * 60000; // Standard time
			// result is the time under the blob's rules, and original is the same instant under
			// the device rules; only their yyyyMMdd parts are compared.
			String result = formatLocal(lines);
			String original = formatTime(parseMillis(tmpema), false);
			if(!original.substring(0, 8).equals(result.substring(0, 8)))
			{
	    		long owm = parseMillis(original) / 1000;
	    		long rwm = parseMillis(result) / 1000;
				Vector sourceWeekDays = weekdayNamesFromMask(days);
				int weekDays = sourceWeekDays.size();
				Vector wrkVect = new Vector();
		    	// When the device-rule stamp is later, each weekday moves forward one day,
		    	// otherwise back one. Braces around a name are stripped before the lookup.
		    	if(owm > rwm)
		    	{
					 for(int y = 0; y < weekDays; y++)
					 {
						 String tmpWod = sourceWeekDays.elementAt(y).toString().trim();
						 int tmpInt = tmpWod.indexOf("{");
						 if(tmpInt >= 0)
							 tmpWod = tmpWod.substring(++tmpInt, tmpWod.length());
						 tmpInt = tmpWod.indexOf("}");
						 if(tmpInt >= 0)
							 tmpWod = tmpWod.substring(0, tmpInt);
						 wrkVect.addElement(shiftWeekday(tmpWod, true));
					 }
		    	}
		    	else
		    	{
					for(int y = 0; y < weekDays; y++)
					{
						String tmpWod = sourceWeekDays.elementAt(y).toString().trim();
						int tmpInt = tmpWod.indexOf("{");
						 if(tmpInt >= 0)
							 tmpWod = tmpWod.substring(++tmpInt, tmpWod.length());
						 tmpInt = tmpWod.indexOf("}");
						 if(tmpInt >= 0)
							 tmpWod = tmpWod.substring(0, tmpInt);
						wrkVect.addElement(shiftWeekday(tmpWod, false));
					}
				}
				return weekdaysToBits(wrkVect);
			}
		}
		catch (Exception e)
		{
		}
		// A matching date, or any exception such as a malformed blob, returns the mask unchanged.
		return days;
	}

	/**
	 * Convert a UTC time to local time.
	 * 
	 * @param millis
	 * 
	 * @return local time (String)
	 */
	public final String toLocalTime(long millis)
	{
		// The UTC stamp of millis only supplies the year of the transitions. startHour becomes the
		// standard offset, and endHour that offset plus the daylight bias, both in milliseconds.
		dateTime = "";
		dateTime = formatUtc(millis);
		String timestamp = dateTime;
		try
		{
			if (ScheduleManager.hourList == null)
				ensureTimeZoneData();
			startText = timestamp.substring(0, 4);
			endText = startText;
			ScheduleManager.startHour = Integer.parseInt(ScheduleManager.hourList.elementAt(0).toString()
				.trim());
			ScheduleManager.startHour = ScheduleManager.startHour * 60000; 
			ScheduleManager.endHour = ScheduleManager.startHour;
			// Index 10 is the daylight bias; "0" means no daylight time and skips the transition
			// search.
			if (!ScheduleManager.hourList.elementAt(10).toString().trim().equals("0"))
			{
				int startMonth = Integer.parseInt(ScheduleManager.hourList.elementAt(1).toString()
					.trim());
				if (startMonth < 10)
					startText += "0";
				startText += startMonth;
				calendarGrid = buildMonthGrid(startText + "01");
				switch (Integer.parseInt(ScheduleManager.hourList.elementAt(2).toString()
					.trim()))
				{
					case 0:
						switch (Integer.parseInt(ScheduleManager.hourList.elementAt(3).toString()
							.trim()))
						{
							case 1:
								if (calendarGrid[0][0] != 0)
								{
									if (calendarGrid[0][0] < 10)
										startText += "0";
									startText += calendarGrid[0][0];
								}
								else if (calendarGrid[1][0] != 0)
								{
									if (calendarGrid[1][0] < 10)
										startText += "0";
									startText += calendarGrid[1][0];
								}
								else if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										startText += "0";
									startText += calendarGrid[2][0];
								}
								break;
							case 2:
								if (calendarGrid[1][0] != 0)
								{
									if (calendarGrid[1][0] < 10)
										startText += "0";
									startText += calendarGrid[1][0];
								}
								else if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										startText += "0";
									startText += calendarGrid[2][0];
								}
								else if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										startText += "0";
									startText += calendarGrid[3][0];
								}
								break;
							case 3:
								if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										startText += "0";
									startText += calendarGrid[2][0];
								}
								else if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										startText += "0";
									startText += calendarGrid[3][0];
								}
								else if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										startText += "0";
									startText += calendarGrid[4][0];
								}
								break;
							case 4:
								if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										startText += "0";
									startText += calendarGrid[3][0];
								}
								else if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										startText += "0";
									startText += calendarGrid[4][0];
								}
								else if (calendarGrid[5][0] != 0)
								{
									if (calendarGrid[5][0] < 10)
										startText += "0";
									startText += calendarGrid[5][0];
								}
								break;
							case 5:
								if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										startText += "0";
									startText += calendarGrid[4][0];
								}
								else if (calendarGrid[5][0] != 0)
								{
									if (calendarGrid[5][0] < 10)
										startText += "0";
									startText += calendarGrid[5][0];
								}
								else if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										startText += "0";
									startText += calendarGrid[3][0];
								}
								break;
						}
						break;
				}
				startText += "T";
				int startHourOfDay = Integer.parseInt(ScheduleManager.hourList.elementAt(4).toString()
					.trim());
				if (startHourOfDay < 10)
					startText += "0";
				startText += startHourOfDay;
				startText += "0000Z";
				// The transitions here are read as UTC, so they are compared with millis on the
				// same footing.
				startMillis = parseUtcMillis(startText);
				int endMonth = Integer.parseInt(ScheduleManager.hourList.elementAt(6).toString()
					.trim());
				if (endMonth < 10)
					endText += "0";
				endText += endMonth;
				calendarGrid = buildMonthGrid(endText + "01");
				switch (Integer.parseInt(ScheduleManager.hourList.elementAt(7).toString()
					.trim()))
				{
					case 0:
						int week = Integer.parseInt(ScheduleManager.hourList.elementAt(8).toString().trim());
						if (week == 2 && calendarGrid[0][0] == 0)
						{
							week += 1; // If month doesn't start on Sunday but is a daylight
										// savings time month, use the second Sunday to avoid
										// mistaking the first week white space for the first
										// visible Sunday of the month
						}
						switch (week)
						{
							case 1:
								if (calendarGrid[0][0] != 0)
								{
									if (calendarGrid[0][0] < 10)
										endText += "0";
									endText += calendarGrid[0][0];
								}
								else if (calendarGrid[1][0] != 0)
								{
									if (calendarGrid[1][0] < 10)
										endText += "0";
									endText += calendarGrid[1][0];
								}
								else if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										endText += "0";
									endText += calendarGrid[2][0];
								}
								break;
							case 2:
								if (calendarGrid[1][0] != 0)
								{
									if (calendarGrid[1][0] < 10)
										endText += "0";
									endText += calendarGrid[1][0];
								}
								else if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										endText += "0";
									endText += calendarGrid[2][0];
								}
								else if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										endText += "0";
									endText += calendarGrid[3][0];
								}
								break;
							case 3:
								if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										endText += "0";
									endText += calendarGrid[2][0];
								}
								else if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										endText += "0";
									endText += calendarGrid[3][0];
								}
								else if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										endText += "0";
									endText += calendarGrid[4][0];
								}
								break;
							case 4:
								if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										endText += "0";
									endText += calendarGrid[3][0];
								}
								else if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										endText += "0";
									endText += calendarGrid[4][0];
								}
								else if (calendarGrid[5][0] != 0)
								{
									if (calendarGrid[5][0] < 10)
										endText += "0";
									endText += calendarGrid[5][0];
								}
								break;
							case 5:
								if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										endText += "0";
									endText += calendarGrid[4][0];
								}
								else if (calendarGrid[5][0] != 0)
								{
									if (calendarGrid[5][0] < 10)
										endText += "0";
									endText += calendarGrid[5][0];
								}
								break;
						}
						break;
				}
				endText += "T";
				int endHourOfDay = Integer.parseInt(ScheduleManager.hourList.elementAt(9).toString()
					.trim());
				if (endHourOfDay < 10)
					endText += "0";
				endText += endHourOfDay;
				endText += "0000Z";
				endMillis = parseUtcMillis(endText);
				ScheduleManager.endHour += (60000 * Integer.parseInt(ScheduleManager.hourList
					.elementAt(10).toString().trim()));
			}
			else
			{
				startText = "";
				endText = "";
				endMillis = 0;
				startMillis = 0;
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			calendarGrid = null;
		}
		// A time from the daylight transition (endMillis) through the standard one (startMillis)
		// uses endHour. With bias 300 and daylight bias -60, startHour is 18,000,000 and endHour
		// 14,400,000, so 12:00 UTC in July becomes 08:00 and in January 07:00. If an exception
		// stops the search part-way, startMillis and endMillis keep their values from the previous
		// call.
		if (endMillis != 0 && startMillis != 0)
		{
			if (millis >= endMillis && millis <= startMillis)
				millis -= ScheduleManager.endHour;
			else
				millis -= ScheduleManager.startHour;
		}
		else
			millis -= ScheduleManager.startHour;
		dateTime = formatUtc(millis);
		return dateTime;
	}

	/**
	 * Shift a time by the offset of the current time zone.
	 * 
	 * @param millis
	 *           the milliseconds since 1 January 1970 midnight
	 * @param clientTime
	 *           add the offset if true, subtract it otherwise
	 * 
	 * @return formatted time (String)
	 */
	public final String formatTime(long millis, boolean clientTime)
	{
		// The transitions come from the device-local stamp of millis. clientTime true adds the
		// offset and false subtracts it: with a standard offset of 18,000,000 ms, 20240115T120000Z
		// becomes 07:00 when false.
		dateTime = "";
		dateTime = formatLocal(millis);
		setTransitions(dateTime);
		if(endMillis != 0 && startMillis != 0)
		{
			if(millis >= endMillis && millis <= startMillis)
				millis = (clientTime) ? millis + ScheduleManager.endHour : millis - ScheduleManager.endHour;
			else 
				millis = (clientTime) ? millis + ScheduleManager.startHour : millis - ScheduleManager.startHour;
		}
		else
			millis = (clientTime) ? millis + ScheduleManager.startHour : millis - ScheduleManager.startHour;
		dateTime = formatLocal(millis);
		return dateTime;
	}

	/**
	 * Supplement the time format.
	 * 
	 * @param millis
	 *           milliseconds since 1 January 1970, midnight
	 * @param base
	 *           local time
	 * 
	 * @return formatted time format
	 */
	public final String formatTimeWithBase(long millis, boolean clientTime, String base)
	{
		// Works like formatTime, except that the daylight window is computed for the year of base
		// rather than the year of millis.
		dateTime = "";
		dateTime = base;
		setTransitions(dateTime);
		if(endMillis != 0 && startMillis != 0)
		{
			if(millis >= endMillis && millis <= startMillis)
				millis = (clientTime) ? millis + ScheduleManager.endHour : millis - ScheduleManager.endHour;
			else 
				millis = (clientTime) ? millis + ScheduleManager.startHour : millis - ScheduleManager.startHour;
		}
		else
			millis = (clientTime) ? millis + ScheduleManager.startHour : millis - ScheduleManager.startHour;
		dateTime = formatLocal(millis);
		return dateTime;
	}

	/**
	 * Compute the date of a monthly or yearly recurrence that falls on
	 * the given week of the month and the given weekdays.
	 * 
	 * @param time
	 *           current occurrence
	 * @param week
	 *           week of the month, starting at 1
	 * @param interval
	 *           months or years to advance
	 * @param step
	 *           advance only if greater than zero
	 * @param monthText
	 *           month of the occurrence (MM)
	 * @param days
	 *           weekday names of the recurrence
	 * @param byMonth
	 *           advance by months, otherwise by years
	 * 
	 * @return the next occurrence
	 */
	public final String monthlyByWeekday(String time, int week, int interval, int step, String monthText,
		Vector days, boolean byMonth)
	{
		// The advance is done from the 1st of the month so Calendar rolls months and years
		// cleanly: month 11 of 2024 plus 3 months gives February 2025. monthText, not time,
		// supplies the starting month.
		int found = 0;
		int targetMonth = Integer.parseInt(monthText);
		int targetYear = Integer.parseInt(time.substring(0, 4));
		StringBuffer buff = new StringBuffer();
		day = Integer.parseInt(time.substring(6, 8));
		if (step > 0)
		{
			Calendar cal = Calendar.getInstance();
			targetMonth--;
			cal.set(targetYear, targetMonth, 1);
			if (byMonth)
				cal.add(Calendar.MONTH, interval);
			else
				cal.add(Calendar.YEAR, interval);
			targetMonth = cal.get(Calendar.MONTH) + 1;
			targetYear = cal.get(Calendar.YEAR);
		}
		buff.append(targetYear);
		if (targetMonth < 10)
			buff.append("0");
		buff.append(targetMonth);
		int weekIndex = week - 1;
		Calendar cal = Calendar.getInstance();
		targetMonth--;
		cal.set(targetYear, targetMonth, 1);
		firstWeekday = cal.get(Calendar.DAY_OF_WEEK);
		firstWeekday--;
		daysInMonth = daysInMonth(cal.get(Calendar.MONTH));
		if ((((targetYear % 4 == 0) && (targetYear % 100 != 0)) || (targetYear % 400 == 0))
			&& cal.get(Calendar.MONTH) == 1)
			daysInMonth++;
		// Same layout as buildMonthGrid, built inline for the target month.
		calendarGrid = new int[6][7];
		cellIndex = 0;
		dayCounter = 1;
		row = 0;
		while (row < 6)
		{
			for (int gridCol = 0; gridCol < 7; gridCol++)
			{
				if (cellIndex >= firstWeekday && dayCounter <= daysInMonth)
				{
					calendarGrid[row][gridCol] = dayCounter;
					dayCounter++;
				}
				else
					calendarGrid[row][gridCol] = 0;
				cellIndex++;
			}
			row++;
		}
		day = -1;
		// The choice depends on how many names are given: five scan columns 1-5, seven scan every
		// column, one looks up its own column, and any other count scans only columns 0 and 6.
		if (days.size() != 1)
		{
			if (days.size() == 5)
			{
				// Monday to Friday
				if (weekIndex < 4)
				{
					// For weeks 1-4 the weekIndex-th non-empty cell in reading order is taken, so
					// week 2 with five days gives the second Monday-to-Friday date of the month.
					row = 0;
					search:
					while (row < 4)
					{
						for (col = 1; col < 6; col++)
						{
							if (calendarGrid[row][col] == 0)
								continue;
							if (found != weekIndex)
							{
								found++;
								continue;
							}
							day = calendarGrid[row][col];
							break search;
						}
						row++;
					}
				}
				else
				{
					// Week 5 means the last: the next row is used when it has a Monday, the row
					// moves back if its Monday cell is empty, and the latest non-empty
					// Monday-to-Friday cell of that row is taken.
					if (calendarGrid[weekIndex + 1][1] != 0)
						weekIndex++;
					if (calendarGrid[weekIndex][1] == 0)
						weekIndex--;
					col = 5;
					while (col > 0)
					{
						if (calendarGrid[weekIndex][col] != 0)
						{
							day = calendarGrid[weekIndex][col];
							break;
						}
						col--;
					}
				}
			}
			else if (days.size() == 7)
			{
				// every day of the week
				if (weekIndex < 4)
				{
					// With all seven days, week n of 1-4 gives day n of the month.
					row = 0;
					search:
					while (row < 4)
					{
						for (col = 0; col < 7; col++)
						{
							if (calendarGrid[row][col] == 0)
								continue;
							if (found != weekIndex)
							{
								found++;
								continue;
							}
							day = calendarGrid[row][col];
							break search;
						}
						row++;
					}
				}
				else
				{
					if (calendarGrid[weekIndex + 1][0] != 0)
						weekIndex++;
					if (calendarGrid[weekIndex][0] == 0)
						weekIndex--;
					col = 6;
					while (col >= 0)
					{
						if (calendarGrid[weekIndex][col] != 0)
						{
							day = calendarGrid[weekIndex][col];
							break;
						}
						col--;
					}
				}
			}
			else if (weekIndex < 4)
			{
				// weekend days only: Sunday and Saturday columns
				row = 0;
				// col steps from 0 to 6, so only the two end columns are counted.
				search:
				while (row < 4)
				{
					for (col = 0; col < 7; col += 6)
					{
						if (calendarGrid[row][col] == 0)
							continue;
						if (found != weekIndex)
						{
							found++;
							continue;
						}
						day = calendarGrid[row][col];
						break search;
					}
					row++;
				}
			}
			else
			{
				if (calendarGrid[weekIndex + 1][0] != 0)
					weekIndex++;
				if (calendarGrid[weekIndex][0] == 0)
					weekIndex--;
				col = 6;
				while (col >= 0)
				{
					if (calendarGrid[weekIndex][col] != 0)
					{
						day = calendarGrid[weekIndex][col];
						break;
					}
					col -= 6;
				}
			}
		}
		else
		{
			// For a single weekday, week 1 takes row 0, or row 1 when the cell falls before the
			// 1st. Week 5 takes row 5 when that row has the day. Other weeks move down one row
			// when the month starts after that weekday, and back one if the cell is empty. For
			// Sundays in March 2024, week 2 gives the 10th and week 5 the 31st.
			int weekday = weekdayIndex(days.elementAt(0).toString()) - 1;
			if (weekIndex == 0)
			{
				if (calendarGrid[weekIndex][weekday] == 0)
				{
					weekIndex++;
					day = calendarGrid[weekIndex][weekday];
				}
				else
					day = calendarGrid[weekIndex][weekday];
			}
			else if (weekIndex == 4 && calendarGrid[weekIndex + 1][weekday] != 0)
			{
				weekIndex++;
				day = calendarGrid[weekIndex][weekday];
			}
			else
			{
				if (weekIndex < 4 && calendarGrid[0][weekday] == 0)
					weekIndex++;
				if (calendarGrid[weekIndex][weekday] == 0)
				{
					weekIndex--;
					day = calendarGrid[weekIndex][weekday];
				}
				else
					day = calendarGrid[weekIndex][weekday];
			}
		}
		if (day < 10)
			buff.append("0");
		// The source stamp's time-of-day text is kept after the new date.
		StringBuffer full = buff.append(day).append(time.substring(8, time.length()));
		if (result != null)
			result = null;
		result = full.toString();
		long timeMillis = parseMillis(time);
		// When the blob's rules differ from the last pair and include daylight time, the source
		// year's window is computed first. A source already inside that window needs no later
		// shift, so pendingRecalc is cleared.
		if ((lastBias != bias || (lastBias == bias && lastDaylightBias != daylightBias)) && daylightBias != 0
			&& pendingRecalc)
		{
			computeTransitions(time);
			if (timeMillis >= daylightTransitionMillis && timeMillis <= standardTransitionMillis)
				pendingRecalc = false;
		}
		long resultMillis = parseMillis(result);
		// A change of year between source and result makes the window be recomputed for the new
		// year.
		if (!time.substring(0, 4).equals(result.substring(0, 4)))
		{
			pendingRecalc = true;
			adjustedOnce = true;
		}
		if (lastBias != bias || (lastBias == bias && lastDaylightBias != daylightBias))
		{
			if (daylightBias != 0 && pendingRecalc)
			{
				computeTransitions(result);
				// The first result inside the daylight window has the daylight bias added, but
				// only when the date was advanced: -60 minutes moves it 3,600,000 ms earlier. The
				// adjustment is then marked done.
				if (resultMillis >= daylightTransitionMillis && resultMillis <= standardTransitionMillis)
				{
					if (step > 0)
						resultMillis += (daylightBias * 60000);
					pendingRecalc = false;
					result = formatLocal(resultMillis);
				}
			}
			else if (!pendingRecalc && resultMillis > standardTransitionMillis && adjustedOnce)
			{
				resultMillis -= (daylightBias * 60000);
				adjustedOnce = false;
				result = formatLocal(resultMillis);
			}
		}
		// When the blob has no daylight time but the last applied rules had it, the device's own
		// window decides. A result that enters the window from outside gains an hour, and one that
		// leaves it loses an hour.
		if (daylightBias == 0 && lastDaylightBias != 0)
		{
			inDaylight = true;
			setTransitions(time);
			long sourceMillis = parseMillis(time);
			if (sourceMillis >= endMillis && sourceMillis <= startMillis)
				inDaylight = false;
			setTransitions(result);
			if (resultMillis >= endMillis && resultMillis <= startMillis)
			{
				if (inDaylight)
					resultMillis += 3600000L;
			}
			else if (!inDaylight)
				resultMillis -= 3600000L;
			result = formatLocal(resultMillis);
		}
		calendarGrid = null;
		return result;
	}

	/**
	 * Compute the date of a monthly or yearly recurrence that falls on
	 * the given day of the month.
	 * 
	 * @param time
	 *           current occurrence
	 * @param dayOfMonth
	 *           day of the month
	 * @param interval
	 *           months or years to advance
	 * @param step
	 *           advance only if greater than zero
	 * @param monthText
	 *           month of the occurrence (MM)
	 * @param byMonth
	 *           advance by months, otherwise by years
	 * 
	 * @return the next occurrence
	 */
	public final String monthlyByDay(String time, int dayOfMonth, int interval, int step, String monthText,
		boolean byMonth)
	{
		// Advances the month as monthlyByWeekday does, then clamps the day to the month: day 31 in
		// June gives 30, and day 30 in February gives 29 in 2024 and 28 in 2023.
		int targetMonth = Integer.parseInt(monthText);
		int targetYear = Integer.parseInt(time.substring(0, 4));
		StringBuffer buff = new StringBuffer();
		day = Integer.parseInt(time.substring(6, 8));
		if (step > 0)
		{
			Calendar cal = Calendar.getInstance();
			targetMonth--;
			cal.set(targetYear, targetMonth, 1);
			if (byMonth)
				cal.add(Calendar.MONTH, interval);
			else
				cal.add(Calendar.YEAR, interval);
			targetMonth = cal.get(Calendar.MONTH) + 1;
			targetYear = cal.get(Calendar.YEAR);
		}
		buff.append(targetYear);
		if (targetMonth < 10)
			buff.append("0");
		buff.append(targetMonth);
		switch (targetMonth)
		{
			case 2:
				if (dayOfMonth > 28)
				{
					if (((targetYear % 4 == 0) && (targetYear % 100 != 0)) || (targetYear % 400 == 0))
						buff.append("29");
					else
						buff.append("28");
				}
				else
				{
					if (dayOfMonth < 10)
						buff.append("0");
					buff.append(dayOfMonth);
				}
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				if (dayOfMonth == 31)
					buff.append("30");
				else
				{
					if (dayOfMonth < 10)
						buff.append("0");
					buff.append(dayOfMonth);
				}
				break;
			default:
				if (dayOfMonth < 10)
					buff.append("0");
				buff.append(dayOfMonth);
				break;
		}
		StringBuffer full = buff.append(time.substring(8, time.length()));
		if (result != null)
			result = null;
		result = full.toString();
		// The daylight correction below follows the same sequence as in monthlyByWeekday and uses
		// the same flags.
		long timeMillis = parseMillis(time);
		if ((lastBias != bias || (lastBias == bias && lastDaylightBias != daylightBias)) && daylightBias != 0
			&& pendingRecalc)
		{
			computeTransitions(time);
			if (timeMillis >= daylightTransitionMillis && timeMillis <= standardTransitionMillis)
				pendingRecalc = false;
		}
		long resultMillis = parseMillis(result);
		if (!time.substring(0, 4).equals(result.substring(0, 4)))
		{
			pendingRecalc = true;
			adjustedOnce = true;
		}
		if (lastBias != bias || (lastBias == bias && lastDaylightBias != daylightBias))
		{
			if (daylightBias != 0 && pendingRecalc)
			{
				computeTransitions(result);
				if (resultMillis >= daylightTransitionMillis && resultMillis <= standardTransitionMillis)
				{
					if (step > 0)
						resultMillis += (daylightBias * 60000);
					pendingRecalc = false;
					result = formatLocal(resultMillis);
				}
			}
			else if (!pendingRecalc && resultMillis > standardTransitionMillis && adjustedOnce)
			{
				resultMillis -= (daylightBias * 60000);
				adjustedOnce = false;
				result = formatLocal(resultMillis);
			}
		}
		if (daylightBias == 0 && lastDaylightBias != 0)
		{
			inDaylight = true;
			setTransitions(time);
			long sourceMillis = parseMillis(time);
			if (sourceMillis >= endMillis && sourceMillis <= startMillis)
				inDaylight = false;
			setTransitions(result);
			if (resultMillis >= endMillis && resultMillis <= startMillis)
			{
				if (inDaylight)
					resultMillis += 3600000L;
			}
			else if (!inDaylight)
				resultMillis -= 3600000L;
			result = formatLocal(resultMillis);
		}
		return result;
	}

	/**
	 * Find the next monthly or yearly occurrence, advancing until the
	 * target date is reached.
	 * 
	 * @param time
	 *           first occurrence
	 * @param interval
	 *           months or years to advance
	 * @param dayOfMonth
	 *           day of the month, or -1 to use the week of the month
	 * @param weekOfMonth
	 *           week of the month
	 * @param days
	 *           weekday names of the recurrence
	 * @param byMonth
	 *           advance by months, otherwise by years
	 * @param target
	 *           date to reach
	 * 
	 * @return the next occurrence
	 */
	public final String nextMonthlyDate(String time, int interval, int dayOfMonth, int weekOfMonth, Vector days,
		boolean byMonth, String target)
	{
		String next;
		// yyyyMMdd strings compare in date order because their width is fixed. A source on or
		// after the target is recomputed in its own month with step 0. Otherwise each pass
		// advances by interval, which must be positive for the loop to reach the target.
		if (time.substring(0, 8).compareTo(target.substring(0, 8)) >= 0)
		{
			if (dayOfMonth == -1)
				next = monthlyByWeekday(time, weekOfMonth, interval, 0, time.substring(4, 6), days, byMonth);
			else
				next = monthlyByDay(time, dayOfMonth, interval, 0, time.substring(4, 6), byMonth);
		}
		else
		{
			next = time;
			while (next.substring(0, 8).compareTo(target.substring(0, 8)) < 0)
			{
				if (dayOfMonth == -1)
				{
					next = monthlyByWeekday(next, weekOfMonth, interval, 1, next.substring(4, 6), days, byMonth);
					continue;
				}
				next = monthlyByDay(next, dayOfMonth, interval, 1, next.substring(4, 6), byMonth);
			}
		}
		return next;
	}

	/**
	 * Advance a daily or weekly occurrence until it reaches the target date.
	 * 
	 * @param time
	 *           current occurrence
	 * @param interval
	 *           days or weeks to advance
	 * @param weekly
	 *           1 to advance by weeks
	 * @param target
	 *           date to reach
	 * 
	 * @return the next occurrence
	 */
	protected final String advanceToDate(String time, int interval, int weekly, String target)
	{
		// The target keeps the source's time of day, so the loop stops at the first step on or
		// after that moment.
		String targetTime = target.substring(0, 8) + time.substring(8);
		long millis = parseMillis(time);
		long targetMillis = parseMillis(targetTime);
		if ((lastBias != bias || (lastBias == bias && lastDaylightBias != daylightBias)) && daylightBias != 0
			&& pendingRecalc)
		{
			computeTransitions(time);
			if (millis >= daylightTransitionMillis && millis <= standardTransitionMillis)
				pendingRecalc = false;
		}
		if (millis < targetMillis)
		{
			// Weekly steps are interval weeks of fixed 86,400,000 ms days, and daily steps are
			// interval days; an interval of 1 or less jumps straight to the target. Daily interval
			// 3 from 20240101T090000Z to 20240108 passes the 4th and the 7th and stops on the
			// 10th.
			if (weekly == 1)
			{
				long period = interval * 7 * 86400000L;
				while (millis < targetMillis)
					millis += period;
			}
			else if (interval > 1)
			{
				long period = interval * 86400000L;
				while (millis < targetMillis)
					millis += period;
			}
			else
				millis = targetMillis;
			if (lastBias != bias || (lastBias == bias && lastDaylightBias != daylightBias))
			{
				String shifted = formatLocal(millis);
				if (daylightBias != 0 && pendingRecalc)
				{
					computeTransitions(shifted);
					if (millis >= daylightTransitionMillis && millis <= standardTransitionMillis)
					{
						millis += (daylightBias * 60000);
						pendingRecalc = false;
					}
				}
				else if (!pendingRecalc)
				{
					computeTransitions(shifted);
					if ((millis > standardTransitionMillis || millis < daylightTransitionMillis) && adjustedOnce)
					{
						millis -= (daylightBias * 60000);
						adjustedOnce = false;
					}
				}
				// When the step crosses into a new year, adjustedOnce is made ready again;
				// pendingRecalc is set only if the new time falls outside that year's window.
				if (daylightBias != 0 && !time.substring(0, 4).equals(shifted.substring(0, 4)))
				{
					computeTransitions(shifted);
					if (millis >= daylightTransitionMillis && millis <= standardTransitionMillis)
						adjustedOnce = true;
					else
					{
						pendingRecalc = true;
						adjustedOnce = true;
					}
				}
			}
			if (daylightBias == 0 && lastDaylightBias != 0)
			{
				inDaylight = true;
				setTransitions(time);
				long sourceMillis = parseMillis(time);
				if (sourceMillis >= endMillis && sourceMillis <= startMillis)
					inDaylight = false;
				setTransitions(formatLocal(millis));
				if (millis >= endMillis && millis <= startMillis)
				{
					if (inDaylight)
						millis += 3600000L;
				}
				else if (!inDaylight)
					millis -= 3600000L;
			}
			time = formatLocal(millis);
		}
		// The result is returned through the shared textPartC field; a source already at or after
		// the target comes back unchanged.
		textPartC = time;
		return textPartC;
	}

	/**
	 * Add or subtract a number of days.
	 * 
	 * @param time
	 * @param days
	 * @param direction
	 *           true to move forward, false to move back
	 * 
	 * @return new date stamp
	 */
	public final String addDays(String time, int days, boolean direction)
	{
		// A bare yyyyMMdd gets midnight appended so that it parses.
		if (time.length() < 9)
			time += "T000000Z";
		shiftedMillis = parseMillis(time);
		// The long cast matters: 25 days is 2,160,000,000 ms, more than an int holds.
		dayMillis = days * (long) 86400000;
		if(direction)
			shiftedMillis += dayMillis;
		else
			shiftedMillis -= dayMillis;
		if(!time.substring(0, 4).equals(formatLocal(shiftedMillis).substring(0, 4)))
		{
			pendingRecalc = true; //New year requires recalc look at DST switch
			adjustedOnce = true;
		}
		// Applies only when the blob's rules differ from the last pair. Inside the window the
		// daylight bias is added once; after the standard transition it is removed once.
		if(lastBias != bias || (lastBias == bias && lastDaylightBias != daylightBias))
		{
			if(daylightBias != 0 && pendingRecalc)
			{
				computeTransitions(formatLocal(shiftedMillis));
				if(shiftedMillis >= daylightTransitionMillis && shiftedMillis <= standardTransitionMillis)
				{
					shiftedMillis += (daylightBias * 60000); //Add daylight savings time adjustment
					pendingRecalc = false;
				}
			}
			else if(!pendingRecalc && shiftedMillis > standardTransitionMillis && adjustedOnce)
			{
				shiftedMillis -= (daylightBias * 60000); //Adjust now for standard time
				adjustedOnce = false; 
			}
		}
		// With unchanged rules, a device daylight change within the step shows as a different
		// hour. 23 to 0 means an hour too far and is taken back, and 0 to 23 adds one. Any other
		// change keeps the new date with the source's time text, so 09:00 plus a day across a
		// spring-forward change, which reads 10:00, is restored to T090000Z.
		int offset1 = Integer.parseInt(time.substring(9, 11));
		String shifted = formatLocal(shiftedMillis);
		int offset2 = Integer.parseInt(shifted.substring(9, 11));
		if(offset1 != offset2 && lastBias == bias && lastDaylightBias == daylightBias)
		{
			if(offset1 == 23 && offset2 == 0)
			{
				shiftedMillis -= (60 * 60000);
				shifted = formatLocal(shiftedMillis);
			}
			else if(offset1 == 0 && offset2 == 23)
			{
				shiftedMillis += (60 * 60000);
				shifted = formatLocal(shiftedMillis);
			}
			else
			{
				shifted = shifted.substring(0, 8);
				shifted += time.substring(8, time.length());
			}
		}			
		// The scratch fields are zeroed so no value carries into the next call.
		shiftedMillis = 0;
		dayMillis = 0;
		return shifted;
	}
	
	/**
	 * Compute the daylight savings time period and offsets of the
	 * year of the given stamp.
	 * 
	 * @param dateTime
	 */
	public final void setTransitions(String dateTime)
	{
		// Derives the same values as toLocalTime, but parses the transition stamps in the device
		// zone for callers that compare device-local millis. The results stay in startMillis,
		// endMillis and ScheduleManager's startHour and endHour.
		try
		{
			if (ScheduleManager.hourList == null)
				ensureTimeZoneData();
			startText = dateTime.substring(0, 4);
			endText = startText;
			ScheduleManager.startHour = Integer.parseInt(ScheduleManager.hourList.elementAt(0).toString()
				.trim());
			ScheduleManager.startHour = ScheduleManager.startHour * 60000;
			ScheduleManager.endHour = ScheduleManager.startHour;
			if (!ScheduleManager.hourList.elementAt(10).toString().trim().equals("0"))
			{
				int startMonth = Integer.parseInt(ScheduleManager.hourList.elementAt(1).toString()
					.trim());
				if (startMonth < 10)
					startText += "0";
				startText += startMonth;
				calendarGrid = buildMonthGrid(startText + "01");
				switch (Integer.parseInt(ScheduleManager.hourList.elementAt(2).toString()
					.trim()))
				{
					case 0:
						switch (Integer.parseInt(ScheduleManager.hourList.elementAt(3).toString()
							.trim()))
						{
							case 1:
								if (calendarGrid[0][0] != 0)
								{
									if (calendarGrid[0][0] < 10)
										startText += "0";
									startText += calendarGrid[0][0];
								}
								else if (calendarGrid[1][0] != 0)
								{
									if (calendarGrid[1][0] < 10)
										startText += "0";
									startText += calendarGrid[1][0];
								}
								else if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										startText += "0";
									startText += calendarGrid[2][0];
								}
								break;
							case 2:
								if (calendarGrid[1][0] != 0)
								{
									if (calendarGrid[1][0] < 10)
										startText += "0";
									startText += calendarGrid[1][0];
								}
								else if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										startText += "0";
									startText += calendarGrid[2][0];
								}
								else if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										startText += "0";
									startText += calendarGrid[3][0];
								}
								break;
							case 3:
								if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										startText += "0";
									startText += calendarGrid[2][0];
								}
								else if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										startText += "0";
									startText += calendarGrid[3][0];
								}
								else if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										startText += "0";
									startText += calendarGrid[4][0];
								}
								break;
							case 4:
								if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										startText += "0";
									startText += calendarGrid[3][0];
								}
								else if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										startText += "0";
									startText += calendarGrid[4][0];
								}
								else if (calendarGrid[5][0] != 0)
								{
									if (calendarGrid[5][0] < 10)
										startText += "0";
									startText += calendarGrid[5][0];
								}
								break;
							case 5:
								if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										startText += "0";
									startText += calendarGrid[4][0];
								}
								else if (calendarGrid[5][0] != 0)
								{
									if (calendarGrid[5][0] < 10)
										startText += "0";
									startText += calendarGrid[5][0];
								}
								else if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										startText += "0";
									startText += calendarGrid[3][0];
								}
								break;
						}
						break;
				}
				startText += "T";
				int startHourOfDay = Integer.parseInt(ScheduleManager.hourList.elementAt(4).toString()
					.trim());
				if (startHourOfDay < 10)
					startText += "0";
				startText += startHourOfDay;
				startText += "0000Z";
				startMillis = parseMillis(startText);
				int endMonth = Integer.parseInt(ScheduleManager.hourList.elementAt(6).toString()
					.trim());
				if (endMonth < 10)
					endText += "0";
				endText += endMonth;
				calendarGrid = buildMonthGrid(endText + "01");
				switch (Integer.parseInt(ScheduleManager.hourList.elementAt(7).toString()
					.trim()))
				{
					case 0:
						int week = Integer.parseInt(ScheduleManager.hourList.elementAt(8).toString()
							.trim());
						if (week == 2 && calendarGrid[0][0] == 0)
						{
							week += 1; // If month doesn't start on Sunday but is a daylight
										// savings time month, use the second Sunday to avoid
										// mistaking the first week white space for the first
										// visible Sunday of the month
						}
						switch (week)
						{
							case 1:
								if (calendarGrid[0][0] != 0)
								{
									if (calendarGrid[0][0] < 10)
										endText += "0";
									endText += calendarGrid[0][0];
								}
								else if (calendarGrid[1][0] != 0)
								{
									if (calendarGrid[1][0] < 10)
										endText += "0";
									endText += calendarGrid[1][0];
								}
								else if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										endText += "0";
									endText += calendarGrid[2][0];
								}
								break;
							case 2:
								if (calendarGrid[1][0] != 0)
								{
									if (calendarGrid[1][0] < 10)
										endText += "0";
									endText += calendarGrid[1][0];
								}
								else if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										endText += "0";
									endText += calendarGrid[2][0];
								}
								else if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										endText += "0";
									endText += calendarGrid[3][0];
								}
								break;
							case 3:
								if (calendarGrid[2][0] != 0)
								{
									if (calendarGrid[2][0] < 10)
										endText += "0";
									endText += calendarGrid[2][0];
								}
								else if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										endText += "0";
									endText += calendarGrid[3][0];
								}
								else if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										endText += "0";
									endText += calendarGrid[4][0];
								}
								break;
							case 4:
								if (calendarGrid[3][0] != 0)
								{
									if (calendarGrid[3][0] < 10)
										endText += "0";
									endText += calendarGrid[3][0];
								}
								else if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										endText += "0";
									endText += calendarGrid[4][0];
								}
								else if (calendarGrid[5][0] != 0)
								{
									if (calendarGrid[5][0] < 10)
										endText += "0";
									endText += calendarGrid[5][0];
								}
								break;
							case 5:
								if (calendarGrid[4][0] != 0)
								{
									if (calendarGrid[4][0] < 10)
										endText += "0";
									endText += calendarGrid[4][0];
								}
								else if (calendarGrid[5][0] != 0)
								{
									if (calendarGrid[5][0] < 10)
										endText += "0";
									endText += calendarGrid[5][0];
								}
								break;
						}
						break;
				}
				endText += "T";
				int endHourOfDay = Integer.parseInt(ScheduleManager.hourList.elementAt(9).toString()
					.trim());
				if (endHourOfDay < 10)
					endText += "0";
				endText += endHourOfDay;
				endText += "0000Z";
				endMillis = parseMillis(endText);
				ScheduleManager.endHour += (60000 * Integer.parseInt(ScheduleManager.hourList
					.elementAt(10).toString().trim()));
			}
			else
			{
				// With no daylight bias, both transitions are cleared so callers apply startHour
				// alone.
				startText = "";
				endText = "";
				endMillis = 0;
				startMillis = 0;
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			calendarGrid = null;
		}
	}

	/**
	 * Convert a local yyyyMMddTHHmmssZ stamp to milliseconds.
	 * 
	 * @param s
	 * 
	 * @return the total milliseconds
	 */
	public final long parseMillis(String s)
	{
		// Reads yyyyMMddTHHmmss by position in the device zone; the character at index 8 and
		// anything after index 14 are ignored. Short or malformed input is swallowed and yields 0.
		// The year, month, day and textPart fields are overwritten along the way.
		parsedMillis = 0;
		try
		{
			textPartA = s.substring(0, 4);
			textPartB = s.substring(4, 6);
			textPartC = s.substring(6, 8);
			year = Integer.parseInt(textPartA);
			month = Integer.parseInt(textPartB);
			month = month - 1;
			day = Integer.parseInt(textPartC);
			textPartA = s.substring(9, 11);
			textPartB = s.substring(11, 13);
			textPartC = s.substring(13, 15);
			calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(textPartA));
			calendar.set(Calendar.MINUTE, Integer.parseInt(textPartB));
			calendar.set(Calendar.SECOND, Integer.parseInt(textPartC));
			calendar.set(Calendar.MILLISECOND, 0);
			parsedMillis = calendar.getTimeInMillis();
			calendar = null;
			textPartA = null;
			textPartB = null;
			textPartC = null;
		}
		catch (Exception e) {}
		return parsedMillis;
	}

	/**
	 * Format milliseconds as a local yyyyMMddTHHmmssZ stamp.
	 * 
	 * @param millis
	 * 
	 * @return stamp format
	 */
	public final String formatLocal(long millis)
	{
		// Reuses year, month and day as scratch for hour, minute and second. On a device set to
		// UTC, 0 gives 19700101T000000Z.
		try
		{
			calendar = null;
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(millis);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			month += 1;
			day = calendar.get(Calendar.DATE);
			timestamp = "";
			timestamp = year + "";
			if (month < 10)
				timestamp += "0";
			timestamp += month;
			if (day < 10)
				timestamp += "0";
			timestamp += day;
			timestamp += "T";
			year = calendar.get(Calendar.HOUR_OF_DAY);
			if (year < 10)
				timestamp += "0";
			timestamp += year;
			month = calendar.get(Calendar.MINUTE);
			if (month < 10)
				timestamp += "0";
			timestamp += month;
			day = calendar.get(Calendar.SECOND);
			if (day < 10)
				timestamp += "0";
			timestamp += day;
			timestamp += "Z";
			calendar = null;
		}
		catch (Exception e) {}
		return timestamp;
	}

	/**
	 * Lengthen the display of a detailed time / date.
	 * 
	 * @param millis
	 * @param seconds
	 * 
	 * @return a long detailed time
	 */
	public final String formatDisplay(long millis, boolean seconds)
	{
		// millis goes through toLocalTime, so the zone-rule offset is applied, and is then parsed
		// back as UTC. It is read from a calendar set to "0", an ID TimeZone.getTimeZone does not
		// recognise and so answers with GMT; the device zone adds nothing more.
		millis = parseUtcMillis(toLocalTime(millis));
		if (calendar != null)
			calendar = null;
		calendar = java.util.Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("0"));
		calendar.setTimeInMillis(millis);
		StringBuffer dateStringBuffer = new StringBuffer();
		// append the weekday name abbreviation
		dateStringBuffer
			.append(weekNames[calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1]);
		dateStringBuffer.append(',').append(' ');
		dateStringBuffer.append(monthNames[calendar.get(java.util.Calendar.MONTH)]);
		dateStringBuffer.append(' ');
		int dayOfMonth = calendar.get(java.util.Calendar.DAY_OF_MONTH);
		if (dayOfMonth < 10)
			dateStringBuffer.append('0');
		dateStringBuffer.append(dayOfMonth).append(',');
		dateStringBuffer.append(' ');
		dateStringBuffer.append(calendar.get(java.util.Calendar.YEAR)).append(' ');
		int displayHour = calendar.get(java.util.Calendar.HOUR);
		// Calendar.HOUR is 0 at noon, so an afternoon 0 is shown as 12.
		if (calendar.get(Calendar.AM_PM) == 1 && displayHour == 0)
			displayHour = 12;
		if (displayHour < 10)
			dateStringBuffer.append('0');
		dateStringBuffer.append(displayHour);
		dateStringBuffer.append(':');
		int displayMinute = calendar.get(java.util.Calendar.MINUTE);
		if (displayMinute < 10)
			dateStringBuffer.append('0');
		dateStringBuffer.append(displayMinute);
		if (seconds)
		{
			dateStringBuffer.append(':');
			int displaySecond = calendar.get(java.util.Calendar.SECOND);
			if (displaySecond < 10)
				dateStringBuffer.append('0');
			dateStringBuffer.append(displaySecond);
		}
		dateStringBuffer.append(' ');
		if (calendar.get(java.util.Calendar.AM_PM) == 0)
			dateStringBuffer.append("AM");
		else
			dateStringBuffer.append("PM");
		return dateStringBuffer.toString();
	}

	/**
	 * Return a list of the days that a meeting take place, 
	 * depending on the bit values in the mask.
	 * 
	 * @return a string vector containing the days
	 */
	public final Vector weekdayNamesFromMask(final int mask)
	{
		// Bit 0 maps to weekNames[0] and bit 6 to weekNames[6], so mask 42 gives weekNames[1], [3]
		// and [5]. Only the low byte is kept, and seven bits are tested.
		Vector weekdays = new Vector();
		Vector dayNumbers = new Vector();
		int day = 0;
		byte bit = (byte) mask;
		while (day < 7)
		{
			if ((byte) (bit & 1) == 1)
			{
				weekdays.addElement(weekNames[day]);
				dayNumbers.addElement(String.valueOf(day + 1));
			}
			day++;
			bit = (byte) (bit >> 1);
		}
		return weekdays;
	}

	/**
	 * Link to the database and gain access to 
	 * time zone information.
	 */
	public final void ensureTimeZoneData()
	{
		// A selection stored under "DB_TIMEZONE" wins over the device zone, and a failed read
		// leaves -1. The store is closed whether or not the read succeeds.
		SelectionStore sm = new SelectionStore(context);
		int tzIndex = -1;
		try
		{
			tzIndex = sm.getSelectedId("DB_TIMEZONE");
		}
		catch (Exception e)
		{
		}
		finally
		{
			sm.close();
		}
		// hourList is parsed here only while scheduleText is still empty.
		if (ScheduleManager.scheduleText.equals(""))
		{
			if (tzIndex == -1)
			{
				tzIndex = getTimeZoneIndex();
				// If the device zone is not listed, entry 0 is used.
				ScheduleManager.scheduleText = timeZoneValues[tzIndex >= 0 ? tzIndex : 0];
			}
			else
			{
				if (tzIndex >= 0 && tzIndex < timeZoneValues.length)
				{
					ScheduleManager.scheduleText = timeZoneValues[tzIndex];
				}
				else
				{
					ScheduleManager.scheduleText = timeZoneValues[0];
				}
			}
			new StringBuilder("StringUtil.sTimeZoneData: ").append(ScheduleManager.scheduleText);
			// Each timeZoneValues entry is a "|"-separated list holding numbers at indexes 0-10
			// and the standard and daylight names last, the order that loadTimeZoneRules,
			// setTransitions and toLocalTime index.
			ScheduleManager.hourList = ScheduleManager.splitString("|", ScheduleManager.scheduleText);
		}
	}

	/**
	 * Convert input date/time to 
	 * milli-second value.
	 * 
	 * @return the integer milli-second
	 */
	public final long parseUtcMillis(String s)
	{
		// Reads the same positions as parseMillis, but as UTC, so the result does not depend on
		// the device zone; a failure gives 0.
		parsedMillis = 0;
		try
		{
			textPartA = s.substring(0, 4);
			textPartB = s.substring(4, 6);
			textPartC = s.substring(6, 8);
			year = Integer.parseInt(textPartA);
			month = Integer.parseInt(textPartB);
			month = month - 1;
			day = Integer.parseInt(textPartC);
			textPartA = s.substring(9, 11);
			textPartB = s.substring(11, 13);
			textPartC = s.substring(13, 15);
			calendar = null;
			calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("0"));
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(textPartA));
			calendar.set(Calendar.MINUTE, Integer.parseInt(textPartB));
			calendar.set(Calendar.SECOND, Integer.parseInt(textPartC));
			calendar.set(Calendar.MILLISECOND, 0);
			parsedMillis = calendar.getTimeInMillis();
			calendar = null;
			textPartA = null;
			textPartB = null;
			textPartC = null;
		}
		catch (Exception e) {}
		return parsedMillis;
	}

	/**
	 * Format the input UTC value in <code>long</code> format.
	 * 
	 * @return converted formatted UTC (String)
	 */
	public final String formatUtc(long millis)
	{
		// Does the reverse of parseUtcMillis: 0 formats as 19700101T000000Z on any device.
		try
		{
			calendar = null;
			calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("0"));
			calendar.setTimeInMillis(millis);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			month += 1;
			day = calendar.get(Calendar.DATE);
			timestamp = "";
			timestamp = year + "";
			if (month < 10)
				timestamp += "0";
			timestamp += month;
			if (day < 10)
				timestamp += "0";
			timestamp += day;
			timestamp += "T";
			year = calendar.get(Calendar.HOUR_OF_DAY);
			if (year < 10)
				timestamp += "0";
			timestamp += year;
			month = calendar.get(Calendar.MINUTE);
			if (month < 10)
				timestamp += "0";
			timestamp += month;
			day = calendar.get(Calendar.SECOND);
			if (day < 10)
				timestamp += "0";
			timestamp += day;
			timestamp += "Z";
			calendar = null;
		}
		catch (Exception e) {}
		return timestamp;
	}

	/**
	 * Alter status of <code>pendingRecalc</code>
	 * and <code>adjustedOnce</code> to <code>true</code>.
	 */
	public final void resetDstFlags()
	{
		// Restores both flags to their starting values so the next recurrence series recomputes
		// the daylight window before its first adjustment.
		pendingRecalc = true;
		adjustedOnce = true;
	}

	/**
	 * Parse a yyyyMMdd date to milliseconds.
	 * 
	 * @return parsed time and date (long)
	 */
	public final long parseDateMillis(String s)
	{
		// Returns midnight at the start of the date in the device zone; unlike parseMillis, bad
		// input throws.
		calendar = Calendar.getInstance();
		calendar.set(java.util.Calendar.YEAR, Integer.parseInt(s.substring(0, 4)));
		calendar.set(java.util.Calendar.MONTH, Integer.parseInt(s.substring(4, 6)) - 1);
		calendar.set(java.util.Calendar.DATE, Integer.parseInt(s.substring(6, 8)));
		calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
		calendar.set(java.util.Calendar.MINUTE, 0);
		calendar.set(java.util.Calendar.SECOND, 0);
		calendar.set(java.util.Calendar.MILLISECOND, 0);
		return calendar.getTime().getTime();
	}

	/**
	 * Return formatted scheduled date.
	 * 
	 * @param millis 
	 *        number of <code>long</code> millis
	 *        since Jan 1, 1970
	 * 
	 * @return formatted date in <String> format (yyyyMMdd)
	 */
	public final String formatDate(long millis)
	{
		// Gives the date part of the device-local time as yyyyMMdd.
		StringBuffer sb = new StringBuffer();
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		sb.append(calendar.get(Calendar.YEAR));
        int monthOfYear = calendar.get(Calendar.MONTH)+1;
        if(monthOfYear<10)
        	sb.append("0");
        
        sb.append( monthOfYear);
        
        
        int dayOfMonth = calendar.get(Calendar.DATE);
        if(dayOfMonth<10)
        	sb.append("0");
        
        sb.append( dayOfMonth);
		return sb.toString();
	}
	
	public final String formatDateTimeShort(long millis)
	{
		// After the zone-rule conversion, a time on the day held in ScheduleManager.dateKey shows
		// as HH:mm, so 20240310T143000Z gives 14:30. Other days show the month name and day, or
		// MM-dd-yyyy if the month-name lookup fails; any other failure returns an empty string.
		String date = "";
		try
		{
			String local = toLocalTime(millis);
			if (local.substring(0, 8).equals(ScheduleManager.dateKey))
			{
				date = local.substring(9, 11);
				date += ":";
				date += local.substring(11, 13);
			}
			else
			{
				try
				{
					date = monthNames[Integer.parseInt(local.substring(4, 6)) - 1];
					date += " ";
					date += local.substring(6, 8);
				}
				catch (Exception e)
				{
					date = "";
					date = local.substring(4, 6);
					date += "-";
					date += local.substring(6, 8);
					date += "-";
					date += local.substring(0, 4);
				}
			}
		}
		catch (Exception e) {}
		return date;
	}

	/**
	 * Decode and process a time zone blob.
	 * 
	 * @param zoneBlob
	 * 
	 * @throws IOException
	 */
	public final void setTimeZoneBlob(String zoneBlob) throws IOException
	{
		// Must run before computeTransitions, which reads the decoded fields. Fresh vectors are
		// needed because decodeTimeZone appends to them.
		buffer = null;
		buffer = Base64Coder.decode(zoneBlob);
		blob = buffer;
		daylightDate = new Vector();
		standardDate = new Vector();
		decodeTimeZone();
	}

	/**
	 * Return formatted date without the year
	 * and without seconds.
	 * 
	 * @param millis
	 *           the milliseconds
	 *           
	 * @return formatted date-time String, such as the following: <br>
	 * Jan 10, 01:25 AM
	 */
	public final String formatShortDisplay(long millis)
	{
		// Uses the same conversion path as formatDisplay.
		millis = parseUtcMillis(toLocalTime(millis));
		if (calendar != null)
			calendar = null;
		calendar = java.util.Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("0"));
		calendar.setTimeInMillis(millis);
		StringBuffer dateStringBuffer = new StringBuffer();
		dateStringBuffer.append(monthNames[calendar.get(java.util.Calendar.MONTH)]);
		dateStringBuffer.append(' ');
		int dayOfMonth = calendar.get(java.util.Calendar.DAY_OF_MONTH);
		if (dayOfMonth < 10)
			dateStringBuffer.append('0');
		dateStringBuffer.append(dayOfMonth).append(", ");
		int displayHour = calendar.get(java.util.Calendar.HOUR);
		if (calendar.get(Calendar.AM_PM) == 1 && displayHour == 0)
			displayHour = 12;
		if (displayHour < 10)
			dateStringBuffer.append('0');
		dateStringBuffer.append(displayHour);
		dateStringBuffer.append(':');
		int displayMinute = calendar.get(java.util.Calendar.MINUTE);
		if (displayMinute < 10)
			dateStringBuffer.append('0');
		dateStringBuffer.append(displayMinute);
		dateStringBuffer.append(' ');
		if (calendar.get(java.util.Calendar.AM_PM) == 0)
			dateStringBuffer.append("AM");
		else
			dateStringBuffer.append("PM");
		return dateStringBuffer.toString();
	}

	/**
	 * Return the weekday name of a yyyyMMdd date.
	 * 
	 * @param zToken
	 * 
	 * @return weekday name
	 */
	public final String weekdayName(String zToken)
	{
		// Gives the device-zone weekday of the date, looked up in weekNames by DAY_OF_WEEK - 1 so
		// that Sunday maps to index 0.
		int dayOfMonth = Integer.parseInt(zToken.substring(6, 8));
		int monthOfYear = Integer.parseInt(zToken.substring(4, 6));
		int yearValue = Integer.parseInt(zToken.substring(0, 4));
		Calendar cal = Calendar.getInstance();
		cal.set(java.util.Calendar.YEAR, yearValue);
		cal.set(java.util.Calendar.MONTH, monthOfYear - 1);
		cal.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
		int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return weekNames[index];
	}

	/**
	 * Retrieve the 1-based index of a weekday name.
	 * 
	 * @param zToken
	 * 
	 * @return index of the weekday, 1 if unknown
	 */
	public final int weekdayIndex(String zToken)
	{
		// An unknown name returns 1, the same value as weekNames[0].
		int result = 1;
		for (int x = 0; x < 7; x++)
		{
			if (weekNames[x].equals(zToken))
			{
				result = x + 1;
				break;
			}
		}
		return result;
	}

	/**
	 * Return the Calendar day of the week of a yyyyMMdd date.
	 * 
	 * @param zToken
	 * 
	 * @return a day of the week
	 */
	public final int dayOfWeek(String zToken)
	{
		// Returns 1 for Calendar.SUNDAY through 7 for Calendar.SATURDAY. The finally block clears
		// the shared calendar field on both a return and an exception.
		try
		{
			int dayOfMonth = Integer.parseInt(zToken.substring(6, 8));
			int monthOfYear = Integer.parseInt(zToken.substring(4, 6));
			int yearValue = Integer.parseInt(zToken.substring(0, 4));
			if (calendar != null)
				calendar = null;
			calendar = Calendar.getInstance();
			calendar.set(java.util.Calendar.YEAR, yearValue);
			calendar.set(java.util.Calendar.MONTH, monthOfYear - 1);
			calendar.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
			return calendar.get(Calendar.DAY_OF_WEEK);
		}
		finally
		{
			calendar = null;
		}
	}

	/**
	 * Return formatted time with it's subcategories.
	 * 
	 * @param zToken
	 * 
	 * @return formatted time
	 */
	public final String toDisplayTime(final String zToken)
	{
		// The ISO stamp is read in the device zone and formatTime subtracts the configured offset.
		// The stamp is then parsed back, and formatDisplay runs its own toLocalTime conversion and
		// formats with seconds.
		return formatDisplay(parseMillis(formatTime(parseIsoMillis(zToken), false)), true);
	}

	/**
	 * Convert an ISO time stamp (yyyy-MM-ddTHH:mm:ss.SSSZ) to milliseconds.
	 * 
	 * @param timeStamp
	 * 
	 * @return the total milliseconds
	 */
	public final long parseIsoMillis(String timeStamp)
	{
		// Read in the device zone. The digits from index 20 up to the last character are the
		// milliseconds, so "2024-03-10T02:00:00.123Z" gives 123; a stamp without a fraction
		// throws.
		calendar = null;
		calendar = Calendar.getInstance();
		int yearValue = Integer.parseInt(timeStamp.substring(0, 4));
		calendar.set(Calendar.YEAR, yearValue);
		int monthOfYear = Integer.parseInt(timeStamp.substring(5, 7)) - 1;
		calendar.set(Calendar.MONTH, monthOfYear);
		int dayOfMonth = Integer.parseInt(timeStamp.substring(8, 10));
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		int hourOfDay = Integer.parseInt(timeStamp.substring(11, 13));
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		int minuteOfHour = Integer.parseInt(timeStamp.substring(14, 16));
		calendar.set(Calendar.MINUTE, minuteOfHour);
		int second = Integer.parseInt(timeStamp.substring(17, 19));
		calendar.set(Calendar.SECOND, second);
		int millis = Integer.parseInt(timeStamp.substring(20, timeStamp.length()-1));
		calendar.set(Calendar.MILLISECOND, millis);
		return calendar.getTimeInMillis();
	}

	/**
	 * Compute the current offset of the time zone for the given date
	 * and encode the time zone rules.
	 * 
	 * @param timeStamp (yyyyMMdd)
	 */
	public final void initTimeZone(String timeStamp)
	{
		// Works out the offset in force on the given date from hourList and stores it in
		// ScheduleManager.endHour. It then re-encodes the rules into ScheduleManager.syncType
		// through loadTimeZoneRules, even when the first part failed.
		int m = 0;
		int d = 0;
		int y = 0;
		
	    try
        {
    		year = Integer.parseInt(timeStamp.substring(0, 4));
    		month = Integer.parseInt(timeStamp.substring(4, 6));
    		day = Integer.parseInt(timeStamp.substring(6, 8));
    		y = year;
    		m = month;
    		d = day;
    		if (daylightDate != null)
    			daylightDate = null;
    		try
    		{
    			daylightDate = new Vector();
    			if (ScheduleManager.hourList == null)
    				ensureTimeZoneData();
    			daylightDate = ScheduleManager.hourList;
    			day = daylightDate.size() - 2;
    			// Has room for exactly eleven numbers; an hourList with more throws here and is
    			// caught, leaving endHour unchanged.
    			int[] adjustedValues = new int[11];

    			for (int x = 0; x < day; x++)
    			{
    				adjustedValues[x] = Integer.parseInt(daylightDate.elementAt(x).toString());
    			}
    			// daylightDate is only borrowed to read hourList and stays null afterwards, so
    			// decoded blob dates must be reloaded with setTimeZoneBlob before
    			// computeTransitions runs again.
    			daylightDate = null;
    			if (adjustedValues[10] != 0)
    			{
    				StringBuffer buff = new StringBuffer();
    				buff.append(y);
    				if (m < 10)
    					buff.append("0");
    				// Finds the first Sunday as convertTime does. For 20241115 the 1st is a Friday
    				// and weekdayIndex gives 6, so day becomes 5, then 7 - 5 + 1 = 3 and the stamp
    				// is 20241103.
    				textPartC = buff.append(m).append("0").append("1").toString();
    				day = 0;
    				day = weekdayIndex(weekdayName(textPartC)) - 1;
    				if(day != 0)
    				{
    					day = 7 - day;
    					buff = new StringBuffer();
    					// The shifted first-Sunday date takes its year from
    					// timeStamp.
    					buff.append(y);
    					if (m < 10)
    					{
    						buff.append("0");
    					}
    					buff.append(m);
    					day++;
    					if(day < 10)
    					{
    						buff.append("0");
    					}
    					textPartC = buff.append(day).toString();
    				}
    				if(adjustedValues[6] < m && m < adjustedValues[1])
    				{
    					adjustedValues[0] += adjustedValues[10]; // Daylight Savings time
    				}
    				else if(adjustedValues[6] == m)
    				{
    					day = (adjustedValues[8] - 1) * 7;
    					// addDays also runs its daylight logic and can change pendingRecalc and
    					// adjustedOnce.
    					if (day != 0)
    						textPartC = addDays(textPartC, day, true);
    					if(m == Integer.parseInt(textPartC.substring(4, 6))){}
    					else
    					{
    						textPartC = addDays(textPartC, 7, false);
    					}
    					// With daylight week n the cut-off is the n-th Sunday, and the date counts
    					// as daylight time on or after it.
    					if(d >= Integer.parseInt(textPartC.substring(6, 8)))
    					{
    						adjustedValues[0] += adjustedValues[10]; // Daylight Savings time
    					}
    				}
    				else if(adjustedValues[1] == m)
    				{
    					day = (adjustedValues[3] - 1) * 7;
    					if (day != 0)
    						textPartC = addDays(textPartC, day, true);
    					if(m == Integer.parseInt(textPartC.substring(4, 6))){}
    					else
    					{
    						textPartC = addDays(textPartC, 7, false);
    					}
    					if(d < Integer.parseInt(textPartC.substring(6, 8)))
    					{
    						adjustedValues[0] += adjustedValues[10]; // Daylight Savings time
    					}
    				}
    				// Converts minutes to milliseconds. In the 20241115 example with standard
    				// month 11 and week 1, the 15th is not before the 3rd, so the bias stays 300
    				// and endHour becomes 18,000,000. A daylight date with bias 300 and daylight
    				// bias -60 would first become 240.
    				ScheduleManager.endHour = 60 * (adjustedValues[0]) * 1000;
    			}
    			else
    			{
    				ScheduleManager.endHour = 60 * (adjustedValues[0]) * 1000;
    			}
    		}
    		catch(Exception e) {e.printStackTrace();}
        }
        catch(Exception e){e.printStackTrace();}

        try
        {
        	loadTimeZoneRules();
        }
        catch(Exception e) { e.printStackTrace(); }
        
	}

	public final String formatDateAmPm(String millisString)
	{
		// Reads yyyyMMddTHHmm; the seconds the calendar keeps from the current time are not shown.
		// The output has the form "03-10-2024 02:00 AM " with a trailing space, and the AM/PM text
		// follows the default locale.
		SimpleDateFormat dateTimeformat =
			new SimpleDateFormat("MM-dd-yyyy hh:mm aaa ");
		formatted = null;
		year = Integer.parseInt(millisString.substring(0, 4));
		month = Integer.parseInt(millisString.substring(4, 6));
		month -= 1;
		day = Integer.parseInt(millisString.substring(6, 8));
		hour = Integer.parseInt(millisString.substring(9, 11));
		minute = Integer.parseInt(millisString.substring(11, 13));
		calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, minute);
		formatted = dateTimeformat.format(calendar.getTime());
		calendar = null;
		return formatted;
	}

	/**
	 * Format an hour and minutes value (the last two digits are minutes,
	 * which may exceed 59) as a 12-hour time.
	 * 
	 * @param dateTime
	 * 
	 * @return arranged time
	 */
	public final String formatTimeOfDay(String dateTime)
	{
		// The last two digits are minutes and the rest are hours; extra minutes carry into the
		// hour, and the hour wraps at 24. "1875" gives 75 minutes, so 19:15 and "07:15 PM"; "2430"
		// wraps to 0 and gives "12:30 AM"; "930" gives "09:30 AM". At least three characters are
		// needed so the hour part is not empty.
		day = dateTime.length();
		day -= 2;
		StringBuffer buff = new StringBuffer();
		String reminder = dateTime.substring(day);
		int minute = Integer.parseInt(reminder);
		reminder = dateTime.substring(0, day);
		int carry = minute / 60;
		minute = minute % 60;
		int hour = Integer.parseInt(reminder) + carry;
		if(hour >= 24) hour = hour % 24;
		if(hour == 0)
		{
			buff.append(('1'));
			buff.append(('2'));
			buff.append((':'));
			if(minute < 10)
				buff.append((char)('0'));
			buff.append(minute);
			buff.append(((char)(' ')));
			buff.append(((char)('A')));
			buff.append(((char)('M')));
			dateTime = buff.toString(); 
		}
		else if(hour == 12)
		{
			buff.append(hour);
			buff.append(((char)(':')));
			if(minute < 10)
				buff.append((char)('0'));
			buff.append(minute);
			buff.append(((char)(' ')));
			buff.append(((char)('P')));
			buff.append(((char)('M')));
			dateTime = buff.toString();
		}
		else if(hour < 12)
		{
			if (hour < 10)
				buff.append((char)('0')); 
			buff.append(hour);
			buff.append(((char)(':')));
			if(minute < 10)
				buff.append((char)('0'));
			buff.append(minute);
			buff.append(((char)(' ')));
			buff.append(((char)('A')));
			buff.append(((char)('M')));
			dateTime = buff.toString();
		}
		else
		{
			hour = hour - 12;
			if (hour < 10)
				buff.append((char)('0')); 
			buff.append(hour);
			buff.append(((char)(':')));
			if(minute < 10)
				buff.append((char)('0'));
			buff.append(minute);
			buff.append(((char)(' ')));
			buff.append(((char)('P')));
			buff.append(((char)('M')));
			dateTime = buff.toString();
		}
		return dateTime;
	}

	
	public final String formatMonthDayTime(String mils)
	{
		SimpleDateFormat dateTimeformat =
			new SimpleDateFormat("MMM dd hh:mm aaa");
		// The stamp is read in the device zone, shifted by formatTime's subtracted offset, and
		// formatted with the device zone and default locale in the form "Mar 10 02:00 AM".
		long millis = parseMillis(formatTime(parseMillis(mils), false));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return dateTimeformat.format(calendar.getTime());
	}
	
	/**
	 * Decode time zone blob.
	 * 
	 * @param zoneBlob
	 * 
	 * @throws IOException
	 * 
	 * @return String: hexadecimal encoded zone blob
	 */
	public final String hexEncodeBlob(String zoneBlob) throws IOException
	{
		// Writes two uppercase hex digits per decoded byte, so a 172-byte record gives 344
		// characters; a byte of -32 becomes "E0" and 1 becomes "01".
		StringBuffer blob = new StringBuffer();
		byte[] decoded = Base64Coder.decode(zoneBlob);
		textPartC = "";
		day = decoded.length;
		for (int x = 0; x < day; x++)
		{
			textPartC = Integer.toHexString(0xFF & decoded[x]);
			if(textPartC.trim().length() == 1)
				textPartC = "0" + textPartC;
			blob.append(textPartC.toUpperCase());
			textPartC = "";
		}
		textPartC = blob.toString().trim();
		return textPartC;
	}
}
