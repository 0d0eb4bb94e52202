/*
 * Static helpers around an account's sync schedules. Rows of the periodic-sync table are read into
 * PolicyValues objects whose generic fields carry the schedule columns, compared with the two
 * default rows that resetSchedules writes, and turned into display text for a Bundle. Schedule
 * hours index hourLabels, and the SYNC_DAYS value is a seven-bit mask with bit 0 for Sunday, built
 * by toDayMask and read back by daysFromMask. The class also holds a lazily built cipher that
 * encrypt, decrypt, initCipher and clearCipher share, plus string splitters, a date key builder,
 * character-class checks and a percent-encoder. Most state sits in mutable static fields, so these
 * helpers overwrite values that later calls read.
 */
package com.galmeren.eas.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.galmeren.eas.account.PolicyValues;
import com.galmeren.eas.database.AccountDatabase;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This is a handler for managing the sync and direct push schedules.
 */
public final class ScheduleManager {
	
	/**
	 * Input and output byte arrays of the most recent decrypt call, kept in static fields and
	 * cleared by clearCipher.
	 */
	static byte[] encryptedBytes, decryptedBytes;
	private static String decryptedText;
	/**
	 * Built together with cipher by initCipher and used by both encrypt and decrypt; if either is
	 * null, the next encrypt or decrypt rebuilds both.
	 */
	private static Key secretKey;
	private static Cipher cipher;
	private static String encryptedText;
	public static boolean syncEnabled = true;
	public static boolean scheduleChanged = false;
	public static short selectedIndex = -1;
	public static boolean pushEnabled = false;
	/**
	 * Most recently loaded schedule rows; hasDefaultSchedules and getScheduleBundle both overwrite
	 * it, and getScheduleBundle sets it to null when both sync modes are off.
	 */
	public static PolicyValues[] schedules = null;
	/**
	 * Scratch state shared by splitString and splitKeepDelimiter, which reset tokenStart, tokenEnd
	 * and token on entry, so the two must not run at the same time on different threads.
	 */
	private static Vector tokens = null;
	static int tokenStart = 0;
	static int tokenEnd = 0;
	static String token = null;
	static StringBuffer buffer = null;
	static int unusedCounter = 0;
	/**
	 * Filled by buildDateKey with the current local date as year, two-digit month and two-digit
	 * day.
	 */
	public static String dateKey = "";
	static Date date = null;
	static int yearOrMonth = 0;
	public static int startHour = 0;
	public static int endHour =0;
	public static String scheduleText = "";
	public static Vector hourList=null;
	public static String startLabel = "";
	public static String endLabel = "";
	public static int frequency = 0;
	public static String syncType = "";
	public static boolean isActive = false;
	public static String daySelection = "";
	public static int hour = 0;
	public static String lastError = "";
	public static boolean scheduleSet = false;
	public static boolean directPushEnabled = false;
	public static boolean periodicSyncEnabled = false;
	public static boolean dayOfWeekSet = false;
	public static boolean monthSet = false;
	public static boolean yearSet = false;
	public static String defaultText = null;
	public static boolean statusFlag = false;
	public static boolean optionFlag = false;
	public static int counter = 0;

	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	public static final Charset US_ASCII_CHARSET = Charset.forName("US-ASCII");
	public static long lastUpdated = 0;
	/**
	 * Read only by decrypt: when false, decrypt returns its input unchanged, while encrypt still
	 * encrypts.
	 */
	public static boolean encryptionEnabled = true;
	/** The unlicensed dialogs offer the subscription choice (one-time, monthly, annual) when set, else the one-time product. */
	public static boolean licensingEnabled = true;
	/**
	 * Day indices 0 to 6 picked by the last daysFromMask call, replaced with a new Vector on each
	 * call.
	 */
	Vector selectedDays;
	/**
	 * Indexed by hour 0 to 23; a schedule's START_TIME and END_TIME values are used directly as
	 * indexes, so they must stay in that range.
	 */
	private final String[] hourLabels = {"12 AM","1 AM","2 AM","3 AM","4 AM","5 AM","6 AM","7 AM",
			"8 AM","9 AM","10 AM","11 AM","12 PM","1 PM","2 PM","3 PM","4 PM","5 PM","6 PM","7 PM",
			"8 PM","9 PM","10 PM","11 PM",};
	/**
	 * Position matches the bit of the day mask: index 0 is bit value 1, index 6 is bit value 64.
	 */
	public String[] dayNames = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
	/**
	 * Sets bit i when daysArg[i] is exactly 1; any other value leaves the bit clear, and an array
	 * shorter than seven throws. Example: {1,0,0,0,0,0,1} gives 1 + 64 = 65, which daysFromMask
	 * turns back into Sun and Sat.
	 */
	public static int toDayMask(int[] daysArg) {
		int[] days = new int[7];
		int dayMask = 0;
		days[0] = daysArg[0];
		days[1] = daysArg[1];
		days[2] = daysArg[2];
		days[3] = daysArg[3];
		days[4] = daysArg[4];
		days[5] = daysArg[5];
		days[6] = daysArg[6];
		if (days[0]==1) {
			dayMask += 1;
		}
		if (days[1]==1) {
			dayMask += 2;
		}
		if (days[2]==1) {
			dayMask += 4;
		}
		if (days[3]==1) {
			dayMask += 8;
		}
		if (days[4]==1) {
			dayMask += 16;
		}
		if (days[5]==1) {
			dayMask += 32;
		}
		if (days[6]==1) {
			dayMask += 64;
		}
		return dayMask;
	}
	/**
	 * Builds one text entry per schedule: type, days, hour range and, for periodic sync, the
	 * interval. Only the first entry is followed by " and ", so two entries read as a pair, for
	 * example "Direct Push Every day 12 AM-11 PM  and Periodic Sync Every day 11 PM-12 AM 1 Hr". A
	 * null array gives an empty string.
	 */
	private String describeSchedules(PolicyValues[] scheduleArray) {
		StringBuffer stringbuffer = new StringBuffer();
		if (scheduleArray != null)
		{
			int count = scheduleArray.length;
			for (int index = 0; index< count; index++)
			{
				String s = "";
				// START_TIME and END_TIME travel in the policy type and policy value fields, as
				// loadSchedules and loadSchedulesByType map them.
				int start = scheduleArray[index].getPolicyType();
				int end = scheduleArray[index].getPolicyValue();
				String startLabel    = hourLabels[start];
				String endLabel        = hourLabels[end];
				int frequency = scheduleArray[index].getMinPassLength();
				// Only rows labelled ScheduleSync show an interval; a minute count other than 15,
				// 30, 60, 120 or 240 leaves it empty.
				if (scheduleArray[index].getLabel().equals("ScheduleSync"))
				{
					if (frequency == 15)
					{
						s = "15 Min";
					}
					else if (frequency == 30)
					{
						s = "30 Min";
					}
					else if (frequency == 60)
					{
						s = "1 Hr";
					}
					else if (frequency == 120)
					{
						s = "2 Hrs";
					}
					else if (frequency == 240)
					{
						s = "4 Hrs";
					}
				}
				else
				{
					s = "";
				}
				String daySelection;
				// DAY_SELECTION picks the day text: "Every" and "Week" give fixed words, and any
				// other value lists the days from the SYNC_DAYS mask.
				if (scheduleArray[index].signature.equals("Every"))
				{
					daySelection = "Every day";
				}
				else if (scheduleArray[index].signature.equals("Week"))    
				{
					daySelection = "Week Days";
				}
				else
				{
					daySelection = describeDays(scheduleArray[index].getWipeThreshold());
				}
				String syncLabel = scheduleArray[index].getLabel().equals("ScheduleSync") ? "Periodic Sync" : "Direct Push";
				String and = "";
				// The joiner is added after entry 0 only; with three or more entries the later
				// ones run together with no separator.
				if (index == 0)
				{
					and = " and ";
				}
				stringbuffer.append(syncLabel + " " + daySelection + " " + startLabel + "-" + endLabel + " " + s + and);
			}
		}
		return stringbuffer.toString();
	}

	/**
	 * Lists hours from startHour through endHour inclusive, wrapping from 23 to 0, as autoboxed
	 * Integers. Example: 22 and 2 give 22, 23, 0, 1, 2. Equal ends give the whole day plus the
	 * repeated hour, so 5 and 5 give 25 entries. Both arguments must be 0 to 23, or the loop never
	 * reaches endHour.
	 */
	public static Vector hourRange(int startHour, int endHour)
	{
		Vector vector = new Vector();
		vector.addElement(startHour);
		while(true)
		{
			startHour++;
			if (startHour==24)
			{
				startHour = 0;
			}
			if (startHour == endHour)    
			{
				vector.addElement(startHour);
				return vector;
			}
			vector.addElement(startHour);    
		}
	}
	/**
	 * Splits on each occurrence of delimiter and trims every piece. Empty pieces between
	 * delimiters are kept as "", but an empty or blank last piece is dropped: "a, b,,c," on ","
	 * gives "a", "b", "", "c". The returned Vector is the static tokens field, replaced by the
	 * next call.
	 */
	public static Vector splitString(String delimiter, String inputString){
		tokens = new Vector();
		tokenStart = 0;
		tokenEnd = inputString.indexOf(delimiter, tokenStart);
		token = "";
		while (tokenEnd >= 0) {
			try {
				token = inputString.substring(tokenStart, tokenEnd).trim();
			} catch (StringIndexOutOfBoundsException e) {
				if (token == null) {
					token = "";
				}
			}
			tokens.addElement(token);
			// Moves just one character past the match, so a delimiter longer than one character
			// leaves its remaining characters at the start of the next piece.
			tokenStart = tokenEnd + 1;
			tokenEnd = inputString.indexOf(delimiter, tokenStart);
			token = null;
		}
		try {
			token = inputString.substring(tokenStart).trim();
		} catch (StringIndexOutOfBoundsException e) {
			if (token == null) {
				token = "";
			}
		}

		// An empty input gives an empty Vector.
		if (token.length() > 0) {
			tokens.addElement(token);
		}

		token = null;
		token = null;
		return tokens;
	}
	/**
	 * Splits input so that each piece after the first starts with the delimiter; pieces are not
	 * trimmed and empty ones are skipped. With keepDelimiter set, a piece holding a record
	 * separator with text after it becomes two elements.
	 */
	public static Vector splitKeepDelimiter(String delimiter, String inputString, boolean keepDelimiter){
		Vector vector = new Vector();
		int stringlength = 0;
		tokenStart = 0;
		tokenEnd = inputString.indexOf(delimiter, tokenStart);
		token = "";
		while (tokenEnd >= 0) {
			token = inputString.substring(tokenStart, tokenEnd);
			if(token.length() > 0){
				String s ="";
				if(keepDelimiter) {
					// text after the record separator is added as its own element
					stringlength = token.indexOf("\u001E");
					try {
						if (stringlength >= 0) s = token.substring(stringlength + 1, token.length());
					}
					catch (StringIndexOutOfBoundsException e)
					{

					}
				}
				if (s.length() == 0) {
					vector.addElement(token);
				}
				else {
					token = inputString.substring(tokenStart, stringlength + tokenStart + 1);
					vector.addElement(token);
					vector.addElement(s);
				} 
			}
			// Starting the next piece at the delimiter itself, not past it, is what keeps the
			// delimiter: "a|b|c" split on "|" gives "a", "|b", "|c".
			tokenStart = tokenEnd;
			tokenEnd = inputString.indexOf(delimiter, tokenEnd+1);
			token = null;
		}
		token = inputString.substring(tokenStart);

		if (token.length() > 0) {
			vector.addElement(token);
		}

		token = null;
		token = null;
		return vector;
	}
	/**
	 * Reads Calendar fields 1, 2 and 5 (year, zero-based month, day of month) and pads month and
	 * day to two digits. A zero-based month of 2 becomes "03" and a day of 7 becomes "07", so the
	 * key always has four year digits and then four more.
	 */
	public static void buildDateKey() {
		Calendar calendar = Calendar.getInstance();
		yearOrMonth = calendar.get(1);
		dateKey = "" + yearOrMonth;
		yearOrMonth = calendar.get(2);
		yearOrMonth += 1;
		if (yearOrMonth < 10) {
			dateKey += "0";
		}
		dateKey += yearOrMonth;
		yearOrMonth = calendar.get(5);
		if (yearOrMonth < 10) {
			dateKey += "0";
		}
		dateKey += yearOrMonth;  
	}
	/**
	 * Returns true only when the default-charset bytes contain at least one ASCII digit and one
	 * ASCII letter and no byte in 33–47, 58–64, 91–96 or 123–125. Space, '~' and non-ASCII bytes
	 * count as none of these. Examples: "abc1" passes, "abc1!" and "abc" fail, and an empty string
	 * fails.
	 */
	public static boolean hasDigitAndLetter(String password) {
		boolean valid = true;
		boolean hasDigitBool = false;
		boolean hasLetterBool = false;
		boolean hasPunctuationBool = false;
		byte[] passwordBytes = password.getBytes();
		for (int index=0; index < passwordBytes.length; index++) {
			if (passwordBytes[index]>=48 && passwordBytes[index]<=57)    {
				hasDigitBool = true;
			}
			if ((passwordBytes[index]>=65 && passwordBytes[index]<=90) || 
					(passwordBytes[index]>=97 && passwordBytes[index]<=122)) {
				hasLetterBool = true;
			}
			if ((passwordBytes[index]>=33 && passwordBytes[index]<=47) ||
					(passwordBytes[index]>=58 && passwordBytes[index]<=64) ||
					(passwordBytes[index]>=91 && passwordBytes[index]<=96) ||
					(passwordBytes[index]>=123 && passwordBytes[index]<=125))
			{
				hasPunctuationBool = true;
			}
		}
		if ((hasDigitBool==false || hasLetterBool==false) || hasPunctuationBool==true)
		{
			valid = false;
		}
		return valid;
	}
	/**
	 * Returns a one-element array holding the first row whose SYNC_TYPE equals scheduleType, with
	 * its columns mapped into PolicyValues as in loadSchedules. If no row matches, or the query
	 * throws before a match, it returns an empty array instead. The database is closed in every
	 * case.
	 */
	private static PolicyValues[] loadSchedulesByType(Context context, String scheduleType) {
		PolicyValues[] schedules = new PolicyValues[1];
		AccountDatabase accountDatabase = new AccountDatabase(context);
		try {
			Cursor cursor = accountDatabase.queryTable("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash());
			if (cursor.moveToFirst()) {
				do {
					if (scheduleType.equals(cursor.getString(cursor.getColumnIndexOrThrow("SYNC_TYPE")))) {
						schedules[0] = new PolicyValues();
						schedules[0].frequencyValue = cursor.getInt(cursor.getColumnIndexOrThrow("KEY"));
						schedules[0].setLabel(cursor.getString(cursor.getColumnIndexOrThrow("SYNC_TYPE")));
						schedules[0].setPolicyType(cursor.getInt(cursor.getColumnIndexOrThrow("START_TIME")));
						schedules[0].setPolicyValue(cursor.getInt(cursor.getColumnIndexOrThrow("END_TIME")));
						schedules[0].setWipeThreshold(cursor.getInt(cursor.getColumnIndexOrThrow("SYNC_DAYS")));
						schedules[0].setMinPassLength(cursor.getInt(cursor.getColumnIndexOrThrow("FREQUENCY")));
						schedules[0].frequencyType = cursor.getInt(cursor.getColumnIndexOrThrow("ISACTIVE"));
						schedules[0].signature  = cursor.getString(cursor.getColumnIndexOrThrow("DAY_SELECTION"));
						break;	
					}
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			accountDatabase.close();
		}
		// The break above stops at the first match, so later rows of the same type never appear.
		return schedules[0] == null ? new PolicyValues[0] : schedules;
	}
	/**
	 * Lists the names of the days set in the mask, each followed by a space; 65 gives "Sun Sat ".
	 * It also resets selectedDays through daysFromMask.
	 */
	private String describeDays(int wipeThreshold) {
		Vector vector = new Vector();
		vector = daysFromMask(wipeThreshold);
		StringBuffer stringbuffer = new StringBuffer();
		for (int index = 0; index < vector.size(); index++)
		{
			stringbuffer.append(vector.elementAt(index).toString());
			stringbuffer.append(" ");
		}
		return stringbuffer.toString();
	}
	/**
	 * Same per-entry text as describeSchedules, but every entry ends with a single space instead
	 * of the one-time " and " joiner. It is used when only one schedule type is shown.
	 */
	private String describeSchedulesCompact(PolicyValues[] scheduleArray)
	{
		StringBuffer stringbuffer = new StringBuffer();
		if (scheduleArray != null)
		{
			int count = scheduleArray.length;
			for (int index = 0; index < count; index++)
			{
				String s = "";
				int start = scheduleArray[index].getPolicyType();
				int end = scheduleArray[index].getPolicyValue();
				String startLabel    = hourLabels[start];
				String endLabel       = hourLabels[end];
				int frequency = scheduleArray[index].getMinPassLength();
				if (scheduleArray[index].getLabel().equals("ScheduleSync"))
				{
					if (frequency == 15)
					{
						s = "15 Min";
					}
					else if (frequency == 30)
					{
						s = "30 Min";
					}
					else if (frequency == 60)
					{
						s = "1 Hr";
					}
					else if (frequency == 120)
					{
						s = "2 Hrs";
					}
					else if (frequency == 240)
					{
						s = "4 Hrs";
					}
				}
				else
				{
					s = "";
				}
				String daySelection;
				if (scheduleArray[index].signature.equals("Every"))
				{
					daySelection = "Every day";
				}
				else if (scheduleArray[index].signature.equals("Week"))
				{
					daySelection = "Week Days";
				}
				else
				{ 
					daySelection = describeDays(scheduleArray[index].getWipeThreshold());
				}
				String syncLabel = scheduleArray[index].getLabel().equals("ScheduleSync") ? "Periodic Sync" : "Direct Push";
				stringbuffer.append(syncLabel + " " + daySelection + " " + startLabel + "-" + endLabel + " " + s + " ");
			}
		}
		return stringbuffer.toString();
	}
	/**
	 * Decodes the algorithm name and key bytes from Base64 literals with Base64Coder. The same
	 * decoded name is passed to both SecretKeySpec and Cipher.getInstance, so the key and the
	 * cipher agree on algorithm. Any existing key is dropped first. The method is synchronized
	 * with clearCipher so a rebuild and a clear cannot interleave.
	 */
	public static synchronized void initCipher()
			throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException{
		byte[] algorithmNameBytes = null;
		String algorithmName = "";
		if (secretKey != null) {
			secretKey = null;
		}
		String algorithmNameB64 = "QUVT";
		String secretKeyB64 = "VGofs0ulXHTfP3LtwDKudf==";
		algorithmNameBytes = Base64Coder.decode(algorithmNameB64);
		algorithmName = new String(algorithmNameBytes);
		secretKey = new SecretKeySpec(Base64Coder.decode(secretKeyB64), algorithmName);
		cipher = Cipher.getInstance(algorithmName);     
	}
	/**
	 * Inserts the two default schedule rows: direct push from hour 0 to 23 on all days (mask 127),
	 * active, and periodic sync from 23 to 0 every 60 minutes on all days, inactive, both with
	 * DAY_SELECTION "Every". These are exactly the values hasDefaultSchedules looks for. Each data
	 * array must list values in fieldNames order.
	 */
	public static void resetSchedules(Context context) {
		String[] fieldNames = { "SYNC_TYPE", "START_TIME", "END_TIME",
			"SYNC_DAYS", "FREQUENCY", "ISACTIVE", "DAY_SELECTION" };
		PolicyValues policyValues = new PolicyValues();
		String[] data = new String[7];
		policyValues.setLabel("DirectPush");
		policyValues.setPolicyType(0);
		policyValues.setPolicyValue(23);
		policyValues.setWipeThreshold(127);
		policyValues.frequencyType = 1;
		data[0] = policyValues.getLabel();
		data[1] = String.valueOf(policyValues.getPolicyType());
		data[2] = String.valueOf(policyValues.getPolicyValue());
		data[3] = String.valueOf(policyValues.getWipeThreshold());
		// The direct push row never calls setMinPassLength, so FREQUENCY gets whatever
		// PolicyValues holds before that call.
		data[4] = String.valueOf(policyValues.getMinPassLength());
		data[5] = String.valueOf(policyValues.frequencyType);
		data[6] = "Every";
		AccountDatabase accountDatabase = new AccountDatabase(context);
		try {
			accountDatabase.insertRecord("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash(), fieldNames,
					data);
			policyValues = new PolicyValues();
			policyValues.setLabel("ScheduleSync");
			policyValues.setPolicyType(23);
			policyValues.setPolicyValue(0);
			policyValues.setWipeThreshold(127);
			policyValues.setMinPassLength(60);
			policyValues.frequencyType = 0;
			String[] scheduleData = { policyValues.getLabel(),
					String.valueOf(policyValues.getPolicyType()),
					String.valueOf(policyValues.getPolicyValue()),
					String.valueOf(policyValues.getWipeThreshold()),
					String.valueOf(policyValues.getMinPassLength()),
					String.valueOf(policyValues.frequencyType), "Every" };
			accountDatabase.insertRecord("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash(), fieldNames,
					scheduleData);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			accountDatabase.close();
		}
	}
	/**
	 * Returns true when the bytes contain at least one ASCII digit, no ASCII letter and no byte in
	 * the punctuation ranges used above. Spaces, '~' and non-ASCII bytes do not change the result,
	 * so "1 2" passes while "12a" and "1-2" fail; an empty string fails.
	 */
	public static boolean isDigitsOnly(String sourceString) {
		boolean valid = true;
		boolean hasDigitBool = false;
		boolean hasLetterBool = false;
		boolean hasPunctuationBool = false;
		byte[] passwordBytes = sourceString.getBytes();
		for (int index=0; index < passwordBytes.length; index++) {
			if (passwordBytes[index]>=48 && passwordBytes[index]<=57)    {
				hasDigitBool = true;
			}
			if ((passwordBytes[index]>=65 && passwordBytes[index]<=90) || 
					(passwordBytes[index]>=97 && passwordBytes[index]<=122)) {
				hasLetterBool = true;
			}
			if ((passwordBytes[index]>=33 && passwordBytes[index]<=47) ||
					(passwordBytes[index]>=58 && passwordBytes[index]<=64) ||
					(passwordBytes[index]>=91 && passwordBytes[index]<=96) ||
					(passwordBytes[index]>=123 && passwordBytes[index]<=125))
			{
				hasPunctuationBool = true;
			}
		}
		if ((hasDigitBool==false || hasLetterBool) || hasPunctuationBool==true)
		{
			valid = false;
		}
		return valid;
	}
	/**
	 * Drops the key, the cipher and the cached texts and byte arrays; the next encrypt or decrypt
	 * rebuilds the key and cipher through initCipher.
	 */
	public static synchronized void clearCipher() {
		secretKey = null;
		cipher = null;
		decryptedText = null;
		encryptedText = null;
		encryptedBytes = null;
		decryptedBytes = null;
	}
	/**
	 * Reloads every schedule row into the static schedules field. It returns true only if there is
	 * both a DirectPush row with hours 0 to 23, mask 127 and "Every", and a ScheduleSync row with
	 * hours 23 to 0, 60 minutes, mask 127 and "Every", the pair resetSchedules inserts. ISACTIVE
	 * is not compared, and a null load result gives false.
	 */
	public static boolean hasDefaultSchedules(Context context) {
		boolean hasDirectPush = false;
		boolean hasPeriodicSync = false;

		schedules = loadSchedules(context);

		int directPushFound = 0;

		if(schedules != null){
			int length = schedules.length;
			for(int index = 0; index < length; index++){
				if(schedules[index].getLabel().equals("DirectPush")){
					int start = schedules[index].getPolicyType();

					int end = schedules[index].getPolicyValue();

					String daySelection = schedules[index].signature;

					if(start == 0 && end == 23 && 127 == schedules[index].getWipeThreshold() 
							&& daySelection.equals("Every"))
					{
						directPushFound = 1;
						break;
					}
				}
			}
		}
		int length = schedules != null ? schedules.length : 0;
		int syncFound = 0;
		if(schedules != null)
		{
			for(int index = 0; index < length; index++){
				if(schedules[index].getLabel().equals("ScheduleSync")){
					int start = schedules[index].getPolicyType();

					int end = schedules[index].getPolicyValue();

					String daySelection = schedules[index].signature;

					int frequency= schedules[index].getMinPassLength();

					if(start == 23 && end == 0 && frequency == 60 && 127 == schedules[index].getWipeThreshold() 
							&& daySelection.equals("Every")){
						syncFound = 1;
						break;
					}
				}
			}
		}
		if(directPushFound != 0 && syncFound!= 0){
			hasDirectPush = true;
			hasPeriodicSync = true;
		}
		return (hasDirectPush && hasPeriodicSync);
	}
	/**
	 * The first test reduces to hasDigitBool, so the result is true whenever there is at least one
	 * ASCII digit and no byte in the punctuation ranges. Letters do not affect it: "12" and "a1"
	 * give true, while "abc" and "1.5" give false.
	 */
	public static boolean isPlainNumeric(String sourceString) {
		boolean containsNonNumerics = false;
		boolean hasDigitBool = false;
		boolean hasLetterBool = false;
		boolean hasPunctuationBool = false;
		byte[] passwordBytes = sourceString.getBytes();
		for (int index=0; index < passwordBytes.length; index++) {
			if (passwordBytes[index]>=48 && passwordBytes[index]<=57)    {
				hasDigitBool = true;
			}
			if ((passwordBytes[index]>=65 && passwordBytes[index]<=90) || 
					(passwordBytes[index]>=97 && passwordBytes[index]<=122)) {
				hasLetterBool = true;
			}
			if ((passwordBytes[index]>=33 && passwordBytes[index]<=47) ||
					(passwordBytes[index]>=58 && passwordBytes[index]<=64) ||
					(passwordBytes[index]>=91 && passwordBytes[index]<=96) ||
					(passwordBytes[index]>=123 && passwordBytes[index]<=125))
			{
				hasPunctuationBool = true;
			}
		}
		if (hasDigitBool || (hasDigitBool && hasLetterBool))
		{
			containsNonNumerics = true;
		}
		if (hasPunctuationBool)
		{
			containsNonNumerics = false;
		}
		return containsNonNumerics;
	}
	/**
	 * Under the default charset, any byte of a non-ASCII character has its high bit set and reads
	 * as negative, which is what the "< 0" test catches. The test stops at the first such byte,
	 * and an empty string gives false.
	 */
	public static boolean containsNonAscii(String sourceString)
	{
		boolean isInvalid = false;
		byte[] stringBytes = sourceString.getBytes();
		for (int index=0; index<stringBytes.length; index++)
		{
			if (stringBytes[index] < 0 || stringBytes[index] > 127)
			{
				isInvalid = true;
				break;
			}
		}
		return isInvalid;
	}
	/**
	 * Sizes the array from countTableRows, then fills it in cursor order, mapping KEY, SYNC_TYPE,
	 * START_TIME, END_TIME, SYNC_DAYS, FREQUENCY, ISACTIVE and DAY_SELECTION to frequencyValue,
	 * label, policy type, policy value, wipe threshold, min pass length, frequencyType and
	 * signature. It returns null if counting throws, and slots stay null if the cursor yields
	 * fewer rows than counted.
	 */
	private static PolicyValues[] loadSchedules(Context context)
	{
		AccountDatabase accountDatabase = new AccountDatabase(context);
		PolicyValues[] schedules = null;
		try
		{
			schedules = new PolicyValues[accountDatabase.countTableRows("DB_EAS_PERIODIC_SYNC"+HashUtil.keyHash())];
			Cursor cursor = accountDatabase.queryTable("DB_EAS_PERIODIC_SYNC"+HashUtil.keyHash());
			if (cursor.moveToFirst())
			{
				// This local counter shadows the static counter field, which this method leaves
				// untouched.
				int counter = 0;
				do
				{
					schedules[counter] = new PolicyValues();
					schedules[counter].frequencyValue = cursor.getInt(cursor.getColumnIndexOrThrow("KEY"));
					schedules[counter].setLabel(cursor.getString(cursor.getColumnIndexOrThrow("SYNC_TYPE")));
					schedules[counter].setPolicyType(cursor.getInt(cursor.getColumnIndexOrThrow("START_TIME")));
					schedules[counter].setPolicyValue(cursor.getInt(cursor.getColumnIndexOrThrow("END_TIME")));
					schedules[counter].setWipeThreshold(cursor.getInt(cursor.getColumnIndexOrThrow("SYNC_DAYS")));
					schedules[counter].setMinPassLength(cursor.getInt(cursor.getColumnIndexOrThrow("FREQUENCY")));
					schedules[counter].frequencyType= cursor.getInt(cursor.getColumnIndexOrThrow("ISACTIVE"));
					schedules[counter].signature = cursor.getString(cursor.getColumnIndexOrThrow("DAY_SELECTION"));
					counter++;
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			accountDatabase.close();
		}
		return schedules;
	}
	/**
	 * A null input is returned as null. Otherwise the default-charset bytes are encrypted with the
	 * shared key and the result is Base64-encoded by Base64Coder. The cipher is built first if
	 * needed. Any failure, including a failed initCipher that leaves cipher null, is printed and
	 * yields "".
	 */
	public static String encrypt(String cleartext) {
		if(cleartext != null){
		if(secretKey == null || cipher == null){
			try{
				initCipher();
			}catch(Exception e){e.printStackTrace();}
		}
		// Resetting to "" before the try is what makes a failed encryption return an empty string
		// rather than the previous result.
		encryptedText="";
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] cleartextBytes = cipher.doFinal(cleartext.getBytes());
			encryptedText = Base64Coder.encode(cleartextBytes,cleartextBytes.length);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		cleartext = encryptedText;
		}
		return cleartext;
	} 
	/**
	 * The inverse of encrypt: it Base64-decodes, decrypts with the shared key and builds a String
	 * with the default charset, so decrypt(encrypt(s)) gives s back when both succeed with the
	 * same key. Null passes through, and when encryptionEnabled is false the input is returned as
	 * is.
	 */
	public static String decrypt(String encryptedString)
	{
		if(encryptedString != null){
		if(secretKey == null || cipher == null){
			try{
				initCipher();
			}catch(Exception e){e.printStackTrace();}
		}
		if(encryptionEnabled){
			// Resetting to null makes any failure, such as bad Base64 or a padding error, return
			// null instead of a stale earlier result.
			decryptedText = null;
			try
			{
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
				encryptedBytes = Base64Coder.decode(encryptedString);
				decryptedBytes = cipher.doFinal(encryptedBytes);
				decryptedText = new String(decryptedBytes);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			encryptedString = decryptedText;
		}
		}
		return encryptedString;
	}
	/**
	 * Percent-encodes a fixed set of characters, space, line breaks and the listed punctuation
	 * including '-' and '~', and copies everything else unchanged, including '.', '_', '@', '!',
	 * quotes and non-ASCII characters. For example "a b/c" becomes "a%20b%2Fc". Null gives null.
	 */
	public static String urlEncode(String string){
		if(string == null)
			return null;
		StringBuffer buffer = new StringBuffer(string.length());
		for(int i = 0; i < string.length(); i++){
			char charAt = string.charAt(i);
			switch(charAt){
			case ' ':
				buffer.append("%20");
				break;
			case '#':
				buffer.append("%23");
				break;
			case '$':
				buffer.append("%24");
				break;
			case '%':
				buffer.append("%25");
				break;
			case '&':
				buffer.append("%26");
				break;
			case '+':
				buffer.append("%2B");
				break;
			case ',':
				buffer.append("%2C");
				break;
			case '-':
				buffer.append("%2D");
				break;
			case '/':
				buffer.append("%2F");
				break;
			case ':':
				buffer.append("%3A");
				break;
			case ';':
				buffer.append("%3B");
				break;
			case '<':
				buffer.append("%3C");
				break;
			case '=':
				buffer.append("%3D");
				break;
			case '>':
				buffer.append("%3E");
				break;
			case '?':
				buffer.append("%3F");
				break;
			case '[':
				buffer.append("%5B");
				break;
			case '\\':
				buffer.append("%5C");
				break;
			case ']':
				buffer.append("%5D");
				break;
			case '^':
				buffer.append("%5E");
				break;
			case '`':
				buffer.append("%60");
				break;
			case '{':
				buffer.append("%7B");
				break;
			case '|':
				buffer.append("%7C");
				break;
			case '}':
				buffer.append("%7D");
				break;
			case '~':
				buffer.append("%7E");
				break;
			case '\n':
				buffer.append("%0A");
				break;
			case '\r':
				buffer.append("%0D");
				break;
			default:
				buffer.append(charAt);
				break;
			}
		}
		return buffer.toString();
	}
	/**
	 * Encodes with the UTF-8 charset; a two-byte character such as "é" adds two bytes. Null gives
	 * null.
	 */
	public static byte[] toUtf8Bytes(String string){
		Charset charset = UTF8_CHARSET;
		if(string == null)
			return null;
		ByteBuffer encoded = charset.encode(CharBuffer.wrap(string));
		// The encoder's buffer can be larger than its content, so exactly limit() bytes are
		// copied.
		byte[] bytes = new byte[encoded.limit()];
		encoded.get(bytes);
		return bytes;
	}
	/**
	 * Reads the DIRECT_PUSH and PERIODIC_SYNC flags from the first settings row and stores a text
	 * summary under "SCHEDULE_LIST". It also updates the static schedules field. If there is no
	 * settings row, both flags stay 0 and the text is "No Schedules". If an exception is thrown,
	 * the bundle is returned without the key.
	 */
	public final Bundle getScheduleBundle(Context context)
	{
		AccountDatabase accountDatabase = new AccountDatabase(context);
		Bundle bundle = new Bundle();
		try
		{
			int directPush = 0;
			int periodicSync = 0;
			String scheduleList = "";
			Cursor cursor = accountDatabase.queryTable("DB_EAS_SETTINGS"+ HashUtil.keyHash());
			if (cursor.moveToFirst())
			{
				directPush= cursor.getInt(cursor.getColumnIndexOrThrow("DIRECT_PUSH"));
				periodicSync = cursor.getInt(cursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
			}
			cursor.close();
			// Both flags 1 lists all rows joined with " and "; exactly one flag 1 lists only that
			// type's first row in compact form. A flag value other than 0 or 1 matches no branch,
			// leaving "" and the previous schedules.
			if (directPush == 1 && periodicSync == 1)
			{
				schedules = loadSchedules(context);
				scheduleList = describeSchedules(schedules);
			}
			else if (directPush == 1 && periodicSync == 0)
			{
				schedules = loadSchedulesByType(context, "DirectPush");
				scheduleList = describeSchedulesCompact(schedules);
			}
			else if (directPush == 0 && periodicSync == 1)
			{
				schedules = loadSchedulesByType(context, "ScheduleSync");
				scheduleList = describeSchedulesCompact(schedules);
			}
			else if (directPush == 0 && periodicSync == 0)
			{
				schedules = null;
				scheduleList = "No Schedules";
			}
			bundle.putString("SCHEDULE_LIST", scheduleList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			accountDatabase.close();
		}
		return bundle;
	}
	
	/**
	 * Walks the low seven bits of the mask from bit 0 (Sun) to bit 6 (Sat), returning the names of
	 * set days and storing their indices in selectedDays. Example: 65 gives ["Sun", "Sat"] and
	 * selectedDays [0, 6], and 127 gives all seven days.
	 */
	public final Vector daysFromMask(int dayMask)
	{
		Vector days = new Vector();
		selectedDays = new Vector();
		byte dayvalue = (byte) dayMask;
		for (int i2 = 0; i2 < 7; i2++)
		{
			byte bit;
			bit = (byte) (dayvalue & (byte) 1);
			if (bit == (byte) 1)
			{
				days.addElement(dayNames[i2]);
				selectedDays.addElement(i2);
			}
			// The byte cast keeps only the low eight bits, and only seven shifts are read, so bits
			// above 6, including any sign bits shifted in, never affect the result.
			dayvalue = (byte) (dayvalue >> 1);
		}
		return days;
	}
}
