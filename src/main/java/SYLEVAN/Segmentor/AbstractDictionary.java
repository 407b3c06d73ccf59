/*
 * Lookup contract for the segmenter: match returns the token to cut from the front of the given
 * text.
 */
package SYLEVAN.Segmentor;

public interface AbstractDictionary
{
	public String match(String s);
}
