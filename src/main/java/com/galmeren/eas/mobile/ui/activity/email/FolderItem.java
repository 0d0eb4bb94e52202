/*
 * A folder entry exposing its display label and whether it is enabled.
 */
package com.galmeren.eas.mobile.ui.activity.email;

public interface FolderItem
{
    boolean isEnabled();
    
    CharSequence getLabel();
}
