/*
 * Handles a message for the day view by opening a SyncKeyStore on the shared app context and
 * releasing it once handling ends.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.database.SyncKeyStore;

final class UniversalDayViewErrorHandler extends Handler {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;

  /**
   * UniversalDayViewErrorHandler
   * 
   * @param argDayView
   */
  UniversalDayViewErrorHandler(final UniversalDayView argDayView) {
    super();
    dayView = argDayView;
  }

  /**
   * handleMessage
   * 
   * @param msg
   */
  @Override
  public final void handleMessage(final Message msg) {
    SyncKeyStore syncKeyDatabase = new SyncKeyStore(UniversalDayView.appContext);

    // The error text is read from the message bundle under "errMsg", along with the message code.
    new StringBuilder("IN Handler: ").append(msg.getData().getString("errMsg"));
    new StringBuilder("IN Handler1: ").append(msg.what);
    try {
      Message logMessage = new Message();
      Bundle logData = new Bundle();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    } finally {
      // The finally block runs on both paths, including after the catch returns, so once opened
      // the store is closed.
      syncKeyDatabase.close();
      syncKeyDatabase = null;
    } // end try/catch
  } // end handleMessage
} // end UniversalDayViewErrorHandler class
