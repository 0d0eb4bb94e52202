package com.galmeren.email.activity.setup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Peform field validation as the user types. Prevent access to the
 * {@link AccountSetupOutgoing} instance except as a {@link TextWatcher}.
 */
final class FieldValidationWatcher implements TextWatcher {
  final AccountSetupOutgoing outgoing;

  FieldValidationWatcher(AccountSetupOutgoing outgoing) {
    this.outgoing = outgoing;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
   * int, int, int)
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
   * int, int, int)
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Runs once per edit, after the text is final; the two earlier callbacks stay empty, so
    // validation never sees a half-applied change.
    outgoing.validateFields();
  }
}
