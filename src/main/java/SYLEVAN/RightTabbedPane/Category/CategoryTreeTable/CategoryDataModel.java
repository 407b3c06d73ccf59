/*
 * Tree-table model for categories. The tree methods treat the root as a list of categories and any
 * other parent as a CategoryWord with its own word list. The column methods read and write those
 * nodes by CategoryList's column constants. Only the enable check box actually changes a node, and
 * no tree listeners are kept, so this model sends no tree events.
 */
package SYLEVAN.RightTabbedPane.Category.CategoryTreeTable;

import SYLEVAN.RightTabbedPane.Category.CategoryList;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryRoot;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Categories under the root, each with its words as children. Columns follow the CategoryList
 * constants; the # column is left to the adapter.
 */
public class CategoryDataModel implements CategoryTreeTableModel {
	private static final String[] columns = { "#", "啟用", "Category", "Words", "Source", "ID" };
	/**
	 * Classes line up with the headers by index; the 啟用 column is Boolean, so a table's default
	 * renderer draws it as a check box.
	 */
	private static final Class<?>[] columnTypes = { Integer.class, Boolean.class, CategoryTreeTableModel.class, String.class, String.class, Integer.class };
	private final CategoryRoot root;

	public CategoryDataModel(CategoryRoot root) {
		this.root = root;
	}

	@Override
	public Object getRoot() { return root; }

	@Override
	public Object getChild(Object parent, int index) {
		// Parents are compared to the root by identity, and every other parent is cast to
		// CategoryWord, so any parent passed in must be the root or a CategoryWord.
		return parent == root ? root.getCategory(index) : ((CategoryWord) parent).getCategoryWord(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return parent == root ? root.size() : ((CategoryWord) parent).getCategoryWordsArrayList().size();
	}

	@Override
	public boolean isLeaf(Object node) { return !(node instanceof Category); }

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return parent == root ? root.getCategoryList().indexOf(child) : ((CategoryWord) parent).getCategoryWordsArrayList().indexOf(child);
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {}

	@Override
	public int getColumnCount() { return columns.length; }

	@Override
	public String getColumnName(int column) { return columns[column]; }

	@Override
	public Class<?> getColumnClass(int column) { return columnTypes[column]; }

	@Override
	public Object getValueAt(Object node, int column) {
		// Every row node is read as a CategoryWord. The # column is not in the switch and gives
		// null, because the adapter supplies it.
		CategoryWord cw = (CategoryWord) node;
		switch (column) {
			case CategoryList.CHECKBOX_COL: return cw.isEnabled();
			case CategoryList.CATEGORY_COL: return cw;
			case CategoryList.WORD_COL: return cw.getCategoryString();
			case CategoryList.SOURCE_COL: return cw.getSource();
			case CategoryList.ID_COL: return cw.getCategoryID();
			default: return null;
		}
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		// The category column counts as editable, but setValueAt stores nothing for it.
		return column == CategoryList.CHECKBOX_COL || column == CategoryList.CATEGORY_COL;
	}

	@Override
	public void setValueAt(Object value, Object node, int column) {
		// Only the check box column writes back, by setting the node's enabled flag from the
		// Boolean value.
		if (column == CategoryList.CHECKBOX_COL)
			((CategoryWord) node).setEnabled((Boolean) value);
	}
}
