/*
 * Shares one selection between a tree and a table. The table uses the list selection model that
 * DefaultTreeSelectionModel keeps internally, and each change there is turned into tree paths for
 * the same rows. The updating flag stops the two directions from triggering each other.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable;

import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * One selection for the tree and the table: the table uses the list side, and every change of the
 * selected rows is copied to the tree as paths.
 */
public class TermFrequencyTreeTableSelectionModel extends DefaultTreeSelectionModel {
	private static final long serialVersionUID = 1L;
	private final JTree tree;
	/**
	 * True while one side is being copied into the other; both resetRowSelection and the list
	 * listener do nothing while it is set.
	 */
	private boolean updating;

	public TermFrequencyTreeTableSelectionModel(JTree tree) {
		this.tree = tree;
		listSelectionModel.addListSelectionListener(e -> updateSelectedPathsFromSelectedRows());
	}

	public ListSelectionModel getListSelectionModel() {
		return listSelectionModel;
	}

	@Override
	public void resetRowSelection() {
		if (!updating) {
			updating = true;
			try {
				super.resetRowSelection();
			} finally {
				updating = false;
			}
		}
	}

	private void updateSelectedPathsFromSelectedRows() {
		if (updating)
			return;
		updating = true;
		try {
			clearSelection();
			// Only indexes from the lowest to the highest selected one are checked. With nothing
			// selected, getMinSelectionIndex is -1 and the loop does not run, which leaves the
			// tree selection cleared.
			for (int i = listSelectionModel.getMinSelectionIndex(); i >= 0 && i <= listSelectionModel.getMaxSelectionIndex(); i++) {
				TreePath path = listSelectionModel.isSelectedIndex(i) ? tree.getPathForRow(i) : null;
				if (path != null)
					addSelectionPath(path);
			}
		} finally {
			updating = false;
		}
	}
}
