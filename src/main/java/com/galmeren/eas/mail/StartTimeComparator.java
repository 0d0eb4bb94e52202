/*
 * Orders MailMessage objects by start-time text, comparing character by character while ignoring
 * case, with the shorter of two equal prefixes first; the result is clamped to -1, 0 or 1, and
 * non-MailMessage arguments give 0.
 */
package com.galmeren.eas.mail;

import com.galmeren.eas.util.ValueComparator;


public final class StartTimeComparator implements ValueComparator
 {

  @Override
  public final int compare(Object o1, Object o2) {
		int result = 0;
		try {
			MailMessage d1 = (MailMessage) o1;
			MailMessage d2 = (MailMessage) o2;

			String t1 = d1.getStartTime();
			String t2  = d2.getStartTime();
			
			final int n1 = t1.length();
			final int n2 = t2.length();
			final int min = Math.min(n1, n2);
			int i = 0;
			while (i < min) {
				char c1 = t1.charAt(i);
				char c2 = t2.charAt(i);
				if (c1 != c2) {
					c1 = Character.toUpperCase(c1);
					c2 = Character.toUpperCase(c2);
					if (c1 != c2) {
						c1 = Character.toLowerCase(c1);
						c2 = Character.toLowerCase(c2);
						if (c1 != c2) {							
							// Example: "10a" against "10C" differs at index 2, giving 'a' - 'c' =
							// -2, later clamped to -1.
							result = c1 - c2;							
							break;
						}
					}
				}
				i++;
			}				
			if (result == 0) {				
					result = n1 - n2;
										
			}
				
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
