/*
 * Drives the 詞頻列表 (term frequency) and 關鍵詞脈絡索引 (keyword in context) tabs through the harness with
 * real imports, searches, clicks and exports. Small helpers find the table that is shown at the
 * moment, because the tab swaps between a flat table and a category tree table. They read a word's
 * row and frequency, set a check box the way a click does, run a KWIC search and open a hit in the
 * file viewer. Each test loads its own corpus, and tests that switch boxes or the match mode
 * switch them back in a finally block, because all tests share one running application.
 */
package SYLEVAN.LeftTabbedPane;

import static SYLEVAN.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SYLEVAN.MainFrame;
import SYLEVAN.LeftTabbedPane.Corpus.CorpusFile;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TermFreqKwicTest {
	/**
	 * Both tab containers are looked up once and shared by all tests.
	 */
	static Container tf, kwic;

	@BeforeAll
	static void startProgram() throws Exception {
		start();
		tf = tab("詞頻列表");
		kwic = tab("關鍵詞脈絡索引");
	}

	/** The table the 詞頻列表 tab shows now: the flat table or the category tree table. */
	static JTable shown() throws Exception {
		// Found anew on each call, because turning categories on or off puts a different table
		// into the scroll pane.
		return onEdt(() -> (JTable) ((JScrollPane) find(tf, c -> c instanceof JScrollPane)).getViewport().getView());
	}

	/** The model row of a word in the shown table, or -1. */
	static int row(String word) throws Exception {
		// A linear scan of column 1, the word column, that returns the first matching row.
		JTable t = shown();
		return onEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				if (word.equals(String.valueOf(t.getValueAt(r, 1))))
					return r;
			return -1;
		});
	}

	static Object freq(String word) throws Exception {
		int r = row(word);
		JTable t = shown();
		// Column 2 holds the frequency; a word that is not shown gives null.
		return r < 0 ? null : onEdt(() -> t.getValueAt(r, 2));
	}

	static void tick(String box, boolean on) throws Exception {
		onEdt(() -> {
			// Clicks only when the state differs, so the box's listeners fire as for a user click,
			// and asking for the state it already has does nothing.
			JCheckBox b = (JCheckBox) find(tf, c -> c instanceof JCheckBox && box.equals(((JCheckBox) c).getText()));
			if (b.isSelected() != on)
				b.doClick();
			return null;
		});
	}

	static String kwicSearch(String query, int bound) throws Exception {
		onEdt(() -> {
			((JComboBox<?>) find(kwic, c -> c instanceof JComboBox)).setSelectedIndex(bound);
			return null;
		});
		typeAndPress(kwic, "執行", query);
		// Returns the result-count label, which starts with 搜尋到 and gives the number of hits.
		return onEdt(() -> ((JLabel) find(kwic, c -> c instanceof JLabel && ((JLabel) c).getText().startsWith("搜尋到"))).getText());
	}

	static String doubleClickHit(int row) throws Exception {
		JTable t = onEdt(() -> (JTable) find(kwic, c -> c instanceof JTable));
		onEdt(() -> {
			Rectangle r = t.getCellRect(row, 2, true);
			// A pressed event with a click count of 2 inside column 2 stands for a double-click
			// and opens the hit in 文檔檢視.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 2, false));
			return null;
		});
		Container viewer = tab("文檔檢視");
		// The viewer label containing "/" gives the opened hit as position/total, for example 2/2.
		return onEdt(() -> ((JLabel) find(viewer, c -> c instanceof JLabel && ((JLabel) c).getText().contains("/"))).getText());
	}

	@Test
	void termFrequencyListCountsSearchesAndFilters() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("tf1.txt", "zebra zebra yak .\n"), text("tf2.txt", "zebra gnu .\n"));
		// zebra occurs twice in tf1 and once in tf2, so 3, and it occurs in 2 files, which column
		// 3 reports.
		assertEquals(3, freq("zebra"));
		assertEquals(2, onEdt(() -> shown().getValueAt(row("zebra"), 3)));

		typeAndPress(tf, "搜尋", "zebra");
		assertEquals(1, shown().getRowCount());
		onEdt(() -> {
			button(tf, "回到完整列表").doClick();
			return null;
		});

		typeAndPress(tab("停用詞"), "新增", "yak");
		tick("啟用停用詞", true);
		assertEquals(-1, row("yak"));
		tick("啟用停用詞", false);
		assertEquals(1, freq("yak"));

		setCategory("牲畜", "zebra", "gnu");
		tick("啟用同類詞", true);
		// 4 is zebra's 3 plus gnu's 1, summed into the category row.
		assertEquals(4, freq("牲畜"));
		tick("啟用同類詞", false);

		File out = new File(text("x", "").getParentFile(), "tf.txt");
		javax.swing.SwingUtilities.invokeLater(() -> button(tf, "匯出目前列表").doClick());
		choose(out);
		// zebra, 3 and 2 must appear in that order, separated only by non-word characters, in the
		// exported list.
		waitFor(() -> out.exists() && SYLEVAN.Librarys.getFileToString(out).matches("(?s).*zebra\\W+3\\W+2.*") ? true : null);
	}

	@Test
	void keywordInContextListsHitsAndOpensTheOneClicked() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("kwic.txt", "a kiwi b .\nc kiwi d , 1,000 .\n"));
		assertEquals("搜尋到2筆結果", kwicSearch("kiwi", 2));
		JTable t = onEdt(() -> (JTable) find(kwic, c -> c instanceof JTable));
		// Hit 1, from the second line, has c as left context and "d ," as right context, read from
		// the model so the column order does not matter.
		assertEquals("c", onEdt(() -> t.getModel().getValueAt(1, 1).toString().trim()));
		assertEquals("d ,", onEdt(() -> t.getModel().getValueAt(1, 3).toString().trim()));
		// Moves a column to render a cell in a changed order, then moves it back in finally so the
		// table layout stays as it was.
		onEdt(() -> {
			t.getColumnModel().moveColumn(1, 0);
			try {
				return t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0);
			} finally {
				t.getColumnModel().moveColumn(0, 1);
			}
		});
		assertEquals("2/2", doubleClickHit(1));
		// With range 0, the lone comma and the token 1,000 are each one hit; the comma inside
		// 1,000 is not counted separately.
		assertEquals("搜尋到1筆結果", kwicSearch(",", 0));
		assertEquals("搜尋到1筆結果", kwicSearch("1,000", 0));
		// The quoted kiwi gives its two hits and c gives one more, so 3.
		assertEquals("搜尋到3筆結果", kwicSearch("\"kiwi\" c", 2));

		importFiles(MainFrame.mCorpusFrame, 1, text("more.txt", "kiwi .\n"));
		// Importing a new corpus clears the old KWIC results.
		assertEquals(0, t.getRowCount());
	}

	@Test
	void csvExportDoublesTheQuotesInACell() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("quote.txt", "she said \"wow\" .\n"));
		assertEquals("搜尋到1筆結果", kwicSearch("said", 0));
		File out = new File(text("x", "").getParentFile(), "kwic.csv");
		javax.swing.SwingUtilities.invokeLater(() -> button(kwic, "匯出").doClick());
		choose(out);
		waitFor(() -> out.exists() && SYLEVAN.Librarys.getFileToString(out).contains("said") ? true : null);
		// The right context " "wow" ." is written as a quoted CSV field with each inner quote
		// doubled.
		assertTrue(SYLEVAN.Librarys.getFileToString(out).contains("\"said\",\" \"\"wow\"\" .\""), SYLEVAN.Librarys.getFileToString(out));
	}

	@Test
	void aSecondPageOpensItsOwnHit() throws Exception {
		// 10001 lines of lime give 10001 hits, more than the first page holds.
		importFiles(MainFrame.mCorpusFrame, 1, text("many.txt", "lime .\n".repeat(10001)));
		assertEquals("搜尋到10001筆結果", kwicSearch("lime", 0));
		onEdt(() -> {
			button(kwic, "下一頁").doClick();
			return null;
		});
		// Row 0 of the second page must open hit 10001, so the viewer counts across pages rather
		// than within a page.
		assertEquals("10001/10001", doubleClickHit(0));
	}

	@Test
	void aCategoryTreeSearchHidesStopWordsAgainAfterTheBoxIsTurnedOffAndOn() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("mango.txt", "mango mangosteen mango .\n"));
		typeAndPress(tab("停用詞"), "新增", "mangosteen");
		tick("啟用同類詞", true);
		tick("啟用停用詞", true);
		try {
			CoOccurrenceToolsTest.select(tf, "子字串比對");
			// A substring search for mango in the category tree also matches mangosteen, which the
			// stop words hide.
			typeAndPress(tf, "搜尋", "mango");
			tick("啟用停用詞", false);
			assertTrue(row("mangosteen") >= 0);
			tick("啟用停用詞", true);
			// Switching the stop-word box off and on again during a search must hide mangosteen
			// again while keeping mango.
			assertEquals(-1, row("mangosteen"));
			assertTrue(row("mango") >= 0);
		} finally {
			onEdt(() -> {
				button(tf, "回到完整列表").doClick();
				return null;
			});
			// Goes back to exact matching, the default that other tests search with.
			CoOccurrenceToolsTest.select(tf, "精密比對");
			tick("啟用停用詞", false);
			tick("啟用同類詞", false);
		}
	}

	@Test
	void reloadingForgetsThePreviousCorpusRemovals() throws Exception {
		typeAndPress(tab("停用詞"), "新增", "ox");
		importFiles(MainFrame.mCorpusFrame, 1, text("ox1.txt", "ox ox .\n"));
		tick("啟用停用詞", true);
		importFiles(MainFrame.mCorpusFrame, 1, text("ox2.txt", "ox .\n"));
		tick("啟用停用詞", false);
		// 3 is the two ox of ox1 plus the one of ox2: the stop-word removal applied to the first
		// load must not carry over to the reloaded counts.
		assertEquals(3, freq("ox"));
	}

	@Test
	void categoryTreeCopesWithALemmaThatNeverOccursAndAnUnsortableHeader() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("study.txt", "they studied hard .\n"));
		// The base form study never occurs in the text; only studied does.
		onFx(() -> MainFrame.mEngSameWordDiffTense.applyEditing("", "study", "studied\nstudies"));
		setCategory("學習", "studied");
		tick("忽略變形", true);
		tick("啟用同類詞", true);
		// The category row counts the single studied even though its lemma has no occurrence of
		// its own.
		assertEquals(1, freq("學習"));
		JTable tree = shown();
		onEdt(() -> {
			// Calls the header listener whose class is named sortDetecter directly, with a null
			// event.
			for (MouseListener l : tree.getTableHeader().getMouseListeners())
				if (l.getClass().getSimpleName().equals("sortDetecter"))
					l.mouseClicked(null);
			return null;
		});
		tick("啟用同類詞", false);
		tick("忽略變形", false);
	}

	@Test
	void searchTakesRegexCharactersLiterally() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("brace.txt", "{x} a\\b .\n"));
		for (String s : new String[] { "{x}", "a\\b" }) {
			typeAndPress(tf, "搜尋", s);
			assertEquals(1, shown().getRowCount());
		}
		onEdt(() -> {
			((AbstractButton) button(tf, "回到完整列表")).doClick();
			return null;
		});
	}

	@Test
	void aKwicHitOpensItsOwnFileAfterTheViewerShowedAnother() throws Exception {
		File a = text("plum-a.txt", "the plum . the plum .\n"), c = text("plum-c.txt", "grape .\n");
		importFiles(MainFrame.mCorpusFrame, 1, a, c);
		assertEquals("搜尋到2筆結果", kwicSearch("plum", 0));
		assertEquals("2/2", doubleClickHit(1));
		// Points the viewer at the file with no plum, so the next double-click has to switch back
		// to plum-a.
		for (CorpusFile f : MainFrame.mCorpusFrame.getCorpusFileList())
			if (f.getSourceFile().equals(c))
				MainFrame.mFileViewer.setFile(f.getSegFile(), c);
		assertEquals("2/2", doubleClickHit(1));
	}

	@Test
	void aDoubleClickOnACategoryRowExpandsIt() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("pets.txt", "ferret hamster gerbil ferret .\n"));
		setCategory("寵物", "ferret", "hamster", "gerbil");
		tick("啟用同類詞", true);
		try {
			tab("詞頻列表");
			JTable tree = shown();
			// The category row is collapsed, and expanding it adds one row for each of its three
			// words.
			int before = tree.getRowCount(), r = row("寵物");
			onEdt(() -> {
				tree.scrollRectToVisible(tree.getCellRect(r, 1, true));
				return null;
			});
			Point p = onEdt(() -> {
				// The column 1 renderer is a JTree, and its row bounds give where the name is
				// drawn inside the cell, so the click lands on the text.
				Rectangle cell = tree.getCellRect(r, 1, true), name = ((JTree) tree.getCellRenderer(r, 1)).getRowBounds(r);
				return new Point(tree.getLocationOnScreen().x + cell.x + name.x + name.width / 2, tree.getLocationOnScreen().y + cell.y + cell.height / 2);
			});
			Robot robot = new Robot();
			robot.setAutoDelay(30);
			robot.mouseMove(p.x, p.y);
			// Two press and release pairs 30 ms apart make a real double-click.
			for (int i = 0; i < 2; i++) {
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			}
			waitFor(() -> tree.getRowCount() == before + 3 ? true : null);
		} finally {
			tick("啟用同類詞", false);
		}
	}

	@Test
	void ignoringInflectionsRecountsTheLabel() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("hop.txt", "hop hops hopped .\n"));
		onFx(() -> MainFrame.mEngSameWordDiffTense.applyEditing("", "hop", "hops\nhopped"));
		tick("忽略變形", true);
		try {
			String label = onEdt(() -> ((JLabel) find(tf, c -> c instanceof JLabel && ((JLabel) c).getText().startsWith("共有"))).getText());
			// After the inflections merge, the 共有 label must give the number of rows the table now
			// shows.
			assertTrue(label.startsWith("共有 " + shown().getRowCount() + " 種詞"), label);
		} finally {
			tick("忽略變形", false);
		}
	}
}
