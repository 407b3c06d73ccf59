/*
 * File chooser filter that lets folders through for navigation and accepts files whose extension,
 * as Librarys.getExtension gives it, is exactly txt.
 */
package SYLEVAN.RightTabbedPane.Category;

import SYLEVAN.Librarys;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .txt files. The description, less "*", is the extension that exports add.
 */
public class TextFileFilter extends FileFilter
{
	@Override
	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		return Librarys.getExtension(f).equals("txt");
	}

	@Override
	public String getDescription()
	{
		return "*.txt";
	}
}
