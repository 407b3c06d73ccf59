/*
 * Accepts text dropped onto the category table, and when the drag started in the term-frequency
 * list, opens the category editor and appends the dropped text to its word field. A drop below all
 * rows starts a new category; a drop on a row edits that row's category, because editingIndex is
 * set on the CategoryList before the editor opens.
 */
package SYLEVAN.RightTabbedPane.Category;

import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyList;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class CategoryTransferHandler extends TransferHandler {

	private static final long serialVersionUID = -2120012357691080686L;
	String dragedData = "";
	CategoryList cl;
    CategoryEditor ce;

	public CategoryTransferHandler(CategoryList mCategoryList, CategoryEditor mCategoryEditor) {
		cl = mCategoryList;
        ce = mCategoryEditor;
	}

	/**
	 * Accepts only drops that carry plain text; pastes are refused.
	 */
	public boolean canImport(TransferHandler.TransferSupport sup) {
		if (!sup.isDrop()) {
			return false;
		}
		return sup.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	public boolean importData(TransferHandler.TransferSupport sup) {
		String source;
		// Assumes the handler is installed on a JTable.
		JTable.DropLocation dl = (JTable.DropLocation) sup.getDropLocation();
		int dropedOnRow = dl.getRow();
		try {
			// The JVM-local String is compared with TermFrequencyList.sourceText below to tell
			// where the drag started; if either flavor cannot be read, the drop is rejected.
			source = (String) sup.getTransferable().getTransferData(new DataFlavor(
					"application/x-java-jvm-local-objectref; class=java.lang.String"));
			dragedData = (String) sup.getTransferable().getTransferData(DataFlavor.stringFlavor);
			System.out.println(dragedData);
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}

		if (source.equals(TermFrequencyList.sourceText)) {
			if (dropedOnRow == -1) {
				cl.editingIndex = -1;
				cl.openEditor(cl.editingIndex, false);
			} else {
				cl.editingIndex = cl.getCategoryIndex(dropedOnRow);
				cl.openEditor(cl.editingIndex, true);
			}
			// Appends the text with no separator.
			ce.categoryWordsField.setText(ce.categoryWordsField.getText() + dragedData);
			return true;
		}
		return false;
	}

	@Override
	public void exportDone(JComponent c, Transferable t, int action) {

	}

}
