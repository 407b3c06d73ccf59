/*
 * Flat table model over the category tree. Rows are the JTree's visible rows and cells come from
 * CategoryDataModel, except the line-number column, which is computed as the row plus one.
 * Expanding or collapsing a category, and every cell write, refreshes the whole table.
 */
package SYLEVAN.RightTabbedPane.Category.CategoryTreeTable;

import SYLEVAN.RightTabbedPane.Category.CategoryList;
import SYLEVAN.RightTabbedPane.Category.Category.Category;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;

/**
 * One table row for each visible tree row; expanding or collapsing a category changes the table.
 */
public class CategoryTreeTableModelAdapter extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private final CategoryDataModel model;
	private final JTree tree;

	public CategoryTreeTableModelAdapter(CategoryDataModel model, CategoryTreeTableCellRenderer tree, CategoryList c) {
		this.model = model;
		this.tree = tree;
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) { SwingUtilities.invokeLater(() -> fireTableDataChanged()); }
			@Override
			public void treeCollapsed(TreeExpansionEvent event) { SwingUtilities.invokeLater(() -> fireTableDataChanged()); }
		});
	}

	public Object nodeForRow(int row) {
		// row must be from 0 to getRowCount() - 1; outside that range getPathForRow gives null.
		return tree.getPathForRow(row).getLastPathComponent();
	}

	/** A category row, as opposed to one of its words. */
	public boolean isNode(int row) {
		return nodeForRow(row) instanceof Category;
	}

	@Override
	public int getRowCount() { return tree.getRowCount(); }

	@Override
	public int getColumnCount() { return model.getColumnCount(); }

	@Override
	public String getColumnName(int column) { return model.getColumnName(column); }

	@Override
	public Class<?> getColumnClass(int column) { return model.getColumnClass(column); }

	@Override
	public Object getValueAt(int row, int column) {
		// Example: the third visible row, index 2, shows 3 in the line-number column.
		return column == CategoryList.LINE_NUMBER_COL ? row + 1 : model.getValueAt(nodeForRow(row), column);
	}

	@Override
	public boolean isCellEditable(int row, int column) { return model.isCellEditable(nodeForRow(row), column); }

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, nodeForRow(row), column);
		// A full refresh rather than a single-cell update, so every row is redrawn after an
		// enabled flag changes.
		fireTableDataChanged();
	}
}
