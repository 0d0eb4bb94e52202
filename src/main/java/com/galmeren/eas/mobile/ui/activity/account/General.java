/*
 * Lets the user step a start and an end weekday through seven short day names, then save or
 * cancel. Each TextView keeps the index of its shown name as a string tag, starting at "0" (Mon)
 * and "5" (Sat), and the cycle and save listeners are given those views; onPause records
 * isFinishing for onDestroy.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

public class General extends Activity {
	/**
	 * Indexed 0 to 6; each TextView's tag holds the index of the name it shows.
	 */
	final String[] dayNames = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
	String startDay = null;
	String endDay = null;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.general);
	    TextView tvStartWeek = (TextView)findViewById(R.id.tvStartWeek);
		TextView tvEndWeek = (TextView)findViewById(R.id.tvEndtWeek);
		tvStartWeek.setTag("0"); tvStartWeek.setText(dayNames[0]);
		tvEndWeek.setTag("5"); tvEndWeek.setText(dayNames[5]);
	    Button pButton = (Button)findViewById(R.id.btnStartDayIncrement);
	    pButton.setOnClickListener(new GeneralCycleNextListener(this, tvStartWeek));
	    Button mButton = (Button)findViewById(R.id.btnStartDayDecrement);
	    mButton.setOnClickListener(new GeneralCyclePrevListener(this, tvStartWeek));
	    Button pButton2 = (Button)findViewById(R.id.btnEndDayIncrement);
	    pButton2.setOnClickListener(new GeneralCycleNextListener(this, tvEndWeek));
	    Button mButton2 = (Button)findViewById(R.id.btnEndDayDecrement);
	    mButton2.setOnClickListener(new GeneralCyclePrevListener(this, tvEndWeek));
	    Button cancelButton = (Button)findViewById(R.id.btnCancelGeneral);
	    cancelButton.setOnClickListener(new GeneralCancelClickListener(this));
	    Button saveButton = (Button)findViewById(R.id.btnSetGeneral);
	    saveButton.setOnClickListener(new GeneralSaveClickListener(this, tvStartWeek, tvEndWeek));
	}
	    
	@Override
	protected void onDestroy() {
		// ScheduleManager.monthSet is cleared only when the activity was not finishing at pause
		// time.
		if (finishing == false) ScheduleManager.monthSet = false;
		super.onDestroy();
	}

	private boolean finishing;
	@Override
    protected void onPause() {
		// Read before super.onPause so onDestroy can use it.
		finishing = isFinishing();
		super.onPause();
    }
 
}
