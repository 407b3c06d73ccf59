/*
 * Reuses the term-frequency click-forwarding editor, typed for the category renderer as the tree
 * and the category table as the table it forwards from.
 */
package SYLEVAN.RightTabbedPane.Category.CategoryTreeTable;

import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable.TermFrequencyTreeTableCellEditor;

/**
 * Hands clicks on the category column to the tree, as in the term-frequency tree table.
 */
public class CategoryTreeTableCellEditor extends TermFrequencyTreeTableCellEditor {
	private static final long serialVersionUID = 1L;

	public CategoryTreeTableCellEditor(CategoryTreeTableCellRenderer tree, CategoryTreeTable table) {
		super(tree, table);
	}
}
