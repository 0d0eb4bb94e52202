/*
 * A row with a check box and a white 18sp label placed to its right; isChecked reports the checked
 * field rather than reading the check box.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Row made of a check box followed by a contact label.
 */
public class ContactView extends RelativeLayout {
	boolean checked = false;
	private String label = "";
	
	public ContactView(Context context, String label, int ID) {
		super(context);

		CheckBox chkBox = new CheckBox(context);
		// Ids derive from ID: e.g. ID 5 gives check box 3005, label 2005 and row 4005; the label's
		// RIGHT_OF rule depends on the same 3000 offset.
		chkBox.setId(ID + 3000);
		chkBox.setClickable(true);
		chkBox.setOnCheckedChangeListener(new ContactViewCheckListener(this));

		addView(chkBox, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 

		TextView textLabel = new TextView(context);
		textLabel.setText(label);
		this.label = label;
		textLabel.setTextSize(18);
		textLabel.setTextColor(Color.WHITE);
		textLabel.setId(ID + 2000);
		
		RelativeLayout.LayoutParams lblParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblParams.addRule(RelativeLayout.RIGHT_OF, ID + 3000);
		lblParams.leftMargin = 5;
		lblParams.topMargin = 10;
		lblParams.addRule(RelativeLayout.ALIGN_BASELINE);
		
		addView(textLabel, lblParams);
		
		setId(ID + 4000);
	}

	public final boolean isChecked() {
		return checked;
	}
	
	public final String getLabel() {
		return label;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
}
