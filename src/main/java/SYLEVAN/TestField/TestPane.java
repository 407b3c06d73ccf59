/*
 * Scratch entry point that prints how %.3f formats negative infinity and whether a blank string
 * trims to empty; the two private helpers are not called from main.
 */
package SYLEVAN.TestField;

import java.sql.Timestamp;

public class TestPane
{
	public static void main(String[] args)
	{
		String text = String.format("%.3f", Double.NEGATIVE_INFINITY);
		System.out.println(text);

		String s = "   ";
		System.out.println(s.trim().isEmpty());
	}

	private static void timeStampDemo()
	{
		Timestamp t = new Timestamp(System.currentTimeMillis());
	}

	private static boolean isDoubleQuote(String s)
	{
		if (!s.startsWith("\""))
			return false;
		return s.endsWith("\"");
	}
}
