/*
 * Loads a newline-separated word list and answers longest-prefix lookups against it. Words no
 * longer than the threshold go into one map; longer words go into a second map, and their first
 * threshold characters are indexed to the greatest full length seen with that start. match first
 * tries long words by shrinking from that recorded length, then short words from the threshold
 * down, and falls back to one character. addDict feeds further lists through the same split after
 * construction.
 */
package SYLEVAN.Segmentor;

import SYLEVAN.BiGramModel.Library;
import SYLEVAN.Librarys;

import java.util.HashMap;

public class HashDictionary implements AbstractDictionary
{
	/**
	 * Built from the working directory when the class loads.
	 */
	final static String DICT_PATH = Library.fixPath(System.getProperty("user.dir")) + "dict/dictionary_main.txt";

	/**
	 * Only key presence is checked during lookups; the Boolean values are never read.
	 */
	HashMap<String, Boolean> mCoreDict = new HashMap<>();
	HashMap<String, Boolean> mLongDict = new HashMap<>();
	/**
	 * Keyed by a long word's first mThreshold characters, holding the greatest length sharing
	 * them; e.g. with threshold 5, "abcdefg" and "abcdexyz" both index under "abcde" to 8.
	 */
	HashMap<String, Integer> mLongDictIndex = new HashMap<>();

	int mThreshold;

	public HashDictionary(int threshold)
	{
		System.out.println("Building hash dictionary");
		mThreshold = threshold;

		String[] raw = Librarys.getFileToString(DICT_PATH)
			.replaceAll("\r", "")
			.split("\n");

		for (String s : raw)
		{
			if (s.length() <= threshold)
			{
				mCoreDict.put(s, true);
			}
			else
			{
				String ss = s.substring(0, mThreshold);
				final int len = s.length();
				// Keeping the larger length means a shorter word loaded later never lowers the
				// scan bound.
				mLongDictIndex.merge(ss, len, (ori, cur) -> (cur > ori) ? cur : ori);
				mLongDict.put(s, true);
			}
		}

		System.out.println("Hash dictionary build done " + mCoreDict.size() + ", " + mLongDict.size());
	}

	/**
	 * Entries are only ever added, so loading the same list twice leaves the maps unchanged.
	 */
	public void addDict(String dictPath)
	{
		System.out.println(dictPath);
		String[] raw = Librarys.getFileToString(dictPath)
		.replaceAll("\r", "")
		.split("\n");

		for (String s : raw)
		{
			if (s.length() <= mThreshold)
			{
				mCoreDict.put(s, true);
			}
			else
			{
				String ss = s.substring(0, mThreshold);
				final int len = s.length();
				mLongDictIndex.merge(ss, len, (ori, cur) -> (cur > ori) ? cur : ori);
				mLongDict.put(s, true);
			}
		}

		System.out.println("Hash dictionary build done " + mCoreDict.size() + ", " + mLongDict.size());
	}

	/**
	 * s must be non-empty: with empty input the final fallback substring throws.
	 */
	public String match(String s)
	{
		int lengthStart = mThreshold;
		if (lengthStart > s.length())
			lengthStart = s.length();

		{
			String key = s.substring(0, lengthStart);
			Integer val = mLongDictIndex.get(key);
			if (val != null)
			{
				// Caps the scan at the remaining text so substring stays in range.
				if (val > s.length())
					val = s.length();
				// Stops above lengthStart because shorter lengths live in mCoreDict; e.g.
				// threshold 5, indexed length 8 and s of length 6 tries only length 6.
				for (int i = val; i > lengthStart; i--)
				{
					String ss = s.substring(0, i);
					if (mLongDict.get(ss) != null)
					{
						return ss;
					}
				}
			}
		}
		for (int i = lengthStart; i >= 1; i--)
		{
			String ss = s.substring(0, i);
			if (mCoreDict.get(ss) != null)
				return ss;
		}
		// Nothing matched, so one character becomes its own token, which keeps callers advancing.
		return s.substring(0, 1);
	}

	public static void main(String[] args)
	{
		HashDictionary hd = new HashDictionary(8);
		hd.match("123");
	}
}
