/*
 * Sends one EAS command through the inherited executeCommand. A Ping is sent directly, and it is
 * sent again when it fails with the no-response message while requestCount is below 3 and no
 * restore is running. Any other command first replaces the shared static Timer with a watchdog.
 * The watchdog fires after 300 seconds for GetAttachment or sendmail and after 60 seconds
 * otherwise, then sets timedOut and cancels the request. A timed-out request is retried while
 * requestCount is below 3 and otherwise fails with SyncException.
 */
package com.galmeren.eas.http;

import android.content.Context;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.TimeLabels;

import java.util.Timer;
import java.util.Vector;

public final class RetryingRequester extends EasConnection implements TimeLabels
{
  /**
   * Static, so all instances share one watchdog, and each new request cancels whatever timer is
   * current.
   */
  protected static Timer timer = null;
  
  /**
   * Set from the timer thread, hence volatile; read after executeCommand returns to choose between
   * retry and failure.
   */
  public static volatile boolean timedOut = false;
  public boolean inFlight = false;
  boolean busy = false;
  
  public RetryingRequester ()
  {
	  // Inherited counter; retries happen only while it is below 3.
	  this.requestCount = 1 ;
  }
  
  
  public final  synchronized Vector sendWithRetry (Context c, Account mailbox, String command, Vector parameters) throws SyncException {
    Vector results = new Vector();
    if (command.trim().equals("Ping"))
    {
      try
      {
        results = super.executeCommand(c, mailbox, command,parameters);
      }
      catch (SyncException e)
      {
        e.printStackTrace();
        if ((e.getMessage().equals("No response from server, try again later")) && (this.requestCount < 3))
        {
          if (!EASSync.flgRestoring)
        	  results = sendWithRetry(c,mailbox,command,parameters);
        } else {
        throw new SyncException(e.getMessage());
        }
      }
    } else {
      if (!this.inFlight) { 
        try { 
          // Watchdog timer; attachments and outgoing mail get a longer timeout
          if ((command.equalsIgnoreCase("GetAttachment")) || (command.equalsIgnoreCase("sendmail")))
          {
            if (timer != null) 
            { 
              timer.cancel();
            } 
            timer = new Timer();
            // 300000 ms is five minutes, against 60000 ms, one minute, for other commands.
            long t = 300000L;
            timer.schedule(new LongTimeoutTask(this), t);
          } else {
            if (timer != null) 
            {
              timer.cancel();
            } 
            timer = new Timer();
            long t = 60000L;
            timer.schedule(new TimeoutTask(this), t);
          }
          // Cleared after scheduling so a flag left by an earlier request cannot trigger a retry.
          timedOut = false;
        } catch (Exception e) {
          e.printStackTrace();
          if (timer != null) { timer.cancel(); }
          if ((e.getMessage().equals("No response from server, try again later")) && (this.requestCount < 3))
          {
           
            this.inFlight = false;
            timedOut = false;
            if (!EASSync.flgRestoring)
          	  sendWithRetry(c,mailbox,command,parameters);
          } else {
            this.inFlight = false;
            timedOut = false;
            throw new SyncException(e.getMessage());
          }
        } 

        try {
          results = super.executeCommand(c, mailbox, command,parameters);
        } catch (SyncException e) {
          // Cancelling before rethrowing stops the watchdog from firing after the failure is
          // reported.
          if (timer != null) { timer.cancel(); }
          throw e;
        }
        this.inFlight = true;
      }
      this.inFlight = false;

      // Example: with requestCount 1 and the 60-second task fired, the flag is reset and the
      // command is sent again; with requestCount 3 the no-response SyncException is thrown
      // instead.
      if ((timedOut) && (this.requestCount < 3))
      {     
        timedOut = false;
        if (timer != null) { timer.cancel(); }
        if (!EASSync.flgRestoring)
      	  results = sendWithRetry(c,mailbox,command,parameters);
      }
      else if ((timedOut) && (this.requestCount >= 3))
      {
        timedOut = false;
        StringBuilder append = new StringBuilder().append("counter111: ");
        append.append(this.requestCount);
        if (timer != null) { timer.cancel();
        }
        throw new SyncException("No response from server, try again later");
      }
      if (timer != null) { timer.cancel();
      }
    }

    return results;
  }
}
