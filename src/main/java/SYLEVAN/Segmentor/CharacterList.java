/*
 * Classifies characters for the segmenter, finding leading runs of ASCII and full-width letters
 * and digits.
 */
package SYLEVAN.Segmentor;

/**
 * Character classes for the longest-match segmenter.
 */
public class CharacterList
{
	/**
	 * The leading run of half- or full-width Latin letters and digits of s, or "" if s does not
	 * start with one.
	 */
	public static String matchAlphabet(String s)
	{
		int i = 0;
		// Example: ABC１２中文 gives ABC１２, and a string that starts with 中 gives an empty result.
		while (i < s.length() && isAlphabet(s.charAt(i)))
			i++;
		return s.substring(0, i);
	}

	private static boolean isAlphabet(char c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| (c >= 'ａ' && c <= 'ｚ') || (c >= 'Ａ' && c <= 'Ｚ') || (c >= '０' && c <= '９');
	}
}
