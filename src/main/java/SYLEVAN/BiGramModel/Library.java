/*
 * Small file helpers: normalising a folder path so that names can be appended, reading a whole
 * file through Librarys, writing a list of strings to one UTF-8 file, and listing the plain files
 * of one folder.
 */
package SYLEVAN.BiGramModel;

import SYLEVAN.Librarys;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * File helpers for the segmenters: folder paths, whole-file reading, writing and listing.
 */
public class Library
{
	/**
	 * Returns the folder with "\" turned into "/" and one trailing "/", so that a file name can be
	 * appended straight after.
	 */
	public static String fixPath(String path)
	{
		// Example: C:\data becomes C:/data/, while out/ is returned unchanged.
		path = path.replace("\\", "/");
		return path.endsWith("/") ? path : path + "/";
	}

	public static String getFileToString(String path)
	{
		return Librarys.getFileToString(path);
	}

	/**
	 * Each entry already ends in its own line break, so they are written back to back.
	 */
	public static void writeFile(String path, ArrayList<String> lines) throws IOException
	{
		File file = new File(path);
		// A bare file name has no parent, so mkdirs is skipped; an existing file is replaced.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), String.join("", lines), StandardCharsets.UTF_8);
	}

	/**
	 * The paths of the regular files directly in dir; sub folders are skipped.
	 */
	public static ArrayList<String> getFileList(String dir)
	{
		ArrayList<String> list = new ArrayList<>();
		File[] files = new File(dir).listFiles();
		// listFiles gives null when dir is missing or is not a folder, and then the result is an
		// empty list.
		if (files != null)
			for (File f : files)
				if (f.isFile())
					list.add(f.getPath());
		return list;
	}
}
