/*
 * Recipient field whose dropdown completes only the last comma- or semicolon-separated entry.
 * performFiltering trims the typed text to what follows the last separator before filtering.
 * replaceText keeps the earlier entries, appends the chosen name and a comma, and skips names
 * already present.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AdapterView;

import com.galmeren.eas.mobile.ui.activity.email.AutoCompleteTextView_Galmeren;

import java.util.List;

public class AutoCompleteCommaSeparatedView extends
	AutoCompleteTextView_Galmeren
{
	private List candidates = null;

	Context context2 = null;

	public AutoCompleteCommaSeparatedView(Context context)
	{
		super(context);
		context2 = context;
	}

	public AutoCompleteCommaSeparatedView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		context2 = context;
	}

	public AutoCompleteCommaSeparatedView(Context context, List candidates)
	{
		super(context);
		this.candidates = candidates;
		context2 = context;
	}

	@Override
	protected final void replaceText(CharSequence text)
	{
		// Only the last space-separated word of the chosen suggestion is used, so "Ann Lee"
		// becomes "Lee".
		String inputText = text.toString();
		String[] scratch = inputText.split(" ");
		String nameSel = scratch[scratch.length - 1];
		scratch = null;
		boolean addComma = false;
		String fieldText = getText().toString();
		// Example: the field "bob@x, al" splits into "bob@x" and " al". Cutting the last piece's
		// length leaves "bob@x,", and choosing "alice@y" gives "bob@x,alice@y,". With fewer than
		// two pieces, the whole field becomes the choice plus a comma.
		scratch = fieldText.split("[;,]");
		if (scratch.length > 1)
		{
			fieldText = getText().toString();
			inputText = scratch[scratch.length - 1];
			fieldText = fieldText.substring(0, fieldText.length()
				- inputText.length());
			for (int i = 0; i < scratch.length - 1; i++)
			{
				// Entries and nameSel are both uppercased before comparing, so a duplicate
				// matches regardless of case. A duplicate appends nothing.
				if (scratch[i].trim().toUpperCase().equals(nameSel.toUpperCase()))
				{
					addComma = true;
					break;
				}
			}
			if (!addComma)
			{
				fieldText += nameSel + ",";
			}
		}
		else
		{
			fieldText = nameSel + ",";
		}
		// replace the part of the text that the user typed so far
		// with the name of the person he selected.
		super.replaceText(fieldText);
	}

	@Override
	protected final void performFiltering(CharSequence text, int keyCode)
	{
		// Empty text closes the dropdown.
		if (text.length() == 0)
		{
			dismissDropDown();
		}
		else
		{

			// get the last string after a , or ;
			if (text.toString().lastIndexOf(", ") >= 0)
			{
				text = text.subSequence(text.toString().lastIndexOf(", ") + 2,
					text.toString().length());
			}
			if (text.toString().lastIndexOf("; ") >= 0)
			{
				text = text.subSequence(text.toString().lastIndexOf("; ") + 2,
					text.toString().length());
			}
			if (text.toString().lastIndexOf(",") >= 0)
			{
				text = text.subSequence(text.toString().lastIndexOf(",") + 1,
					text.toString().length());
			}
			if (text.toString().lastIndexOf(";") >= 0)
			{
				text = text.subSequence(text.toString().lastIndexOf(";") + 1,
					text.toString().length());
			}
			// After stripping, "a@x, b" filters on "b", while "a@x," is left empty and closes the
			// dropdown instead of listing every entry.
			if (text.length() == 0)
				super.dismissDropDown();
			else
				super.performFiltering(text, keyCode);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
			|| keyCode == KeyEvent.KEYCODE_ENTER)
		{
			// Enter or D-pad center with a highlighted row applies that row through replaceText;
			// the adapter item is cast to String, so the adapter must hold strings.
			if (getListSelection() != AdapterView.INVALID_POSITION)
			{
				replaceText(((String)getAdapter().getItem(getListSelection())));
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
