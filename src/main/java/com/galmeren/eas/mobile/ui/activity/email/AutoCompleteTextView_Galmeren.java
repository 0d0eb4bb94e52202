package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * <p>An editable text view that shows completion suggestions from a filterable
 * adapter in a drop down list while the user is typing. Choosing an item
 * replaces the content of the edit box with it. Further suggestions can be
 * appended to the list with {@link #showSuggestions(ArrayList)}.</p>
 */
public class AutoCompleteTextView_Galmeren extends EditText implements android.widget.Filter.FilterListener {
    private int hintLayoutId;
    private CharSequence completionHint;
	ListAdapter adapter;
	ListPopupWindow popup;
	private boolean popupWasShowing;
	private AutoCompleteClickListener clickListener;
	private int threshold;
	private TextView hintView;
	private int anchorViewId;
	
	Filter filter;
	private Context context;
	private boolean updatingText;	
	private AutoCompleteObserver dataSetObserver;

	/**
     * Whether the drop down is dismissed after an item has been completed.
     */    
    private boolean filterEnabled=true;
    
    private int lastKeyCode = KeyEvent.KEYCODE_UNKNOWN;
    private FolderItem textValidator = null;
 
    private boolean shouldShowPopup = true;
    private boolean popupDisplayed = false;
    private AdapterView.OnItemClickListener itemClickListener;
    
	/**
	 * This constructor sets up the view as if it were built with no attributes.
	 */
	public AutoCompleteTextView_Galmeren(Context context) {
		this(context, null);
	}

	public AutoCompleteTextView_Galmeren(Context context, AttributeSet attrs) {		
		this(context, attrs, Resources.getSystem().getIdentifier("autoCompleteTextViewStyle", "attr", "android"));
		this.context = context;
	}
	

	public AutoCompleteTextView_Galmeren(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		popup = new ListPopupWindow(context, attrs, Resources.getSystem().getIdentifier("autoCompleteTextViewStyle", "attr", "android"));
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        TypedArray a = context.obtainStyledAttributes(attrs, getResources().getIntArray(Resources.getSystem().getIdentifier("Widget.AutoCompleteTextView", "style", "android")), defStyle, 0);    
        // With no threshold attribute, filtering starts at 3 characters.
        threshold = a.getInt(Resources.getSystem().getIdentifier("AutoCompleteTextView_completionThreshold", "style", "android"), 3);

        popup.setListSelector(a.getDrawable(Resources.getSystem().getIdentifier("AutoCompleteTextView_dropDownSelector", "style", "android")));
        popup.setVerticalOffset((int) a.getDimension(Resources.getSystem().getIdentifier("AutoCompleteTextView_dropDownVerticalOffset", "style", "android"), 0.0f));
        popup.setHorizontalOffset((int) a.getDimension(Resources.getSystem().getIdentifier("AutoCompleteTextView_dropDownHorizontalOffset", "style", "android"),0.0f));
        
        // -1 means that no anchor view is set.
        anchorViewId = a.getResourceId(Resources.getSystem().getIdentifier("AutoCompleteTextView_dropDownAnchor", "style", "android"), -1);
        
        // For dropdown width, the developer can specify a specific width, or MATCH_PARENT
        // (for full screen width) or WRAP_CONTENT (to match the width of the anchored view).
        popup.setWidth(a.getLayoutDimension(Resources.getSystem().getIdentifier("AutoCompleteTextView_dropDownWidth", "style", "android"),ViewGroup.LayoutParams.WRAP_CONTENT));
        popup.setHeight(a.getLayoutDimension(Resources.getSystem().getIdentifier("AutoCompleteTextView_dropDownHeight", "styleable", "android"),ViewGroup.LayoutParams.WRAP_CONTENT));

        hintLayoutId = a.getResourceId(Resources.getSystem().getIdentifier("AutoCompleteTextView_completionHintView", "styleable", "android"),Resources.getSystem().getIdentifier("simple_dropdown_hint", "layout", "android"));
        popup.setOnItemClickListener(new AutoCompleteItemClickListener());

        completionHint = a.getText(Resources.getSystem().getIdentifier("AutoCompleteTextView_completionHint", "styleable", "android"));
        // The hint row is placed below the list, matching the prompt position set above.
        if (completionHint != null) {
            if (hintView == null) {
                final int hintLayoutId = this.hintLayoutId;
                TextView hintView = (TextView) LayoutInflater.from(getContext()).inflate(hintLayoutId, null).findViewById(Resources.getSystem().getIdentifier("text1", "id", "android"));
                hintView.setText(completionHint);
                this.hintView = hintView;
                popup.setPromptView(hintView);
            } else {
                hintView.setText(completionHint);
            }
        } else {
            popup.setPromptView(null);
            hintView = null;
        }

 		// The auto complete flag is added only to plain text input classes. Number or phone fields
 		// keep their input type.
 		int inputType = getInputType();
		if ((inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT) {
			setRawInputType(inputType | EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		}

		a.recycle();

		setFocusable(true);

		addTextChangedListener(new AutoCompleteTextWatcher());
		clickListener = new AutoCompleteClickListener();
		// The click listener goes through the inner listener, so the drop down refresh always runs
		// before a listener set with setOnClickListener.
		super.setOnClickListener(clickListener);

	}

	/**
	 * Needs an adapter to have been set, because the filter comes from it.
	 */
	private CharSequence convertToString(Object obj) {
		return filter.convertResultToString(obj);
	}

    /**
     * Starts filtering the content of the drop down list. The filtering
     * pattern is the content of the edit box.
     *
     * @param text The value used for filtering.
     * @param keyCode the key code originating this request
     * @see #replaceText(CharSequence)
     */
    protected void performFiltering(CharSequence text, int keyCode) {
        filter.filter(text, this);
    }

    /**
     * Replaces the content of the edit box with the given text, without the
     * angle brackets, and moves the cursor to its end.
     *
     * @param text The text that replaces the content of the edit box.
     */
    protected void replaceText(CharSequence text) {
    	clearComposingText();
        setText(text.toString().replace("<", "").toString().replace(">", ""));
        Editable spannable = getText();
        Selection.setSelection(spannable, spannable.length());
    }
    
	/**
	 * The adapter must also implement Filterable, since its filter drives the drop down. The data
	 * set observer is moved from the old adapter to the new one, so only the current adapter
	 * triggers updates.
	 */
	public final void setAdapter(ListAdapter adapter) {
		if (dataSetObserver == null) {
            dataSetObserver = new AutoCompleteObserver();
        } else if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
		this.adapter = adapter;
        if (this.adapter != null) {
            filter = ((Filterable) this.adapter).getFilter();
            adapter.registerDataSetObserver(dataSetObserver);

        } else {
            filter = null;
        }

        popup.setAdapter(this.adapter);
	}
	public final ListAdapter getAdapter() {
		return adapter;
	}
    
    /**
     * <p>Closes the drop down if present on screen and drops the directory
     * suggestions.</p>
     */
    public final void dismissDropDown() {
        InputMethodManager imm = (InputMethodManager)context. getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.displayCompletions(this, null);
        }
        popup.setAdapter(null);
        popup.dismiss();
        shouldShowPopup = false;
        popupDisplayed=false;
        ComposeEmail.galSuggestions = null;
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onCommitCompletion(CompletionInfo completion) {
		// The input method picks a row by position, which only applies while the list is showing.
		if (popup.isShowing()) {
            popup.performItemClick(completion.getPosition());
        }
	}

	@Override
	protected void onDetachedFromWindow() {
	       dismissDropDown();
	        super.onDetachedFromWindow();
	}

	@Override
	protected void onDisplayHint(int hint) {
		super.onDisplayHint(hint);
        switch (hint) {
            case INVISIBLE:
            	if(!isDropDownAlwaysVisible(popup)){
            		dismissDropDown();
            	}
                break;
            default:
                break;
        }
	}

	@Override
    public void onFilterComplete(int count) {
        updateDropDown(count);
    }

    /**
     * Fixes up the text and closes the drop down when this view loses focus.
     */
    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        // The text is fixed up before the drop down closes, so a validator label replaces the text
        // even when the list is always visible.
        if (!hasFocus) {
            fixupText();
        }
        if (!hasFocus && !isDropDownAlwaysVisible(popup)) {
            dismissDropDown();
        }
    }

    /**
     * Replaces the text with the validator's label when the validator is not enabled.
     */
    private void fixupText() {
        if (textValidator != null && !TextUtils.isEmpty(getText()) && !textValidator.isEnabled()) {
            setText(textValidator.getLabel());
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The popup sees the key first, so list navigation takes priority over editing.
		boolean consumed = popup.onKeyDown(keyCode, event);
		if (!consumed) {
			if(!popup.isShowing()){
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if(event.hasNoModifiers()){
						fixupText();
					} 
				default:
					break;
				}
			}
			// TAB is swallowed on key down while the list shows, and the completion happens on key
			// up.
			if (popup.isShowing()
                    && keyCode == KeyEvent.KEYCODE_TAB && event.hasNoModifiers()) {
                return true;
            }

            // The key code is kept only while the text view handles the key, so filtering started
            // by that edit sees the key. Otherwise it sees KEYCODE_UNKNOWN.
            this.lastKeyCode = keyCode;
            consumed = super.onKeyDown(keyCode, event);
            this.lastKeyCode = KeyEvent.KEYCODE_UNKNOWN;

            if (consumed && popup.isShowing()) {
            	popup.clearListSelection();
            }
		}
		return consumed;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// when the drop down is shown, we drive it directly
		if (keyCode == KeyEvent.KEYCODE_BACK && popup.isShowing()
				&& !isDropDownAlwaysVisible(popup)) {
			
			// BACK is tracked from the first key down, so only a full down and up pair that was
			// not cancelled closes the list. The input method does not see it.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount()== 0) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    state.startTracking(event, this);
                }
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    state.handleUpEvent(event);
                }
                if (event.isTracking() && !event.isCanceled()) {
                	dismissDropDown();
                    return true;
                }
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = popup.onKeyUp(keyCode, event);
		if (consumed) {
			switch (keyCode) {
	            case KeyEvent.KEYCODE_ENTER:
	            case KeyEvent.KEYCODE_DPAD_CENTER:
	            case KeyEvent.KEYCODE_TAB:
	                if (event.hasNoModifiers()) {
	                	completeSelectedItem();
	                }
	                return true;
            }
		}
		// TAB that the popup did not consume still completes the selected row while the list is
		// showing.
		if (popup.isShowing() && keyCode == KeyEvent.KEYCODE_TAB && event.hasNoModifiers()) {
            completeSelectedItem();
            consumed = true;
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }

        return consumed;
	}
	 /**
     * Completes the currently selected item by retrieving it from the adapter's
     * data set and calling {@link #replaceText(CharSequence)} with the item's
     * label. If the adapter does not contain any data or no item is selected,
     * this method returns without performing any action.
     */
    private void completeSelectedItem() {
        // A position of -1 makes performCompletion use the popup's current selection.
        performCompletion(null, -1, -1);
    }	
	/**
     * Performs the text completion by replacing the current text by the
     * selected item. Positions past the end of the adapter refer to the
     * directory suggestions of {@link ComposeEmail}.
     *
     * @param selectedView The view which is clicked inside the dropdown
     *        layout.
     * @param position The position of the view in the drop down list
     * @param id The row id of the item that is clicked in the dropdown
     */
    final void performCompletion(View selectedView, int position, long id) {
        if (popup.isShowing()) {
            Object selectedItem;
            // Rows past the adapter's end come from the directory suggestions. For example, with 4
            // adapter rows, position 6 takes directory entry 2.
            if (adapter.getCount() <= position && ComposeEmail.galSuggestions != null) {
            	position -= adapter.getCount();
            	selectedItem = ComposeEmail.galSuggestions.get(position);
            } else if (position < 0) {
                selectedItem = popup.getSelectedItem();
            }else{
                selectedItem = adapter.getItem(position);
            }
            if (selectedItem == null) {
                return;
            }

            updatingText = true;
            
            // The "Searching on server..." placeholder row is never copied into the field.
            if(selectedItem.toString().equalsIgnoreCase("Searching on server...")){
            	updatingText = false;
            	return;
            }
            replaceText(convertToString(selectedItem));
            updatingText = false;
        
	        if (this.itemClickListener != null) {
                final ListPopupWindow list = popup;

                // Keyboard completions have no clicked view, so the listener gets the popup's
                // selected view, position and id.
                if (selectedView == null || position < 0) {
                    selectedView = list.getSelectedView();
                    position = list.getSelectedItemPosition();
                    id = list.getSelectedItemId();
                }
                itemClickListener.onItemClick(list.getListView(), selectedView, position, id);
            }
        }
        // When filterEnabled is false, the list stays open after a completion.
        if(filterEnabled){
        if (!isDropDownAlwaysVisible(popup)) {
            dismissDropDown();
        }}
    }

    
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean result = super.setFrame(l, t, r, b);
		// Re-showing the popup repositions it whenever this view's frame changes.
		if (popup.isShowing()) {
            showDropDown();
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus && !isDropDownAlwaysVisible(popup)) {
        	dismissDropDown();
        }
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		clickListener.listener = onClickListener;
	}

	final void rememberPopupState() {
        // Records whether the list was showing before an edit, so filterOnTextChange can skip
        // filtering when the edit itself closed it.
        if (!updatingText) {
        	// don't record while the text is being replaced
            popupWasShowing = popup.isShowing();
        }
    }

	/**
	 * Brings the input method to the front and refreshes the drop down when the
	 * text field is clicked while the drop down is showing.
	 */
	private void refreshDropDownOnClick() {
		if (popup.isShowing()) {
			// Keeps the list from covering the input method while it is brought back.
			popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
			if (isDropDownAlwaysVisible(popup) || filter != null && hasEnoughText()) {
				showDropDown();
			}
		}
	}

	private class AutoCompleteItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			performCompletion(v, position, id);
		}
	}

	private class AutoCompleteClickListener implements OnClickListener {
		OnClickListener listener;
		@Override
		public void onClick(View v) {
			refreshDropDownOnClick();
			if (listener != null) {
				listener.onClick(v);
			}
		}
	}

	void updateDropDown(int count) {
		// A GONE window neither shows nor hides the list.
		if (getWindowVisibility() == View.GONE) {
            return;
        }
		boolean alwaysVisible = isDropDownAlwaysVisible(popup);
        boolean enoughText = hasEnoughText();
	 
        // The list is hidden when nothing matched or the text is below the threshold.
        // shouldShowPopup is set back to true so a later result can show it again.
        if ((count <= 0 && !alwaysVisible) || !enoughText) {
            if (!alwaysVisible  && popup.isShowing()) {
                dismissDropDown();
                shouldShowPopup = true;
            }
        } else {
            if (hasFocus() && hasWindowFocus() && shouldShowPopup) {
               showDropDown();
            }
        }

	}
	/**
	 * Reads the popup's always-visible setting by reflection. If the method cannot be found or
	 * invoked, the result is false.
	 */
	private boolean isDropDownAlwaysVisible(ListPopupWindow popup2) {
		boolean isAlwaysVisible = false;
		try {
			Method m = popup2.getClass().getDeclaredMethod("isDropDownAlwaysVisible");
			isAlwaysVisible = (Boolean) m.invoke(popup);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isAlwaysVisible;
	}

    /**
     * Returns <code>true</code> if the amount of text in the field meets
     * or exceeds the completion threshold.
     */
    final boolean hasEnoughText() {
        return getText().length() >= threshold;
    }

	private class AutoCompleteObserver extends DataSetObserver {
		@Override public void onChanged() {
			if (adapter != null) {
				// Posted, as showing the drop down changes the observers of the adapter while they are notified.
				post(new Runnable() {
					@Override
					public void run() {
						// The adapter is checked again because it can be cleared before the posted
						// task runs.
						if (adapter != null) {
							updateDropDown(adapter.getCount());
						}
					}
				});
			}
		}
		@Override public void onInvalidated() {}
	}

	private class AutoCompleteTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			filterOnTextChange();
		}
		@Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			rememberPopupState();
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
    
    public final void showSuggestions(ArrayList data){
    	ArrayList filData = new ArrayList();
    	// Once the filter list has been shown, its rows are kept and the new suggestions are added
    	// after them. Otherwise the popup is anchored and prepared here.
    	if(popupDisplayed){
    		for(int i_dat = 0;adapter != null && i_dat < adapter.getCount();i_dat++){
    		filData.add(adapter.getItem(i_dat).toString());
    		}
    	}else{
    		displayCompletions();
    		if (popup.getAnchorView() == null) {
                if (anchorViewId != View.NO_ID) {
                    popup.setAnchorView(getRootView().findViewById(anchorViewId));
                } else {
                    popup.setAnchorView(this);
                }
            }
    		if (!popup.isShowing()) {
                popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
                try{
                	Method m = popup.getClass().getDeclaredMethod("setListItemExpandMax", int.class);
                	// The expand limit is set by reflection, and any failure leaves the default.
                	m.invoke(popup, 3);
                }catch(Exception ex){}
            }
    	}
    	for(int i = 0;data != null && i < data.size();i++){
    		 // A single new entry is dropped while the list still ends with the "Searching on
    		 // server..." row.
    		 if(data != null && data.size() == 1 && (adapter.getCount() > 0 && adapter.getItem(adapter.getCount() - 1).toString().equalsIgnoreCase("Searching on server..."))){
		    	System.out.println("Searching Contacts");
		     }else{
    		filData.add(((String)data.get(i)).toString());
		    }
    	}
    	// With nothing to show, the list is closed, which also drops the directory suggestions.
    	if(filData.size() == 0){
    		dismissDropDown();
    	}else{
	    	ArrayAdapter adap = new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, filData.toArray());
	    	popup.setAdapter(null);
	    	popup.setAdapter(adap);
	    	popup.show();
    	popup.getListView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    	}
    }
    
    /**
     * <p>Filters the content of the edit box when it holds at least {@link #threshold}
     * characters. Otherwise the drop down is dismissed, unless it is always visible,
     * and the filter is cleared.</p>
     */
    final void filterOnTextChange() {
        // Filtering is skipped while replaceText is writing, and also when the edit closed a list
        // that was showing.
        if (!updatingText && (!popupWasShowing || popup.isShowing())) {
            if (hasEnoughText()) {
                if (filter != null) {
                    shouldShowPopup = true;
                    performFiltering(getText(), lastKeyCode);
                }
            } else {
                if (!isDropDownAlwaysVisible(popup)) {
                    dismissDropDown();
                }

                if (filter != null) {
                    // Clears the filter's pending work when the text drops below the threshold.
                    filter.filter(null);
                }
            }
        }
    }

    /**
     * <p>Returns the selected position of the drop down list.</p>
     * @return the list selection
     */
	
	public final int getListSelection() {
		return popup.getSelectedItemPosition();
	}

	 final void showDropDown() {
		 displayCompletions();
	        if (popup.getAnchorView() == null) {
	            if (anchorViewId != View.NO_ID) {
	                popup.setAnchorView(getRootView().findViewById(anchorViewId));
	            } else {
	                popup.setAnchorView(this);
	            }
	        }
	        if (!popup.isShowing()) {
	            // Make sure the list does not obscure the IME when shown for the first time.
	            popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
	           
	            try{
                	Method m = popup.getClass().getDeclaredMethod("setListItemExpandMax", int.class);
                	m.invoke(popup, 3);
                }catch(Exception ex){}
	        }
	        // The filter adapter is attached again here, because showSuggestions may have swapped
	        // in its own list.
	        popup.setAdapter(null);
	        popup.setAdapter(adapter);
	        popup.show();
        	popup.getListView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
	        popupDisplayed=true;
	 }

	 private void displayCompletions()
	    {
		 ListAdapter suggestAdapter = adapter;

	        if (suggestAdapter == null) return;

	        InputMethodManager imm = (InputMethodManager)context.
	                getSystemService(Context.INPUT_METHOD_SERVICE);

	        if (imm == null) {
	            return;
	        }

	        // At most 20 enabled rows go to the input method. Disabled rows are skipped and
	        // positions are numbered densely, so rows 0 to 4 with row 2 disabled give positions 0
	        // to 3.
	        int count = Math.min(suggestAdapter.getCount(), 20);
	        final CompletionInfo[] completions = new CompletionInfo[count];
	        int realCount = 0;
	        for (int i = 0; i < count; i++) {
	            if (suggestAdapter.isEnabled(i)) {
	                Object item = suggestAdapter.getItem(i);
	                long id = suggestAdapter.getItemId(i);
	                completions[realCount] =
	                        new CompletionInfo(id, realCount, convertToString(item));
	                realCount++;
	            }
	        }
	        final CompletionInfo[] finalCompletions;
	        if (realCount != count) {
	            finalCompletions = new CompletionInfo[realCount];
	            System.arraycopy(completions, 0, finalCompletions, 0, realCount);
	        } else {
	            finalCompletions = completions;
	        }
	        imm.displayCompletions(this, finalCompletions);
	    }
}
