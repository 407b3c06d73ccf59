/*
 * Checks workspace lifecycle actions through the menus and dialogs of the running app. One test
 * fills five list tabs, saves, resets and reopens the workspace, then compares row counts. The
 * rest check that closing the reset prompt changes nothing, that the workspace chooser lists the
 * opened folder first and refuses an empty choice, and that the font dialog writes font.ini only
 * for a valid size. The file is restored after the font test.
 */
package SYLEVAN;

import static SYLEVAN.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WorkspaceTest {
	@BeforeAll
	static void startProgram() throws Exception {
		start();
	}

	@Test
	void saveAllResetAndReopenBringBackTheLists() throws Exception {
		Container stop = tab("停用詞"), dict = tab("詞典"), obs = tab("共現觀察"), meta = tab("詮釋資料欄位"), corr = tab("更正斷詞列表");
		typeAndPress(stop, "新增", "之後");
		typeAndPress(dict, "新增", "台北市");
		typeAndPress(obs, "新增", "台北");
		typeAndPress(meta, "新增", "作者");
		typeAndPress(corr, "新增", "台北 市", "台北市");
		// Counts are kept in tab order: stop words, dictionary, observation, metadata,
		// corrections.
		int[] before = { rows(stop), rows(dict), rows(obs), rows(meta), rows(corr) };

		menu("全部儲存");
		Path dictState = Path.of(workspace() + "States/DiciotionaryEditor.txt");
		// Saving is polled until the dictionary state file holds the new word with its 本次新增 tag.
		waitFor(() -> Files.exists(dictState) && Files.readString(dictState).contains("台北市\t本次新增") ? true : null);

		menu("重設工作區");
		answer("重設工作區", JOptionPane.YES_OPTION);
		// The observation list is left out of this sum, and after reopening it is only checked not
		// to have fewer rows than before.
		assertEquals(0, rows(stop) + rows(dict) + rows(meta) + rows(corr));

		openWorkspace(frame("選擇工作區"), workspaceParent);
		// Reopening fills the lists later, so the test polls until the stop-word list has rows
		// again.
		waitFor(() -> rows(stop) > 0 ? true : null);
		assertEquals(before[0], rows(stop));
		assertEquals(before[1], rows(dict));
		assertEquals(before[3], rows(meta));
		assertEquals(before[4], rows(corr));
		assertTrue(rows(obs) >= before[2]);
	}

	@Test
	void closingTheResetConfirmationKeepsTheWorkspace() throws Exception {
		Container stop = tab("停用詞");
		typeAndPress(stop, "新增", "然而");
		int n = rows(stop);
		menu("重設工作區");
		JDialog d = dialog("重設工作區");
		onEdt(() -> {
			// Sending a closing event, instead of pressing a button, takes the dialog's close
			// path; the row count must stay the same.
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		waitFor(() -> d.isVisible() ? null : true);
		assertEquals(n, rows(stop));
	}

	@Test
	void chooserListsTheOpenedFolderFirstAndRefusesAnEmptyChoice() throws Exception {
		// A fresh chooser's first combo item must be the absolute path of the folder that is open
		// now.
		String first = onEdt(() -> (String) ((JComboBox<?>) find(new WorkspaceManager().mFrame, c -> c instanceof JComboBox)).getItemAt(0));
		assertEquals(workspaceParent.getAbsolutePath(), first);

		WorkspaceManager empty = onEdt(WorkspaceManager::new);
		onEdt(() -> {
			((JComboBox<?>) find(empty.mFrame, c -> c instanceof JComboBox)).removeAllItems();
			return null;
		});
		// With the combo emptied, pressing 開啟 must raise the 錯誤 message, which is answered with
		// OK.
		javax.swing.SwingUtilities.invokeLater(() -> button(empty.mFrame, "開啟").doClick());
		answer("錯誤", JOptionPane.OK_OPTION);
	}

	@Test
	void fontSettingIsSavedAndABadSizeIsIgnored() throws Exception {
		Path ini = Path.of("font.ini");
		String old = Files.readString(ini, StandardCharsets.UTF_8);
		try {
			setFont("Serif;20");
			// A byte-order mark is removed before comparing, and the saved text is expected as the
			// resolved font name, a semicolon and the size.
			String saved = Files.readString(ini, StandardCharsets.UTF_8).replace("\uFEFF", "");
			assertEquals(new Font("Serif", Font.PLAIN, 20).getFontName() + ";20", saved);
			// A size that is not a number must leave the file as it was, and loadFont must still
			// return a font.
			setFont("Serif;big");
			assertEquals(saved, Files.readString(ini, StandardCharsets.UTF_8).replace("\uFEFF", ""));
			assertNotNull(MainFrame.mMainFrame.loadFont());
		} finally {
			Files.writeString(ini, old, StandardCharsets.UTF_8);
		}
	}

	private static void setFont(String text) throws Exception {
		menu("字型設定");
		JDialog d = dialog("設定字型");
		onEdt(() -> {
			((JTextField) find(d, c -> c instanceof JTextField)).setText(text);
			button(d, "確定").doClick();
			return null;
		});
		waitFor(() -> d.isVisible() ? null : true);
		// After the dialog hides, a short pause comes before the caller reads font.ini.
		Thread.sleep(300);
	}
}
