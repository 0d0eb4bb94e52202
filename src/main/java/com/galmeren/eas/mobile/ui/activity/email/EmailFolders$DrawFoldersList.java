/*
 * Builds one row of the folder drawer: a RelativeLayout holding a folder icon and a bold black
 * label, both centred vertically. Margins depend on the screen's densityDpi and on whether the row
 * is a child, so child rows sit further right than top-level rows. The label is the given title,
 * or else text built from the MailBatch.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mobile.ui.activity.R;

public class EmailFolders$DrawFoldersList extends RelativeLayout {
    
    final EmailFolders owner;

	public EmailFolders$DrawFoldersList(EmailFolders emailfolders, Context context, MailBatch item, int position, boolean isChild, String title) {
	    super(context);	    
	    owner=emailfolders;
	    ImageView imgView = new ImageView(context);
	    TextView txtView = new TextView(context);
	    imgView.setImageResource(R.drawable.ic_folder);
	    RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
	    	    RelativeLayout.LayoutParams.WRAP_CONTENT, 
	    	    RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // densityDpi is a dots-per-inch value, and 480 splits screens into two margin sets. At 480
	    // dpi a child row's icon gets left margin 80 and its text 160; at 320 dpi they get 50 and
	    // 110.
	    float scale = context.getResources().getDisplayMetrics().densityDpi;
		if (scale >= 480) {
			if(isChild)
			    l.leftMargin = 80;
			else
			    l.leftMargin = 30;
			l.topMargin=25;
			l.bottomMargin=15;
		    } else  {
			if(isChild)
			    l.leftMargin = 50;
			else
			    l.leftMargin = 15;
		}
	    l.addRule(RelativeLayout.CENTER_VERTICAL);
	    imgView.setLayoutParams(l);
	    this.addView(imgView);
	    
	    if (title != null && title.length() > 0)
			txtView.setText(title);
		else {
		// With no usable title, the label is the hint followed by the code in brackets when the
		// code is positive. Hint "Inbox" with code 4 gives "Inbox (4)"; with code 0 it gives just
		// "Inbox".
		StringBuilder b = new StringBuilder();
	    b.append(item.getHint());
		if(item.getCode() > 0)
		    b.append(" (" + item.getCode() + ")");
		txtView.setText(b.toString());
		}
	    
	    txtView.setTextSize(17);
	    txtView.setTextColor(Color.BLACK);
	    txtView.setTypeface(null,Typeface.BOLD);
	    RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
	    	    RelativeLayout.LayoutParams.WRAP_CONTENT, 
	    	    RelativeLayout.LayoutParams.WRAP_CONTENT); 
	    if (scale >= 480) {
			if(isChild)
			    tlp.leftMargin = 160;
			else
				tlp.leftMargin = 110;
				tlp.topMargin = 25;
				tlp.bottomMargin = 15;
			    } else  {
			if(isChild)
			    tlp.leftMargin = 110;
			else
				tlp.leftMargin = 75;
		}
	    tlp.addRule(RelativeLayout.CENTER_VERTICAL);
	    txtView.setLayoutParams(tlp);
	    this.addView(txtView);
	    // The row's view id equals its list position.
	    setId(position);
	    setPadding(0, 25, 0, 25);
		setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);	    
	}
}
