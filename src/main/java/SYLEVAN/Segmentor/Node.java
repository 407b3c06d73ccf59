/*
 * A character trie node: each child is keyed by one character, and mIsEnd marks that the path from
 * the root to here spells a stored word. add inserts a word by recursing one character per level,
 * creating non-end nodes on the way, and match walks the trie along the input to report the
 * longest stored prefix it passes.
 */
package SYLEVAN.Segmentor;

import java.util.HashMap;

class Node
{
	String mToken;
	boolean mIsEnd;
	HashMap<String, Node> mChild = new HashMap<String, Node>();

	public Node(String token)
	{
		mToken = token;
		mIsEnd = true;
	}

	public Node(String token, boolean isEnd)
	{
		mToken = token;
		mIsEnd = isEnd;
	}

	public void add(String s)
	{
		if (s.length() <= 0)
			return;
		if (s.length() == 1)
		{
			if (mChild.get(s) == null)
			{
				mChild.put(s, new Node(s));
			}
			else
			{
				// An existing node reached by a word's last character is only marked as an end,
				// keeping its children.
				mChild.get(s).mIsEnd = true;
			}
			return;
		}

		String first = s.substring(0, 1);
		if (mChild.get(first) == null)
		{
			mChild.put(first, new Node(first, false));
		}
		mChild.get(first).add(s.substring(1));
	}

	/**
	 * Each recursive step keeps this node standing for s's first character, with lastLongestMatch
	 * holding the characters walked so far; lastCompleteMatch takes that value whenever this node
	 * is an end.
	 */
	public String match(String s, String lastCompleteMatch, String lastLongestMatch)
	{
		if (s.length() == 1)
		{
			if (mIsEnd)
				lastCompleteMatch = lastLongestMatch;
			return lastCompleteMatch;
		}

		String second = s.substring(1, 2);
		if (mIsEnd)
			lastCompleteMatch = lastLongestMatch;
		// With no child for the next character the walk stops and returns lastCompleteMatch as it
		// stands.
		if (mChild.get(second) == null)
		{
			System.out.println("Second: " + second + ", isEnd: " + mIsEnd +", last: " + lastLongestMatch);
			return lastCompleteMatch;
		}
		else
		{
			lastLongestMatch += second;
			return mChild.get(second).match(s.substring(1), lastCompleteMatch, lastLongestMatch);
		}
	}

	/**
	 * Children are listed depth-first, one node per line, all with the same two-space indent.
	 */
	public String toString()
	{
		String s = "  " + mToken + " " + mIsEnd;

		for (Node n : mChild.values())
		{
			s += "\n" + n.toString();
		}

		return s;
	}
}
