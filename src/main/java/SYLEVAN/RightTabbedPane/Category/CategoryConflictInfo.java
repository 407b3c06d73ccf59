/*
 * Shows a non-modal dialog that lists skipped words. The dialog is built once, and each show call
 * refills its text and places it again.
 */
package SYLEVAN.RightTabbedPane.Category;

import SYLEVAN.MainFrame;

import java.awt.BorderLayout;
import java.awt.IllegalComponentStateException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 輸出重複同義詞資訊: lists the words that were not added because another category already holds
 * them.
 */
public class CategoryConflictInfo
{
	private final CategoryList mCategoryList;
	private final JDialog mDialog;
	private final JTextArea mText;

	public CategoryConflictInfo(CategoryList categoryList)
	{
		mCategoryList = categoryList;
		mDialog = new JDialog(MainFrame.mFrame, "重複的同類詞");
		mText = new JTextArea(15, 25);
		mText.setEditable(false);
		mDialog.add(new JLabel("下列字彙已屬於其他同類詞，未被加入："), BorderLayout.NORTH);
		mDialog.add(new JScrollPane(mText), BorderLayout.CENTER);
		mDialog.pack();
	}

	/**
	 * @param s the skipped words, one per line
	 */
	public void show(String s)
	{
		mText.setText(s);
		// Scrolls back to the top for each new list.
		mText.setCaretPosition(0);
		try {
			// When the category list cannot give its editor location, for example because the
			// component is not on screen, the dialog is centred on the main frame.
			mDialog.setLocation(mCategoryList.getEditorFrameDefaultLocation());
		} catch (IllegalComponentStateException e) {
			mDialog.setLocationRelativeTo(MainFrame.mFrame);
		}
		mDialog.setVisible(true);
	}
}
