/*
 * Holds one search form and passes it to the static search routine when started; a Thread object
 * can be started only once.
 */
package com.galmeren.eas.mobile.ui.activity.email;

final class SearchMailLoadThread extends Thread {
    final SearchMail searchMail;

    SearchMailLoadThread(final SearchMail searchMail) {
        this.searchMail = searchMail;
    }

    @Override
    public final void run() {
        // Runs SearchMail.performSearch off the UI thread.
        SearchMail.performSearch(this.searchMail);
    }
}
