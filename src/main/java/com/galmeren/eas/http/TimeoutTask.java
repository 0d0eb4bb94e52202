/*
 * When fired, calls RetryingRequester.initialize, sets the shared timedOut flag and then cancels
 * the requester it was given.
 */
package com.galmeren.eas.http;

import java.util.TimerTask;

final class TimeoutTask
  extends TimerTask
{
  final RetryingRequester outer;
  
  TimeoutTask(RetryingRequester outer)
  {
    super();
    this.outer = outer;
  }
  
  @Override
  public final void run()
  {
      
      RetryingRequester.initialize();
      RetryingRequester.timedOut = true;
      this.outer.cancel();
      
  }
}
