package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.widget.EditText;

/**
 * Starts a GAL search from the button.
 */
final class SearchClickListener implements View.OnClickListener
{
    final SearchGAL search;
    final EditText searchText;
    
    SearchClickListener(final SearchGAL searchgal, final EditText edittext)
    {
        super();
        this.search = searchgal;
        this.searchText = edittext;
    }
    
    public final void onClick(final View arg0)
    {
        // Focus moves to the field; the text is read and checked before the search starts.
        this.searchText.requestFocus();
        SearchGAL.validateSearch(this.search);
    }
}
