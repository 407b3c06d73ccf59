/*
 * Reuses the term-frequency selection sync, with the category renderer as the tree whose paths
 * follow the table's selected rows.
 */
package SYLEVAN.RightTabbedPane.Category.CategoryTreeTable;

import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable.TermFrequencyTreeTableSelectionModel;

/**
 * Keeps the tree and table selection in step, as in the term-frequency tree table.
 */
public class CategoryTreeTableSelectionModel extends TermFrequencyTreeTableSelectionModel {
	private static final long serialVersionUID = 1L;

	public CategoryTreeTableSelectionModel(CategoryTreeTableCellRenderer tree) {
		super(tree);
	}
}
