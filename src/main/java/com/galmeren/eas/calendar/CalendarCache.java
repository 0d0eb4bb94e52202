package com.galmeren.eas.calendar;

public class CalendarCache {
}
