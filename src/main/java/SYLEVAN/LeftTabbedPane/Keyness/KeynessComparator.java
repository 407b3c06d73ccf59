/*
 * Orders keyness strings numerically, ranking "∞" above every number and "-∞" below every number.
 */
package SYLEVAN.LeftTabbedPane.Keyness;

import java.util.Comparator;

public class KeynessComparator implements Comparator<String> {
	final public static String positive_infinite = "\u221E";
	final public static String negative_infinite = "-\u221E";
	public int compare(String s1, String s2){
		int c1 = 0;
		int c2 = 0;
		if (s1.equals(positive_infinite)){
			c1 = 1;
		} else if (s1.equals(negative_infinite)){
			c1 = -1;
		}
		if (s2.equals(positive_infinite)){
			c2 = 1;
		} else if (s2.equals(negative_infinite)){
			c2 = -1;
		}

		// Each non-infinite string must parse as a double, or Double.parseDouble throws
		// NumberFormatException.
		if (c1 == 0 && c2 == 0){
			return Double.compare(Double.parseDouble(s1), Double.parseDouble(s2));
		} else {
			// A finite side counts as 0 here, so "∞" against "3.5" gives 1 and two equal
			// infinities give 0.
			return Integer.compare(c1, c2);
		}
	}
}
