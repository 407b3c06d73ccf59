/*
 * Loads dictionary words into a trie rooted at mRoot and answers longest-prefix queries against
 * it.
 */
package SYLEVAN.Segmentor;

import SYLEVAN.Librarys;

import java.io.File;

/**
 * A word trie for longest-match segmentation, filled from the main dictionary and the user's
 * words, one word per line.
 */
public class Dictionary implements AbstractDictionary
{
	Node mRoot = new Node("", false);

	public Dictionary(String mainDictPath, String userDictPath)
	{
		addFile(mainDictPath);
		if (userDictPath != null && new File(userDictPath).exists())
			addFile(userDictPath);
	}

	private void addFile(String path)
	{
		// Carriage returns are dropped and each line is trimmed, so files with Windows line ends
		// add the same words.
		for (String s : Librarys.getFileToString(path).replace("\r", "").split("\n"))
			add(s.trim());
	}

	public void add(String s)
	{
		mRoot.add(s);
	}

	/**
	 * The longest word that s starts with, or its first character when none does.
	 */
	public String match(String s)
	{
		// s must not be empty, because its first character is taken; a first character with no
		// entry under the root is returned alone.
		String first = s.substring(0, 1);
		Node node = mRoot.mChild.get(first);
		if (node == null)
			return first;
		return node.match(s, first, first);
	}
}
