/*
 * Returns the text of a tapped quick message to the activity that opened QuickMessagesView, then
 * closes it. The ACTION_FOCUS extra decides whether the text is meant for the subject or the body.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class QuickMessagePickClickListener implements AdapterView.OnItemClickListener {

	final QuickMessagesView view;
    
    QuickMessagePickClickListener(QuickMessagesView quickMessagesView) {
        super();
        view = quickMessagesView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adptrView, View param1View, int clickIdx, long arg3) {
        LinearLayout linearLayout = (LinearLayout)view.findViewById((int)arg3);
        linearLayout.getChildAt(0).getTag();
        String message = ((TextView)linearLayout.getChildAt(0)).getText().toString();
        // ACTION_FOCUS defaults to 0 when absent, so a caller that omits it gets the text under
        // ADD_QUICKMSG_SUB. Any nonzero value, such as 1, selects ADD_QUICKMSG_BODY.
        int actionFocus = view.getIntent().getIntExtra("ACTION_FOCUS", 0);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if(actionFocus == 0)
            bundle.putString("ADD_QUICKMSG_SUB", message);
        else
            bundle.putString("ADD_QUICKMSG_BODY", message);
        
        intent.putExtras(bundle);
        view.setResult(Activity.RESULT_OK, intent);
        view.finish();
    }
}
