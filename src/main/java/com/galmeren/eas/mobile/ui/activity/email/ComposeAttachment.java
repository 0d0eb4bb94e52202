/*
 * Serializable holder for one compose-screen attachment: file name, MIME type, size, source Uri
 * and raw bytes, tied to its owning ComposeEmail.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.net.Uri;

import java.io.Serializable;

public final class ComposeAttachment
  implements Serializable
{
  public String fileName;
  public String mimeType;
  public long size;
  public Uri uri;
  public byte[] data;
  final ComposeEmail composeEmail;

  public ComposeAttachment(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }
}
