/*
 * One JCheckBox is reused to draw every cell of a Boolean column; it is centred and opaque, so its
 * background fills the cell.
 */
package SYLEVAN.RightTabbedPane.StopWords;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the Boolean 啟用 column as a centred check box, with the striped row colours of the other
 * lists.
 */
public class StopWordCellRenderer extends JCheckBox implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public StopWordCellRenderer()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		// Only Boolean.TRUE ticks the box, and false, null or any other value leaves it clear.
		// Selected rows get one fixed colour; otherwise even rows are white and odd rows get
		// another fixed colour.
		setSelected(Boolean.TRUE.equals(value));
		if (isSelected)
			setBackground(new Color(57, 105, 138));
		else if (row % 2 == 0)
			setBackground(Color.WHITE);
		else
			setBackground(new Color(242, 242, 242));
		return this;
	}
}
