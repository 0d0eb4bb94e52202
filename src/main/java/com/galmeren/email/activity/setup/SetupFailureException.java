/*
 * An AuthenticationException subtype built with a null message and no other state.
 */
package com.galmeren.email.activity.setup;

import com.galmeren.email.mail.AuthenticationException;

final class SetupFailureException extends AuthenticationException {
  protected SetupFailureException() {
    super(null);
  }
}
