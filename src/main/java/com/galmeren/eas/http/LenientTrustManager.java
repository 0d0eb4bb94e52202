/*
 * Checks client and server certificate chains by passing them to the platform's default X.509
 * trust manager, which is looked up once when an instance is built. If no default manager can be
 * found, both checks reject every chain with a CertificateException and the list of accepted
 * issuers is empty, so a failed lookup never leads to a chain being accepted.
 */
package com.galmeren.eas.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class LenientTrustManager 
  implements X509TrustManager
{
  /**
   * Connection this manager was created for; the checks below never read it.
   */
  final EasConnection owner;
  private final X509TrustManager platformManager;
  
  /**
   * Private, so code elsewhere in the package builds instances through the two-argument
   * constructor.
   */
  private LenientTrustManager(EasConnection connection)
  {
    this.owner = connection;
    this.platformManager = platformTrustManager();
  }
  
  /**
   * A null KeyStore makes the factory use the platform's default trust anchors, and the first
   * X509TrustManager it offers is returned. Returns null if the algorithm is unavailable,
   * initialisation fails or no X.509 manager is offered.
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
  
  /**
   * The marker byte is ignored and only tells this overload apart from the private one.
   */
  LenientTrustManager(EasConnection connection, byte marker)
  {
    this(connection);
  }
  
  @Override
  public final void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException
  {
    // A null delegate means the lookup in platformTrustManager failed; rejecting here keeps the
    // check failing closed.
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
      return new X509Certificate[0];
    }
    return this.platformManager.getAcceptedIssuers();
  }
}
