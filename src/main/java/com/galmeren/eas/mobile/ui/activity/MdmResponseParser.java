/*
 * Fetches the MDM user record for the phone number and operator name through SyncRunner. When the
 * reply starts with OK|, its pipe-separated Key: value fields are turned into an account. A reply
 * with Incoming_Address becomes a POP3 or IMAP email account: its fields build incoming and SMTP
 * URIs, which are checked for duplicates and then validated by AccountSetupCheckSettings. Any
 * other OK reply fills UserSelection.easAccount, registers it with SyncManager, resets the
 * periodic sync settings and calls fetchVersionInfo. Most fields are also written to the MDMUSER
 * preferences; a reply without the prefix posts code 6, and any exception reopens the provider
 * list.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.AccountHelper;
import com.galmeren.email.activity.setup.AccountSetupCheckSettings;
import com.galmeren.email.provider.EmailContent;

import java.net.URI;
import java.util.Iterator;

final class MdmResponseParser implements Runnable {
	final UserSelection userSelection;

	MdmResponseParser(final UserSelection selection) {
		this.userSelection = selection;
	}

	/**
	 * A failed initCipher is only logged and parsing still goes ahead; the cipher stays set until
	 * the finally block clears it.
	 */
	public final void run() {
		try {
			ScheduleManager.initCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}

		AccountDatabase db = new AccountDatabase(UserSelection.appContext);

		try {
			SyncRunner.getInstance(this.userSelection.getApplication());
			// trim() lets the OK| prefix test match replies padded with whitespace; a null reply
			// throws here and ends in the generic catch.
			String response = SyncRunner.convertStringPair(this.userSelection.phoneNumber, this.userSelection.operatorName).trim();
			if(response.startsWith("OK|")) {
				response.split("|");
				// The splitter breaks on '|' only, so "OK|Ver:9|UserID:user1" yields the pieces
				// "OK", "Ver:9" and "UserID:user1".
				TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
				splitter.setString(response);
				SharedPreferences.Editor editor = UserSelection.appContext.getSharedPreferences("MDMUSER", 0).edit();
				// Because the reply starts with OK|, indexOf(...) > 0 holds for any occurrence of
				// the key, even inside another field's value.
				if(response.indexOf("Incoming_Address") > 0) {
					this.userSelection.accountType = 18;
				} else {
					this.userSelection.accountType = 13;
				}
				if (this.userSelection.accountType == 18) {
					String incomingServerInfo = null;
					String protocol = null;
					Iterator<String> iterator = splitter.iterator();
					String smtpSsl = null;
					String smtpPort = null;
					String smtpAddress = null;
					String email = null;
					String userId = null;
					String incomingPort = null;
					String smtpPassword = null;
					String smtpAuthId = null;
					String incomingSsl = null;
					String incomingAddress = null;

					// Each piece is matched by its key prefix, and its value is everything after
					// the first colon (char code 58), trimmed, so "Incoming_Port: 995" gives
					// "995". Pieces with unknown keys, including the leading OK, are skipped.
					while(iterator.hasNext()) {
						String line = iterator.next().trim();
						String value;
						if(line.startsWith("Ver:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							// Ver 8 selects pop3 and 9 selects imap; any other number leaves
							// protocol null, and a non-numeric Ver throws NumberFormatException
							// into the generic catch.
							switch(Integer.parseInt(value)) {
							case 8:
								protocol = "pop3";
								break;
							case 9:
								protocol = "imap";
							}

							editor.putString("SERVER_TYPE", value);
						} else if(line.startsWith("UserID:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							userId = value;
							editor.putString("USERNAME", value);
						} else if(line.startsWith("Email:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							email = value;
							editor.putString("EMAIL", value);
						} else if(line.startsWith("Incoming_Address:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							incomingAddress = value;
							editor.putString("SERVER_NAME", value);
						} else if(line.startsWith("Incoming_SSL:")) {
							incomingSsl = line.substring(line.indexOf(58) + 1).trim();
						} else if(line.startsWith("Incoming_Port:")) {
							incomingPort = line.substring(line.indexOf(58) + 1).trim();
						} else if(line.startsWith("AttachementEnabled:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							// ATT_ENABLED and ALLOW_MULTIPLEACC are true for any value except "0",
							// while ALLOW_DEVICELOCK is true only for "1".
							editor.putBoolean("ATT_ENABLED", value.equals("0") ? false : true);
						} else if(line.startsWith("DevicelockEnabled:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							editor.putBoolean("ALLOW_DEVICELOCK", value.equals("1"));
						} else if(line.startsWith("MultiaccountsEnabled:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							editor.putBoolean("ALLOW_MULTIPLEACC", value.equals("0") ? false : true);
						} else if(line.startsWith("SMTP_Address:")) {
							smtpAddress = line.substring(line.indexOf(58) + 1).trim();
						} else if(line.startsWith("SMTP_SSL:")) {
							smtpSsl = line.substring(line.indexOf(58) + 1).trim();
						} else if(line.startsWith("SMTP_Port:")) {
							smtpPort = line.substring(line.indexOf(58) + 1).trim();
						} else if(line.startsWith("SMTP_Auth:")) {
							line.substring(line.indexOf(58) + 1).trim();
						} else if(line.startsWith("SMTP_AuthID:")) {
							smtpAuthId = line.substring(line.indexOf(58) + 1).trim();
						} else if(line.startsWith("SMTP_Password:")) {
							smtpPassword = line.substring(line.indexOf(58) + 1).trim();
						} else if(line.startsWith("Incoming_Server_Info:")) {
							incomingServerInfo = line.substring(line.indexOf(58) + 1).trim();
						}
					}

					// With Incoming_SSL set to 1, imap becomes the scheme "imap+ssl+"; any other
					// value keeps the bare protocol.
					String incomingScheme = protocol;
					if(incomingSsl != null && incomingSsl.equals("1")) {
						incomingScheme = protocol + "+ssl" + "+";
					}

					// Preferences are committed before the URIs are built, so they stay saved even
					// if a port fails to parse afterwards.
					if (editor != null) {
						editor.commit();
					}

					// The URI password is UserSelection.pendingMessage, the value typed into the password
					// field. Incoming_Port must parse as an integer.
					URI incomingUri = new URI(incomingScheme, userId + ":" + UserSelection.pendingMessage, incomingAddress, Integer.parseInt(incomingPort), (String)null, (String)null, (String)null);
					String smtpScheme = "smtp";
					if (smtpSsl != null && smtpSsl.equals("1")) {
						smtpScheme = "smtp" + "+ssl" + "+";
					}

					// the incoming credentials are reused unless separate SMTP credentials are given
					URI smtpUri;
					// Incoming_Server_Info 1 forces reuse even when SMTP credentials are present.
					// If only one of SMTP_AuthID and SMTP_Password is given, the missing one is
					// concatenated as the text null.
					if((incomingServerInfo != null && incomingServerInfo.equals("1")) || (smtpAuthId == null && smtpPassword == null)) {
						smtpUri = new URI(smtpScheme, userId + ":" + UserSelection.pendingMessage, smtpAddress, Integer.parseInt(smtpPort), (String)null, (String)null, (String)null);
					} else {
						smtpUri = new URI(smtpScheme, smtpAuthId + ":" + smtpPassword, smtpAddress, Integer.parseInt(smtpPort), (String)null, (String)null, (String)null);
					}

					// The duplicate check is passed -1L, the incoming host and the user id; a
					// non-null name shows dialog 2 instead of creating the account.
					this.userSelection.duplicateAccountName = AccountHelper.findDuplicateAccount(this.userSelection, -1L, incomingUri.getHost(), userId);
					if(this.userSelection.duplicateAccountName != null) {
						this.userSelection.finishActivity(33);
						this.userSelection.showDialog(2);
					} else {
						this.userSelection.account = new EmailContent.Account();
						this.userSelection.account.emailAddress = email;
						this.userSelection.account.setStoreUri(UserSelection.appContext, incomingUri.toString());
						this.userSelection.account.setSenderUri(UserSelection.appContext, smtpUri.toString());
						// When Ver was missing or not 8 or 9, protocol is null and this call
						// throws, ending in the generic catch; only IMAP gets delete policy 2.
						if(protocol.toString().startsWith("imap")) {
							this.userSelection.account.setDeletePolicy(2);
						}

						this.userSelection.account.syncInterval = 15;
						this.userSelection.finishActivity(33);
						// The account is not saved here; saving is left to the validation step
						// that follows.
						AccountSetupCheckSettings.actionValidateMDMSettings(this.userSelection, this.userSelection.account, true, true);
					}
				} else {
					// An existing easAccount is reused, so fields missing from this reply keep
					// their earlier values; the type starts at 13 and the password is the typed
					// pendingMessage.
					if ( this.userSelection.easAccount == null) {
						this.userSelection.easAccount = new Account();
					}

					 this.userSelection.easAccount.setAccountType((short)13);
					 this.userSelection.easAccount.setPassword(UserSelection.pendingMessage);

					// Ver must come before ServerID, Domain, SSL and Email in the reply, because
					// those branches switch on the type Ver sets; fields placed before it are
					// handled as type 13.
					for (String rawLine : splitter) {
						String line = rawLine.trim();
						if (line.startsWith("OK")) {
							continue;
						}

						String value;
						if(line.startsWith("Ver:")) {
							// Ver 1 to 3 give type 13, 4 gives 14, 5 gives 16, 6 gives 15 and 7
							// gives 17; 6 and 7 also fix the server host and protocol version 2.5,
							// and other numbers keep the current type.
							switch(Integer.parseInt(line.substring(line.indexOf(58) + 1).trim())) {
							case 1:
							case 2:
							case 3:
								 this.userSelection.easAccount.setAccountType((short)13);
								break;
							case 4:
								 this.userSelection.easAccount.setAccountType((short)14);
								break;
							case 5:
								 this.userSelection.easAccount.setAccountType((short)16);
								break;
							case 6:
								 this.userSelection.easAccount.setAccountType((short)15);
								 this.userSelection.easAccount.setServerName("m.google.com");
								 this.userSelection.easAccount.setProtocolVersion("2.5");
								editor.putString("SERVER_NAME", "m.google.com");
								break;
							case 7:
								 this.userSelection.easAccount.setAccountType((short)17);
								 this.userSelection.easAccount.setServerName("m.hotmail.com");
								 this.userSelection.easAccount.setProtocolVersion("2.5");
								editor.putString("SERVER_NAME", "m.hotmail.com");
							}

							editor.putInt("ACCOUNT_TYPE",  this.userSelection.easAccount.getAccountType());
						} else if(line.startsWith("ServerID:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							// For types 15 and 17, the fixed host replaces the reply's ServerID
							// both on the account and in SERVER_NAME.
							switch( this.userSelection.easAccount.getAccountType()) {
							case 13:
								 this.userSelection.easAccount.setServerName(value);
								break;
							case 14:
								 this.userSelection.easAccount.setServerName(value);
								break;
							case 15:
								value = "m.google.com";
								 this.userSelection.easAccount.setServerName("m.google.com");
								 this.userSelection.easAccount.setProtocolVersion("2.5");
								break;
							case 16:
								 this.userSelection.easAccount.setServerName(value);
								break;
							case 17:
								value = "m.hotmail.com";
								 this.userSelection.easAccount.setServerName("m.hotmail.com");
								 this.userSelection.easAccount.setProtocolVersion("2.5");
							}

							editor.putString("SERVER_NAME", value);
						} else if(line.startsWith("Domain:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							// Types 15 and 17 always get an empty domain, whatever the reply
							// sends.
							switch( this.userSelection.easAccount.getAccountType()) {
							case 13:
								 this.userSelection.easAccount.setDomain(value);
								break;
							case 14:
								 this.userSelection.easAccount.setDomain(value);
								break;
							case 15:
								value = "";
								 this.userSelection.easAccount.setDomain("");
								break;
							case 16:
								 this.userSelection.easAccount.setDomain(value);
								break;
							case 17:
								value = "";
								 this.userSelection.easAccount.setDomain("");
							}

							editor.putString("DOMAIN", value);
						} else if(line.startsWith("SSL:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							// For types 13, 14 and 16, SSL must be numeric or parseInt throws; 15
							// and 17 always store 1.
							switch(this.userSelection.easAccount.getAccountType()) {
							case 13:
								 this.userSelection.easAccount.setSsl(Integer.parseInt(value));
								break;
							case 14:
								 this.userSelection.easAccount.setSsl(Integer.parseInt(value));
								break;
							case 15:
								 this.userSelection.easAccount.setSsl(1);
								value = "1";
								break;
							case 16:
								 this.userSelection.easAccount.setSsl(Integer.parseInt(value));
								break;
							case 17:
								 this.userSelection.easAccount.setSsl(1);
								value = "1";
							}

							editor.putString("SSL", value);
						} else if(line.startsWith("UserID:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							 this.userSelection.easAccount.setUserName(value);
							editor.putString("USERNAME", value);
						} else if(line.startsWith("Email:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							// Types 15 and 17 also use the email as the user name, overriding an
							// earlier UserID line, while a later UserID line overrides it again.
							switch( this.userSelection.easAccount.getAccountType()) {
							case 13:
								 this.userSelection.easAccount.setEmail(value);
								break;
							case 14:
								 this.userSelection.easAccount.setEmail(value);
								break;
							case 15:
								 this.userSelection.easAccount.setEmail(value);
								 this.userSelection.easAccount.setUserName(value);
								editor.putString("USERNAME", value);
								break;
							case 16:
								 this.userSelection.easAccount.setEmail(value);
								break;
							case 17:
								 this.userSelection.easAccount.setEmail(value);
								 this.userSelection.easAccount.setUserName(value);
								editor.putString("USERNAME", value);
								break;
							case 18:
								 this.userSelection.easAccount.setEmail(value);
								 this.userSelection.easAccount.setUserName(value);
								editor.putString("USERNAME", value);
								break;
							}

							editor.putString("EMAIL", value);
						} else if(line.startsWith("AttachementEnabled:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							editor.putBoolean("ATT_ENABLED", value.equals("0") ? false : true);
						} else if(line.startsWith("DevicelockEnabled:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							editor.putBoolean("ALLOW_DEVICELOCK", value.equals("1"));
						} else if(line.startsWith("MultiaccountsEnabled:")) {
							value = line.substring(line.indexOf(58) + 1).trim();
							editor.putBoolean("ALLOW_MULTIPLEACC", value.equals("0") ? false : true);
						}
					}

					editor.commit();
					// HashUtil.key is assigned before the keyHash() calls below build the periodic
					// sync table name.
					HashUtil.key =  this.userSelection.easAccount.getEmail().trim();
					SyncManager.getInstance().addAccount(UserSelection.appContext, HashUtil.key);
					UserSelection.saveSyncSettings(this.userSelection);
					// Existing periodic rows are dropped and rebuilt: a failing count stays 0, a
					// positive count clears the table and resets to 0, and in both cases
					// createPeriodicSyncSettings runs.
					int periodicRows = 0;

					try {
						periodicRows = db.countRows("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash());
					} catch (Exception e) {
						; // not to do anything
					}

					if(periodicRows > 0) {
						db.clearTable("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash());
						periodicRows = 0;
					}

					if(periodicRows == 0) {
						this.userSelection.createPeriodicSyncSettings();
					}

					UserSelection.fetchVersionInfo(this.userSelection);
				}
			} else {
				// Code 6 is posted with no data bundle, so the dialog shows the phone number and
				// an empty error text.
				this.userSelection.statusHandler.sendEmptyMessage(6);
			}
		} catch (SyncException e) {
			// SyncException and every other exception are handled alike: the request-33 activity
			// is finished, the trace is logged and the provider list is reopened.
			this.userSelection.finishActivity(33);
			e.printStackTrace();
			UserSelection.openProviderList(this.userSelection);
		} catch (Exception e) {
			this.userSelection.finishActivity(33);
			e.printStackTrace();
			UserSelection.openProviderList(this.userSelection);
		} finally {
			// The cipher is cleared on every path, so it does not remain set after this parse.
			db.close();
			ScheduleManager.clearCipher();
		}

	}

}
