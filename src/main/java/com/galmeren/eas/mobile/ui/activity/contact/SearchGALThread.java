/*
 * Background thread that runs SearchGAL.runSearch for one search screen, off the UI thread.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

final class SearchGALThread extends Thread
{
    final SearchGAL search;
    
    SearchGALThread(final SearchGAL searchgal)
    {
        super();
        this.search = searchgal;
    }
    
    public final void run()
    {
        SearchGAL.runSearch(this.search);
    }
}
