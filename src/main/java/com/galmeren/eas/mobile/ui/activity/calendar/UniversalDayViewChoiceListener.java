package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

/**
 * Handles a pick from a list; the picked entry and the value given at construction go on to the
 * email confirmation.
 */
final class UniversalDayViewChoiceListener implements DialogInterface.OnClickListener {
  /**
   * UniversalDayView
   */
  final UniversalDayView dayView;
  /**
   * choices
   */
  final CharSequence[] choices;
  /**
   * selected
   */
  final String selected;

  /**
   * UniversalDayViewChoiceListener
   * 
   * @param argDayView
   * @param argChoices
   * @param argSelected
   */
  UniversalDayViewChoiceListener(final UniversalDayView argDayView, final CharSequence[] argChoices, final String argSelected) {
    super();
    dayView = argDayView;
    choices = argChoices;
    selected = argSelected;
  } // end constructor

  /**
   * onClick
   * 
   * @param dialog
   * @param item
   */
  @Override
  public final void onClick(final DialogInterface dialog, final int item) {
    // The list dialog is closed before the confirmation is shown; item must be a valid index into
    // choices, or this throws.
    dialog.cancel();
    UniversalDayView.onActionChosen(dayView, choices[item], selected);
  } // end onClick
} // end UniversalDayViewChoiceListener class
