/*
 * Draws the tree column of a tree table with one JTree that covers the whole table height. Each
 * render call records the row, and paint shifts the drawing up by that many row heights, so only
 * that row's slice lands in the cell. Colours and row height are copied from the table on every
 * call so that tree rows and table rows line up.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * 樹狀欄位的繪製器: a JTree as tall as the table, painted shifted up to the row being drawn. The
 * root is hidden, so the top-level rows are the table's first rows.
 */
public class TermFrequencyTreeTableCellRenderer extends JTree implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	private final JTable table;
	private int visibleRow;

	public TermFrequencyTreeTableCellRenderer(JTable table, TreeModel model) {
		super(model);
		this.table = table;
		setRootVisible(false);
		setShowsRootHandles(true);
		setRowHeight(table.getRowHeight());
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		// Whatever bounds the cell gets, the tree starts at y 0 and is as tall as the table, so
		// all of its rows are laid out.
		super.setBounds(x, 0, w, table.getHeight());
	}

	@Override
	public void paint(Graphics g) {
		// Example: with row height 20 and visibleRow 3, drawing moves up 60 pixels, so tree row 3
		// appears at the top of the cell.
		g.translate(0, -visibleRow * getRowHeight());
		super.paint(g);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		if (getCellRenderer() instanceof DefaultTreeCellRenderer) {
			DefaultTreeCellRenderer r = (DefaultTreeCellRenderer) getCellRenderer();
			r.setTextSelectionColor(table.getSelectionForeground());
			r.setBackgroundSelectionColor(table.getSelectionBackground());
			r.setTextNonSelectionColor(table.getForeground());
			r.setBackgroundNonSelectionColor(table.getBackground());
		}
		setRowHeight(table.getRowHeight());
		visibleRow = row;
		return this;
	}
}
