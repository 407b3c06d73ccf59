/*
 * Swing file-chooser filter that lets through folders and files whose extension, as
 * Librarys.getExtension reports it, equals csv.
 */
package SYLEVAN;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The Class CSVFileFilter.
 */
public class CSVFileFilter extends FileFilter
{
	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept (File f)
	{
		// Folders must pass so the user can browse into them.
		if (f.isDirectory())
			return true;
		return Librarys.getExtension (f).equals ("csv");
	}

	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return "*.csv";
	}
}
