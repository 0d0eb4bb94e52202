/*
 * Checks certificate chains for TrustAllSocketFactory by passing them to the platform's default
 * X.509 trust manager, found once at construction. If that lookup fails, every client or server
 * chain is rejected with a CertificateException and no issuers are reported as accepted. The
 * socket factory and connection references are kept but not consulted by any check.
 */
package com.galmeren.eas.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager
  implements X509TrustManager
{
  /**
   * Factory that created this manager.
   */
  final TrustAllSocketFactory factory;
  /**
   * Connection the factory serves.
   */
  final EasConnection owner;
  private final X509TrustManager platformManager;
  
  TrustAllManager(TrustAllSocketFactory socketFactory, EasConnection connection)
  {
    this.factory = socketFactory;
    this.owner = connection;
    this.platformManager = platformTrustManager();
  }
  
  /**
   * A null KeyStore makes the factory load the platform's default trust anchors. The first
   * X509TrustManager it returns is used. Null comes back if the algorithm lookup or initialisation
   * throws, or if no X.509 manager exists.
   */
  private static X509TrustManager platformTrustManager()
  {
    try
    {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore) null);
      for (TrustManager tm : tmf.getTrustManagers())
      {
        if (tm instanceof X509TrustManager)
        {
          return (X509TrustManager) tm;
        }
      }
    }
    catch (GeneralSecurityException e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  @Override
  public final void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException
  {
    // With no delegate the chain is rejected rather than accepted, so the check fails closed.
    if (this.platformManager == null)
    {
      throw new CertificateException("No default trust manager available");
    }
    this.platformManager.checkClientTrusted(cert, s);
  }
  
  @Override
  public final void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException
  {
    if (this.platformManager == null)
    {
      throw new CertificateException("No default trust manager available");
    }
    this.platformManager.checkServerTrusted(cert, s);
  }
  
  @Override
  public final X509Certificate[] getAcceptedIssuers()
  {
    if (this.platformManager == null)
    {
      // Empty rather than null, so callers can iterate the result without a null check.
      return new X509Certificate[0];
    }
    return this.platformManager.getAcceptedIssuers();
  }
}
