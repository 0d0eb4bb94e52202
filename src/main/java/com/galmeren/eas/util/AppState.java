package com.galmeren.eas.util;

/**
 * Process-wide state the full-sync screen resets: the last local ids handed to new calendar
 * events and tasks (restarted when their tables are rebuilt) and whether a full sync is active.
 */
public final class AppState {

	/** Last local id given to a calendar event created on the phone. */
	public static int lastEventId = 0;

	/** Last local id given to a task created on the phone. */
	public static int lastTaskId = 0;

	/** True while the full-sync screen is running a sync. */
	public static boolean fullSyncActive = false;
}
