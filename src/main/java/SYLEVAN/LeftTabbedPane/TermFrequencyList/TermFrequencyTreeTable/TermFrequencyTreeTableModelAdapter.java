/*
 * Turns the tree into a flat table model. The row count and the node of each row come from the
 * JTree's visible rows, and cell values come from TermFrequencyDataModel, except column 0, which
 * is the 1-based row number computed here. An expansion listener on the tree refreshes the whole
 * table after each expand or collapse.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable;

import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData.TermFrequencyObjectRoot;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;

/**
 * 詞頻樹狀表格的 TableModel: one table row for each visible tree row. Expanding or collapsing a
 * row changes the table.
 */
public class TermFrequencyTreeTableModelAdapter extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private final TermFrequencyDataModel model;
	private final JTree tree;

	public TermFrequencyTreeTableModelAdapter(TermFrequencyDataModel model, JTree tree, TermFrequencyTreeTable table) {
		this.model = model;
		this.tree = tree;
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) { fireLater(); }
			@Override
			public void treeCollapsed(TreeExpansionEvent event) { fireLater(); }
		});
	}

	private void fireLater() {
		// Deferred with invokeLater, so the refresh runs after the expansion event has been
		// handled.
		SwingUtilities.invokeLater(this::fireTableDataChanged);
	}

	/** 排序後重新讀取樹狀結構 */
	public void reload(TermFrequencyObjectRoot root) {
		// Sends a structure-changed event from the data model's root to that model's listeners.
		model.fireTreeStructureChanged();
	}

	public Object nodeForRow(int row) {
		// row must be a visible tree row from 0 to getRowCount() - 1; outside that range
		// getPathForRow gives null.
		return tree.getPathForRow(row).getLastPathComponent();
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
		// Example: table row 0 shows 1 in column 0.
		return column == 0 ? row + 1 : model.getValueAt(nodeForRow(row), column);
	}

	@Override
	public boolean isCellEditable(int row, int column) { return model.isCellEditable(nodeForRow(row), column); }

	@Override
	public void setValueAt(Object value, int row, int column) { model.setValueAt(value, nodeForRow(row), column); }
}
