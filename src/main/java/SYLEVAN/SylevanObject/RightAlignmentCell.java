/*
 * Default table renderer that right-aligns the text, so numbers of different widths line up by
 * their last digit.
 */
package SYLEVAN.SylevanObject;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell that draws its value against the right edge, for numbers.
 */
public class RightAlignmentCell extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public RightAlignmentCell()
	{
		setHorizontalAlignment(SwingConstants.RIGHT);
	}
}
