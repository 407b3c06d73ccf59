/*
 * Drives the right-hand word-list tabs: 同類詞 (categories), 停用詞 (stop words) and 英文變形 (English
 * inflection groups). Both trees are JavaFX tables inside JFXPanels, so helpers look them up on
 * the FX thread and pass results back through AtomicReference. Dialogs are opened with
 * invokeLater, because they are modal, and then found with waitFor. Focus-lost listeners are fired
 * by hand so a field's checks run without moving focus. The tests read the shared MainFrame lists
 * directly to confirm what the user actions did.
 */
package SYLEVAN.RightTabbedPane.Category;

import static SYLEVAN.AppHarness.*;
import static SYLEVAN.LeftTabbedPane.CoOccurrenceToolsTest.cells;
import static SYLEVAN.LeftTabbedPane.CoOccurrenceToolsTest.check;
import static SYLEVAN.LeftTabbedPane.CoOccurrenceToolsTest.press;
import static SYLEVAN.LeftTabbedPane.CoOccurrenceToolsTest.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;

import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WordListsTest {
	/**
	 * The 同類詞 tab container, found once in the setup.
	 */
	static Container categories;

	@BeforeAll
	static void startProgram() throws Exception {
		start();
		categories = tab("同類詞");
		// A dialog closing under the pointer makes it enter the inflection table, which then shows
		// its notice for a changed corpus; the pointer is kept off the window.
		new java.awt.Robot().mouseMove(0, 0);
	}

	/**
	 * Returns null when there is no such category, which also lets it serve as a waitFor condition
	 * that keeps polling until the category appears.
	 */
	static Category category(String name) {
		for (Category c : MainFrame.mCategoryList.mCategory)
			if (c.getName().equals(name))
				return c;
		return null;
	}

	static long count(String name) {
		// Counts categories with the same name, to check that a rename or an import does not leave
		// duplicates.
		return MainFrame.mCategoryList.mCategory.stream().filter(c -> c.getName().equals(name)).count();
	}

	static TreeTableView<?> tree() throws Exception {
		// The panel is found on the event thread, but its scene has to be read on the FX thread;
		// the AtomicReference carries the result back.
		JFXPanel fx = onEdt(() -> (JFXPanel) find(categories, c -> c instanceof JFXPanel));
		AtomicReference<TreeTableView<?>> tv = new AtomicReference<>();
		onFx(() -> tv.set((TreeTableView<?>) fx.getScene().lookup(".tree-table-view")));
		return tv.get();
	}

	/** The row of a category in the JavaFX tree table. */
	static int row(String name) throws Exception {
		TreeTableView<?> tv = tree();
		AtomicReference<Integer> row = new AtomicReference<>(-1);
		onFx(() -> {
			// Only expanded rows are scanned; the loop does not stop at a match, so the last match
			// wins, and -1 means none.
			for (int i = 0; i < tv.getExpandedItemCount(); i++)
				if (name.equals(((CategoryTreeTableView.CategoryTreeTableViewDataModel) tv.getTreeItem(i).getValue()).name.get()))
					row.set(i);
		});
		return row.get();
	}

	static void selectRow(String name) throws Exception {
		TreeTableView<?> tv = tree();
		int r = row(name);
		onFx(() -> tv.getSelectionModel().select(r));
	}

	/** Clicks the 啟用 box of a category row, as a user does. */
	static void tickBox(String name) throws Exception {
		tab("同類詞");
		TreeTableView<?> tv = tree();
		onFx(() -> {
			// Lays out first so the visible cells and their check boxes exist before looking them
			// up.
			tv.layout();
			for (Node n : tv.lookupAll(".check-box")) {
				Node cell = n;
				// Climbs from the check box to the enclosing cell, whose table row holds the
				// category model.
				while (cell != null && !(cell instanceof TreeTableCell))
					cell = cell.getParent();
				Object item = cell == null || ((TreeTableCell<?, ?>) cell).getTableRow() == null ? null : ((TreeTableCell<?, ?>) cell).getTableRow().getItem();
				if (item != null && name.equals(((CategoryTreeTableView.CategoryTreeTableViewDataModel) item).name.get())) {
					((CheckBox) n).fire();
					return;
				}
			}
			// Throws when no row of that name has a box on screen, so a missing row fails the
			// test.
			throw new AssertionError("no box for " + name);
		});
	}

	/** Opens the editor with a button (新增, or 編輯 on a selected row), fills it and presses 完成. */
	static void edit(String button, String name, String words) throws Exception {
		tab("同類詞");
		// The click opens a modal editor, so it is queued with invokeLater and the dialog is then
		// awaited by title.
		SwingUtilities.invokeLater(() -> button(categories, button).doClick());
		JDialog d = (JDialog) waitFor(() -> window(w -> w instanceof JDialog && List.of("新增同類詞", "編輯同類詞").contains(((JDialog) w).getTitle())));
		SwingUtilities.invokeLater(() -> {
			JTextField field = (JTextField) find(d, c -> c instanceof JTextField);
			field.setText(name);
			// Fires the name field's focus-lost checks before 完成 is pressed, as a user leaving the
			// field would.
			for (FocusListener l : field.getFocusListeners())
				l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
			((JTextArea) find(d, c -> c instanceof JTextArea)).setText(words);
			button(d, "完成").doClick();
		});
	}

	/** Fires the focus-lost checks of a field, as moving the focus away does. */
	static void leave(java.awt.Component field) {
		for (FocusListener l : field.getFocusListeners())
			l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
	}

	@Test
	void categoriesAreAddedEditedDeletedTickedAndUsedByTheTabs() throws Exception {
		edit("新增", "水果", "蘋果\n香蕉\n");
		waitFor(() -> category("水果"));
		edit("新增", "堅果", "核桃 \n  \n栗子\n");
		waitFor(() -> category("堅果"));
		// The trailing space is trimmed and the blank line dropped, and the category name is added
		// as its last word.
		assertEquals(List.of("核桃", "栗子", "堅果"), category("堅果").getCategoryWordStringArrayList());
		edit("新增", "紅色", "蘋果\n番茄\n");
		// 蘋果 already belongs to 水果, so saving 紅色 reports it in a duplicate dialog and keeps only
		// 番茄 first.
		JDialog info = dialog("重複的同類詞");
		waitFor(() -> ((JTextArea) find(info, c -> c instanceof JTextArea)).getText().contains("蘋果") ? true : null);
		onEdt(() -> {
			info.setVisible(false);
			return null;
		});
		assertEquals(List.of("番茄"), category("紅色").getCategoryWordStringArrayList().subList(0, 1));

		selectRow("紅色");
		edit("編輯", "紅色", "番茄\n草莓\n");
		waitFor(() -> category("紅色").indexOf("草莓") >= 0 ? true : null);

		tickBox("紅色");
		// An unticked category stays in mCategory but leaves getCategoryList, the list of
		// categories in use; ticking it again puts it back.
		assertTrue(MainFrame.mCategoryList.getCategoryList().stream().noneMatch(c -> c.getName().equals("紅色")));
		tickBox("紅色");
		assertTrue(MainFrame.mCategoryList.getCategoryList().stream().anyMatch(c -> c.getName().equals("紅色")));

		selectRow("紅色");
		press(tab("同類詞"), "刪除");
		assertEquals(null, category("紅色"));

		File out = new File(text("x", "").getParentFile(), "categories.txt");
		tab("同類詞");
		SwingUtilities.invokeLater(() -> button(categories, "匯出").doClick());
		choose(out);
		// Each category is exported as its name followed by its words in brackets.
		waitFor(() -> out.exists() && Librarys.getFileToString(out).contains("水果[蘋果, 香蕉]") ? true : null);
		closeTheOverwriteBox(categories, "匯出", out);
	}

	@Test
	void aWordInTwoCategoriesIsTickedWhereItWasClickedAndEmptySourcesLoad() throws Exception {
		setCategory("雙甲", "共用詞", "甲一");
		setCategory("雙乙", "共用詞", "乙一");
		TreeTableView<?> tv = tree();
		onFx(() -> {
			// Disables 共用詞 only under 雙乙, which must leave the same word selected under 雙甲.
			for (TreeItem<?> c : tv.getRoot().getChildren())
				if ("雙乙".equals(((CategoryTreeTableView.CategoryTreeTableViewDataModel) c.getValue()).name.get()))
					((CategoryTreeTableView.CategoryTreeTableViewDataModel) c.getChildren().get(0).getValue()).wordEnable.set(false);
		});
		assertEquals(SYLEVAN.RightTabbedPane.Category.Category.CategoryWord.SelectMode.NO_SELECTED, category("雙乙").getCategoryWordsArrayList().get(0).getSelectMode());
		assertEquals(SYLEVAN.RightTabbedPane.Category.Category.CategoryWord.SelectMode.SELECTED, category("雙甲").getCategoryWordsArrayList().get(0).getSelectMode());
		onEdt(() -> {
			// A saved line whose source field is empty must still load, giving category 空源 with
			// the word 乙乙.
			MainFrame.mCategoryList.onLoad(new java.util.ArrayList<>(List.of("selected\t空源\t\tselected\t乙乙\t")));
			return null;
		});
		assertTrue(category("空源").isExist("乙乙"));
	}

	@Test
	void importAddsCategoriesAndWordsWhereTheyBelong() throws Exception {
		edit("新增", "甲組", "子\n");
		waitFor(() -> category("甲組"));
		edit("新增", "乙組", "丑\n");
		waitFor(() -> category("乙組"));
		tickBox("甲組");
		// The stamp taken before the import must not be later than the one after it.
		long stamp = MainFrame.mCategoryList.getCategoryTimeStamp().getTime();
		tab("同類詞");
		SwingUtilities.invokeLater(() -> button(categories, "匯入").doClick());
		choose(text("import.txt", "乙組[寅,卯]\n丙組[辰]\n"));
		waitFor(() -> category("丙組"));
		// An imported line for an existing category adds to that category only, here 乙組, and
		// creates no second 乙組.
		assertTrue(category("乙組").isExist("寅") && !category("甲組").isExist("寅"));
		assertEquals(1, count("乙組"));
		assertTrue(MainFrame.mCategoryList.getCategoryTimeStamp().getTime() >= stamp);
		assertTrue(MainFrame.mCategoryList.getCategoryList().stream().anyMatch(c -> c.getName().equals("乙組") && c.isExist("卯")));
		// Ticking the new 丙組 must leave 乙組 and its own word 丑 in place.
		tickBox("丙組");
		assertNotNull(category("乙組"));
		assertTrue(category("乙組").isExist("丑"));
		SwingUtilities.invokeLater(() -> button(categories, "匯入").doClick());
		// A blank line and a line without brackets must not stop the lines after them from
		// importing.
		choose(text("import2.txt", "巳組[巳]\n\n沒有括號\n午組[午]\n"));
		waitFor(() -> category("午組"));
	}

	@Test
	void renamingOntoAnotherCategoryOverwritesIt() throws Exception {
		edit("新增", "舊名", "梅花\n");
		waitFor(() -> category("舊名"));
		edit("新增", "新名", "蘭花\n");
		waitFor(() -> category("新名"));
		selectRow("舊名");
		edit("編輯", "新名", "梅花\n");
		// Closing the overwrite question leaves the editor open, and cancelling it keeps both
		// categories unchanged.
		answer("SYLEVAN", JOptionPane.CLOSED_OPTION);
		JDialog editor = dialog("編輯同類詞");
		onEdt(() -> {
			button(editor, "取消").doClick();
			return null;
		});
		assertTrue(category("舊名") != null && category("新名").isExist("蘭花"));
		selectRow("舊名");
		edit("編輯", "新名", "梅花\n");
		// Confirming replaces 新名 with the renamed 舊名, so 舊名 disappears and one 新名 remains, holding
		// 梅花.
		answer("SYLEVAN", JOptionPane.OK_OPTION);
		waitFor(() -> category("舊名") == null ? true : null);
		assertEquals(1, count("新名"));
		assertTrue(category("新名").isExist("梅花"));
	}

	@Test
	void stopWordsAreAddedSwitchedDeletedImportedAndExported() throws Exception {
		Container stop = tab("停用詞");
		typeAndPress(stop, "新增", "而且");
		assertTrue(MainFrame.mStopWords.isExist("而且"));
		JTable t = table(stop);
		int r = onEdt(() -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if ("而且".equals(t.getValueAt(i, 1)))
					return i;
			return -1;
		});
		onEdt(() -> {
			// Unticking column 0 disables the stop word, and isExist then reports it missing.
			t.setValueAt(false, r, 0);
			return null;
		});
		assertFalse(MainFrame.mStopWords.isExist("而且"));
		onEdt(() -> {
			t.setRowSelectionInterval(r, r);
			button(stop, "刪除").doClick();
			return null;
		});
		assertFalse(cells(stop).contains("而且"));
		SwingUtilities.invokeLater(() -> button(stop, "匯入").doClick());
		choose(text("stops.txt", "因此\n所以\n"));
		waitFor(() -> MainFrame.mStopWords.isExist("所以") ? true : null);
		File out = new File(text("x", "").getParentFile(), "stops-out.txt");
		SwingUtilities.invokeLater(() -> button(stop, "匯出完整列表").doClick());
		choose(out);
		waitFor(() -> out.exists() && Librarys.getFileToString(out).contains("因此\n") ? true : null);
		closeTheOverwriteBox(stop, "匯出完整列表", out);
		typeAndPress(stop, "新增", "然而");
		SwingUtilities.invokeLater(() -> button(stop, "匯出新增停用詞").doClick());
		// Exports into a directory that does not exist, and the OK answer lets the export go
		// ahead.
		choose(new File(out.getParentFile(), "missing/stops.txt"));
		answer("SYLEVAN", JOptionPane.OK_OPTION);
		assertTrue(cells(stop).contains("然而\t本次新增"), cells(stop));
	}

	@Test
	void inflectionGroupsAreFoundSentToCategoriesAndStayAway() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("eng.txt", "the children went home . she studies and studied . a child goes . a quick fox is the quickest .\n"));
		Container eng = tab("英文變形");
		for (String b : new String[] { "新增至同類詞", "全選", "全不選", "展開", "搜尋" })
			assertNotNull(button(eng, b), b);
		press(eng, "尋找變形組合");
		// The search groups irregular forms too, such as children with child and went with goes.
		waitFor(() -> MainFrame.mEngSameWordDiffTense.getEngMorphMap().values().stream().anyMatch(v -> v.contains("children") && v.contains("child")) ? true : null);
		assertTrue(MainFrame.mEngSameWordDiffTense.getEngMorphMap().get("study").contains("studied"));
		assertTrue(MainFrame.mEngSameWordDiffTense.getEngMorphMap().values().stream().anyMatch(v -> v.contains("went") && v.contains("goes")));
		assertTrue(MainFrame.mEngSameWordDiffTense.getEngMorphMap().get("quick").contains("quickest"));
		// Unticking every group empties the map of groups in use; 全選 ticks them again before they
		// are sent to the categories.
		press(eng, "全不選");
		waitFor(() -> MainFrame.mEngSameWordDiffTense.getEngMorphMap().isEmpty() ? true : null);
		press(eng, "全選");
		press(eng, "新增至同類詞");
		waitFor(() -> category("study") != null || category("studies") != null ? true : null);
		waitFor(() -> MainFrame.mEngSameWordDiffTense.getEngMorphMap().isEmpty() ? true : null);
		// The pause lets any late update run, to check that the groups sent to categories do not
		// come back into the map.
		Thread.sleep(1500);
		assertTrue(MainFrame.mEngSameWordDiffTense.getEngMorphMap().isEmpty());
	}

	static TreeTableView<?> inflectionTree() throws Exception {
		JFXPanel fx = onEdt(() -> (JFXPanel) find(tab("英文變形"), c -> c instanceof JFXPanel));
		AtomicReference<TreeTableView<?>> tv = new AtomicReference<>();
		onFx(() -> tv.set((TreeTableView<?>) fx.getScene().lookup(".tree-table-view")));
		return tv.get();
	}

	/** Selects the group in the 英文變形 table whose label starts with the word. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void selectGroup(String word) throws Exception {
		// Raw types let one loop read every column's cell text whatever its type; each root group
		// whose text in any column starts with the word is selected.
		TreeTableView tv = inflectionTree();
		onFx(() -> {
			for (Object item : tv.getRoot().getChildren())
				for (Object col : tv.getColumns())
					if (String.valueOf(((TreeTableColumn) col).getCellData((TreeItem) item)).startsWith(word))
						tv.getSelectionModel().select(item);
		});
	}

	@Test
	void theInflectionEditorChecksEveryOpeningAndTakesDropsOnANewLine() throws Exception {
		Container eng = tab("英文變形");
		onFx(() -> {
			MainFrame.mEngSameWordDiffTense.applyEditing("", "kelp", "kelps");
			MainFrame.mEngSameWordDiffTense.applyEditing("", "reef", "reefs");
		});
		selectGroup("kelp");
		press(eng, "編輯");
		JDialog d = dialog("編輯英文變形組合");
		JTextField name = (JTextField) find(d, c -> c instanceof JTextField);
		JTextArea words = (JTextArea) find(d, c -> c instanceof JTextArea);
		onEdt(() -> {
			button(d, "取消").doClick();
			// A new group starts unchecked, and an empty word area never passes.
			button(eng, "新增").doClick();
			button(d, "完成").doClick();
			leave(words);
			name.setText("drift");
			leave(name);
			button(d, "完成").doClick();
			return null;
		});
		// The dialog is still open, and neither drift nor an empty name became a group, because
		// the word area was never filled.
		assertTrue(d.isVisible());
		assertFalse(MainFrame.mEngSameWordDiffTense.isKey("drift") || MainFrame.mEngSameWordDiffTense.isKey(""));
		press(d, "取消");
		selectGroup("kelp");
		press(eng, "編輯");
		onEdt(() -> {
			// Renaming kelp to the existing group reef is refused, so kelp stays a key.
			name.setText("reef");
			leave(name);
			button(d, "完成").doClick();
			words.setText("kelps");
			((TransferHandler) words.getTransferHandler()).importData(new TransferHandler.TransferSupport(words, new java.awt.datatransfer.StringSelection("kelpy\n")));
			return null;
		});
		assertTrue(MainFrame.mEngSameWordDiffTense.isKey("kelp"));
		assertEquals("kelps\nkelpy\n", words.getText());
		press(d, "取消");
	}

	@Test
	void severalInflectionFilesAreImportedTogether() throws Exception {
		Container eng = tab("英文變形");
		SwingUtilities.invokeLater(() -> button(eng, "匯入").doClick());
		// Both files are chosen in one dialog, and each line is tab-separated.
		choose(text("alga.txt", "alga\ttrue\tfalse\t\talgae\ttrue\n"), text("coral.txt", "coral\ttrue\tfalse\t\tcorals\ttrue\n"));
		waitFor(() -> MainFrame.mEngSameWordDiffTense.isKey("coral") ? true : null);
		assertTrue(MainFrame.mEngSameWordDiffTense.isKey("alga"));
	}

	@Test
	void inflectionGroupsAreSavedWhileTheOutdatedPlaceholderShows() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("city.txt", "a city . two cities .\n"));
		press(tab("英文變形"), "尋找變形組合");
		waitFor(() -> MainFrame.mEngSameWordDiffTense.getEngMorphMap().containsKey("city") ? true : null);
		// The new import outdates the found groups; the mouse-entered handler then swaps the tree
		// for the outdated placeholder with no rows.
		importFiles(MainFrame.mCorpusFrame, 1, text("city-later.txt", "one city .\n"));
		TreeTableView<?> tv = inflectionTree();
		onFx(() -> tv.getOnMouseEntered().handle(null));
		waitFor(() -> tv.getRoot().getChildren().isEmpty() ? true : null);
		File state = new File(workspace() + "States/EngMorph.txt");
		state.delete();
		// Saving must still write the groups, including cities, even while the placeholder hides
		// them.
		menu("全部儲存");
		waitFor(() -> state.exists() && Librarys.getFileToString(state).contains("cities") ? true : null);
		onFx(() -> tv.getPlaceholder().lookupAll(".button").stream().filter(b -> "重新搜尋".equals(((Button) b).getText())).forEach(b -> ((Button) b).fire()));
	}

	@Test
	void inflectionGroupsRestoredOnLoadAreUsed() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("walk.txt", "he walks . we walked . they walk .\n"));
		Container eng = tab("英文變形");
		press(eng, "尋找變形組合");
		waitFor(() -> MainFrame.mEngSameWordDiffTense.getEngMorphMap().containsKey("walk") ? true : null);
		// onClose stores the groups so that onLoad(true) can restore them after they are all
		// deleted.
		MainFrame.mEngSameWordDiffTense.onClose();
		TreeTableView<?> tv = inflectionTree();
		onFx(() -> tv.getSelectionModel().selectAll());
		press(eng, "刪除");
		waitFor(() -> MainFrame.mEngSameWordDiffTense.getEngMorphMap().isEmpty() ? true : null);
		MainFrame.mEngSameWordDiffTense.onLoad(true);
		waitFor(() -> MainFrame.mEngSameWordDiffTense.getEngMorphMap().containsKey("walk") ? true : null);
	}

	@Test
	void resettingTheWorkspaceDropsTheInflectionGroupsInUse() throws Exception {
		File walk = text("walks.txt", "he walks . we walked . they walk .\n");
		importFiles(MainFrame.mCorpusFrame, 1, walk);
		Container eng = tab("英文變形");
		// Groups left by an earlier test are dropped, so the search below is the one awaited, and
		// the reset waits for it to enable its button again.
		onEdt(() -> {
			// Drops the groups an earlier test left, so the wait below is for this search alone.
			MainFrame.mEngSameWordDiffTense.clear();
			return null;
		});
		press(eng, "尋找變形組合");
		waitFor(() -> MainFrame.mEngSameWordDiffTense.getEngMorphMap().containsKey("walk") ? true : null);
		// The reset must not start until the search has finished and re-enabled its button.
		waitFor(() -> button(eng, "尋找變形組合").isEnabled() ? true : null);
		menu("重設工作區");
		answer("重設工作區", JOptionPane.YES_OPTION);
		waitFor(() -> MainFrame.mEngSameWordDiffTense.getEngMorphMap().isEmpty() ? true : null);
		// An empty event-thread call returns only after the events already queued by the reset
		// have run.
		onEdt(() -> null);
		importFiles(MainFrame.mCorpusFrame, 1, walk);
		Container tf = tab("詞頻列表");
		check(tf, "忽略變形", true);
		try {
			// With no inflection groups left after the reset, walked keeps its own row even when
			// inflections are ignored.
			assertTrue(MainFrame.mTermFreqList.isWordExist("walked"));
		} finally {
			check(tf, "忽略變形", false);
		}
	}
}
