/*
 * Applies Exchange ActiveSync provisioning responses to an Account's security policy and persists
 * accounts. A response arrives as a Vector of string tokens in which a tag such as <PolicyKey> is
 * followed by its value. handlePolicy and handlePolicyAck keep that vector in responseLines only
 * for one call, so findPolicyValue works only while handlePolicy runs. handlePolicy reads the
 * status, policy key and limits, flags whether the password rules changed, then calls saveAccount.
 * saveAccount inserts or updates the account's own table, the ACCOUNTS preferences and the
 * accounts list.
 */
package com.galmeren.eas.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.provider.StringCipher;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

public final class PolicyHandler {

	/**
	 * This class only ever sets it to true, when a response contains <RemoteWipe>.
	 */
	public static boolean policyUpdateRequired = false;

	/**
	 * Replaced by the caller's vector at the start of each handler and set to null at the end of
	 * handlePolicy, and of handlePolicyAck when it succeeds.
	 */
	private Vector responseLines = new Vector();

	public static PolicyHandler instance = null;

	/**
	 * Each key is matched against whole tokens with Vector.indexOf, so its value must be the next
	 * token. inactiveTimeKey and inactivityTimeKey hold the same tag, so one token feeds both the
	 * inactive time and the AE frequency value. deviceWipeKey and failedAttemptsKey likewise share
	 * one tag.
	 */
	String inactiveTimeKey = "<MaxInactivityTimeDeviceLock>";
	String allowSimplePassKey = "<AllowSimpleDevicePassword>";
	String aeFrequencyKey = "";
	String deviceWipeKey = "<MaxDevicePasswordFailedAttempts>";
	String passwordCodeKey = "<DevicePasswordEnabled>";
	String minPassLengthKey = "<MinDevicePasswordLength>";
	String inactivityTimeKey = "<MaxInactivityTimeDeviceLock>";
	String failedAttemptsKey = "<MaxDevicePasswordFailedAttempts>";
	String passwordExpirationKey = "<DevicePasswordExpiration>";
	String maxAttachmentKey = "<MaxAttachmentSize>";
	String signatureKey = "<RequireSignedSMIMEMessages>";

	public PolicyHandler() {
	}

	/**
	 * Reads a value from the 2.5-style parm list, which is expected as one string in token 12.
	 * Returns -1 when the prefix is absent or starts the string at index 0. The digits run from
	 * the end of the prefix to the next quote. Example: for a token with other text followed by
	 * the MinimumPasswordLength parm and value="6"/>, the substring is 6 and the result is 6. A
	 * non-numeric value throws NumberFormatException to the caller.
	 */
	private int findPolicyValue(String prefix) {
		String policyData = ((String) responseLines.elementAt(12)).toString();
		int valueStart = policyData.indexOf(prefix);
		if (valueStart <= 0)
			return -1;
		valueStart += prefix.length();
		return Integer.parseInt(policyData.substring(valueStart, policyData.indexOf("\"", valueStart + 1)));
	}

	/**
	 * Writes the 29 columns of the account's table, named DB_EAS_ACCOUNT plus the hash of the
	 * email, as two parallel arrays, so each column and its value must share an index. With no
	 * matching row the account is new: the password is encrypted and the account is registered in
	 * preferences and in the accounts list. An existing row is updated in place. Errors are
	 * printed and swallowed, and the finally closes the database.
	 */
	public static void saveAccount(Account account, Context context) {
		AccountDatabase accountdatabase = new AccountDatabase(context);
		try {
			String columns[] = new String[29];
			String values[] = new String[29];
			columns[0] = "SERVER_NAME";
			columns[1] = "SSL";
			columns[2] = "USERNAME";
			columns[3] = "PASSWORD";
			columns[4] = "DOMAIN";
			columns[5] = "EMAIL";
			columns[6] = "SERVER_TYPE";
			columns[7] = "POLICY_AEFrqType";
			columns[8] = "POLICY_AEFrqValue";
			columns[9] = "MIN_PASS_LENGTH";
			columns[10] = "PASS_COMPLEXCITY";
			columns[11] = "DEVICE_WIPE";
			columns[12] = "POLICY";
			columns[13] = "HAS_NEW_POLICY";
			columns[14] = "DEV_PASS_ENABLED";
			columns[15] = "DEV_ENCRYPT";
			columns[16] = "ATT_ENABLED";
			columns[17] = "INACTIVE_TIME";
			columns[18] = "MAX_ATT_SIZE";
			columns[19] = "ALLOW_SIMPLE_PASS";
			columns[20] = "REMEMBER_PIN";
			columns[21] = "LAST_LOGIN";
			columns[22] = "SIGNATURE";
			columns[23] = "DEVICE_PASSWORD_EXPIRATION";
			columns[24] = "IGNORE_SSL";
			columns[25] = "PIN";
			columns[26] = "CONFIRM_PIN";
			columns[27] = "ACCOUNT_TYPE";
			columns[28] = "CONTACT_NATIVE";
			// Index 3 and indexes 21 to 28 stay null here and are set in the branch below; index
			// 20 is overwritten on update.
			values[0] = account.getServerName();
			values[1] = String.valueOf(account.isSslEnabled());
			values[2] = account.getUsername();
			values[4] = account.getDomain();
			values[5] = account.getEmail();
			values[6] = account.getServerType();
			values[7] = String.valueOf(account.getAeFrequencyType());
			values[8] = String.valueOf(account.getAeFrequencyValue());
			values[9] = String.valueOf(account.getMinPassLength());
			values[10] = String.valueOf(account.getPassComplexity());
			values[11] = String.valueOf(account.getDeviceWipe());
			values[12] = account.getPolicy();
			values[13] = String.valueOf(account.hasNewPolicy());
			values[14] = String.valueOf(account.isDevPassEnabled());
			values[15] = String.valueOf(account.isDevEncrypt());
			values[16] = String.valueOf(account.isAttEnabled());
			values[17] = String.valueOf(account.getAeFrequencyValue());
			values[18] = String.valueOf(account.getMaxAttSize());
			values[19] = String.valueOf(account.isAllowSimplePass());
			values[20] = String.valueOf(account.isRememberPin());
			(new StringBuilder("inactivity time ")).append(account.getAeFrequencyValue());
			(new StringBuilder("account.getMinPassLength() ")).append(account.getMinPassLength());
			(new StringBuilder("account.getPassComplexcity() ")).append(account.getPassComplexity());
			// ACCOUNTS maps a running index to each account's email; its current size serves below
			// as the next key.
			SharedPreferences sharedpreferences = context.getSharedPreferences("ACCOUNTS", 0);
			Map map = sharedpreferences.getAll();
			android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
			
			if (map != null)
				(new StringBuilder()).append(map.size());
			
			// Queries the account's own table for rows whose EMAIL equals this email; the row
			// count decides between insert and update.
			Cursor cursor = accountdatabase.queryWhere((new StringBuilder("DB_EAS_ACCOUNT")).append(HashUtil.hashOf(values[5])).toString(), columns[5], values[5]);
			StringCipher stringcipher = new StringCipher();

			try {
				// A failure here is printed and not rethrown, so saving continues.
				stringcipher.initBackupKey();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			
			if (cursor.getCount() == 0) {
				// The cipher is cleared right after the one encryption that needs it.
				values[3] = stringcipher.encryptIfEnabled(account.getPassword());
				stringcipher.clear();
				// Calendar field 5 is DAY_OF_MONTH, so LAST_LOGIN holds only the day number, for
				// example 17 on the 17th of a month.
				values[21] = String.valueOf(Calendar.getInstance().get(5));
				values[22] = account.getSignature();
				values[23] = String.valueOf(account.getPasswordExpiration());
				values[24] = String.valueOf(account.isIgnoreSsl());
				(new StringBuilder("account.getPIN() ")).append(account.getPin());
				(new StringBuilder("account.getConfirmPIN() ")).append(account.getConfirmPin());
				values[25] = account.getPin();
				values[26] = account.getConfirmPin();
				values[27] = Integer.toString(account.getAccountType());
				values[28] = Integer.toString(0);
				// While EASSync.flgRestoring is set, the table insert and the preference commit
				// are skipped, but the accounts-list row below is still written.
				if (!EASSync.flgRestoring)
					accountdatabase.insertRecord((new StringBuilder("DB_EAS_ACCOUNT")).append(HashUtil.hashOf(values[5])).toString(), columns, values);
				
				// The key is the entry count before adding: with accounts stored under "0" and
				// "1", this one goes under "2".
				editor.putString((new StringBuilder()).append(map.size()).toString(), values[5]);
				
				if (!EASSync.flgRestoring)
					editor.commit();
				
				RecordDatabase recorddatabase = new RecordDatabase(context);

				try {
					String listColumns[] = {
						"EMAIL", "ISDEFAULT", "USERNAME"
					};
					String listValues[] = new String[3];
					listValues[0] = account.getEmail();
					listValues[1] = "";
					listValues[2] = account.getEmail();
					// The first account added while no row is default gets ISDEFAULT 1; later ones
					// get 0. The list's USERNAME column holds the email, not the login name.
					Cursor defaultCursor = recorddatabase.queryWhere("DB_EAS_ACCOUNTSLIST", listColumns[1], "1");

					if (defaultCursor.getCount() == 0)
						listValues[1] = "1";
					else
						listValues[1] = "0";
					
					defaultCursor.close();
					(new StringBuilder()).append(listValues[0]).append(" values to be inserted accountlist ").append(listValues[1]);
					recorddatabase.insertRecords("DB_EAS_ACCOUNTSLIST", listColumns, listValues);
				} catch (Exception exception1) {
					exception1.printStackTrace();
					
				} finally {
					recorddatabase.close();
				}
			} else {
				values[3] = account.getPassword();
				cursor.moveToFirst();
				// On update, REMEMBER_PIN and LAST_LOGIN come from the stored row, overriding the
				// account's value at index 20, so an update keeps what was stored for both.
				values[20] = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("REMEMBER_PIN")));
				values[21] = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				values[22] = account.getSignature();
				values[23] = String.valueOf(account.getPasswordExpiration());
				values[24] = String.valueOf(account.isIgnoreSsl());
				values[25] = account.getPin();
				values[26] = account.getConfirmPin();
				values[27] = Integer.toString(account.getAccountType());
				// An insert writes 0 here; an update takes the account's current setting.
				values[28] = Integer.toString(account.getContactNative());
				if (!EASSync.flgRestoring)
					accountdatabase.updateRecord((new StringBuilder("DB_EAS_ACCOUNT")).append(HashUtil.hashOf(values[5])).toString(), columns, values);
				
			}
			cursor.close();
		} catch (Exception exception2) {
			exception2.printStackTrace();
		} finally {
			accountdatabase.close();
		}
	}

	/**
	 * With more than 11 tokens and both the first and last <Status> values equal to "1", it reads
	 * the full policy. With 11 or fewer tokens it handles only a bare key, a wipe request or a
	 * reply carrying no policy. The cipher is set up first and cleared after the save.
	 */
	public final void handlePolicy(Context context, Account account, Vector vector)
																					throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		responseLines = vector;
		(new StringBuilder("handlePolicy resp: ")).append(responseLines);
		ScheduleManager.initCipher();
		// indexOf returns -1 when no <Status> token exists, so the +1 makes both reads fall on
		// token 0.
		int firstStatusIndex = responseLines.indexOf("<Status>") + 1;
		String firstStatus = ((String) responseLines.elementAt(firstStatusIndex)).trim();
		int lastStatusIndex = responseLines.lastIndexOf("<Status>") + 1;
		String lastStatus = ((String) responseLines.elementAt(lastStatusIndex)).trim();
		(new StringBuilder()).append(responseLines.indexOf("<Status>")).append("status1").append(firstStatus);
		(new StringBuilder()).append(responseLines.lastIndexOf("<Status>")).append("status2").append(lastStatus);
		responseLines.toString();
		// The two size checks are exclusive: this one needs more than 11 tokens, the later one 11
		// or fewer.
		if (responseLines.size() > 11)
			if (firstStatus.equals("1") && lastStatus.equals("1")) {
				int policyKeyIndex = responseLines.indexOf("<PolicyKey>");
				// Old length and complexity are captured before any parsing, so the change check
				// at the end can compare them.
				int oldMinPassLength = account.getMinPassLength();
				int oldPassComplexity = account.getPassComplexity();
				String policyKey = ((String) responseLines.elementAt(policyKeyIndex + 1)).toString();
				// A value starting with '<' is the next tag, meaning the key was empty, so the
				// stored policy is kept.
				if (!policyKey.startsWith("<"))
					account.setPolicy(policyKey);
				// A wipe request takes priority: the flag is raised and no limits are parsed, so
				// the account's limits stay as they were.
				if (responseLines.indexOf("<RemoteWipe>") > 0)
					policyUpdateRequired = true;
				else if (account.getServerType().equals("2.5")) {
					// Protocol 2.5 carries its limits as parm attributes in token 12. A missing
					// length or complexity defaults to 4 and 1; other missing values are stored as
					// -1.
					account.setAeFrequencyType(findPolicyValue("<parm name=\"AEFrequencyType\" value=\""));
					account.setAeFrequencyValue(findPolicyValue("<parm name=\"AEFrequencyValue\" value=\""));
					account.setDeviceWipeThreshold(findPolicyValue("<parm name=\"DeviceWipeThreshold\" value=\""));
					int minPassLength = findPolicyValue("<parm name=\"MinimumPasswordLength\" value=\"");
					if (minPassLength == -1)
						minPassLength = 4;
					account.setMinPassLength(minPassLength);
					int passwordComplexity = findPolicyValue("<parm name=\"PasswordComplexity\" value=\"");
					if (passwordComplexity == -1)
						passwordComplexity = 1;
					account.setPasswordComplexity(passwordComplexity);
				} else {
					(new StringBuilder("2007 policy ")).append(responseLines);
					// Each 2007-style limit comes from the token after its tag. A tag at index 0
					// counts as absent, and a non-numeric value leaves the old setting except
					// where a default is given.
					int inactiveTimeIndex = responseLines.indexOf(inactiveTimeKey);
					if (inactiveTimeIndex > 0)
						try {
							account.setInactiveTime(Integer.parseInt((String) responseLines.elementAt(inactiveTimeIndex + 1)));
						} catch (Exception exception7) {
							(new StringBuilder("Exception: ")).append(exception7.getMessage());
						}
					int allowSimplePassIndex = responseLines.indexOf(allowSimplePassKey);
					if (allowSimplePassIndex > 0)
						try {
							// A value of 1 maps to complexity 0. A value of 0, any other number, a
							// parse failure or a missing tag all map to 1.
							int allowSimplePass = Integer.parseInt((String) responseLines.elementAt(allowSimplePassIndex + 1));
							if (allowSimplePass == 0)
								account.setPasswordComplexity(1);
							else if (allowSimplePass == 1)
								account.setPasswordComplexity(0);
							else
								account.setPasswordComplexity(1);
						} catch (Exception exception6) {
							(new StringBuilder("Exception: ")).append(exception6.getMessage());
							account.setPasswordComplexity(1);
						}
					else
						account.setPasswordComplexity(1);
					int deviceWipeIndex = responseLines.indexOf(deviceWipeKey);
					if (deviceWipeIndex > 0)
						try {
							account.setDeviceWipe(Integer.parseInt((String) responseLines.elementAt(deviceWipeIndex + 1)));
						} catch (Exception exception5) {
							(new StringBuilder("Exception: ")).append(exception5.getMessage());
						}
					int passwordEnabledIndex = responseLines.indexOf(passwordCodeKey);
					if (passwordEnabledIndex > 0)
						try {
							account.setPasswordCode(Integer.parseInt((String) responseLines.elementAt(passwordEnabledIndex + 1)));
						} catch (Exception exception4) {
							(new StringBuilder("Exception: ")).append(exception4.getMessage());
						}
					int minPassLengthIndex = responseLines.indexOf(minPassLengthKey);
					if (minPassLengthIndex > 0)
						try {
							// A length of 0 or less, a parse failure or a missing tag all give the
							// default 4.
							int minPassLength = Integer.parseInt((String) responseLines.elementAt(minPassLengthIndex + 1));
							if (minPassLength > 0)
								account.setMinPassLength(minPassLength);
							else
								account.setMinPassLength(4);
						} catch (Exception exception3) {
							(new StringBuilder("Exception: ")).append(exception3.getMessage());
							account.setMinPassLength(4);
						}
					else
						account.setMinPassLength(4);
					int aeFrequencyIndex = responseLines.indexOf(inactivityTimeKey);
					if (aeFrequencyIndex > 0)
						try {
							account.setAeFrequencyValue(Integer.parseInt((String) responseLines.elementAt(aeFrequencyIndex + 1)));
						} catch (Exception exception2) {
							(new StringBuilder("Exception: ")).append(exception2.getMessage());
						}
					int wipeThresholdIndex = responseLines.indexOf(failedAttemptsKey);
					if (wipeThresholdIndex > 0)
						try {
							account.setDeviceWipeThreshold(Integer.parseInt((String) responseLines.elementAt(wipeThresholdIndex + 1)));
						} catch (Exception exception1) {
							(new StringBuilder("Exception: ")).append(exception1.getMessage());
						}
					int maxAttSizeIndex = responseLines.indexOf(maxAttachmentKey);
					if (maxAttSizeIndex > 0)
						try {
							account.setMaxAttSize(Integer.parseInt((String) responseLines.elementAt(maxAttSizeIndex + 1)));
						} catch (Exception exception) {
							(new StringBuilder("Exception: ")).append(exception.getMessage());
						}
					// A missing expiration or signature tag stores -1. A tag found at index 0
					// matches neither branch, so that value stays as it was.
					int passwordExpirationIndex = responseLines.indexOf(passwordExpirationKey);
					if (passwordExpirationIndex > 0)
						try {
							account.setDevicePasswordExpiration(Long.parseLong((String) responseLines.elementAt(passwordExpirationIndex + 1)));
						} catch (Exception exception8) {
							(new StringBuilder("Exception: ")).append(exception8.getMessage());
						}
					else if (passwordExpirationIndex == -1)
						account.setDevicePasswordExpiration(-1L);
					int signatureIndex = responseLines.indexOf(signatureKey);
					if (signatureIndex > 0)
						try {
							account.setSignatureFlag(Integer.parseInt((String) responseLines.elementAt(signatureIndex + 1)));
						} catch (Exception exception9) {
						}
					else if (signatureIndex == -1)
						account.setSignatureFlag(-1);
				}
				(new StringBuilder("account.getMinPassLength() ")).append(account.getMinPassLength());
				(new StringBuilder()).append(account.hasNewPolicy()).append(" oldMinPassLength ").append(oldMinPassLength);
				(new StringBuilder("account.getPassComplexcity() ")).append(account.getPassComplexity());
				// A -1 on either side means there is nothing to compare, so the flag becomes 0.
				// Otherwise a change in length or complexity sets the flag and saves the previous
				// values under CHANGEDPOLICIES plus the email hash. Example: old 4 and 1 against
				// new 6 and 1 gives flag 1 and stores 4 and 1.
				if (oldMinPassLength == -1 || oldPassComplexity == -1 || account.getMinPassLength() == -1 || account.getPassComplexity() == -1)
					account.setHasNewPolicy(0);
				else if (oldMinPassLength == account.getMinPassLength() && oldPassComplexity == account.getPassComplexity())
					account.setHasNewPolicy(0);
				else {
					account.setHasNewPolicy(1);
					(new StringBuilder("     account.setHasNewPolicy")).append(account.hasNewPolicy());
					android.content.SharedPreferences.Editor editor = context.getSharedPreferences((new StringBuilder("CHANGEDPOLICIES")).append(HashUtil.hashOf(account.getEmail())).toString(), 0).edit();
					editor.putInt("PASS_COMPLEXCITY", oldPassComplexity);
					editor.putInt("MIN_PASS_LENGTH", oldMinPassLength);
					editor.commit();
				}
			}
		if (responseLines.size() <= 11) {
			// When a key is present, the token just before it must parse to 1 for the key after it
			// to be stored; a key at index 0 is ignored.
			int policyKeyIndex = responseLines.indexOf("<PolicyKey>");
			// A short reply without <PolicyKey> either requests a wipe or resets the account to no
			// key, length 4, complexity 1 and no new-policy flag.
			if (policyKeyIndex < 0) {
				if (responseLines.indexOf("<RemoteWipe>") >= 0)
					policyUpdateRequired = true;
				else {
					account.setHasNewPolicy(0);
					account.setPolicy("");
					account.setMinPassLength(4);
					account.setPasswordComplexity(1);
				}
			} else if (policyKeyIndex > 0)
				if (Integer.parseInt(((String) responseLines.elementAt(policyKeyIndex - 1)).toString()) == 1)
					account.setPolicy(((String) responseLines.elementAt(policyKeyIndex + 1)).toString());
		}
		(new StringBuilder(" calling handle account")).append(account.getPolicy());
		(new StringBuilder(" calling handle getHasNewPolicy")).append(account.hasNewPolicy());
		// The save runs on both size paths. Afterwards the vector is dropped and the cipher
		// cleared, so findPolicyValue has nothing to read after this.
		saveAccount(account, context);
		responseLines = null;
		ScheduleManager.clearCipher();
	}

	/**
	 * Handles the acknowledgement reply. If the token before <PolicyKey> is 1 and the next token
	 * is a real key, a different key sets hasNewPolicy to 1 and replaces the policy, while an
	 * equal key sets it to 0. Only the POLICY column is written back; the flag stays on the
	 * in-memory account. A parse error is printed and nothing is written.
	 */
	public final void handlePolicyAck(Context context, Account account, Vector vector) {
		AccountDatabase accountdatabase = new AccountDatabase(context);
		try {
			responseLines = vector;
			(new StringBuilder("handlePolicyAck resp: ")).append(responseLines);
			int policyKeyIndex = responseLines.indexOf("<PolicyKey>");
			if (policyKeyIndex > 0)
				if (Integer.parseInt(((String) responseLines.elementAt(policyKeyIndex - 1)).toString()) == 1) {
					String oldPolicy = account.getPolicy();
					String newPolicy = ((String) responseLines.elementAt(policyKeyIndex + 1)).toString();
					if (!newPolicy.startsWith("<")) {
						if (!oldPolicy.equals(newPolicy)) {
							account.setHasNewPolicy(1);
							account.setPolicy(newPolicy);
						} else {
							account.setHasNewPolicy(0);
						}
					}
				}
			(new StringBuilder("New Policy: ")).append(account.getPolicy());
			String columns[] = new String[1];
			String values[] = new String[1];
			columns[0] = "POLICY";
			values[0] = account.getPolicy();
			accountdatabase.updateRecord((new StringBuilder("DB_EAS_ACCOUNT")).append(HashUtil.hashOf(account.getEmail())).toString(), columns, values);
			responseLines = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			accountdatabase.close();
		}
	}
}
