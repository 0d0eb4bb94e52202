package com.galmeren.email;

import com.galmeren.email.mail.CertificateValidationException2;

/**
 * Progress of the mail work that Controller runs in the background; exception is null on success.
 * Progress values run from 0 to 100.
 */
public interface MessagingListener {
    void onDownloadProgress(CertificateValidationException2 exception, long messageId, long attachmentId, int progress);

    void onFetchComplete(CertificateValidationException2 exception, long accountId, long mailboxId, int progress, int count);

    void onLoadComplete(CertificateValidationException2 exception, long messageId, long attachmentId, int progress);

    void onLoadState(CertificateValidationException2 exception, long messageId, int progress);

    void onProgress(int progress, long id);

    void onStatus(CertificateValidationException2 exception, long accountId, int progress);
}
