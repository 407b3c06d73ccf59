/*
 * Makes the tree column respond to the mouse. The table asks isCellEditable for each press, and
 * the editor re-sends that event to the tree with x moved into the column's coordinates. It then
 * refuses the edit, so the table keeps drawing the cell with its renderer.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;

/**
 * 樹狀欄位的編輯器: it never edits, but hands mouse presses on the tree column to the tree, so
 * that rows expand and collapse.
 */
public class TermFrequencyTreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	private final JTree tree;
	private final JTable table;

	public TermFrequencyTreeTableCellEditor(JTree tree, JTable table) {
		this.tree = tree;
		this.table = table;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return tree;
	}

	@Override
	public Object getCellEditorValue() {
		return null;
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) e;
			int column = table.columnAtPoint(me.getPoint());
			if (column >= 0) {
				// x is made relative to the column's left edge, and y is kept as it is, matching a
				// tree laid over the table from its top. Example: a click at table x 130 in a
				// column starting at 80 reaches the tree at x 50.
				int x = me.getX() - table.getCellRect(0, column, true).x;
				tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
						x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()));
			}
		}
		// Returning false means no editor component is installed; the tree has already received
		// the click.
		return false;
	}
}
