/*
 * Empty RelativeLayout subclass whose protected constructor passes a null context to its
 * superclass.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.widget.RelativeLayout;

public class ProviderList$DrawFoldersList extends RelativeLayout {
    protected ProviderList$DrawFoldersList() {
        super(null);
    }

}
