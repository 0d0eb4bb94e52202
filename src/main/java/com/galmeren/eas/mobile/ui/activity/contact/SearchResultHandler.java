/*
 * Handler that receives the outcome of a GAL search on the UI thread and decides what the search
 * screen shows next. Code 0 carries an error text in the "errMsg" bundle entry: two sync errors
 * restart the search, and any other text becomes an alert. Code 1 means GALContactList.galResults
 * holds contacts; they are turned into display strings in search.results and passed to
 * GALContactList, or a no-result dialog appears. Codes 115 and 116 are passed to the screen's
 * error handler.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;

import java.util.ArrayList;

final class SearchResultHandler extends Handler
{
    final SearchGAL search;
    
    SearchResultHandler(final SearchGAL searchgal)
    {
        super();
        this.search = searchgal;
    }
    
    public final void handleMessage(final Message msg)
    {
        // The activity started with request code 33 is closed before any case runs, so it never
        // stays open over a result or an error.
        this.search.finishActivity(33);
        switch (msg.what)
        {
            case 0:
                // In case 0 a missing "errMsg" matches neither sync problem and is shown as an
                // alert.
                if(!"Device Provisioning required".equals(msg.getData().getString("errMsg")) && !"Synchronization not enabled".equals(msg.getData().getString("errMsg"))) 
                {
                	this.search.showAlert(msg.getData().getString("errMsg"));
                } 
                else 
                {
                	// The provisioning and sync errors mark a sync as pending and rerun the search
                	// instead of showing an alert.
                	this.search.syncPending = true;
                	if(msg.getData().getString("errMsg").equals("Device Provisioning required")) 
                	{
                		// For provisioning, the stored policy key is emptied before the retry.
                		SearchGAL.accountSettings.setPolicyKey("");
                	}
                	
                	this.search.startSearch();
                }
                break;
            case 1:
                // When galResults is null, results keeps whatever the previous search left in it.
                if(GALContactList.galResults != null)
                {
                	final int noOfResults = GALContactList.galResults.length;
                	this.search.results = null;
                	// A new list replaces the old one, so the entries of the previous search are
                	// dropped.
                	this.search.results = new ArrayList();
                	for(int iCount = 0; iCount < noOfResults; iCount ++)
                	{
                		// Non-empty parts are joined with spaces; first "Ann", last "Lee" and full
                		// "Ann Lee" give "Ann Lee Ann Lee".
                		final StringBuffer sb = new StringBuffer();
                		try
                		{
                			if(GALContactList.galResults[iCount].getFirstName().length() > 0)
                				sb.append(GALContactList.galResults[iCount].getFirstName() + " ");
                			if(GALContactList.galResults[iCount].getLastName().length() > 0)
                				sb.append(GALContactList.galResults[iCount].getLastName() + " ");
                			if(GALContactList.galResults[iCount].getFullName().length() > 0)
                				sb.append(GALContactList.galResults[iCount].getFullName());
                			// For these two actions, each contact yields one entry per non-empty
                			// email, in the form name, space, address in angle brackets; with an
                			// empty full name the name keeps its trailing space, so two spaces
                			// come before the bracket.
                			if(this.search.action.equalsIgnoreCase("compose_email") || this.search.action.equalsIgnoreCase("email_filters"))
                			{
                				if(GALContactList.galResults[iCount].getEmail1().length() > 0)
                				{
                					final String ems = sb.toString() + " <" + GALContactList.galResults[iCount].getEmail1() + ">";
                					this.search.results.add(ems);
                				}
                				if(GALContactList.galResults[iCount].getEmail2().length() > 0)
                				{
                					final String ems = sb.toString() + " <" + GALContactList.galResults[iCount].getEmail2() + ">";
                					this.search.results.add(ems);
                				}
                				if(GALContactList.galResults[iCount].getEmail3().length() > 0)
                				{
                					final String ems = sb.toString() + " <" + GALContactList.galResults[iCount].getEmail3() + ">";
                					this.search.results.add(ems);
                				}
                			}
                			else
                			{
                				// For any other action, each contact gives one entry holding only
                				// the name.
                				this.search.results.add(sb.toString());
                			}
                		}
                		catch(NullPointerException npe)
                		{
                			// A contact with a missing field is skipped; the remaining
                			// contacts are still listed.
                			continue;
                		}
                	} 
                }
                
                // Only the first entry is tested for being blank; a list whose first entry is
                // blank is treated as having no results.
                if (this.search.results != null && this.search.results.size() != 0 && this.search.results.get(0).trim().length() != 0)
                {
                	final Intent searchIntent = new Intent(this.search.context, GALContactList.class);
                	final Bundle searchBundle = new Bundle();
                	searchBundle.putString("ACTION", this.search.action);
                	searchBundle.putString("ACTION_SPECIFIC", this.search.actionSpecific);
                	searchBundle.putStringArrayList("GALContacts", this.search.results);
                	searchIntent.putExtras(searchBundle);
                	// The CLASS extra is added only when the trimmed search type is "OWA".
                	if(this.search.searchType.trim().equals("OWA"))
                	{
                		searchIntent.putExtra("CLASS", "OWA");
                	}
                	// Request code 11 starts the result list, and the search screen gets its
                	// result back.
                	this.search.startActivityForResult(searchIntent, 11);
                } 
                else 
                {
                	(new AlertDialog.Builder(this.search)).setTitle(R.string.search_results_label)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.no_result_found)
                    .setPositiveButton(android.R.string.ok, new NoOpDialogListener(this))
                    .create().show();
                }
                break;
            case 115:
            case 116:
                // Nothing happens while EASSync reports the app as paused; when restoring, the 33
                // activity is closed but no error message is sent.
                if (!EASSync.flgOnPause)
                {
                	this.search.finishActivity(33);
                    if (!EASSync.flgRestoring)
                    {
                    	this.search.errorHandler.sendEmptyMessage(1);
                    }
                }
                break;
            default:
                // Any other code goes to the base Handler.
                super.handleMessage(msg);
                break;
        }
    }
}
