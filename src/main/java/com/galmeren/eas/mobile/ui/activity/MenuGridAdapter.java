/*
 * Grid adapter that builds the icon-and-label buttons of the main menu. It picks one of five pairs
 * of icon and label tables by the mode of an Account that is given the constructor's account type.
 * getCount and getView both switch on that same mode, so the item count and the indexed entries
 * come from the same pair. Modes 14 and 16 share one pair, and any mode other than 14 to 18 uses
 * the default eleven-entry pair. getItem and getItemId just return the position.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galmeren.eas.account.Account;

public final class MenuGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter only sets the account type on this object and reads getMode from it. getMode is
	 * called afresh in every getCount and getView call.
	 */
	Account stgs = new Account();
	/**
	 * Default layout of eleven entries. In each pair, the icon array and the label array must stay
	 * in the same order, because both are read at the same position.
	 */
	private Integer[] defaultIcons = { R.drawable.ic_launcher_email_generic, R.drawable.ic_launcher_contacts,
			R.drawable.ic_launcher_calendar, R.drawable.tasks, R.drawable.ic_launcher_synchronize,
			R.drawable.ic_launcher_corporatedirectory, R.drawable.ic_launcher_quickmessages, R.drawable.ic_launcher_synconoff,
			R.drawable.ic_launcher_settings, R.drawable.acc,
			R.drawable.ic_launcher_help };

	private Integer[] defaultLabels = { R.string.email_title, R.string.fullsync_contacts,
			R.string.menu_calendar_label, R.string.menu_tasks_label, R.string.menu_sync_label,
			R.string.menu_corporate_label, R.string.menu_quickmsgs_label, R.string.menu_onoff_label,
			R.string.settings_string, R.string.accounts_grid, R.string.menu_help_label };

	/**
	 * Layout for modes 14 and 16: the default list without the tasks entry, ten items.
	 */
	private Integer[] iconsMode14 = { R.drawable.ic_launcher_email_generic, R.drawable.ic_launcher_contacts,
			R.drawable.ic_launcher_calendar, R.drawable.ic_launcher_synchronize,
			R.drawable.ic_launcher_corporatedirectory, R.drawable.ic_launcher_quickmessages, R.drawable.ic_launcher_synconoff,
			R.drawable.ic_launcher_settings, R.drawable.acc, R.drawable.ic_launcher_help };
	private Integer[] labelsMode14 = { R.string.email_title, R.string.fullsync_contacts,
			R.string.menu_calendar_label, R.string.menu_sync_label, R.string.menu_corporate_label,
			R.string.menu_quickmsgs_label, R.string.menu_onoff_label, R.string.settings_string,
			R.string.accounts_grid, R.string.menu_help_label };

	/**
	 * Layout for mode 17: the default list without the corporate directory entry, ten items.
	 */
	private Integer[] iconsMode17 = { R.drawable.ic_launcher_email_generic, R.drawable.ic_launcher_contacts,
			R.drawable.ic_launcher_calendar, R.drawable.tasks, R.drawable.ic_launcher_synchronize,
			R.drawable.ic_launcher_quickmessages, R.drawable.ic_launcher_synconoff, R.drawable.ic_launcher_settings,
			R.drawable.acc, R.drawable.ic_launcher_help };
	private Integer[] labelsMode17 = { R.string.email_title, R.string.fullsync_contacts,
			R.string.menu_calendar_label, R.string.menu_tasks_label, R.string.menu_sync_label,
			R.string.menu_quickmsgs_label, R.string.menu_onoff_label, R.string.settings_string,
			R.string.accounts_grid, R.string.menu_help_label };

	/**
	 * Layout for mode 15: drops both tasks and the corporate directory, nine items.
	 */
	private Integer[] iconsMode15 = { R.drawable.ic_launcher_email_generic, R.drawable.ic_launcher_contacts,
			R.drawable.ic_launcher_calendar, R.drawable.ic_launcher_synchronize,
			R.drawable.ic_launcher_quickmessages, R.drawable.ic_launcher_synconoff, R.drawable.ic_launcher_settings,
			R.drawable.acc, R.drawable.ic_launcher_help };
	private Integer[] labelsMode15 = { R.string.email_title, R.string.fullsync_contacts,
			R.string.menu_calendar_label, R.string.menu_sync_label,
			R.string.menu_quickmsgs_label, R.string.menu_onoff_label, R.string.settings_string,
			R.string.accounts_grid, R.string.menu_help_label};

	/**
	 * Layout for mode 18: five items in their own order, which is email, settings, quick messages,
	 * accounts and help.
	 */
	private Integer[] iconsMode18 = { 
			R.drawable.ic_launcher_email_generic, R.drawable.ic_launcher_settings, R.drawable.ic_launcher_quickmessages, 
			R.drawable.acc,	R.drawable.ic_launcher_help };
	private Integer[] labelsMode18 = { 
			R.string.email_title, R.string.settings_string, R.string.menu_quickmsgs_label, R.string.accounts_grid, R.string.menu_help_label};

	/**
	 * Starts at -1 and is always replaced by the constructor argument.
	 */
	short accountType = (short) -1;

	/**
	 * Copies the type into stgs, whose getMode then selects the table pair for every later call.
	 */
	public MenuGridAdapter(Context context, short accountType) {
		this.accountType = accountType;
		this.stgs.setAccountType(this.accountType);
		this.context = context;
	}

	/**
	 * Example: mode 15 gives 9, mode 16 gives 10, mode 18 gives 5, and a mode such as 0 falls to
	 * the default and gives 11.
	 */
	public final int getCount() {
		int length = defaultIcons.length;
		int i = (int)stgs.getMode();
		switch (i) {
		case 18:
			length = iconsMode18.length;
			break;
		case 17:
			length = iconsMode17.length;
			break;
		case 14:
		case 16:
			length = iconsMode14.length;
			break;
		case 15:
			length = iconsMode15.length;
			break;
		default:
			length = defaultIcons.length;
		}

		return length;

	}

	/**
	 * The menu has no data list behind it, so the position itself stands in for the item.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * A new IconTextMenuView is made only when there is no view to reuse. Otherwise the reused
	 * view gets its icon and label replaced. Both branches must use the same table pair for a
	 * given mode, or reused cells will differ from new ones.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		IconTextMenuView buttonView = null;
		if (convertView == null) {
			int i = (int)stgs.getMode();
			switch (i) {
			case 18:
				// Labels are string resource ids, turned into text through the context's resources
				// on every call.
				buttonView = new IconTextMenuView(this.context, context.getResources().getString(labelsMode18[position]), position, iconsMode18[position]);
				break;
			case 17:
				buttonView = new IconTextMenuView(this.context, context.getResources().getString(labelsMode17[position]), position, iconsMode17[position]);
				break;
			case 14:
			case 16:
				buttonView = new IconTextMenuView(this.context, context.getResources().getString(labelsMode14[position]), position, iconsMode14[position]);
				break;
			case 15:
				buttonView = new IconTextMenuView(this.context, context.getResources().getString(labelsMode15[position]), position, iconsMode15[position]);
				break;
			default:
				buttonView = new IconTextMenuView(this.context, context.getResources().getString(defaultLabels[position]), position, defaultIcons[position]);
			}
		} else {
			// The cast requires every convertView passed in to be an IconTextMenuView. Only the
			// icon and label are reset here; the position given to the view when it was made is
			// left as it was.
			buttonView = (IconTextMenuView) convertView;
			int i = (int)stgs.getMode();
			switch (i) {
			case 18:
				buttonView.setIconResource(iconsMode18[position]);
				buttonView.setLabelText(context.getResources().getString(labelsMode18[position]));
				break;
			case 17:
				buttonView.setIconResource(iconsMode17[position]);
				buttonView.setLabelText(context.getResources().getString(labelsMode17[position]));
				break;
			case 14:
			case 16:
				buttonView.setIconResource(iconsMode14[position]);
				buttonView.setLabelText(context.getResources().getString(labelsMode14[position]));
				break;
			case 15:
				buttonView.setIconResource(iconsMode15[position]);
				buttonView.setLabelText(context.getResources().getString(labelsMode15[position]));
				break;
			default:
				buttonView.setIconResource(defaultIcons[position]);
				buttonView.setLabelText(context.getResources().getString(defaultLabels[position]));
			}

		}

		return buttonView;
	}

}
