/*
 * When run, reads the adapter through the observer's owner and passes its item count to
 * updateDropDown; nothing happens while the adapter is null.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.widget.ListAdapter;

final class AdapterCountRunnable
    implements Runnable
{

    AdapterCountRunnable(AutoCompleteObserver adapterobserver)
    {
        observer = adapterobserver;
    }

    @Override
    public final void run()
    {
        ListAdapter adapter = observer.owner.adapter;
        if(adapter != null)
            observer.owner.updateDropDown(adapter.getCount());
    }

    final AutoCompleteObserver observer;
}
