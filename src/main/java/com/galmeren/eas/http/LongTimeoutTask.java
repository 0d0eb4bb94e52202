/*
 * When it fires, sets RetryingRequester's shared timedOut flag and then calls cancel on the
 * requester it was given.
 */
package com.galmeren.eas.http;

import java.util.TimerTask;

final class LongTimeoutTask
  extends TimerTask
{
  final RetryingRequester outer;
  
  LongTimeoutTask(RetryingRequester outer)
  {
    super();
    this.outer = outer;
  }
  
	  	
	@Override
	public final void run()
	  {
	    RetryingRequester.timedOut = true;
	    this.outer.cancel();
	  }
}
