package com.galmeren.eas.reminder;

import com.galmeren.eas.util.ValueComparator;


/**
 * Orders tasks by subject, ignoring case; a missing subject sorts first. Returns only -1, 0 or 1.
 */
public final class SubjectComparator implements ValueComparator
 {

  @Override
  public final int compare(Object o1, Object o2) {
		int result = 0;
		try {
			String t1 = ((Task) o1).getSubject();
			String t2 = ((Task) o2).getSubject();
			if (t1 == null) {
				t1 = "";
			}
			if (t2 == null) {
				t2 = "";
			}
			result = t1.compareToIgnoreCase(t2);
			if (result > 0) {
				result = 1;
			} else if (result < 0) {
				result = -1;
			}
		} catch (ClassCastException cce) {
		}
		return result;
}

}
