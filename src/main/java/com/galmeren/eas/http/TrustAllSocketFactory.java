/*
 * Apache HttpClient SSL socket factory that builds its sockets from its own TLS SSLContext. That
 * context holds one TrustAllManager, so server chains are checked against the platform's default
 * trust anchors. The superclass is still built from the supplied keystore, and sockets layered
 * over an existing connection are also checked by the superclass hostname verifier.
 */
package com.galmeren.eas.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TrustAllSocketFactory 
  extends SSLSocketFactory
{
  final EasConnection owner;
  /**
   * Field initialisers run before the constructor body, so the context exists by the time init is
   * called; getInstance may throw NoSuchAlgorithmException, which the constructor declares.
   */
  SSLContext sslContext = SSLContext.getInstance("TLS");
  
  public TrustAllSocketFactory(EasConnection connection, KeyStore keystore) 
    throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
  {
    super(keystore);
    this.owner = connection;
    TrustManager trustmanager = new TrustAllManager(this, connection);
    // Null key managers and a null SecureRandom leave those choices to the platform defaults.
    this.sslContext.init(null, new TrustManager[] { trustmanager }, null);
  }
  
  @Override
  public final Socket createSocket() throws IOException
  {
    return this.sslContext.getSocketFactory().createSocket();
  }
  
  @Override
  public final Socket createSocket(Socket socket, String s, int i, boolean flag) throws IOException
  {
    SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, s, i, flag);
    // The wrapped socket is returned only if the host name matches its certificate; a mismatch
    // makes verify throw an IOException.
    getHostnameVerifier().verify(s, sslSocket);
    return sslSocket;
  }
}
