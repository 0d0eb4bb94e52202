package com.galmeren.email.activity.setup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

/**
 * Prevent access to the {@link AccountSetupOutgoing} instance except as an
 * {@link OnItemSelectedListener}.
 */
final class SecurityTypeListener implements OnItemSelectedListener {
  final AccountSetupOutgoing outgoing;

  SecurityTypeListener(AccountSetupOutgoing outgoing) {
    this.outgoing = outgoing;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android
   * .widget.AdapterView, android.view.View, int, long)
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // pos and id are unused; the port is recomputed from the outgoing activity's own state on
    // every selection.
    outgoing.updatePortFromSecurityType();
  }

  /**
   * Clearing the selection leaves the port as it is.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
