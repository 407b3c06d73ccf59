/*
 * Presents a term-frequency root, its categories and their words as a tree-table model. The tree
 * methods walk the root's row list and each category's word list, and the column methods describe
 * five columns and read each node's values. Listeners registered here hear only whole-structure
 * changes sent through fireTreeStructureChanged, and edits through the model store nothing.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable;

import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData.TermFrequencyCategory;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData.TermFrequencyObject;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData.TermFrequencyObjectRoot;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * 詞頻階層資料: the root's rows are its own list, a category's children are its word list, and a
 * word has none. Columns match the flat table; column 0 (the row number) is left to the adapter.
 */
public class TermFrequencyDataModel implements TermFrequencyTreeTableModel {
	private static final String[] columns = { "#", "詞", "詞頻", "文件頻率", "" };
	/**
	 * Column 1 is typed with the model interface rather than a value class, and getValueAt returns
	 * the node itself for it.
	 */
	private static final Class<?>[] columnTypes = { Integer.class, TermFrequencyTreeTableModel.class, Integer.class, Integer.class, String.class };
	private final TermFrequencyObjectRoot root;
	private final EventListenerList listenerList = new EventListenerList();

	public TermFrequencyDataModel(TermFrequencyObjectRoot root) {
		this.root = root;
	}

	/**
	 * Every node other than the root or a category, words included, gets an empty list, so it
	 * reports zero children and index -1 for any child.
	 */
	private ArrayList<TermFrequencyObject> children(Object parent) {
		if (parent instanceof TermFrequencyObjectRoot)
			return ((TermFrequencyObjectRoot) parent).getTermFrequencyRowList();
		if (parent instanceof TermFrequencyCategory)
			return ((TermFrequencyCategory) parent).getTermFrequencyObjectList();
		return new ArrayList<>(0);
	}

	@Override
	public Object getRoot() { return root; }

	@Override
	public Object getChild(Object parent, int index) { return children(parent).get(index); }

	@Override
	public int getChildCount(Object parent) { return children(parent).size(); }

	/**
	 * Only categories can expand; all other nodes are leaves.
	 */
	@Override
	public boolean isLeaf(Object node) { return !(node instanceof TermFrequencyCategory); }

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {}

	@Override
	public int getIndexOfChild(Object parent, Object child) { return children(parent).indexOf(child); }

	@Override
	public void addTreeModelListener(TreeModelListener l) { listenerList.add(TreeModelListener.class, l); }

	@Override
	public void removeTreeModelListener(TreeModelListener l) { listenerList.remove(TreeModelListener.class, l); }

	/** 通知樹狀結構已改變，例如排序之後 */
	public void fireTreeStructureChanged() {
		// The path holds only the root, which tells listeners that anything below the root may
		// have changed.
		TreeModelEvent e = new TreeModelEvent(this, new Object[] { root });
		for (TreeModelListener l : listenerList.getListeners(TreeModelListener.class))
			l.treeStructureChanged(e);
	}

	@Override
	public int getColumnCount() { return columns.length; }

	@Override
	public String getColumnName(int column) { return columns[column]; }

	@Override
	public Class<?> getColumnClass(int column) { return columnTypes[column]; }

	@Override
	public Object getValueAt(Object node, int column) {
		// Every row node is cast to TermFrequencyObject. Column 0 is not in the switch and gives
		// null, because the adapter fills in row numbers itself.
		TermFrequencyObject t = (TermFrequencyObject) node;
		switch (column) {
			case 1: return t;
			case 2: return t.getTermFreq();
			case 3: return t.getDocFreq();
			case 4: return t.getCategoryInfo();
			default: return null;
		}
	}

	/** 只有樹狀欄位可「編輯」，讓點擊傳給樹以展開或收合 */
	@Override
	public boolean isCellEditable(Object node, int column) { return column == 1; }

	/**
	 * Values never change through the table, so a finished edit leaves the node as it was.
	 */
	@Override
	public void setValueAt(Object aValue, Object node, int column) {}
}
