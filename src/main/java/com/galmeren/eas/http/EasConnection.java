package com.galmeren.eas.http;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MimeParser;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.response.ResponseParser;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.Base64Coder;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.provider.StringCipher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class EasConnection {
	private HttpURLConnection httpConnection = null;
	private HttpsURLConnection httpsConnection = null;
	private DataOutputStream requestStream = null;
	private DataInputStream responseStream = null;
	private InputStream entityStream = null;
	private int retryCount = 0;
	private boolean policyRetried = false;

	// represents a request object for HTTP Post
	private byte[] requestBody = null;
	private byte[] cachedBody = null;
	private int bodyLength = 0;
	int requestCount = 1;
	int activeCount = 0;
	private StringBuffer urlBuilder = null;
	private String url = null;
	private final int timeoutMillis = 90000;
	
	static final HostnameVerifier hostnameVerifier = new AllHostsVerifier();
	// host[:port] that replaces the licence and device-management servers when set; runs and tests
	// set it to the local stand-in (pom.xml), so they never reach the fixed hosts below
	public static String licenceHost = System.getProperty("eas.licence.host");
	// negative: WBXML response parsing, otherwise MIME response parsing
	private short policyType = -1;

	private boolean stopped = false;
	public boolean cancelled = false;
	List requestParams = null;

	protected static void initialize() {
	}

	// Given a phone number, checks the server to determine if provision exists.
	public final synchronized String execute(String pn, String cn) throws SyncException {
		if (SyncRunner.isNetworkConnected() != true)
			return null;

		BufferedReader responseReader = null;
		HttpURLConnection servercon = null;
		OutputStreamWriter wr = null;
		String response = null;
		try {
			StringBuffer params = new StringBuffer();
			params.append("pn=");
			params.append(pn);
			params.append("&Model=");
			params.append(Build.MODEL);
			params.append("&PLATFORM=Android");
			params.append("&CarrierName=");
			params.append(cn);

			new StringBuilder("groupsUserCheck ").append(params.toString());

			URL url = new URL("http://" + (licenceHost != null ? licenceHost : "wireless.acmewave.example") + "/WIRELESS/RemosyncServerDetails?" + params.toString());
			servercon = (HttpURLConnection) url.openConnection();
			servercon.setConnectTimeout(5000);
			servercon.setReadTimeout(120000); // 120 seconds
			servercon.setDoOutput(true);
			servercon.setRequestProperty("Acmewave-User-Agent", "BREW REMOSYNC 2.0.0 1.0.0 VX9900");

			wr = new OutputStreamWriter(servercon.getOutputStream());

			String strParam = params.toString();
			try {
				wr.write(strParam);
				wr.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			responseReader = new BufferedReader(new InputStreamReader(servercon.getInputStream()));

			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = responseReader.readLine()) != null) {
				sb.append(line);
			}
			response = sb.toString(); // string data from response
		} catch (SocketTimeoutException exp) {
			exp.printStackTrace();
			throw new SyncException("SocketTimeoutException");

		} catch (IOException e) {
			e.printStackTrace();
			throw new SyncException("IOException");

		} catch (Exception exp) {
			exp.printStackTrace();
			if (response == null)
				response = "";
			throw new SyncException(exp.toString() + response);

		}
		try {
			responseReader.close();
			wr.close();
			servercon.disconnect();
		} catch (Exception exp) {
		}

		return response;
	}

	public final synchronized String executeWithDevice(String userId, String deviceId, String cn, short purchaseStatus)
			throws SyncException {
		if (SyncRunner.isNetworkConnected() == false)
			return null;
		else {
			BufferedReader responseReader = null;
			HttpURLConnection servercon = null;
			OutputStreamWriter wr = null;
			String response = "";
			try {
				StringBuffer params = new StringBuffer();
				params.append("UserID=");
				params.append(userId);
				params.append("&DeviceID=");
				params.append(userId);
				params.append("&PhoneNumber=");
				params.append(deviceId);
				params.append("&PLATFORM=Android");
				params.append("&Model=");
				params.append(Build.MODEL);
				params.append("&CarrierName=");
				params.append(cn);

				// OrderId and PurchaseStatus
				params.append("&PurchaseStatus=");
				if (purchaseStatus != -1) {
					params.append(purchaseStatus);
				}

				params.append("&OrderID=");
				if (ScheduleManager.defaultText != null) {
					params.append(ScheduleManager.defaultText);
				}

				new StringBuilder("devicePurchaseCheck ").append(params.toString());

				URL url = new URL("http://" + (licenceHost != null ? licenceHost : "wireless.acmewave.example") + "/WIRELESS/AndroidRemosyncLicenseCheck?"
						+ params.toString());
				servercon = (HttpURLConnection) url.openConnection();
				servercon.setConnectTimeout(120000); // 120 seconds
				servercon.setReadTimeout(120000); // 120 seconds
				servercon.setDoOutput(true);
				servercon.setRequestProperty("Acmewave-User-Agent", "BREW REMOSYNC 2.0.0 1.0.0 VX9900");

				wr = new OutputStreamWriter(servercon.getOutputStream());

				String strParam = params.toString();
				try {
					wr.write(strParam);
					wr.flush();
				} catch (Exception ex) {

				}

				responseReader = new BufferedReader(new InputStreamReader(servercon.getInputStream()));

				StringBuffer sb = new StringBuffer();
				String line;
				while ((line = responseReader.readLine()) != null) {
					sb.append(line);
				}
				response = sb.toString(); // string data from response

			} catch (SocketTimeoutException exp) {
				exp.printStackTrace();
				response = "";
				return response;

			} catch (IOException e) {
				e.printStackTrace();
				throw new SyncException("IOException");

			} catch (Exception exp) {
				exp.printStackTrace();
				throw new SyncException(exp.toString());

			}
			try {
				responseReader.close();
				wr.close();
				servercon.disconnect();
			} catch (Exception exp) {
			}

			return response;
		}
	}

	private static String buildAuthHeader(Account account) {
		StringCipher cipher = new StringCipher();
		try {
			cipher.initBackupKey();
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer baseBuffer = new StringBuffer();
		if (account.getDomain().trim().length() > 0) {
			baseBuffer.append(account.getDomain().trim());
			baseBuffer.append("\\");
		}

		baseBuffer.append(account.getUsername());
		baseBuffer.append(":");
		baseBuffer.append(cipher.decrypt(account.getPassword()));
		cipher.clear();
		new StringBuilder("auth ").append(baseBuffer.toString());
		byte[] authCrypto = baseBuffer.toString().getBytes();
		return Base64Coder.encode(authCrypto, authCrypto.length);
	}

	/**
	 * Uses HttpURLConnection to connect to the server
	 */

	private synchronized Vector sendHttpUrlRequest(Context context, Account account, String url, Vector parameters,
			String command) throws SyncException {

		requestCount++;
		cachedBody = null;
		Vector cachedResponse = new Vector();
		URL commServerUrl = null;
		bodyLength = parameters.size();
		int contentLength = 0;
		String authString = null;
		boolean sendMail = false;
		String attName = "";
		String attFileName = "";
		
		try {
			if(url.indexOf("Cmd=SendMail") != -1 || url.indexOf("Cmd=SmartForward") != -1 || url.indexOf("Cmd=SmartReply") != -1 ){
				sendMail = true;
			}			
			try {
				ScheduleManager.initCipher();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			httpConnection = (HttpURLConnection) (commServerUrl = new URL(url)).openConnection();
			if (!command.trim().equals("Ping")) {
				if (sendMail) {
					httpConnection.setConnectTimeout(timeoutMillis);
					httpConnection.setReadTimeout(timeoutMillis);
				} else {
					httpConnection.setConnectTimeout(timeoutMillis + 30000);
					httpConnection.setReadTimeout(timeoutMillis + 30000);					
				}
			}

			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setRequestMethod("POST");

			authString = buildAuthHeader(account);
			httpConnection.setRequestProperty("Authorization", "Basic " + authString);
			httpConnection.setRequestProperty("MS-ASProtocolVersion", account.getServerType());
			httpConnection.setRequestProperty("User-Agent", " Acmemail-" + android.os.Build.DEVICE + "-" + android.os.Build.ID + "-" + android.os.Build.MODEL);

			if (account.getPolicyKey().length() > 0 && (!command.equals("Ping")))
				httpConnection.setRequestProperty("X-MS-PolicyKey", account.getPolicyKey());

			if (requestBody != null)
				requestBody = null;

			if (sendMail) {
				String body = (String) parameters.get(0);
				bodyLength = body.getBytes().length;
				requestBody = new byte[bodyLength];
				requestBody = body.getBytes();
				httpConnection.setRequestProperty("Content-Type", "message/rfc822");
				httpConnection.setRequestProperty("Content-Length", "" + bodyLength);
			} else if (command.equalsIgnoreCase("GetAttachment")) {
				httpConnection.setRequestProperty("Accept-Language", "en-us");
				attName = (String) parameters.get(bodyLength - 2);
				contentLength = Integer.parseInt(((String) parameters.get(bodyLength - 2)).toString());

				attFileName = (String) parameters.get(bodyLength - 1);
				bodyLength = bodyLength - 4;
				httpConnection.setRequestProperty("Content-Length", "" + bodyLength);

				requestBody = new byte[bodyLength];
				for (int i = 0; i < bodyLength; i++) {
					try {
						requestBody[i] = (Byte.parseByte(((String) parameters.elementAt(i)).toString()));
					} catch (Exception e) {
						requestBody[i] = " ".getBytes()[0];
					}
				}
			} else {
				httpConnection.setRequestProperty("Content-Type", "application/vnd.ms-sync.wbxml");
				httpConnection.setRequestProperty("Content-Length", "" + bodyLength);

				requestBody = new byte[bodyLength];
				for (int i = 0; i < bodyLength; i++) {
					try {
						requestBody[i] = (Byte.parseByte(((String) parameters.elementAt(i)).toString()));
					} catch (Exception e) {
						requestBody[i] = " ".getBytes()[0];
					}
				}
			}

			if (requestStream != null) {
				try {
					requestStream.close();
				} catch (Exception ex) {

				} finally {
					requestStream = null;
				}
			}

			httpConnection.connect();			
			requestStream = new DataOutputStream(httpConnection.getOutputStream());
			requestStream.write(requestBody, 0, bodyLength);
			requestStream.flush();
			
			new StringBuilder(command).append("cmd requestsent ").append(account.getId());			
			requestBody = null;
			boolean isBusy = EASSync.flgRestoring;

			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK && !isBusy) {
				if (responseStream != null) {
					responseStream.close();
					responseStream = null;
				}
				if (command.equals("Version")) {
					String version = httpConnection.getHeaderField("ms-asprotocolversions");
					if (version == null) {
						version = "2.5";
					}
					cachedResponse.add(version);
				} else {
					if (responseStream == null)
						responseStream = new DataInputStream(httpConnection.getInputStream());

					if (sendMail) {
						byte[] buf = new byte[1024];
						responseStream.read(buf);
						cachedResponse.add(new String(buf));
					} else if (command.equals("GetAttachment")) {
						cachedResponse = saveAttachment(attName, contentLength, attFileName);
					} else {
						cachedResponse = parseResponse(command);
					}
				}
			} else {
				retryCount++;
				retryCount = 0;
				// Handle Exceptions on ProtocolExceptions
				if (httpConnection.getResponseCode() == 500 && command.equals("Provision")) {
					throwForStatus(601);
				} else if (httpConnection.getResponseCode() == 449) {
					AccountDatabase db = new AccountDatabase(context);
					try {
						String query = "DB_EAS_ACCOUNT" + HashUtil.hashOf(account.getId());
						Cursor cursor = db.queryTable(query);
						if (cursor.moveToFirst()) {
							account.setMinPassLength(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"))));
							account.setPolicyAeFrqType(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("POLICY_AEFrqType"))));
							account.setPassComplexity(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"))));
							account.setMinPassLength(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"))));
							account.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
							account.setHasNewPolicy(cursor.getInt(cursor.getColumnIndexOrThrow("HAS_NEW_POLICY")));
						}
						cursor.close();
					} catch (Exception exp) {
						exp.printStackTrace();
					} finally {
						db.close();
					}
					if (account.getHasNewPolicy() == 1 && !policyRetried) {
						// Retry the request with the stored policy settings
						if (!EASSync.flgRestoring) {
							closeConnections();
							policyRetried = true;
							try {
								cachedResponse = sendHttpUrlRequest(context, account, url, parameters, command);
							} finally {
								policyRetried = false;
							}
						}
					} else {
						throwForStatus(httpConnection.getResponseCode());
					}					
				} else {
					throwForStatus(httpConnection.getResponseCode());
				}
			}
		} catch (ClientProtocolException e) {
			throw new SyncException(e.getMessage());
		} catch (SocketTimeoutException exp) {
			retryCount++;
			if (retryCount >= 2) {
				retryCount = 0;
				closeConnections();
				throw new SyncException("No response from server, try again later");
			} else {
				boolean isBusy = EASSync.flgRestoring;
				if (!isBusy) {
					closeConnections();
					cachedResponse = sendHttpUrlRequest(context, account, url, parameters, command);
				}
			}
		} catch (IOException io) {
			throw new SyncException("Could not connect to server: " + io.getMessage());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			closeConnections();
			throw new SyncException("Device is running Out of Memory, remove some of the attachments and try again");
		} catch (Exception exc) {
			new StringBuilder("Exception ").append(exc.toString());
			exc.printStackTrace();
			closeConnections();
			throw new SyncException(exc.getMessage());
		} finally {
			closeConnections();
			ScheduleManager.clearCipher();
		}

		return cachedResponse;
	}

	private static Vector parseRawStream(InputStream responseStream) throws IOException {
		boolean attfound = false;
		String smimeChars = "";
		String type = "";

		responseStream.read();
		responseStream.read();
		responseStream.read();
		responseStream.read();

		String conType[] = new String[6];
		conType[0] = "";
		conType[1] = "";
		conType[2] = "";
		conType[3] = "";
		conType[4] = "";
		conType[5] = "";

		StringBuffer debugBuffer = new StringBuffer();
		debugBuffer.append('\0').append('\u0001').append('S');
		int currentByte;
		if (responseStream != null)
			do {
				currentByte = responseStream.read();
				if (currentByte != -1) {
					smimeChars = Integer.toHexString(currentByte).trim();
					if (currentByte <= 0xf)
						smimeChars = "0" + smimeChars;
					conType[0] = conType[1];
					conType[1] = conType[2];
					conType[2] = conType[3];
					conType[3] = conType[4];
					conType[4] = conType[5];
					conType[5] = smimeChars;
					if (conType[0].equalsIgnoreCase("46") && conType[1].equals("4d")
							&& (conType[2].equals("03") && conType[4].equals("00"))) {
						type = (char) Integer.parseInt(conType[3], 16) + "";
						switch (type.charAt(0)) {
						case 49: // '1'
							if (conType[2].equals("03") && conType[4].equals("00"))
								attfound = true;
							break;
						}
						break;
					}
				} else {
					break;
				}
			} while (true);
		// sliding window of the last read values, shared by both loops below
		int smimetagI[] = new int[5];
		if (attfound) {
			do {
				if (responseStream == null)
					break;
				currentByte = responseStream.read();
				if (currentByte == -1)
					break;
				smimeChars = Integer.toHexString(currentByte).trim();
				smimetagI[0] = smimetagI[1];
				smimetagI[1] = smimetagI[2];
				smimetagI[2] = smimetagI[3];
				smimetagI[3] = smimetagI[4];
				smimetagI[4] = currentByte;
				if (smimetagI[3] == 75 && smimetagI[4] == 3 && smimetagI[2] == 1)
					break;
			} while (true);
			StringBuilder buffer = new StringBuilder();
			InputStreamReader is = null;
			BufferedReader reader = null;
			try {
				is = new InputStreamReader(responseStream, "UTF8");
				reader = new BufferedReader(is);

				int i = 0;

				do {
					i = reader.read();
					if (i == -1)
						break;
					smimetagI[0] = smimetagI[1];
					smimetagI[1] = smimetagI[2];
					smimetagI[2] = smimetagI[3];
					smimetagI[3] = smimetagI[4];
					smimetagI[4] = i;
					if ((smimetagI[2] == 83 && smimetagI[3] == 3 && smimetagI[1] == 1 && smimetagI[0] == 0)
							|| (smimetagI[2] == 83 && smimetagI[3] == 3 && smimetagI[1] == 2 && smimetagI[0] == 0)
							|| (smimetagI[2] == 121 && smimetagI[3] == 3 && smimetagI[1] == 1 && smimetagI[0] == 0))
						break;

					char c = (char) i;

					buffer.append(c);
				} while (true);
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				try {
					reader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			Vector returnvector = new Vector(1);
			returnvector.addElement(buffer.toString());
			return returnvector;
		}
		return null;
	}

	private static Vector parseMimeStream(InputStream dis) throws IOException {
		boolean attfound = false;
		String smimeChars = "";
		String type = "";

		dis.read();
		dis.read();
		dis.read();
		dis.read();

		String smimetag[] = new String[4];
		smimetag[0] = "";
		smimetag[1] = "";
		smimetag[2] = "";
		smimetag[3] = "";

		String conType[] = new String[5];
		conType[0] = "";
		conType[1] = "";
		conType[2] = "";
		conType[3] = "";
		conType[4] = "";

		StringBuffer debugBuffer = new StringBuffer();
		debugBuffer.append('\0').append('\u0001').append('S');
		int currentByte;
		if (dis != null)
			do {
				currentByte = dis.read();
				if (currentByte != -1) {
					smimeChars = Integer.toHexString(currentByte).trim();
					if (currentByte <= 0xf)
						smimeChars = "0" + smimeChars;
					conType[0] = conType[1];
					conType[1] = conType[2];
					conType[2] = conType[3];
					conType[3] = conType[4];
					conType[4] = smimeChars;
					if (conType[0].equalsIgnoreCase("4e") && conType[1].equals("03") && conType[3].equals("00")
							&& conType[4].equals("01")) {
						type = (char) Integer.parseInt(conType[2], 16) + "";
						switch (type.charAt(0)) {
						case 49: // '1'
							if (conType[1].equals("03") && conType[3].equals("00")) {
								attfound = true;
							}
						}
						break;
					}
				} else {
					break;
				}
			} while (true);
		if (attfound) {
			do {
				if (dis == null)
					break;
				currentByte = dis.read();
				if (currentByte == -1)
					break;
				smimeChars = Integer.toHexString(currentByte).trim();
				if (currentByte <= 0xf)
					smimeChars = "0" + smimeChars;
				smimetag[0] = smimetag[1];
				smimetag[1] = smimetag[2];
				smimetag[2] = smimetag[3];
				smimetag[3] = smimeChars;

				if (smimetag[2].equalsIgnoreCase("76") && smimetag[3].equals("03") && smimetag[1].equals("01")) {
					try {
						(new File("/data/data/com.galmeren.eas.mobile.ui.activity/mimemail.txt")).delete();
					} catch (Exception e) {
					}
					break;
				}
			} while (true);

			try {
				final File file = File.createTempFile("mimemail.txt", null,
						new File("/data/data/com.galmeren.eas.mobile.ui.activity/"));
				final FileWriter fileWriter = new FileWriter(file);
				final BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

				InputStreamReader is = null;
				BufferedReader reader = null;
				int i = 0;

				int ii[] = new int[5];
				String iii[] = new String[4];
				iii[0] = "";
				iii[1] = "";
				iii[2] = "";
				iii[3] = "";

				is = new InputStreamReader(dis, "UTF8");
				reader = new BufferedReader(is);

				while ((i = reader.read()) != -1) {
					smimeChars = Integer.toHexString(i).trim();
					if (i <= 0xf)
						smimeChars = "0" + smimeChars;

					ii[0] = ii[1];
					ii[1] = ii[2];
					ii[2] = ii[3];
					ii[3] = ii[4];
					ii[4] = i;

					iii[0] = iii[1];
					iii[1] = iii[2];
					iii[2] = iii[3];
					iii[3] = smimeChars;

					if (iii[2].equals("53") && iii[3].equals("03") && iii[1].equals("01") && iii[0].equals("00")) {
						break;
					}

					bufferedWriter.write((char) ii[0]);
				}

				try {
					bufferedWriter.close();
				} catch (Exception e) {
				}

				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				try {
					reader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				file.renameTo(new File("/data/data/com.galmeren.eas.mobile.ui.activity", "mimemail.txt"));
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			MimeParser parser = new MimeParser();
			Vector mimeattachment = new Vector();
			mimeattachment.addElement(parser.parseMessage());
			return mimeattachment;
		}
		return null;
	}

	private synchronized Vector saveAttachment(String contentLength, int contentType, String filename)
			throws SyncException {
		Vector output = new Vector();
		boolean success = false;
		try {
			success = EASSync.flgRestoring ? false
					: MailStore.saveAttachment(filename, responseStream, contentLength, contentType);
			if (success)
				output.addElement("Success");
			else
				output.addElement("Fail");
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new SyncException("IOException when writing to a File");
		} catch (Resources.NotFoundException ex) {
			ex.printStackTrace();
			throw new SyncException("File Not Found");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SyncException(ex.getMessage());

		}
		return output;
	}

	private void throwForStatus(int reason) throws SyncException {
		closeConnections();
		boolean isBusy = EASSync.flgRestoring;
		if (!isBusy) {
			switch (reason) {
			case 302: // Moved Temporarily
				throw new SyncException("Moved temporarily");
			case 401: // Unauthorized
				throw new SyncException("Authorization failure, Invalid Credentials");
			case 400: // Bad Request
				throw new SyncException("Invalid request");
			case 403: // Access Denied
				throw new SyncException("Synchronization not enabled");
			case 404: // Not Found
				throw new SyncException("URI not found");
			case 449: // Retry after provisioning
				throw new SyncException("Device Provisioning required");
			case 411:
				throw new SyncException("Unexpected errorHTTP Error:411");
			case 500:
				throw new SyncException("Unexpected errorHTTP Error:500");
			case 501:
				throw new SyncException("Unable to authenticate the user, please check account settings");
			case 502:
				throw new SyncException("Proxy Error");
			case 503:
				throw new SyncException("Service Unavailable");
			case 507:
				throw new SyncException("The user's mailbox is full");
			case 601:
				throw new SyncException("Unexpected errorHTTP Error:601");
			case -1:
				throw new SyncException("No response from server, try again later");
			default:
				throw new SyncException("Error:" + reason);
			}
		}
	}

	private synchronized Vector sendHttpsRequest(Context context, Account account, String url, Vector buffer,
			String command) throws SyncException {
		requestCount++;
		cachedBody = null;
		Vector cachedResponse = null;
		URL commServerUrl = null;
		bodyLength = buffer.size();
		int contentLength = 0;
		String authString = null;
		boolean sendMail = false;
		String attName = "";
		String attFileName = "";

		try {
			if (url.indexOf("Cmd=SendMail") != -1 || url.indexOf("Cmd=SmartForward") != -1 || url.indexOf("Cmd=SmartReply") != -1) {
				sendMail = true;
			}
			commServerUrl = new URL(url);

			if (account.getIgnoreSsl() == 1) {
				httpsConnection = (HttpsURLConnection) commServerUrl.openConnection();
				try {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, new TrustManager[] { new LenientTrustManager(this, (byte) 0) }, new SecureRandom());
					httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
					httpsConnection.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
				} catch (NoSuchAlgorithmException e) {
				} catch (KeyManagementException e) {
				}
			} else {
				httpsConnection = (HttpsURLConnection) commServerUrl.openConnection();
			}

			if (!command.trim().equals("Ping")) {
				if (sendMail) {
					httpsConnection.setConnectTimeout(timeoutMillis);
					httpsConnection.setReadTimeout(timeoutMillis);
				} else {
					httpsConnection.setConnectTimeout(5000);
					httpsConnection.setReadTimeout(timeoutMillis + 30000);
				}
			}

			httpsConnection.setDoInput(true);
			httpsConnection.setDoOutput(true);
			httpsConnection.setRequestMethod("POST");

			new StringBuilder("@@@@@@@@@@ account.getServerType(): ").append(account.getServerType());
			authString = buildAuthHeader(account);
			httpsConnection.setRequestProperty("Authorization", "Basic " + authString);
			httpsConnection.setRequestProperty("MS-ASProtocolVersion", account.getServerType());
			httpsConnection.setRequestProperty("User-Agent", " Acmemail-" + android.os.Build.DEVICE + "-" + android.os.Build.ID + "-" + android.os.Build.MODEL);

			if (account.getPolicyKey().length() > 0 && (!command.equals("Ping"))) {
				new StringBuilder("@@@@@@@@@@ account.getPolicy(): ").append(account.getPolicyKey());
				httpsConnection.setRequestProperty("X-MS-PolicyKey", account.getPolicyKey());
			}

			if (requestBody != null)
				requestBody = null;

			if (sendMail) {
				String body = (String) buffer.get(0);
				bodyLength = body.getBytes().length;
				requestBody = new byte[bodyLength];
				requestBody = body.getBytes();
				httpsConnection.setRequestProperty("Content-Type", "message/rfc822");
				httpsConnection.setRequestProperty("Content-Length", "" + bodyLength);
			} else if (command.equalsIgnoreCase("GetAttachment")) {
				httpsConnection.setRequestProperty("Accept-Language", "en-us");
				attName = (String) buffer.get(bodyLength - 2);
				contentLength = Integer.parseInt(((String) buffer.get(bodyLength - 2)).toString());
				if (!account.getServerType().equals("2.5")) {
					httpsConnection.setRequestProperty("Content-Type", "application/vnd.ms-sync.wbxml");
					httpsConnection.setRequestProperty("FileName", attName);

					// Not transferring the trailing two attachment entries
					bodyLength = bodyLength - 2;
					httpsConnection.setRequestProperty("Content-Length", "" + bodyLength);
				} else {
					attFileName = (String) buffer.get(bodyLength - 3);
					// Not transferring the trailing four attachment entries
					bodyLength = bodyLength - 4;
					httpsConnection.setRequestProperty("Content-Length", "" + bodyLength);
				}
				requestBody = new byte[bodyLength];
				for (int i = 0; i < bodyLength; i++) {
					try {
						requestBody[i] = (Byte.parseByte(((String) buffer.elementAt(i)).toString()));
					} catch (Exception e) {
						requestBody[i] = " ".getBytes()[0];
						e.printStackTrace();
					}
				}
			} else {
				httpsConnection.setRequestProperty("Content-Type", "application/vnd.ms-sync.wbxml");
				httpsConnection.setRequestProperty("Content-Length", "" + bodyLength);
				requestBody = new byte[bodyLength];
				for (int i = 0; i < bodyLength; i++) {
					try {
						requestBody[i] = (Byte.parseByte(((String) buffer.elementAt(i)).toString()));
					} catch (Exception e) {
						requestBody[i] = " ".getBytes()[0];
					}
				}
			}
			if (requestStream != null) {
				try {
					requestStream.close();
				} catch (Exception ex) {

				}
				requestStream = null;
			}
			requestStream = new DataOutputStream(httpsConnection.getOutputStream());
			requestStream.write(requestBody);
			if (requestStream != null) {
				try {
					requestStream.flush();
				} catch (Exception ex) {

				}
			}
			requestBody = null;

			boolean isBusy = EASSync.flgRestoring;

			if (httpsConnection.getResponseCode() == HttpURLConnection.HTTP_OK && !isBusy) {
				cachedResponse = new Vector();
				if (responseStream != null) {
					try {
						responseStream.close();
					} catch (Exception ex) {

					}
					responseStream = null;
				}
				if (command.equals("Version")) {
					String version = httpsConnection.getHeaderField("ms-asprotocolversions");
					if (version == null) {
						version = "2.5";
					}
					cachedResponse.add(version);
				} else {
					if (responseStream == null)
						responseStream = new DataInputStream(httpsConnection.getInputStream());

					if (sendMail) {
						byte[] buf = new byte[1024];
						responseStream.read(buf);
						cachedResponse.add(new String(buf));
					} else if (command.equals("GetAttachment")) {
						cachedResponse = saveAttachment(attName, contentLength, attFileName);
					} else {
						cachedResponse = parseResponse(command);
					}
				}
			} else {
				// Handle Exceptions on ProtocolExceptions
				if (httpsConnection.getResponseCode() == 500 && command.equals("Provision")) {
					throwForStatus(601);
					cachedResponse = null;
				} else if (httpsConnection.getResponseCode() == 449) {
					AccountDatabase db = new AccountDatabase(context);
					try {
						String query = "DB_EAS_ACCOUNT" + HashUtil.hashOf(account.getId());
						Cursor cursor = db.queryTable(query);
						if (cursor.moveToFirst()) {
							account.setMinPassLength(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"))));
							account.setPolicyAeFrqType(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("POLICY_AEFrqType"))));
							account.setPassComplexity(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"))));
							account.setMinPassLength(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"))));
							account.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
							account.setHasNewPolicy(cursor.getInt(cursor.getColumnIndexOrThrow("HAS_NEW_POLICY")));
						}
						cursor.close();
					} catch (Exception exp) {
						exp.printStackTrace();
					} finally {
						db.close();
					}
					if (account.getHasNewPolicy() == 1) {
						// Retry the request with the stored policy settings
						if (!EASSync.flgRestoring) {
							closeConnections();
							cachedResponse = sendHttpsRequest(context, account, url, buffer, command);
						} else {
							cachedResponse = null;
						}
					} else {
						throwForStatus(httpsConnection.getResponseCode());
						cachedResponse = null;
					}
				} else {
					throwForStatus(httpsConnection.getResponseCode());
					cachedResponse = null;
				}
			}
			retryCount = 0;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new SyncException(e.getMessage());
		} catch (SocketTimeoutException socketTimeoutException) {
			socketTimeoutException.printStackTrace();
			retryCount++;
			if (retryCount >= 4) {
				retryCount = 0;
				closeConnections();
				throw new SyncException("No response from server, try again later");
			} else {
				boolean isBusy = EASSync.flgRestoring;
				if (!isBusy) {
					closeConnections();
					cachedResponse = sendHttpsRequest(context, account, url, buffer, command);
				}
			}
		} catch (SSLException exp) {
			exp.printStackTrace();
			retryCount++;
			if (retryCount >= 4) {
				retryCount = 0;
				throw new SyncException(exp.getMessage());
			} else {
				boolean isBusy = EASSync.flgRestoring;
				if (!isBusy) {
					account.setSslRetry(1);
					closeConnections();
					cachedResponse = sendHttpsRequest(context, account, url, buffer, command);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			closeConnections();
			retryCount++;
			if (retryCount >= 4) {
				retryCount = 0;
				throw new SyncException("Could not connect to server: " + e.getMessage());
			} else {
				boolean isBusy = EASSync.flgRestoring;
				if (!isBusy) {
					closeConnections();
					cachedResponse = sendHttpsRequest(context, account, url, buffer, command);
				}
			}
		} catch (OutOfMemoryError e) {
			closeConnections();
			throw new SyncException("Device is running Out of Memory, remove some of the attachments and try again");
		} catch (StackOverflowError e) {
			closeConnections();
			throw new SyncException(e.getMessage());
		} catch (Exception exc) {
			new StringBuilder("Exception ").append(exc.toString());
			exc.printStackTrace();
			closeConnections();
			throw new SyncException(exc.getMessage());
		} finally {
			closeConnections();
			ScheduleManager.clearCipher();
		}

		return cachedResponse;
	}

	/**
	 * Reads the response stream and parses it according to the response mode
	 */

	private synchronized Vector parseResponse(String cmd) throws SyncException {
		Vector cache = new Vector();
		StringBuffer response = new StringBuffer();
		
		Vector responses = new Vector();
		try {
			if (policyType < 0) {
				if (!stopped) {
					responseStream.read();
					responseStream.read();
					responseStream.read();
					responseStream.read();

					// collect the remaining bytes as hex strings
					for (; true;) {
						int currentCharacter = responseStream.read();
						if (currentCharacter != -1) {
							String smimeChars = Integer.toHexString(currentCharacter).trim();
							if (currentCharacter <= 0xf)
								smimeChars = "0" + smimeChars;
							cache.add(smimeChars);
						} else {
							break;
						}
					}
					responses = ResponseParser.getInstance().parse(cache, cmd);
				} else
					responses = parseRawStream(responseStream);
			} else
				responses = parseMimeStream(responseStream);
		} catch (OutOfMemoryError me) {
			throw new SyncException(me.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SyncException(e.getMessage());
		}

		return responses;
	}

	private synchronized void closeConnections() {
		if (responseStream != null) {
			try {
				responseStream.close();
			} catch (Exception ex) {

			} finally {
				responseStream = null;
			}
		}
		if (requestStream != null) {
			try {
				requestStream.flush();
				requestStream.close();
				requestStream = null;
			} catch (Exception ex) {

			}
		}
		if (httpConnection != null) {
			try {
				httpConnection.disconnect();
			} catch (Exception ex) {

			}
			httpConnection = null;
		}
		if (httpsConnection != null) {
			try {
				httpsConnection.disconnect();
			} catch (Exception ex) {

			}
			httpsConnection = null;
		}
	}

	private HttpClient createSecureClient() {
		HttpClient client = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory fact = new TrustAllSocketFactory(this, trustStore);
			fact.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", fact, 443));
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			e.printStackTrace();
			client = new DefaultHttpClient();
		}
		return client;
	}

	// Given an email, checks the server to determine if subscription exists for
	// the email.
	public final synchronized String execute(String email) {
		String response = null;
		if (SyncRunner.isNetworkConnected() != true)
			return response;

		StringBuffer params = null;
		BufferedReader responseReader = null;
		HttpURLConnection servercon = null;
		OutputStreamWriter wr = null;

		try {
			params = new StringBuffer();
			params.append("Email=");
			params.append(email);
			URL url = new URL("http://" + (licenceHost != null ? licenceHost : "203.0.113.10:7701") + "/WIRELESS/GmailLicenseCheck?" + email);
			servercon = (HttpURLConnection) url.openConnection();
			servercon.setConnectTimeout(5000);
			servercon.setReadTimeout(timeoutMillis + 30000); // 120 seconds
			servercon.setDoOutput(true);
			servercon.setRequestProperty("Acmewave-User-Agent", "BREW REMOSYNC 2.0.0 1.0.0 VX9900");

			wr = new OutputStreamWriter(servercon.getOutputStream());

			String strParam = params.toString();
			try {
				wr.write(strParam);
				wr.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			responseReader = new BufferedReader(new InputStreamReader(servercon.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = responseReader.readLine()) != null) {
				sb.append(line);
			}
			response = sb.toString(); // string data from response

			responseReader.close();
			wr.close();
			servercon.disconnect();
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return response;
	}

	/**
	 * Queries the protocol versions supported by the server with an OPTIONS
	 * request.
	 * 
	 * @return Vector - holding the value of the MS-ASProtocolVersions header
	 * @throws SyncException
	 */
	public final Vector queryVersion(Context context, Account account, String command) throws SyncException {
		StringBuffer buffer = new StringBuffer();
		Vector versionVector = new Vector();
		String version = "";
		requestCount++;

		HttpClient client = null;

		HttpOptions httpMethod = null;
		HttpResponse mResponse = null;
		try {
			if (SyncRunner.isNetworkConnected() == false)
				throw new SyncException("Network not available, Try again later");
			else {
				try {
					ScheduleManager.initCipher();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (account.getSecureFlag() == 0)
					buffer.append("http://");
				else
					buffer.append("https://");
				buffer.append(account.getServer());
				buffer.append("/Microsoft-Server-ActiveSync");
				buffer.append("?");
				buffer.append("Cmd=");
				buffer.append(command);
				// User
				buffer.append('&');
				buffer.append("User=");
				buffer.append(ScheduleManager.urlEncode(account.getUsername()));

				// Device Id
				buffer.append('&');
				buffer.append("DeviceId=");
				buffer.append(SyncRunner.deviceId);

				// Device Type
				buffer.append('&');
				buffer.append("DeviceType=");
				buffer.append("Android");

				String url = buffer.toString();
				if (account.getIgnoreSsl() == 1) {
					client = createSecureClient();
				} else {
					client = new DefaultHttpClient();
				}
				

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, timeoutMillis + 30000);
				HttpConnectionParams.setSoTimeout(params, timeoutMillis + 30000);

				httpMethod = new HttpOptions(url);
				httpMethod.setParams(params);

				httpMethod.setHeader("Authorization", "Basic " + buildAuthHeader(account));
				httpMethod.setHeader("User-Agent", " Acmemail-" + android.os.Build.DEVICE + "-" + android.os.Build.ID + "-" + android.os.Build.MODEL);
				mResponse = client.execute(httpMethod);
				if (mResponse.getStatusLine().getStatusCode() == 200) {
					if (mResponse.getHeaders("MS-ASProtocolVersions").length > 0) {
						version = mResponse.getHeaders("MS-ASProtocolVersions")[0].getValue();

					} else {
						throw new SyncException("Client does not support the protocol version");
					}

				} else {
					client.getConnectionManager().shutdown();
					throwForStatus(mResponse.getStatusLine().getStatusCode());
				}
				client.getConnectionManager().shutdown();

				retryCount = 0;
			}
		} catch (ClientProtocolException ex) {
			throw new SyncException(ex.getMessage());
		} catch (IllegalArgumentException ex) {
			throw new SyncException(ex.getMessage());
		} catch (SSLException exp) {
			exp.printStackTrace();
			retryCount++;
			if (retryCount >= 2) {
				retryCount = 0;
				throw new SyncException(exp.getMessage());
			} else {
				boolean isBusy = EASSync.flgRestoring;
				if (!isBusy) {
					account.setSslRetry(1);
					versionVector = queryVersion(context, account, command);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			retryCount++;
			if (retryCount >= 2) {
				retryCount = 0;
				throw new SyncException("Unable to connect please check your account details or try again later");
			} else {
				boolean isBusy = EASSync.flgRestoring;
				if (!isBusy) {
					versionVector = queryVersion(context, account, command);
				}
			}
		}
		versionVector.add(version);
		ScheduleManager.clearCipher();
		return versionVector;
	}

	/**
	 * Builds the request URL for a command and sends the request.
	 * 
	 * @param sCommand
	 *            - Command to execute
	 * @param parameters
	 *            - Vector containing information relating to command
	 * @throws SyncException
	 */
	protected final synchronized Vector executeCommand(Context context, Account account, String sCommand,
			Vector parameters) throws SyncException {
		Vector responses = new Vector();

		if (sCommand.equals("Version"))
			account.setServerType("2.5");

		// Check for Nullity of previous String buffers
		if (urlBuilder != null) {
			urlBuilder = null;
		}
		if (url != null) {
			url = null;
		}
		urlBuilder = new StringBuffer();
		if (account.getSecureFlag() == 0)
			urlBuilder.append("http://");
		else
			urlBuilder.append("https://");
		urlBuilder.append(account.getServer());
		if (sCommand.equals("SendMail") || sCommand.equals("SmartForward") || sCommand.equals("SmartReply") || sCommand.equals("GetAttachment")) {
			urlBuilder.append("/Microsoft-Server-ActiveSync?Cmd=");
		} else {
			urlBuilder.append("/Microsoft-Server-ActiveSync");
			urlBuilder.append("?");
			urlBuilder.append("Cmd=");
		}
		if (sCommand.equals("Version"))
			urlBuilder.append("FolderSync");
		else
			urlBuilder.append(sCommand);

		// User
		urlBuilder.append('&');
		urlBuilder.append("User=");
		urlBuilder.append(ScheduleManager.urlEncode(account.getUsername()));

		// Device Id
		urlBuilder.append('&');
		urlBuilder.append("DeviceId=");
		urlBuilder.append(SyncRunner.deviceId);

		// Device Type
		urlBuilder.append('&');
		urlBuilder.append("DeviceType=");
		urlBuilder.append("Android");

		// SaveInSent Indicator sent along with Mails sent through SendMail,
		// SmartForward and SmartReply
		if (sCommand.equals("SmartForward") || sCommand.equals("SmartReply"))
			urlBuilder.append((String) parameters.get(1));
		if (sCommand.equals("SendMail") || sCommand.equals("SmartForward") || sCommand.equals("SmartReply")) {
			if (parameters.size() == 1)
				urlBuilder.append("&SaveInSent=T");
			else {
				String param = (String) parameters.get(2);
				if (param.equals("1"))
					urlBuilder.append("&SaveInSent=T");
			}
		}

		url = urlBuilder.toString();

		if (sCommand.trim().equals("Ping"))
			closeConnections();

		if (sCommand.equals("GetAttachment")) {
			urlBuilder.append("&AttachmentName=" + (String) parameters.get(0));
			url = urlBuilder.toString();
			new StringBuilder("buildUrl: ").append(url);
			responses = sendWithHttpClient(account, url, parameters, sCommand);
		} else if (account.getSecureFlag() == 0) {
			responses = sendHttpUrlRequest(context, account, url, parameters, sCommand);
		} else {
			responses = sendHttpsRequest(context, account, url, parameters, sCommand);
		}
		urlBuilder = null;
		url = null;
		return responses;
	}

	private synchronized Vector sendWithHttpClient(Account account, String url, Vector parameters, String command)
			throws SyncException {
		requestCount++;
		cachedBody = null;
		Vector cachedResponse = new Vector();
		bodyLength = parameters.size();

		new StringBuilder("in openHttpConnection account.getServerType(): ").append(account.getServerType());
		if (SyncRunner.isNetworkConnected() == false)
			throw new SyncException("Network not available, Try again later");
		else {
			try {
				try {
					ScheduleManager.initCipher();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				BasicHttpParams hparams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(hparams, 5000);
				HttpConnectionParams.setSoTimeout(hparams, 5000);
				HttpClient client;
				new StringBuilder("account.getIgnoreSSL() ").append(account.getIgnoreSsl());
				if (account.getIgnoreSsl() == 1) {
					client = createSecureClient();
				} else {
					client = new DefaultHttpClient();
				}

				HttpPost httppost = new HttpPost(url);
				httppost.setParams(hparams);
				String authString = buildAuthHeader(account);
				httppost.setHeader("Authorization", "Basic " + authString);
				httppost.setHeader("MS-ASProtocolVersion", account.getServerType());
				httppost.setHeader("User-Agent", " Acmemail-" + android.os.Build.DEVICE + "-" + android.os.Build.ID + "-" + android.os.Build.MODEL);

				if (account.getPolicyKey().length() > 0 && (!command.equals("Ping")))
					httppost.setHeader("X-MS-PolicyKey", account.getPolicyKey());

				if (requestBody != null)
					requestBody = null;

				httppost.setHeader("Accept-Language", "en-us");
				String fileName = (String) parameters.get(1);
				int contentLength = Integer.parseInt(((String) parameters.get(bodyLength - 2)).toString());
				String attFileName = (String) parameters.get(3);
				bodyLength = bodyLength - 4;
				requestBody = new byte[bodyLength];
				for (int i = 0; i < bodyLength; i++) {
					try {
						requestBody[i] = (Byte.parseByte(((String) parameters.elementAt(i)).toString()));
					} catch (Exception e) {
						requestBody[i] = " ".getBytes()[0];
					}
				}

				entityStream = new ByteArrayInputStream(requestBody);
				httppost.setEntity(new InputStreamEntity(entityStream, bodyLength));
				HttpResponse response = client.execute(httppost);
				new StringBuilder("response.getStatusLine().getStatusCode(): ").append(response.getStatusLine().getStatusCode());

				boolean isBusy = EASSync.flgRestoring;
				if (response.getStatusLine().getStatusCode() == 200 && !isBusy) {
					if (response.getEntity() != null) {
						HttpEntity resEntity = response.getEntity();
						try {
							responseStream = new DataInputStream(resEntity.getContent());
							cachedResponse = saveAttachment(fileName, contentLength, attFileName);
						} catch (IOException ex) {
							throw ex;
						} catch (RuntimeException ex) {
							httppost.abort();
							throw ex;
						} finally {
							responseStream.close();
							entityStream.close();
						}
					}
				} else {
					client.getConnectionManager().shutdown();
					throwForStatus(response.getStatusLine().getStatusCode());
				}
				client.getConnectionManager().shutdown();
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
				throw new SyncException(ex.getMessage());
			} catch (IOException ex) {
				ex.printStackTrace();
				throw new SyncException("No response from server, try again later");
			}
			ScheduleManager.clearCipher();
		}

		return cachedResponse;
	}

	public final void cancel() {
		cancelled = true;

		synchronized (this) {
			notify();
		}
	}

	public final void setPolicyType(short policyType) {
		this.policyType = policyType;
	}

	public final void prepare() {
		stopped = true;
	}
}
