/*
 * Backs the expandable settings list for SettingsExpList. The constructor builds GroupInfo entries
 * from a string array and fills entries 0, 2 and 4 with sub-item labels from further arrays. Group
 * and child views are inflated from the platform's simple expandable item layout. Each view
 * carries an id and a label tag that its click listener uses: child taps go through
 * ChildClickListener to handleSubItem, and taps on groups without children go through
 * GroupClickListener to handleMenuAction.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;

import java.util.ArrayList;

final class SettingsExpListAdapter extends BaseExpandableListAdapter {

    /**
     * Written by ChildClickListener with the tapped child's view id, which is its position plus
     * 10000.
     */
    protected int selectedChildId;
    /**
     * GroupInfo entries in display order; getGroup and the count methods read from here.
     */
    private ArrayList groups = new ArrayList();
    final SettingsExpList activity;

	SettingsExpListAdapter(final SettingsExpList act){
		this.activity=act;
		
		final String[] dynamicGroups = this.activity.getResources().getStringArray(
                R.array.settings_level1_list);
		

        // Only array entries 0 to 7 have a case below, so any entry past index 7 is never added.
        for (int q = 0; q < dynamicGroups.length; q++) {
            final GroupInfo sInfo = new GroupInfo();
            sInfo.name = dynamicGroups[q];
            sInfo.title = dynamicGroups[q];
			
            sInfo.index = q;
        sInfo.children = new ArrayList();
            
            switch(q){
            // Entries 0, 2 and 4 are the only ones with children, each filled from its own
            // sub-list array.
            case 0 :
            	sInfo.hasChildren = true;
                final String[] dynamicAccountList = this.activity.getResources().getStringArray(
                R.array.settings_account_sub_list);
                       for (int i = 0; i < dynamicAccountList.length; i++) {
                      sInfo.children.add(dynamicAccountList[i]);
                      }
                       
                       this.groups.add(sInfo);
              	
            	break;
            case 1 :
           	this.groups.add(sInfo);
           	
          
                	break;
                	
            case 2 :
                sInfo.hasChildren = true;
                final String[] dynamicSyncList = this.activity.getResources().getStringArray(
                R.array.settings_sync_sub_list);
                       for (int i = 0; i < dynamicSyncList.length; i++) {
                      sInfo.children.add(dynamicSyncList[i]);
                      }
                       
                      this.groups.add(sInfo);
               
                break;
              	
            case 3 :
               	this.groups.add(sInfo);
               	
              
                    	break;
            case 4 :
                sInfo.hasChildren = true;
                final String[] dynamicProvisioningList = this.activity.getResources().getStringArray(
                R.array.settings_email_sub_list);
                       for (int i = 0; i < dynamicProvisioningList.length; i++) {
                      sInfo.children.add(dynamicProvisioningList[i]);
                      }
                      
                      this.groups.add(sInfo);
                break;
              	
            case 5 :
               	this.groups.add(sInfo);
               	
              
                    	break;
            case 6 :	
            	 // Entry 6 is left out when the account's protocol version equals "2.5" ignoring
            	 // case; then entry 7 sits at position 6 and getGroupCount returns 7 for an
            	 // 8-entry array.
            	 if (!SettingsExpList.account.getProtocolVersion().equalsIgnoreCase(
                   "2.5")) {
            		 this.groups.add(sInfo);
                 
             }
            	 break;
            case 7 :		 
               	this.groups.add(sInfo);
               	
              
                    	break;	         
                
            }
           
      }

    }

	
    /**
     * The cast assumes each stored group is a GroupInfo; the child is the String label at that
     * position.
     */
    public final Object getChild(final int groupPosition, final int childPosition) {
        final GroupInfo eInfo = (GroupInfo) this.getGroup(groupPosition);
        return eInfo.children.get(childPosition);
    }

    
    public final long getChildId(final int groupPosition, final int childPosition) {
        // Returns the child position as its id, or -1 when the position is past the group's
        // children.
        return childPosition < ((GroupInfo) this.getGroup(groupPosition)).children
                .size() ? childPosition : -1;
    }

    
    public final View getChildView(final int groupPosition, final int childPosition,
    		final boolean isLastChild, View convertView, final ViewGroup parent) {
        try {
            final String str = (String) ((GroupInfo) this.getGroup(groupPosition)).children
                    .get(childPosition);
            // A new view is inflated on every call and the passed convertView is not reused.
            convertView = this.activity.inflater.inflate(
            		android.R.layout.simple_expandable_list_item_1, null,false);

            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(str);
            ((TextView) convertView.findViewById(android.R.id.text1))
                  .setTextColor(Color.BLACK);
          
           ((TextView) convertView.findViewById(android.R.id.text1)).setPadding(80, 20, 0, 20);
            // Offsetting by 10000 keeps child ids apart from group ids, which are small array
            // indexes; e.g. child 2 gets id 10002.
            convertView.setId(childPosition + 10000);
           
            // The label in the tag is what ChildClickListener passes to handleSubItem.
            convertView.setTag(str);
            convertView.setFocusable(true);
            convertView.setMinimumHeight(35);
            convertView.computeScroll();
            convertView.setOnClickListener(new ChildClickListener(this));
        } catch (final Exception e) {
            // Any failure while building the row returns null instead of a view.
            convertView = null;
        }
        return convertView;
    }

    
    public final int getChildrenCount(final int groupPosition) {
        return ((GroupInfo) this.getGroup(groupPosition)).children.size();
    }

    
    public final Object getGroup(final int groupPosition) {
        return this.groups.get(groupPosition);
    }

   
    public final int getGroupCount() {
        return this.groups.size();
    }

  
    /**
     * Positions double as stable ids, which matches hasStableIds returning true only while the
     * group list is fixed after construction.
     */
    public final long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    
    public final View getGroupView(final int groupPosition, final boolean isExpanded,
    		View convertView, final ViewGroup parent) {
    	final GroupInfo mySelf = (GroupInfo) this.getGroup(groupPosition);
            // Group rows are bold with the entry title as both text and tag.
            convertView = this.activity.inflater.inflate(
            		android.R.layout.simple_expandable_list_item_1, parent, false);

            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(mySelf.title);
                ((TextView) convertView.findViewById(android.R.id.text1))
                    .setTextColor(Color.BLACK);
               
                ((TextView) convertView.findViewById(android.R.id.text1))
                .setTypeface(Typeface.DEFAULT_BOLD);

            convertView.setTag(mySelf.title);
            // The id is the array index, not the position, so handleMenuAction gets the same number
            // whether or not group 6 was left out.
            convertView.setId(mySelf.index);
            
            // groups with children expand instead of opening settings
            if(groupPosition != 0 && groupPosition != 2 && groupPosition != 4  ){
        // Positions 0, 2 and 4 always hold entries 0, 2 and 4, since only entry 6 can be left out,
        // so checking position here matches the groups built with children.
        convertView.setOnClickListener(new GroupClickListener(this));
        convertView.setFocusable(true);
            }
        return convertView;
    }

   
    public final boolean hasStableIds() {
        return true;
    }

   
    
        public final boolean isChildSelectable(final int arg0, final int arg1) {
        // A child counts as selectable only when its position is within the group's child count.
        return arg1 < this.getChildrenCount(arg0);
        }

}
