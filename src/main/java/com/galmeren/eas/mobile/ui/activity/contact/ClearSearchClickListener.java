/*
 * Click handler that empties the search text field and puts the keyboard focus back on it, so a
 * new query can be typed at once.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.widget.EditText;

final class ClearSearchClickListener implements View.OnClickListener
{
    final SearchGAL search;
    final EditText searchText;
    
    ClearSearchClickListener(final SearchGAL searchgal, final EditText edittext)
    {
        super();
        this.search = searchgal;
        this.searchText = edittext;
    }
    
    public final void onClick(final View arg0)
    {
        // An empty string, not null, is set, so later reads of the field's text get a zero-length
        // value.
        this.searchText.setText("");
        this.searchText.requestFocus();
    }
}
