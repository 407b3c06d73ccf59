/*
 * Drives the running app's document viewer, metadata-field list and corpus table through their
 * Swing components, checking the counts and values each one shows. One file is imported once
 * before all tests, and most tests point the viewer back at it before searching, because the tests
 * share the app state. The helpers locate the table, the hit counter and the viewer's HTML inside
 * a tab. The tests then read results only through those components, or through the corpus list and
 * the saved workspace files.
 */
package SYLEVAN.RightTabbedPane;

import static SYLEVAN.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SYLEVAN.MainFrame;
import SYLEVAN.LeftTabbedPane.Corpus.CorpusFile;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ViewerMetadataTest {
	static File file;

	@BeforeAll
	static void startProgram() throws Exception {
		start();
		// Three lines give 讀書 three times and the phrase 我們 讀書 twice (lines one and three), and
		// they put a lone "(" and "." in line two; the searches below count against these.
		file = text("viewer.txt", "我們 讀書 。\n( 他們 ) 也 讀書 . 點\n我們 讀書");
		ArrayList<String> paths = new ArrayList<>(List.of(file.getAbsolutePath()));
		// The import runs off the event thread, and setup waits for it so every test sees the file
		// already in the corpus list.
		onWorker(() -> MainFrame.mCorpusFrame.importCorpus(paths, 1));
	}

	/**
	 * Returns the first JTable found under the panel, read on the event thread.
	 */
	static JTable table(Container panel) throws Exception {
		return onEdt(() -> (JTable) find(panel, c -> c instanceof JTable));
	}

	/**
	 * Gives the file's index in the corpus list, or -1 if it is absent; callers map it through
	 * convertRowIndexToView because the table's row order can differ from the list.
	 */
	static int row(File f) {
		List<CorpusFile> files = MainFrame.mCorpusFrame.getCorpusFileList();
		for (int i = 0; i < files.size(); i++)
			if (files.get(i).getSourceFile().equals(f))
				return i;
		return -1;
	}

	static String search(Container viewer, String text, String button) throws Exception {
		typeAndPress(viewer, button, text);
		// The hit counter is taken to be the label whose text holds a slash, such as "2/3", or
		// "-/-" when nothing is searched.
		return onEdt(() -> ((JLabel) find(viewer, c -> c instanceof JLabel && ((JLabel) c).getText().contains("/"))).getText());
	}

	static String html(Container viewer) throws Exception {
		return onEdt(() -> ((JTextPane) find(viewer, c -> c instanceof JTextPane)).getText());
	}

	@Test
	void doubleClickOpensTheFileAndSearchStepsThroughTheHits() throws Exception {
		JTable corpus = table(tab("標的語料庫"));
		Container viewer = tab("文檔檢視");
		onEdt(() -> {
			Rectangle r = corpus.getCellRect(corpus.convertRowIndexToView(row(file)), 1, true);
			// A single pressed event with click count 2, a couple of pixels inside the row's
			// column-1 cell, stands in for a double click.
			corpus.dispatchEvent(new MouseEvent(corpus, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 2, false));
			return null;
		});
		assertTrue(html(viewer).contains("viewer.txt"));
		// 讀書 occurs once in each of the three lines, so the first hit is 1/3; ">" then moves to
		// 2/3, and "<" returns to 1/3.
		assertEquals("1/3", search(viewer, "讀書", "搜尋"));
		assertEquals("2/3", search(viewer, "讀書", ">"));
		assertEquals("1/3", search(viewer, "讀書", "<"));
		// Quoting makes the two words one phrase, which matches only lines one and three, giving
		// 1/2.
		assertEquals("1/2", search(viewer, "\"我們 讀書\"", "搜尋"));
		assertEquals("-/-", search(viewer, "", "清除"));
	}

	@Test
	void neighbouringHitsAreEachCountedAndStepped() throws Exception {
		// The line holds three adjacent copies of go, so each must count as a separate hit.
		File go = text("go.txt", "we go go go home\n");
		importFiles(MainFrame.mCorpusFrame, 1, go);
		Container viewer = tab("文檔檢視");
		MainFrame.mFileViewer.setFile(MainFrame.mCorpusFrame.getCorpusFileList().get(row(go)).getSegFile(), go);
		assertEquals("1/3", search(viewer, "go", "搜尋"));
		// The stepping runs under a 20-second preemptive limit, so a step that never returns fails
		// the test instead of stalling the run.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			assertEquals("2/3", search(viewer, "go", ">"));
			assertEquals("3/3", search(viewer, "go", ">"));
		});
		// A phrase holding an earlier group's word, or a repeated group, adds no hits of its own.
		assertEquals("1/3", search(viewer, "go go", "搜尋"));
		assertEquals("1/3", search(viewer, "go \"go home\"", "搜尋"));
		// Pressing "<" at the first of three hits lands on 3/3, so stepping back wraps to the last
		// hit.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertEquals("3/3", search(viewer, "go", "<")));
	}

	@Test
	void searchTakesItsTextLiterallyAndRedrawsASameCountSearch() throws Exception {
		Container viewer = tab("文檔檢視");
		MainFrame.mFileViewer.setFile(MainFrame.mCorpusFrame.getCorpusFileList().get(row(file)).getSegFile(), file);
		// "(" and "." each appear exactly once in the file, so a 1/1 count shows the text is
		// matched as written and not as a pattern.
		assertEquals("1/1", search(viewer, "(", "搜尋"));
		assertEquals("1/1", search(viewer, ".", "搜尋"));
		assertEquals("1/1", search(viewer, "他們", "搜尋"));
		assertEquals("1/1", search(viewer, "也", "搜尋"));
		// Four searches in a row all give 1/1, so the HTML check shows that the last one still
		// redrew: 也 now follows the 800000 marker and 他 does not.
		assertTrue(html(viewer).contains("800000\">&#" + (int) '也' + ";"));
		assertFalse(html(viewer).contains("800000\">&#" + (int) '他' + ";"));
	}

	@Test
	void clearingAfterASearchReturns() throws Exception {
		Container viewer = tab("文檔檢視");
		MainFrame.mFileViewer.setFile(MainFrame.mCorpusFrame.getCorpusFileList().get(row(file)).getSegFile(), file);
		assertEquals("1/3", search(viewer, "讀書", "搜尋"));
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> onEdt(() -> {
			MainFrame.mFileViewer.clear();
			return null;
		}));
		// After the viewer is cleared, both clearing and a new search report "-/-".
		assertEquals("-/-", search(viewer, "", "清除"));
		assertEquals("-/-", search(viewer, "讀書", "搜尋"));
	}

	@Test
	void metadataFieldBecomesAColumnKeepsItsValuesAndIsSaved() throws Exception {
		Container fields = tab("詮釋資料欄位");
		Container corpusTab = tab("標的語料庫");
		JTable meta = table(fields), corpus = table(corpusTab);
		typeAndPress(fields, "新增", "出版社");
		onEdt(() -> {
			meta.setValueAt(true, meta.getRowCount() - 1, 0);
			// The new field's column is read as the second-to-last model column; the value is set
			// before the field is renamed, so the next asserts show that the rename keeps it.
			corpus.setValueAt("商務", corpus.convertRowIndexToView(row(file)), corpus.getModel().getColumnCount() - 2);
			meta.setValueAt("出版者", meta.getRowCount() - 1, 1);
			return null;
		});
		int col = onEdt(() -> corpus.getModel().getColumnCount() - 2);
		assertEquals("出版者", onEdt(() -> corpus.getModel().getColumnName(col)));
		assertEquals("商務", onEdt(() -> corpus.getModel().getValueAt(row(file), col)));

		// The button may open a modal window, so the click is queued with invokeLater, leaving
		// this thread free to find and drive the dialog.
		SwingUtilities.invokeLater(() -> button(corpusTab, "編輯詮釋資料").doClick());
		JDialog editor = dialog("編輯詮釋資料欄位");
		onEdt(() -> {
			((JComboBox<?>) find(editor, c -> c instanceof JComboBox)).setSelectedItem("出版者");
			button(editor, ">>").doClick();
			return null;
		});
		typeAndPress(editor, "　套用　", "中華");
		onEdt(() -> {
			button(editor, "離開").doClick();
			return null;
		});
		assertEquals("中華", onEdt(() -> corpus.getModel().getValueAt(row(file), col)));

		menu("全部儲存");
		Path saved = Path.of(MainFrame.mWorkspaceManager.getKeyPath("MainCorpusMetadata"));
		// Saving is polled until the corpus metadata file exists and holds the edited value.
		waitFor(() -> Files.exists(saved) && Files.readString(saved).contains("中華") ? true : null);
		assertTrue(Files.readString(Path.of(MainFrame.mWorkspaceManager.getKeyPath("Metadata"))).contains("出版者"));
	}

	@Test
	void restoredFieldsAreDrawn() throws Exception {
		JTable meta = table(tab("詮釋資料欄位"));
		// onLoad and the dirty-region check run in one event-thread task, so nothing can paint in
		// between; a non-empty region means that loading the row "false\t譯者" queued a repaint of
		// the table.
		Thread.sleep(500);
		assertTrue(onEdt(() -> {
			MainFrame.mMetadataField.onLoad(new ArrayList<>(List.of("false\t譯者")));
			return !javax.swing.RepaintManager.currentManager(meta).getDirtyRegion(meta).isEmpty();
		}));
	}

	@Test
	void editingNeedsAnEnabledField() throws Exception {
		JTable meta = table(tab("詮釋資料欄位"));
		Container corpus = tab("標的語料庫");
		onEdt(() -> {
			// Every field is unticked, so the editor has no enabled field and must show the 未選擇欄位
			// message, which is answered with OK.
			for (int i = 0; i < meta.getRowCount(); i++)
				meta.setValueAt(false, i, 0);
			return null;
		});
		SwingUtilities.invokeLater(() -> button(corpus, "編輯詮釋資料").doClick());
		answer("未選擇欄位", JOptionPane.OK_OPTION);
	}

	@Test
	void removedFilesLeaveNoMetadata() throws Exception {
		File gone = text("gone.txt", "我們 。\n");
		onWorker(() -> MainFrame.mCorpusFrame.importCorpus(new ArrayList<>(List.of(gone.getAbsolutePath())), 1));
		Container corpusTab = tab("標的語料庫");
		JTable corpus = table(corpusTab);
		onEdt(() -> {
			int view = corpus.convertRowIndexToView(row(gone));
			corpus.setRowSelectionInterval(view, view);
			button(corpusTab, "移除選擇文件").doClick();
			return null;
		});
		// After removal, the 文章 metadata map must hold no entry keyed by the removed file.
		assertFalse(MainFrame.mCorpusFrame.mMetadata.get("文章").containsKey(gone));
	}
}
