/*
 * Adds nothing to StopWordCellRenderer and gives the metadata list its own renderer type.
 */
package SYLEVAN.RightTabbedPane.MetadataField;

import SYLEVAN.RightTabbedPane.StopWords.StopWordCellRenderer;

/**
 * The 啟用 check box of the metadata field list, drawn as in the stop-word list.
 */
public class MetadataFieldTableCellRenderer extends StopWordCellRenderer
{
	private static final long serialVersionUID = 1L;
}
