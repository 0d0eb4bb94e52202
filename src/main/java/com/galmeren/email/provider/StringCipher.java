package com.galmeren.email.provider;

import java.io.IOException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.galmeren.eas.util.Base64Coder;
import com.galmeren.eas.util.ScheduleManager;

/*====================================================================================================
Class Name:  StringCipher

Description: This class encrypts and decrypts a String using AES, with the encrypted bytes kept as
             Base64 text. This is not a hash, the text can be decrypted again.
             Some of the methods only encrypt or decrypt if the global encryption flag is set.

             Additionally, it can set up an AES/CTR cipher for stream encryption.

  =====================================================================================================*/
public final class StringCipher 
{
	public static long counter = 0;
	// for String encryption
	private Key key;
	private Cipher cipher;
	private byte [] encryptedBytes;
	private byte [] decryptedBytes;
	private String encryptedText;
	private String decryptedText;

	// for stream encryption
	private IvParameterSpec iv;
	private CipherInputStream cis;
	private CipherOutputStream cos;

	private static final String CTR_CIPHER = "AES/CTR/NoPadding";

	byte [] seedBytes = new byte [8];
	byte [] ivBytes = randomBytes(16);

	// 24-byte AES key for the CTR cipher
	byte [] keyBytes = randomBytes(24);

	private static byte [] randomBytes(int length) {
		byte [] bytes = new byte[length];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}
	

	/*============================================================================================
	method name: encrypt
	description: This method encrypts a plain text String that is passed in.

	Precondition: N/A
	Postcondition: N/A

	Parameters: String s_plainText - text to be encrypted.

	return value: String - encrypted string, or the input if no key could be set up.
	=============================================================================================*/
	public final String encrypt(String s_plainText) {
		// a null value is passed through unchanged
		if (s_plainText != null) 
		{
			if ((key == null) || (cipher == null)) {
				try {
					initKey();
				} catch (Exception e) { e.printStackTrace(); }
			}
			// if no exception getting key
			if ((key != null) && (cipher != null)) {
				encryptedText = "";
				byte[] doFinalResult;
				int resultLength;
				try {
					cipher.init(Cipher.ENCRYPT_MODE, key);
					doFinalResult = cipher.doFinal(s_plainText.getBytes());
					resultLength = doFinalResult.length;
					encryptedText = Base64Coder.encode(doFinalResult, resultLength);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return encryptedText;
			}
			return s_plainText;
		} else {
			return s_plainText;
		}
	}

	/*============================================================================================
	method name: initKey
	description: This method sets up the AES key and cipher used by encrypt and decrypt.

	Precondition: N/A
	Postcondition: key and cipher are set.

	Parameters: N/A

	return value: N/A
	=============================================================================================*/
	public final void initKey()
			throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		String cipherTypeStr = new String(Base64Coder.decode("QUVT"));
		byte [] cipherKey_64 = Base64Coder.decode("VGhpc0lzQVNlY3JldFJtbw==");
		key = new SecretKeySpec(cipherKey_64, cipherTypeStr);
		cipher = Cipher.getInstance(cipherTypeStr);
	}
	
	/*============================================================================================
	method name: decrypt
	description: This method decrypts an encrypted text String that is passed in.

	Precondition: N/A
	Postcondition: N/A

	Parameters: String s_encryptText - text to be decrypted.

	return value: String - decrypted string.
	=============================================================================================*/
	public final String decrypt(String s_encryptText) {
		// a null value is passed through unchanged
		if (s_encryptText != null) 
		{
			if ((key == null) || (cipher == null)) {
				try {
					initKey();
				} catch (Exception e) { e.printStackTrace(); }
			}
			decryptedText = null;
			try {
				cipher.init(Cipher.DECRYPT_MODE, key);
				encryptedBytes = Base64Coder.decode(s_encryptText);
				decryptedBytes = cipher.doFinal(encryptedBytes);
				decryptedText = new String(decryptedBytes);
			} catch (IOException e) {
				// return the input as possibly plain text
				return s_encryptText; 
			} catch (Exception e) {
				// e.g. s_encryptText was not encrypted; the result stays null
				e.printStackTrace();
			}
			return decryptedText;
		} else {
			return s_encryptText;
		}
	}
	
	/*============================================================================================
	method name: decryptIfEnabled
	description: This method will decrypt a String that is passed in only if the global setting
	             is true (encryptionEnabled).

	Precondition: N/A
	Postcondition: N/A

	Parameters: String s_encryptText - text to be decrypted.

	return value: String - decrypted string, or the input if encryption is disabled.
	=============================================================================================*/
	public final String decryptIfEnabled(String s_encryptText)
	{
		// on an IOException the input is returned as it is, as it may not be encrypted
		if (s_encryptText != null) {
			if ((key == null) || (cipher == null)) {
				try {
					initKey();
				} catch (Exception e) { e.printStackTrace(); }
			}
			if (ScheduleManager.encryptionEnabled) {
				decryptedText = null;
				try {
					cipher.init(Cipher.DECRYPT_MODE, key);
					encryptedBytes = Base64Coder.decode(s_encryptText);
					decryptedBytes = cipher.doFinal(encryptedBytes);
					decryptedText = new String(decryptedBytes);
				} catch (IOException e) {
					// return the input as possibly plain text
					return s_encryptText; 
				} catch (Exception e) {
					e.printStackTrace();
				}
				return decryptedText;			
			} else {
				return s_encryptText;
			}
		} else {
			return s_encryptText;
		}
	}

	// sets up the AES key and cipher used by encryptIfEnabled
	public final void initBackupKey()
			throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		String cipherTypeStr = new String(Base64Coder.decode("QUVT"));
		byte [] cipherKey_64 = Base64Coder.decode("VGhpc0lzQVNlY3JldEtleQ==");
		key = new SecretKeySpec(cipherKey_64, cipherTypeStr);
		cipher = Cipher.getInstance(cipherTypeStr);
	}

	public final String encryptIfEnabled(String s_plainText) {
		if (ScheduleManager.encryptionEnabled) {
			// a null value is passed through unchanged
			if (s_plainText != null) 
			{
				if ((key == null) || (cipher == null)) {
					try {
						initBackupKey();
					} catch (Exception e) { e.printStackTrace(); }
				}

				// if no exception getting key
				if ((key != null) && (cipher != null)) {
					encryptedText = "";
					byte[] doFinalResult;
					int resultLength;
					try {
						cipher.init(Cipher.ENCRYPT_MODE, key);
						doFinalResult = cipher.doFinal(s_plainText.getBytes());
						resultLength = doFinalResult.length;
						encryptedText = Base64Coder.encode(doFinalResult, resultLength);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return encryptedText;
				}
				return s_plainText;
			} else {
				return s_plainText;
			}
		} else {
			return s_plainText;
		}
	}

	/*============================================================================================
	============================================================================================
	=============================== STREAM ENCRYPTION/DECRYPTION ===============================
	============================================================================================
	============================================================================================*/
	public final void initCtrCipher()
			throws IOException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		iv = new IvParameterSpec(this.ivBytes);
		cipher = Cipher.getInstance(CTR_CIPHER, "BC");
		key = new SecretKeySpec(this.keyBytes, new String(Base64Coder.decode("QUVT")));
	}
	
	
	/*============================================================================================
	method name: clear
	description: This method drops the key, the cipher and the working buffers.

	Precondition: N/A
	Postcondition: N/A

	Parameters: N/A

	return value: N/A
	=============================================================================================*/
	public final void clear() {
		key = null;
		cipher = null;
		decryptedText = null;
		encryptedText = null;
		encryptedBytes = null;
		decryptedBytes = null;
	}
}
