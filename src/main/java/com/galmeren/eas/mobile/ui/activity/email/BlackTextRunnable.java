/*
 * When run, sets the stored view's text color to opaque black (ARGB 0xff000000); the view must be
 * a TextView or the cast throws.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.TextView;

final class BlackTextRunnable
    implements Runnable
{

    BlackTextRunnable(TextColorInflaterFactory fact, View view1)
    {
    	owner = fact;
        view = view1;
    }

    @Override
    public final void run()
    {
        ((TextView)view).setTextColor(0xff000000);
    }

    final TextColorInflaterFactory owner;
    final View view;
}
