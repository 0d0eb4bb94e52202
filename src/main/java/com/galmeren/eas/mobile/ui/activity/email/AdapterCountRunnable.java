package com.galmeren.eas.mobile.ui.activity.email;

import android.widget.ListAdapter;

final class AdapterCountRunnable
    implements Runnable
{

    AdapterCountRunnable(AdapterObserver adapterobserver)
    {
        observer = adapterobserver;
    }

    @Override
    public final void run()
    {
        ListAdapter adapter = observer.textView.adapter;
        if(adapter != null)
            AutoCompleteTextView_Galmeren.access$1300(observer.textView, adapter.getCount());
    }

    final AdapterObserver observer;
}
