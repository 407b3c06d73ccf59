/*
 * Segments a text file into space-separated words by greedy longest match and writes the result as
 * UTF-8 with a byte order mark. init records the dictionary paths and discards built dictionaries;
 * MaximumMatch builds the chosen dictionary on first use, normalises whitespace, then repeatedly
 * cuts an alphabet run or a dictionary match off the front of the text. Sentence-ending
 * punctuation also ends the output line. The dictionaries and paths are static and shared across
 * calls.
 */
package SYLEVAN.Segmentor;

import SYLEVAN.Librarys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class WordSegmentor
{
	static Dictionary mDictionary = null;
	static HashDictionary mHashDictionary;
	static String sMainDictPath;
	static String sUserDictPath;

	public static void init(String main, String user)
	{
		sMainDictPath = main;
		sUserDictPath = user;
		// The next run rebuilds the dictionaries, so words deleted from the user dictionary no
		// longer match.
		mDictionary = null;
		mHashDictionary = null;
	}

	public static boolean isDictionaryEmpty()
	{
		return (mDictionary == null);
	}

	public static void MaximumMatch(String sFin, String sFout) throws Exception
	{
		MaximumMatch(sFin, sFout, 0);
	}

	public static void MaximumMatch(String sFin, String sFout, int method) throws Exception
	{
		AbstractDictionary dict = null;
		if (method == 1)
		{
			if (mHashDictionary == null)
			{
				// Method 1 uses the hash dictionary with threshold 5; the user list is re-added on
				// every call, which leaves entries already present unchanged.
				mHashDictionary = new HashDictionary(5);
			}
			if (new File(sUserDictPath).exists())
			{
				System.out.println("Add " + sUserDictPath);
				mHashDictionary.addDict(sUserDictPath);
			}
			dict = mHashDictionary;
		}
		else
		{
			if (mDictionary == null)
			{
				mDictionary = new Dictionary(sMainDictPath, sUserDictPath);
			}
			dict = mDictionary;
		}
		if (dict == null)
		{
			System.err.println("[WARN] [WordSegmentor] Dictionary not initialize");
		}

		String content = Librarys.getFileToString(new File(sFin));
		// Turns CRLF into LF, replaces full-width spaces and tabs, collapses runs of spaces and
		// blank lines, then trims.
		content = content.replace("\r\n", "\n");
		content = content.replaceAll("　", " ");
		content = content.replaceAll("\t", " ");
		while (content.contains("  "))
			content = content.replaceAll("  ", " ");
		while (content.contains("\n\n"))
			content = content.replaceAll("\n\n", "\n");
		content = content.trim();
		// Drop spaces that are not between two alphabet characters
		for (int i = 0; i < content.length() - 1; i++)
		{
			// Trimming guarantees the first character is not a space, so i - 1 is valid here, and
			// stopping the loop one short keeps i + 2 in range.
			if (content.substring(i, i + 1).equals(" "))
			{
				String s1 = CharacterList.matchAlphabet(content.substring(i - 1, i));
				String s2 = CharacterList.matchAlphabet(content.substring(i + 1, i + 2));
				if (s1.length() == 0 && s2.length() == 0)
				{
					content = content.substring(0, i) + content.substring(i + 1);
				}
			}
		}
		FileOutputStream fout = new FileOutputStream(sFout);
		// UTF-8 byte order mark.
		fout.write(utf8("\uFEFF"));

		boolean isPrevLineEnd = false;
		for (int i = 0; i < content.length();)
		{
			String str = content.substring(i);

			if (str.charAt(0) == ' ')
			{
				i++;
				continue;
			}

			String alphabet = CharacterList.matchAlphabet(str);
			if (alphabet.length() > 0)
			{
				i += alphabet.length();
				fout.write(utf8(alphabet + " "));
				continue;
			}

			// The loop only advances if match returns at least one character; HashDictionary falls
			// back to a single character.
			String match = dict.match(str);
			i += match.length();
			fout.write(utf8(match));

			// When a "。" token is followed by a "\n" token, the "。" writes CRLF and sets the flag,
			// so the "\n" writes nothing and clears it.
			if (match.matches("[。！？!?]"))
			{
				fout.write(utf8("\r\n"));
				isPrevLineEnd = true;
			}
			else if (match.matches("[，；：,:;]"))
				fout.write(utf8("  "));
			else if (match.equals("\r") || match.equals("\n"))
			{
				if (!isPrevLineEnd)
					fout.write(utf8("\r\n"));
				else
					isPrevLineEnd = false;
			}
			else
				fout.write(utf8(" "));
		}
		fout.close();
	}
	
	public static byte[] utf8(String s) throws UnsupportedEncodingException
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}
	
	/**
	 * mDictionary is only built by MaximumMatch with a method other than 1, so calling this before
	 * that, or after init, throws.
	 */
	public static void addNewWord(String s)
	{
		mDictionary.add(s);
	}

	public static void main(String[] args) throws Exception
	{
	}
}
