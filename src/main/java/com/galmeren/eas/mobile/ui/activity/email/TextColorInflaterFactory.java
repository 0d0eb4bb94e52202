/*
 * Wraps another inflater factory: each view the delegate creates is returned unchanged, and a
 * BlackTextRunnable posted on a new Handler later sets its text color to black, after the current
 * inflation step has finished.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

final class TextColorInflaterFactory
    implements LayoutInflater.Factory
{

    TextColorInflaterFactory(EmailFolders emailfolders, LayoutInflater.Factory factory)
    {
        folders = emailfolders;
        delegate = factory;
    }

    @Override
    public final View onCreateView(String name, Context context, AttributeSet attributeset)
    {
        try
        {
            final View view = delegate.onCreateView(name, context, attributeset);
            (new Handler()).post(new BlackTextRunnable(this, view));
            return view;
        }
        catch (InflateException inflateexception)
        {
			inflateexception.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Returning null after a failure lets LayoutInflater fall back to creating the view
        // itself.
        return null;
    }

    final LayoutInflater.Factory delegate;
    final EmailFolders folders;
}
