/*
 * Shows a tree of category nodes as a table: a tree cell renderer draws the tree column, an
 * adapter exposes its rows to the table, and a checkbox renderer draws Boolean columns. A shared
 * selection model ties the table's row selection to the tree's selection. The constructor and
 * changeData build the same set of collaborators, and changeData swaps all of them for a new data
 * model. isNode and the checkbox renderer cast the table model, so it must stay the adapter these
 * two install.
 */
package SYLEVAN.RightTabbedPane.Category.CategoryTreeTable;

import SYLEVAN.RightTabbedPane.Category.CategoryList;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.tree.TreeSelectionModel;

public class CategoryTreeTable extends JTable {
	private static final long serialVersionUID = 2686592105474030065L;
	/**
	 * Serves both as the renderer for the tree column and as the tree handed to the cell editor,
	 * so it is replaced together with the model in changeData.
	 */
	private CategoryTreeTableCellRenderer tree;
	private final CategoryList c;
	private CategoryTreeTableCheckBoxCellRenderer checkBox;
	private CategoryTreeTableModelAdapter mtreeTableModel;

	public CategoryTreeTable(final CategoryDataModel treeTableModel, final CategoryList c){
		this.c= c;
		this.tree = new CategoryTreeTableCellRenderer(this, treeTableModel);

		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Create a table model for this tree.
		mtreeTableModel = new CategoryTreeTableModelAdapter(treeTableModel, tree, this.c);

		checkBox = new CategoryTreeTableCheckBoxCellRenderer(mtreeTableModel);

		super.setModel(mtreeTableModel);

		// The tree and table model are not synchronized at all. So send
		// events from the model to the tree and vice versa.
		final CategoryTreeTableSelectionModel selectionModel = new CategoryTreeTableSelectionModel(tree);
		tree.setSelectionModel(selectionModel);
		setSelectionModel(selectionModel.getListSelectionModel());
		setDefaultRenderer(Boolean.class,checkBox);

		setDefaultRenderer(CategoryTreeTableModel.class, tree);

		setDefaultEditor(CategoryTreeTableModel.class, new CategoryTreeTableCellEditor(tree, this));

		// No grid.
		setShowGrid(false);

		// No intercell spacing
		setIntercellSpacing(new Dimension(0, 0));

	}
	/**
	 * Rebuilds renderer, adapter, selection model and checkbox renderer in one pass, since each
	 * piece is built from the one before it; keeping any old piece would leave it pointing at the
	 * previous data.
	 */
	public void changeData(CategoryDataModel treeTableModel) {
		this.tree = new CategoryTreeTableCellRenderer(this, treeTableModel);

		mtreeTableModel = new CategoryTreeTableModelAdapter(treeTableModel, tree, this.c);

		super.setModel(mtreeTableModel);


		final CategoryTreeTableSelectionModel selectionModel = new CategoryTreeTableSelectionModel(tree);
		tree.setSelectionModel(selectionModel);
		setSelectionModel(selectionModel.getListSelectionModel());

		checkBox = new CategoryTreeTableCheckBoxCellRenderer(mtreeTableModel);

		setDefaultRenderer(Boolean.class,checkBox);
		setDefaultRenderer(CategoryTreeTableModel.class, tree);
		setDefaultEditor(CategoryTreeTableModel.class, new CategoryTreeTableCellEditor(tree, this));

	}
	/**
	 * Passes the indexes straight to the model instead of going through JTable's usual
	 * view-to-model conversion, so values are read by model position.
	 */
	@Override
	public Object getValueAt(final int row, final int column) {
		return getModel().getValueAt(row, column);
	}

	public boolean isNode(final int row) {
		return ((CategoryTreeTableModelAdapter)getModel()).isNode(row);
	}

	public void resetSelectionModel() {
		final CategoryTreeTableSelectionModel selectionModel = new CategoryTreeTableSelectionModel(tree);
		tree.setSelectionModel(selectionModel);
		setSelectionModel(selectionModel.getListSelectionModel());
	}
}
