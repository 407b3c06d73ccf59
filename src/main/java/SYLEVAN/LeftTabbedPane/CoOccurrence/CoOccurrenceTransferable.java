/*
 * Carries dragged co-occurrence rows as plain text, using StringSelection's string transfer
 * unchanged.
 */
package SYLEVAN.LeftTabbedPane.CoOccurrence;

import java.awt.datatransfer.StringSelection;

/**
 * The dragged 共現組合 rows, as text under DataFlavor.stringFlavor.
 */
public class CoOccurrenceTransferable extends StringSelection
{
	public CoOccurrenceTransferable(String data)
	{
		super(data);
	}
}
