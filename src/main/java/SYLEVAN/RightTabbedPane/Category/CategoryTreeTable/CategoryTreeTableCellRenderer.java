/*
 * Reuses the term-frequency tree renderer, with its constructor narrowed to the category table and
 * CategoryDataModel.
 */
package SYLEVAN.RightTabbedPane.Category.CategoryTreeTable;

import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable.TermFrequencyTreeTableCellRenderer;

/**
 * The category column: the same tree renderer as the term-frequency tree table.
 */
public class CategoryTreeTableCellRenderer extends TermFrequencyTreeTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public CategoryTreeTableCellRenderer(CategoryTreeTable table, CategoryDataModel model) {
		super(table, model);
	}
}
