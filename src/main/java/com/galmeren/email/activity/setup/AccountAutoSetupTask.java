/*
 * Probes mail servers in the background to build an account from an email address, a domain and a
 * password. doInBackground walks a fixed list of incoming IMAP and POP3 host, scheme and port
 * candidates until one passes a settings check. It then walks outgoing SMTP candidates for that
 * account. The cancelled flag, set on a duplicate account, an authentication failure or
 * cancellation, stops onPostExecute from starting validation or manual setup. Dialog 19 is shown
 * in onPreExecute and dismissed when the task stops, whether it finishes, is cancelled or ends
 * early.
 */
package com.galmeren.email.activity.setup;

import android.os.AsyncTask;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.AccountHelper;
import com.galmeren.email.mail.AuthenticationException;
import com.galmeren.email.mail.CertificateValidationException;
import com.galmeren.email.mail.MessagingException;
import com.galmeren.email.mail.Sender;
import com.galmeren.email.mail.Store;
import com.galmeren.email.provider.EmailContent;

import java.net.URI;
import java.net.URISyntaxException;

final class AccountAutoSetupTask extends AsyncTask {
	private boolean cancelled = false;

	final AccountSetupBasics basics;

	private AccountAutoSetupTask(AccountSetupBasics accountsetupbasics) {
		super();
		basics = accountsetupbasics;
	}

	/**
	 * Returns the first candidate account whose store passes checkSettings, or null when all seven
	 * candidates fail or a duplicate or login failure stops the search. Candidates run in this
	 * order: SSL IMAP on 993, plain IMAP on 143, then SSL and plain POP3 on pop3. and pop. hosts,
	 * and last plain IMAP on mail. For example, with domain example.com the first URI uses scheme
	 * imap+ssl+, host imap.example.com and port 993.
	 */
	private EmailContent.Account findIncomingAccount(String s, String s1,
			String s2) {
		EmailContent.Account account = null;
		boolean flag;
		String s3 = null;
		int i = 143;
		String s4 = "imap";
		String s5 = "imap." + s1;

		// Try each candidate incoming server until its settings are accepted
		int k = 0;
		do {
			switch (k) {
			case 0:
				s3 = "imap+ssl+";
				i = 993;
				s5 = "imap." + s1;
				s4 = "imap";
				flag = true;
				break;

			case 1:
				s3 = "imap";
				i = 143;
				s5 = "imap." + s1;
				s4 = "imap";
				flag = false;
				break;

			case 2:
				s3 = "pop3+ssl+";
				i = 995;
				s5 = "pop3." + s1;
				s4 = "pop";
				flag = true;
				break;

			case 3:
				s3 = "pop3";
				i = 110;
				s5 = "pop3." + s1;
				s4 = "pop";
				flag = false;
				break;

			case 4:
				s3 = "pop+ssl+";
				i = 995;
				s5 = "pop." + s1;
				s4 = "pop";
				flag = true;
				break;

			case 5:
				s3 = "pop";
				i = 110;
				s5 = "pop." + s1;
				s4 = "pop";
				flag = false;
				break;

			case 6:
				s3 = "imap";
				i = 143;
				s5 = "mail." + s1;
				s4 = "imap";
				flag = false;
				break;

			default:
				flag = false;
				break;
			}
			account = null;
			try {
				account = new EmailContent.Account();
				account.emailAddress = s;
				// The address and password form the URI user info, so the store gets its
				// credentials from the URI string.
				URI uri = new URI(s3, s + ":" + s2, s5, i, null, null, null);
				basics.mDuplicateAccountName = AccountHelper.findDuplicateAccount(
						basics, -1L, uri.getHost(), s);
				// A duplicate ends the search at once. The dialog is dropped, and DialogRunnable
				// is posted to the handler so that dialog 2 is shown on the UI thread.
				if (basics.mDuplicateAccountName != null) {
					try {
						basics.dismissDialog(19);
					} catch (Exception exception) {
					}
					cancelled = true;
					basics.mHandler
							.post(new DialogRunnable(this));
					account = null;
					break;
				} else {
					account.setStoreUri(basics, uri.toString());
					if (s4.startsWith("imap")) {
						account.setDeletePolicy(2);
					}
					account.syncInterval = 15;
					account.useSsl = flag;

					// checkSettings throws on failure, so reaching the break means this candidate
					// is kept.
					Store.getInstance(
							account.getStoreUri(basics),
							basics.getApplication(), null)
							.checkSettings();
					break;
				}
			} catch (URISyntaxException urisyntaxexception) {
				urisyntaxexception.printStackTrace();
				account = null;
			} catch (AuthenticationException authenticationexception) {
				String s6 = authenticationexception.getMessage();
				int l;
				if (s6 == null)
					l = R.string.account_setup_failed_dlg_auth_message;
				else
					l = R.string.account_setup_failed_dlg_auth_message_fmt;
				try {
					basics.dismissDialog(19);
				} catch (Exception exception1) {
				}
				basics.showErrorDialog(
						authenticationexception instanceof SetupFailureException,
						l, s6);
				cancelled = true;
				account = null;
				break;
			} catch (CertificateValidationException certificatevalidationexception) {
				certificatevalidationexception.getMessage();
				account = null;
			} catch (MessagingException messagingexception) {
				account = null;
			}
			k++;
		} while (account == null && k < 7);
		return account;
	}

	/**
	 * Chooses SSL or plain SMTP from the incoming account's useSsl: port 465 with smtp+ssl+, or
	 * port 587 with smtp. It tries the smtp., mail., smtp.mail. and webmail. hosts. Each attempt
	 * also sets the account's sender URI. The method returns the first URI whose sender opens, or
	 * null.
	 */
	private URI findOutgoingUri(EmailContent.Account account, String s,
			String s1) {
		URI uri = null;
		boolean flag = account.useSsl;
		String s2 = "smtp";
		int i = 587;
		String s4 = "smtp." + s;

		// Try each candidate outgoing server until one accepts a connection
		int k = 0;
		do {
			if (flag) {
				switch (k) {
				case 0:
					i = 465;
					s2 = "smtp+ssl+";
					s4 = "smtp." + s;
					break;

				case 1:
					i = 465;
					s2 = "smtp+ssl+";
					s4 = "mail." + s;
					break;

				case 2:
					i = 465;
					s2 = "smtp+ssl+";
					s4 = "smtp.mail." + s;
					break;

				case 3:
					i = 465;
					s2 = "smtp+ssl+";
					s4 = "webmail." + s;
					break;

				default:
					break;
				}
			} else {
				switch (k) {
				case 0:
					s2 = "smtp";
					i = 587;
					s4 = "smtp." + s;
					break;

				case 1:
					s2 = "smtp";
					i = 587;
					s4 = "mail." + s;
					break;

				case 2:
					s2 = "smtp";
					i = 587;
					s4 = "smtp.mail." + s;
					break;

				case 3:
					s2 = "smtp";
					i = 587;
					s4 = "webmail." + s;
					break;

				default:
					break;
				}
			}
			try {
				uri = new URI(
						s2,
						(new StringBuilder()).append(
								account.emailAddress).append(":").append(s1)
								.toString(), s4, i,
						null, null, null);
				account.setSenderUri(basics, uri.toString());
				Sender sender = Sender.getInstance(basics.getApplication(),
						account.getSenderUri(basics));
				// Opening the sender is the test, because any failure throws and moves on to the
				// next candidate. Closing it before and after leaves the sender closed either way.
				sender.close();
				sender.open();
				sender.close();
			} catch (URISyntaxException urisyntaxexception) {
				urisyntaxexception.printStackTrace();
				uri = null;
			} catch (AuthenticationException authenticationexception) {
				authenticationexception.getMessage();
				uri = null;
			} catch (CertificateValidationException certificatevalidationexception) {
				certificatevalidationexception.getMessage();
				uri = null;
			} catch (MessagingException messagingexception) {
				uri = null;
			}
			k++;
		} while (uri == null && k < 7);
		return uri;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		EmailContent.Account account = null;
		String s = ((String[]) aobj)[0];
		String s1 = ((String[]) aobj)[1];
		String s2 = ((String[]) aobj)[2];
		EmailContent.Account account1 = findIncomingAccount(s, s1, s2);
		if (account1 != null) {
			URI uri = findOutgoingUri(account1, s1, s2);
			if (uri != null) {
				account1.setSenderUri(basics, uri.toString());
				return account1;
			} else {
				return null;
			}
		}
		return account;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		cancelled = true;
		// Errors from dismissing are ignored here and elsewhere, for example when the dialog is
		// not showing.
		try {
			basics.dismissDialog(19);
		} catch (Exception exception) {
		}
	}

	@Override
	protected final void onPostExecute(Object obj) {
		EmailContent.Account account = (EmailContent.Account) obj;
		try {
			basics.dismissDialog(19);
		} catch (Exception exception) {
		}
		// A cancelled run has already shown its own error dialog or was cancelled. Otherwise a
		// found account goes on to settings validation, and null falls back to manual setup.
		if (!cancelled) {
			if (account != null) {
				basics.mAccount = null;
				basics.mAccount = account;
				AccountSetupCheckSettings.actionValidateSettings(basics,
						account, true, true);
			} else {
				basics.onManualSetup(true);
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		try {
			basics.showDialog(19);
		} catch (Exception exception) {
		}
	}

	// The byte parameter is unused.
	AccountAutoSetupTask(AccountSetupBasics accountsetupbasics,
			byte byte0) {
		this(accountsetupbasics);
	}
}
