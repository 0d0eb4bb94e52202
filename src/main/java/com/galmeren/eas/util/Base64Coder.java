package com.galmeren.eas.util;

import java.io.IOException;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks) of protocol and attachment
 * data. decode skips line breaks and spaces; any other character outside the alphabet is an
 * IOException, which the callers catch to treat the input as plain text.
 */
public final class Base64Coder {

	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private static final byte[] VALUES = new byte[128];

	static {
		for (int i = 0; i < VALUES.length; i++)
			VALUES[i] = -1;
		for (int i = 0; i < ALPHABET.length; i++)
			VALUES[ALPHABET[i]] = (byte) i;
	}

	private Base64Coder() {
	}

	/**
	 * Encodes the first length bytes of data, on one line.
	 */
	public static String encode(byte[] data, int length) {
		StringBuilder out = new StringBuilder((length + 2) / 3 * 4);
		for (int i = 0; i < length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < length ? data[i + 2] & 0xff : 0;
			out.append(ALPHABET[b0 >>> 2]);
			out.append(ALPHABET[((b0 & 3) << 4) | (b1 >>> 4)]);
			out.append(i + 1 < length ? ALPHABET[((b1 & 0xf) << 2) | (b2 >>> 6)] : '=');
			out.append(i + 2 < length ? ALPHABET[b2 & 0x3f] : '=');
		}
		return out.toString();
	}

	public static byte[] decode(String text) throws IOException {
		char[] in = new char[text.length()];
		int n = 0;
		int padding = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\r' || c == '\n' || c == '\t')
				continue;
			if (c == '=' && n + padding > 0) {
				padding++;
				continue;
			}
			if (padding > 0 || c >= 128 || VALUES[c] < 0)
				throw new IOException("Illegal character in Base64 data");
			in[n++] = c;
		}
		if (n % 4 == 1 || padding > 2 || (padding > 0 && (n + padding) % 4 != 0))
			throw new IOException("Illegal length of Base64 data");
		byte[] out = new byte[n * 3 / 4];
		int o = 0;
		for (int i = 0; i < n; i += 4) {
			int v0 = VALUES[in[i]];
			int v1 = VALUES[in[i + 1]];
			int v2 = i + 2 < n ? VALUES[in[i + 2]] : 0;
			int v3 = i + 3 < n ? VALUES[in[i + 3]] : 0;
			out[o++] = (byte) ((v0 << 2) | (v1 >>> 4));
			if (i + 2 < n)
				out[o++] = (byte) (((v1 & 0xf) << 4) | (v2 >>> 2));
			if (i + 3 < n)
				out[o++] = (byte) (((v2 & 3) << 6) | v3);
		}
		return out;
	}
}
