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

	public static boolean policyUpdateRequired = false;

	private Vector responseLines = new Vector();

	public static PolicyHandler instance = null;

	String inactiveTimeKey = "<MaxInactivityTimeDeviceLock>";
	String allowSimplePassKey = "<AllowSimpleDevicePassword>";
	String aeFrequencyKey = "";
	String deviceWipeKey = "<MaxDevicePasswordFailedAttempts>";
	String passwordCodeKey = "<DevicePasswordEnabled>";
	String minPassLengthKey = "<MinDevicePasswordLength>";
	String attachmentKey = "<MaxInactivityTimeDeviceLock>";
	String lastLoginKey = "<MaxDevicePasswordFailedAttempts>";
	String passwordComplexityKey = "<DevicePasswordExpiration>";
	String maxAttachmentKey = "<MaxAttachmentSize>";
	String signatureKey = "<RequireSignedSMIMEMessages>";

	public PolicyHandler() {
	}

	private int findPolicyValue(String s) {
		String s1 = ((String) responseLines.elementAt(12)).toString();
		int i = s1.indexOf(s);
		if (i <= 0)
			return -1;
		i += s.length();
		return Integer.parseInt(s1.substring(i, s1.indexOf("\"", i + 1)));
	}

	public static void saveAccount(Account account, Context context) {
		AccountDatabase accountdatabase = new AccountDatabase(context);
		try {
			String as[] = new String[29];
			String as1[] = new String[29];
			as[0] = "SERVER_NAME";
			as[1] = "SSL";
			as[2] = "USERNAME";
			as[3] = "PASSWORD";
			as[4] = "DOMAIN";
			as[5] = "EMAIL";
			as[6] = "SERVER_TYPE";
			as[7] = "POLICY_AEFrqType";
			as[8] = "POLICY_AEFrqValue";
			as[9] = "MIN_PASS_LENGTH";
			as[10] = "PASS_COMPLEXCITY";
			as[11] = "DEVICE_WIPE";
			as[12] = "POLICY";
			as[13] = "HAS_NEW_POLICY";
			as[14] = "DEV_PASS_ENABLED";
			as[15] = "DEV_ENCRYPT";
			as[16] = "ATT_ENABLED";
			as[17] = "INACTIVE_TIME";
			as[18] = "MAX_ATT_SIZE";
			as[19] = "ALLOW_SIMPLE_PASS";
			as[20] = "REMEMBER_PIN";
			as[21] = "LAST_LOGIN";
			as[22] = "SIGNATURE";
			as[23] = "DEVICE_PASSWORD_EXPIRATION";
			as[24] = "IGNORE_SSL";
			as[25] = "PIN";
			as[26] = "CONFIRM_PIN";
			as[27] = "ACCOUNT_TYPE";
			as[28] = "CONTACT_NATIVE";
			as1[0] = account.getServerName();
			as1[1] = String.valueOf(account.isSslEnabled());
			as1[2] = account.getUsername();
			as1[4] = account.getDomain();
			as1[5] = account.getEmail();
			as1[6] = account.getServerType();
			as1[7] = String.valueOf(account.getAeFrequencyType());
			as1[8] = String.valueOf(account.getAeFrequencyValue());
			as1[9] = String.valueOf(account.getMinPassLength());
			as1[10] = String.valueOf(account.getPassComplexity());
			as1[11] = String.valueOf(account.getDeviceWipe());
			as1[12] = account.getPolicy();
			as1[13] = String.valueOf(account.hasNewPolicy());
			as1[14] = String.valueOf(account.isDevPassEnabled());
			as1[15] = String.valueOf(account.isDevEncrypt());
			as1[16] = String.valueOf(account.isAttEnabled());
			as1[17] = String.valueOf(account.getAeFrequencyValue());
			as1[18] = String.valueOf(account.getMaxAttSize());
			as1[19] = String.valueOf(account.isAllowSimplePass());
			as1[20] = String.valueOf(account.isRememberPin());
			(new StringBuilder("inactivity time ")).append(account.getAeFrequencyValue());
			(new StringBuilder("account.getMinPassLength() ")).append(account.getMinPassLength());
			(new StringBuilder("account.getPassComplexcity() ")).append(account.getPassComplexity());
			SharedPreferences sharedpreferences = context.getSharedPreferences("ACCOUNTS", 0);
			Map map = sharedpreferences.getAll();
			android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
			
			if (map != null)
				(new StringBuilder()).append(map.size());
			
			Cursor cursor = accountdatabase.queryWhere((new StringBuilder("DB_EAS_ACCOUNT")).append(HashUtil.hashOf(as1[5])).toString(), as[5], as1[5]);
			StringCipher stringcipher = new StringCipher();

			try {
				stringcipher.initBackupKey();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			
			if (cursor.getCount() == 0) {
				as1[3] = stringcipher.encryptIfEnabled(account.getPassword());
				stringcipher.clear();
				as1[21] = String.valueOf(Calendar.getInstance().get(5));
				as1[22] = account.getSignature();
				as1[23] = String.valueOf(account.getPasswordExpiration());
				as1[24] = String.valueOf(account.isIgnoreSsl());
				(new StringBuilder("account.getPIN() ")).append(account.getPin());
				(new StringBuilder("account.getConfirmPIN() ")).append(account.getConfirmPin());
				as1[25] = account.getPin();
				as1[26] = account.getConfirmPin();
				as1[27] = Integer.toString(account.getAccountType());
				as1[28] = Integer.toString(0);
				if (!EASSync.flgRestoring)
					accountdatabase.insertRecord((new StringBuilder("DB_EAS_ACCOUNT")).append(HashUtil.hashOf(as1[5])).toString(), as, as1);
				
				editor.putString((new StringBuilder()).append(map.size()).toString(), as1[5]);
				
				if (!EASSync.flgRestoring)
					editor.commit();
				
				RecordDatabase recorddatabase = new RecordDatabase(context);

				try {
					String as4[] = {
						"EMAIL", "ISDEFAULT", "USERNAME"
					};
					String as5[] = new String[3];
					as5[0] = account.getEmail();
					as5[1] = "";
					as5[2] = account.getEmail();
					Cursor cursor1 = recorddatabase.queryWhere("DB_EAS_ACCOUNTSLIST", as4[1], "1");

					if (cursor1.getCount() == 0)
						as5[1] = "1";
					else
						as5[1] = "0";
					
					cursor1.close();
					(new StringBuilder()).append(as5[0]).append(" values to be inserted accountlist ").append(as5[1]);
					recorddatabase.insertRecords("DB_EAS_ACCOUNTSLIST", as4, as5);
				} catch (Exception exception1) {
					exception1.printStackTrace();
					
				} finally {
					recorddatabase.close();
				}
			} else {
				as1[3] = account.getPassword();
				cursor.moveToFirst();
				as1[20] = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("REMEMBER_PIN")));
				as1[21] = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				as1[22] = account.getSignature();
				as1[23] = String.valueOf(account.getPasswordExpiration());
				as1[24] = String.valueOf(account.isIgnoreSsl());
				as1[25] = account.getPin();
				as1[26] = account.getConfirmPin();
				as1[27] = Integer.toString(account.getAccountType());
				as1[28] = Integer.toString(account.getContactNative());
				if (!EASSync.flgRestoring)
					accountdatabase.updateRecord((new StringBuilder("DB_EAS_ACCOUNT")).append(HashUtil.hashOf(as1[5])).toString(), as, as1);
				
			}
			cursor.close();
		} catch (Exception exception2) {
			exception2.printStackTrace();
		} finally {
			accountdatabase.close();
		}
	}

	public final void handlePolicy(Context context, Account account, Vector vector)
																					throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		responseLines = vector;
		(new StringBuilder("handlePolicy resp: ")).append(responseLines);
		ScheduleManager.initCipher();
		int i = responseLines.indexOf("<Status>") + 1;
		String s = ((String) ((String) responseLines.elementAt(i))).trim();
		int ii = responseLines.lastIndexOf("<Status>") + 1;
		String s1 = ((String) ((String) responseLines.elementAt(ii))).trim();
		(new StringBuilder()).append(responseLines.indexOf("<Status>")).append("status1").append(s);
		(new StringBuilder()).append(responseLines.lastIndexOf("<Status>")).append("status2").append(s1);
		responseLines.toString();
		if (responseLines.size() > 11)
			if (s.equals("1") && s1.equals("1")) {
				int j = responseLines.indexOf("<PolicyKey>");
				int k = account.getMinPassLength();
				int l = account.getPassComplexity();
				String s2 = ((String) responseLines.elementAt(j + 1)).toString();
				if (!s2.startsWith("<"))
					account.setPolicy(s2);
				if (responseLines.indexOf("<RemoteWipe>") > 0)
					policyUpdateRequired = true;
				else if (account.getServerType().equals("2.5")) {
					account.setAeFrequencyType(findPolicyValue("<parm name=\"AEFrequencyType\" value=\""));
					account.setAeFrequencyValue(findPolicyValue("<parm name=\"AEFrequencyValue\" value=\""));
					account.setDeviceWipeThreshold(findPolicyValue("<parm name=\"DeviceWipeThreshold\" value=\""));
					int i1 = findPolicyValue("<parm name=\"MinimumPasswordLength\" value=\"");
					if (i1 == -1)
						i1 = 4;
					account.setMinPassLength(i1);
					int k1 = findPolicyValue("<parm name=\"PasswordComplexity\" value=\"");
					if (k1 == -1)
						k1 = 1;
					account.setPasswordComplexity(k1);
				} else {
					(new StringBuilder("2007 policy ")).append(responseLines);
					int k2 = responseLines.indexOf(inactiveTimeKey);
					if (k2 > 0)
						try {
							account.setInactiveTime(Integer.parseInt((String) responseLines.elementAt(k2 + 1)));
						} catch (Exception exception7) {
							(new StringBuilder("Exception: ")).append(exception7.getMessage());
						}
					int l2 = responseLines.indexOf(allowSimplePassKey);
					if (l2 > 0)
						try {
							int j3 = Integer.parseInt((String) responseLines.elementAt(l2 + 1));
							if (j3 == 0)
								account.setPasswordComplexity(1);
							else if (j3 == 1)
								account.setPasswordComplexity(0);
							else
								account.setPasswordComplexity(1);
						} catch (Exception exception6) {
							(new StringBuilder("Exception: ")).append(exception6.getMessage());
							account.setPasswordComplexity(1);
						}
					else
						account.setPasswordComplexity(1);
					int i3 = responseLines.indexOf(deviceWipeKey);
					if (i3 > 0)
						try {
							account.setDeviceWipe(Integer.parseInt((String) responseLines.elementAt(i3 + 1)));
						} catch (Exception exception5) {
							(new StringBuilder("Exception: ")).append(exception5.getMessage());
						}
					int j4 = responseLines.indexOf(passwordCodeKey);
					if (j4 > 0)
						try {
							account.setPasswordCode(Integer.parseInt((String) responseLines.elementAt(j4 + 1)));
						} catch (Exception exception4) {
							(new StringBuilder("Exception: ")).append(exception4.getMessage());
						}
					int k4 = responseLines.indexOf(minPassLengthKey);
					if (k4 > 0)
						try {
							int l4 = Integer.parseInt((String) responseLines.elementAt(k4 + 1));
							if (l4 > 0)
								account.setMinPassLength(l4);
							else
								account.setMinPassLength(4);
						} catch (Exception exception3) {
							(new StringBuilder("Exception: ")).append(exception3.getMessage());
							account.setMinPassLength(4);
						}
					else
						account.setMinPassLength(4);
					int i5 = responseLines.indexOf(attachmentKey);
					if (i5 > 0)
						try {
							account.setAeFrequencyValue(Integer.parseInt((String) responseLines.elementAt(i5 + 1)));
						} catch (Exception exception2) {
							(new StringBuilder("Exception: ")).append(exception2.getMessage());
						}
					int j5 = responseLines.indexOf(lastLoginKey);
					if (j5 > 0)
						try {
							account.setDeviceWipeThreshold(Integer.parseInt((String) responseLines.elementAt(j5 + 1)));
						} catch (Exception exception1) {
							(new StringBuilder("Exception: ")).append(exception1.getMessage());
						}
					int k5 = responseLines.indexOf(maxAttachmentKey);
					if (k5 > 0)
						try {
							account.setMaxAttSize(Integer.parseInt((String) responseLines.elementAt(k5 + 1)));
						} catch (Exception exception) {
							(new StringBuilder("Exception: ")).append(exception.getMessage());
						}
					int l5 = responseLines.indexOf(passwordComplexityKey);
					if (l5 > 0)
						try {
							account.setDevicePasswordExpiration(Long.parseLong((String) responseLines.elementAt(l5 + 1)));
						} catch (Exception exception8) {
							(new StringBuilder("Exception: ")).append(exception8.getMessage());
						}
					else if (l5 == -1)
						account.setDevicePasswordExpiration(-1L);
					int i6 = responseLines.indexOf(signatureKey);
					if (i6 > 0)
						try {
							account.setSignatureFlag(Integer.parseInt((String) responseLines.elementAt(i6 + 1)));
						} catch (Exception exception9) {
						}
					else if (i6 == -1)
						account.setSignatureFlag(-1);
				}
				(new StringBuilder("account.getMinPassLength() ")).append(account.getMinPassLength());
				(new StringBuilder()).append(account.hasNewPolicy()).append(" oldMinPassLength ").append(k);
				(new StringBuilder("account.getPassComplexcity() ")).append(account.getPassComplexity());
				if (k == -1 || l == -1 || account.getMinPassLength() == -1 || account.getPassComplexity() == -1)
					account.setHasNewPolicy(0);
				else if (k == account.getMinPassLength() && l == account.getPassComplexity())
					account.setHasNewPolicy(0);
				else {
					account.setHasNewPolicy(1);
					(new StringBuilder("     account.setHasNewPolicy")).append(account.hasNewPolicy());
					android.content.SharedPreferences.Editor editor = context.getSharedPreferences((new StringBuilder("CHANGEDPOLICIES")).append(HashUtil.hashOf(account.getEmail())).toString(), 0).edit();
					editor.putInt("PASS_COMPLEXCITY", l);
					editor.putInt("MIN_PASS_LENGTH", k);
					editor.commit();
				}
			}
		if (responseLines.size() <= 11) {
			int l1 = responseLines.indexOf("<PolicyKey>");
			if (l1 < 0) {
				if (responseLines.indexOf("<RemoteWipe>") >= 0)
					policyUpdateRequired = true;
				else {
					account.setHasNewPolicy(0);
					account.setPolicy("");
					account.setMinPassLength(4);
					account.setPasswordComplexity(1);
				}
			} else if (l1 > 0)
				if (Integer.parseInt(((String) responseLines.elementAt(l1 - 1)).toString()) == 1)
					account.setPolicy(((String) responseLines.elementAt(l1 + 1)).toString());
		}
		(new StringBuilder(" calling handle account")).append(account.getPolicy());
		(new StringBuilder(" calling handle getHasNewPolicy")).append(account.hasNewPolicy());
		saveAccount(account, context);
		responseLines = null;
		ScheduleManager.clearCipher();
	}

	public final void handlePolicyAck(Context context, Account account, Vector vector) {
		AccountDatabase accountdatabase = new AccountDatabase(context);
		try {
			responseLines = vector;
			(new StringBuilder("handlePolicyAck resp: ")).append(responseLines);
			int i = responseLines.indexOf("<PolicyKey>");
			if (i > 0)
				if (Integer.parseInt(((String) responseLines.elementAt(i - 1)).toString()) == 1) {
					String s = account.getPolicy();
					String s1 = ((String) responseLines.elementAt(i + 1)).toString();
					if (!s1.startsWith("<")) {
						if (!s.equals(s1)) {
							account.setHasNewPolicy(1);
							account.setPolicy(s1);
						} else {
							account.setHasNewPolicy(0);
						}
					}
				}
			(new StringBuilder("New Policy: ")).append(account.getPolicy());
			String as[] = new String[1];
			String as1[] = new String[1];
			as[0] = "POLICY";
			as1[0] = account.getPolicy();
			accountdatabase.updateRecord((new StringBuilder("DB_EAS_ACCOUNT")).append(HashUtil.hashOf(account.getEmail())).toString(), as, as1);
			responseLines = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			accountdatabase.close();
		}
	}
}
