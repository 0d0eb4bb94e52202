package com.galmeren.eas.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name; used with LenientTrustManager when the account's IGNORE_SSL is set.
 */
public final class AllHostsVerifier implements HostnameVerifier {

	public final boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
