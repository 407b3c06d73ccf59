/*
 * Orders numeric strings by their double value, with the exact texts "Infinity" and "-Infinity"
 * placed above and below every finite number.
 */
package SYLEVAN.LeftTabbedPane.CoWord;

import java.util.Comparator;

public class CoWordComparator implements Comparator<String> {
    public final static String positive_infinite = "Infinity";
    public final static String negative_infinite = "-Infinity";

    @Override
    public int compare(String s1, String s2) {
        int c1 = 0;
        int c2 = 0; //EQ

        if (s1.equals(positive_infinite)) {
            c1 = 1; //GT
        } else if (s1.equals(negative_infinite)) {
            c1 = -1; //LT
        }

        if (s2.equals(positive_infinite)) {
            c2 = 1; //GT
        } else if (s2.equals(negative_infinite)) {
            c2 = -1; //LT
        }

        // Two equal infinity texts compare as 0, and one infinity against a finite number compares
        // by their signs.
        if (c1 == 0 && c2 == 0) {
            //convert to double
            return Double.compare(Double.parseDouble(s1), Double.parseDouble(s2));
        } else {
            return Integer.compare(c1, c2);
        }
    }
}
