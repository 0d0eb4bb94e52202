/*
 * Handler that acts on the outcome of an attachment download for the viewer screen. Code 0 carries
 * an error text under the errMsg key and either retries the download or reports the error. Code 1
 * marks the end of a download: it passes restore and close checks, rejects failed or unsupported
 * downloads with a dialog, and otherwise copies the attachment from the provider into the app's
 * external rs directory and asks another app to show it.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galmeren.eas.mobile.provider.AttachmentProvider;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.email.provider.StringCipher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

final class WebViewDisplayMessageHandler extends Handler {
    final WebViewDisplay webViewDisplay;

    WebViewDisplayMessageHandler(final WebViewDisplay webViewDisplay) {
        this.webViewDisplay = webViewDisplay;
    }

    /**
     * Returns dir/name only if its canonical path lies inside dir's canonical path, and throws
     * IOException otherwise. The trailing separator keeps a sibling such as "rsx" from passing as
     * inside "rs", and canonical resolution makes a name like "../a.pdf" fail.
     */
    private static File resolveInside(final File dir, final String name) throws IOException {
        final File target = new File(dir, name);
        final String base = dir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid attachment name: " + name);
        }
        return target;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case 0: {
                // While a restore runs, error messages are dropped without any dialog or retry.
                if (EASSync.flgRestoring) {
                    break;
                }
                // Only these two texts lead to a retry, and any other text is shown to the user.
                // A missing errMsg is shown too.
                if (!"Device Provisioning required".equals(message.getData().getString("errMsg")) && !"Synchronization not enabled".equals(message.getData().getString("errMsg"))) {
                    this.webViewDisplay.showErrorDialog(message.getData().getString("errMsg"), WebViewDisplay.errorTitle);
                    break;
                }
                // The account's sync flag is set to false and a reset is marked before the
                // download starts again.
                SyncManager.syncEnabled.put(EmailFolders.account.getAccountId(), Boolean.FALSE);
                WebViewDisplay.markResetPending(this.webViewDisplay);
                // Only the provisioning text clears the stored policy key; the sync text leaves it
                // as it is.
                if (message.getData().getString("errMsg").equals("Device Provisioning required")) {
                    EmailFolders.account.setPolicyKey("");
                }
                this.webViewDisplay.showProgressAndDownload();
                break;
            }
            case 1: {
                // A restore ending here clears the restore flag and closes the screen without
                // looking at the download.
                if (EASSync.flgRestoring) {
                    EASSync.flgRestoring = false;
                    this.webViewDisplay.finish();
                    break;
                }
                if (WebViewDisplay.closeOnResult) {
                    this.webViewDisplay.finish();
                    break;
                }
                // A download that did not finish marks a format error and shows the failure text.
                if (!this.webViewDisplay.downloadDone) {
                    WebViewDisplay.markFormatError(this.webViewDisplay);
                    this.webViewDisplay.showErrorDialog(this.webViewDisplay.getString(R.string.attachment_failure_msg), WebViewDisplay.errorTitle);
                    break;
                }
                // Names are lower-cased before matching, so "Report.PDF" is accepted. A name with
                // none of the listed endings, including one with no dot at all, marks a format
                // error.
                if (!WebViewDisplay.attachmentName.toLowerCase().endsWith(".png") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".jpg") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".jpeg") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".bmp") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".bmp") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".gif") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".gif") && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".doc")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".docx")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".xml")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".docm")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".dotm")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".txt")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".xls")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".xlsx")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".xlsm")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".pdf")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".pdfx")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".ppt")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".pptx")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".pptm")
                        && !WebViewDisplay.attachmentName.toLowerCase().endsWith(".ics")) {
                    WebViewDisplay.markFormatError(this.webViewDisplay);
                    this.webViewDisplay.showErrorDialog(this.webViewDisplay.getString(R.string.error_attachment_format), WebViewDisplay.errorTitle);
                    break;
                }
                // finish only schedules the close, so the copy and the viewer launch below still
                // run in this call.
                this.webViewDisplay.finish();
                try {
                    // The lookup passes the trimmed text after the first dot: for "report.pdf" it
                    // passes "pdf".
                    final Cursor queryByMailIdAndName = AttachmentProvider.queryByMailIdAndName(this.webViewDisplay.mailId, WebViewDisplay.attachmentName.substring(WebViewDisplay.attachmentName.indexOf(".") + 1, WebViewDisplay.attachmentName.length()).trim());
                    try {
                        // The first row's ID column builds the attachment URI. With no rows,
                        // reading the column throws and the outer catch sets launchFailed. The
                        // cursor is closed either way.
                        queryByMailIdAndName.moveToFirst();
                        this.webViewDisplay.attachmentUri = AttachmentProvider.buildAttachmentUri(queryByMailIdAndName.getString(queryByMailIdAndName.getColumnIndex("ID")));
                    } finally {
                        queryByMailIdAndName.close();
                    }
                    // A failure to set up the cipher is printed and does not stop the copy.
                    final StringCipher cipher = new StringCipher();
                    try {
                        cipher.initCtrCipher();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    // Files go to an rs directory under the app's external files directory, which
                    // is created on first use.
                    final File file = new File(this.webViewDisplay.getExternalFilesDir(null) + "/rs/");
                    if (!file.exists()) {
                        new StringBuilder("is directory created ").append(file.mkdirs());
                        try {
                            // This delete is attempted only when the directory was just created.
                            resolveInside(new File(this.webViewDisplay.getExternalFilesDir(null) + "/rs"), WebViewDisplay.attachmentName).delete();
                        } catch (Exception ex3) {
                            // a stale copy that cannot be deleted is overwritten below
                        }
                    }
                    // The write target goes through resolveInside, so a name that escapes rs
                    // throws and ends in launchFailed.
                    final File file3 = resolveInside(new File(this.webViewDisplay.getExternalFilesDir(null) + "/rs"), WebViewDisplay.attachmentName);
                    Log.d("Legacyconversio ", "attachingment is string " + this.webViewDisplay.attachmentUri.toString());
                    Log.d("Legacyconversio ", "attachingment is string " + file3.getName());
                    // Copy failures are printed and rethrown, so the outer catch sets launchFailed
                    // and no viewer is launched.
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = this.webViewDisplay.getContentResolver().openInputStream(this.webViewDisplay.attachmentUri);
                        out = new FileOutputStream(file3);
                        IOUtils.copy(in, out);
                        // Closing out inside the try lets a failed final write surface as an
                        // IOException. closeQuietly in the finally block then covers both streams
                        // on every path, and a second close has no effect.
                        out.close();
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        throw ex;
                    } catch (IOException ex4) {
                        ex4.printStackTrace();
                        throw ex4;
                    } finally {
                        IOUtils.closeQuietly(in);
                        IOUtils.closeQuietly(out);
                    }
                    // The viewer gets a file URI with a MIME type derived from the attachment
                    // name. Flag 1 grants it read access to that URI, and request code 2
                    // identifies its result.
                    final Uri fromFile = Uri.fromFile(file3);
                    final Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(fromFile, MailStore.getMimeType(WebViewDisplay.attachmentName));
                    intent.addFlags(1);
                    this.webViewDisplay.startActivityForResult(intent, 2);
                    break;
                } catch (ActivityNotFoundException e) {
                    // startActivityForResult throws this when no installed app can view the type;
                    // like the other failures, it leaves launchFailed set and the screen already
                    // finishing.
                    e.printStackTrace();
                    new StringBuilder("ActivityNotFoundException: ").append(this.webViewDisplay.attachmentUri);
                    WebViewDisplay.launchFailed = true;
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    new StringBuilder(" Exception: ").append(this.webViewDisplay.attachmentUri);
                    WebViewDisplay.launchFailed = true;
                }
                break;
            }
        }
    }
}
