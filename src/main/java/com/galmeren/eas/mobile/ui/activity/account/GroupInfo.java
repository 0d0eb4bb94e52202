/*
 * Holds one top-level settings entry for the expandable adapter.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import java.util.ArrayList;

final class GroupInfo {

    GroupInfo(){}
    
    public String name;
    public boolean hasChildren = false;
    /**
     * Sub-item labels as Strings; empty for entries without children.
     */
    public ArrayList children;
    public String title;
    /**
     * Index in the source string array, kept apart from list position.
     */
    public int index;

}
