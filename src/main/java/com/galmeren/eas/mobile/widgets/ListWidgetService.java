/*
 * Gives a new InboxViewsFactory, built from the application context and the requesting widget's
 * intent, for each view-factory request.
 */
package com.galmeren.eas.mobile.widgets;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class ListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new InboxViewsFactory(this.getApplicationContext(), intent);
    }
}
