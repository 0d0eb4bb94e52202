package com.galmeren.eas.mobile.service;

import java.util.Timer;

/**
 * Holds the timer of a pending MDM push set-up; UserSelection cancels it when the set-up screen
 * opens.
 */
public class SMSReceiver {
	public static Timer timer = null;
}
