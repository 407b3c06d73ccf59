/*
 * Exercises the 共現頻率 and 共現分析 tabs on a small corpus built from the words 甲 to 丁. Both tab
 * containers are looked up once and shared, so a test that changes a field, unit or check box
 * either sets it again before use or puts it back in finally. Runs go through the shared GUI
 * helpers: fill the fields, press 執行, wait for the loading frame to close, then wait for the table
 * text. Some tests look at the coword files kept in the workspace States folder to see when counts
 * are cached and when they are dropped.
 */
package SYLEVAN.LeftTabbedPane.CoWord;

import static SYLEVAN.AppHarness.*;
import static SYLEVAN.LeftTabbedPane.CoOccurrenceToolsTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SYLEVAN.CoOccurrenceScoreCalculator;
import SYLEVAN.Librarys;
import SYLEVAN.LoadingFrame;
import SYLEVAN.MainFrame;

import java.awt.Container;
import java.io.File;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFileChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CoWordTest {
	static Container freq, analysis;

	@BeforeAll
	static void startProgram() throws Exception {
		start();
		importFiles(MainFrame.mCorpusFrame, 1, text("cw.txt", "甲 乙 甲 乙 。 丙 甲 。\n丁 甲 乙 。\n"));
		freq = tab("共現頻率");
		analysis = tab("共現分析");
	}

	/**
	 * Returns the first file in the workspace's States folder whose name starts with coword, or
	 * null when there is none.
	 */
	static File coWordFile() {
		File[] files = new File(MainFrame.mMainFrame.getWorkspacePath() + "States").listFiles((d, n) -> n.startsWith("coword"));
		return files.length > 0 ? files[0] : null;
	}

	static void waitIdle() throws Exception {
		// The pause lets a loading frame appear first; otherwise the wait could pass before the
		// run had begun.
		Thread.sleep(300);
		waitFor(() -> window(w -> w instanceof LoadingFrame) == null ? true : null);
	}

	/** Runs 共現頻率 for 甲 by word and waits until it has counted. */
	static void countCoWordsOfJia() throws Exception {
		select(freq, "詞_單位");
		// This uses the word 甲, length 2 and empty last two fields; the wait ends once the pair 乙
		// 甲 is listed.
		fill(freq, "甲", "2", "", "");
		press(freq, "執行");
		waitFor(() -> cells(freq).contains("乙 甲") ? true : null);
	}

	/** Runs 共現分析 and waits until its table holds the expected text. */
	static String analyse(String word, String expect) throws Exception {
		fill(analysis, word);
		press(analysis, "執行");
		waitIdle();
		// The whole table text is returned so that callers can compare two runs.
		return waitFor(() -> cells(analysis).contains(expect) ? cells(analysis) : null);
	}

	/** Presses a button whose action opens a file chooser, cancels it, and returns what the action threw. */
	static Throwable pressAndCancel(Container panel, String button) throws Exception {
		CompletableFuture<Throwable> thrown = new CompletableFuture<>();
		// The press runs on its own thread because the action opens a modal file chooser and would
		// block until that chooser closes. This thread stays free to find the chooser and cancel
		// it.
		new Thread(() -> {
			try {
				press(panel, button);
				thrown.complete(null);
			} catch (Throwable t) {
				thrown.complete(t);
			}
		}).start();
		JFileChooser fc = (JFileChooser) waitFor(() -> {
			JDialog d = (JDialog) window(w -> w instanceof JDialog && find((Container) w, c -> c instanceof JFileChooser) != null);
			return d == null ? null : find(d, c -> c instanceof JFileChooser);
		});
		onEdt(() -> {
			fc.cancelSelection();
			return null;
		});
		// The future completes once the press has returned; null means the action ended without
		// throwing.
		return thrown.get();
	}

	@Test
	void zAndTScoresUseTheirOwnFormulas() {
		// The expected co-count here is 10 · 20 / 100 = 2, so both scores divide the excess 5 − 2
		// = 3: z divides it by √2, the root of the expected count, and t by √5, the root of the
		// observed one.
		CoOccurrenceScoreCalculator.Scores s = CoOccurrenceScoreCalculator.calculate(100, 10, 20, 5);
		assertEquals(3 / Math.sqrt(2), s.zScore, 1e-9);
		assertEquals(3 / Math.sqrt(5), s.tScore, 1e-9);
	}

	@Test
	void coWordFrequencyCountsCachesAndExports() throws Exception {
		countCoWordsOfJia();
		assertTrue(coWordFile() != null);
		// text("x", "") is called only to get the folder where the test files are written.
		File out = new File(text("x", "").getParentFile(), "coword.csv");
		// The button is clicked later on the event thread so the test thread is free for choose to
		// answer the file chooser.
		SwingUtilities.invokeLater(() -> button(freq, "匯出").doClick());
		choose(out);
		waitFor(() -> out.exists() && Librarys.getFileToString(out).contains("乙 甲") ? true : null);
	}

	@Test
	void aDistanceLimitOfZeroStopsAndLeavesTheTabUsable() throws Exception {
		// A distance of 0, and then a non-number in the distance or the length field, must each
		// end with the loading frame closed. The last fill puts back the fields that later tests
		// expect.
		fill(freq, "甲", "2", "0", "");
		press(freq, "執行");
		waitIdle();
		for (String[] notANumber : new String[][] { { "2", "x" }, { "x", "" } }) {
			fill(freq, "甲", notANumber[0], notANumber[1], "");
			press(freq, "執行");
			waitIdle();
		}
		fill(freq, "甲", "2", "", "");
	}

	@Test
	void aSingleQueryWordDropsStopWordPartnersAndKeepsLongerWordsWhole() throws Exception {
		// 辛 is made a stop word. With the query 山 it must not be listed as a partner, while 火山
		// must stay one word rather than being split on 山.
		importFiles(MainFrame.mCorpusFrame, 1, text("cw-mount.txt", "火山 山 。 山 辛 。\n"));
		typeAndPress(tab("停用詞"), "新增", "辛");
		check(freq, "啟用停用詞", true);
		try {
			fill(freq, "山", "2", "", "");
			press(freq, "執行");
			waitIdle();
			assertTrue(waitFor(() -> cells(freq).contains("火山") ? cells(freq) : null).indexOf("辛") < 0, cells(freq));
			select(freq, "顯示同類詞標籤");
			press(freq, "執行");
			waitIdle();
			waitFor(() -> cells(freq).contains("山 火山") ? true : null);
		} finally {
			select(freq, "不啟用同類詞");
			check(freq, "啟用停用詞", false);
		}
	}

	@Test
	void aRangeThatIsNotANumberWritesNoFile() throws Exception {
		countCoWordsOfJia();
		waitIdle();
		press(freq, "選取匯出");
		JDialog d = dialog("匯出共現頻率");
		fill(d, "1", "x");
		// The click goes through invokeLater because 確定 then opens a modal error box, which answer
		// closes.
		SwingUtilities.invokeLater(() -> button(d, "確定").doClick());
		answer("錯誤", JOptionPane.OK_OPTION);
	}

	@Test
	void exportAfterARefusedQueryCanBeCancelled() throws Exception {
		// With 乙 in the category 乙類 and categories merged into tags, a query for 乙 is refused with
		// 錯誤搜尋詞. The export afterwards must still open and cancel without throwing.
		setCategory("乙類", "乙");
		select(freq, "同類詞合併為標籤");
		fill(freq, "乙", "2", "", "");
		press(freq, "執行");
		answer("錯誤搜尋詞", JOptionPane.OK_OPTION);
		select(freq, "不啟用同類詞");
		assertNull(pressAndCancel(freq, "匯出"));
	}

	@Test
	void coWordAnalysisScoresPartnersAndExportsSortedByAnyColumn() throws Exception {
		select(analysis, "詞_單位");
		analyse("甲", "乙");
		JTable t = table(analysis);
		assertEquals(11, t.getColumnCount());
		// The table is sorted by column 1 and then by column 0, and each order must still export a
		// file containing 乙.
		for (int col : new int[] { 1, 0 }) {
			onEdt(() -> {
				t.getRowSorter().setSortKeys(java.util.List.of(new javax.swing.RowSorter.SortKey(col, javax.swing.SortOrder.ASCENDING)));
				return null;
			});
			File out = new File(text("x", "").getParentFile(), "analysis.csv");
			SwingUtilities.invokeLater(() -> button(analysis, "匯出").doClick());
			choose(out);
			waitFor(() -> out.exists() && Librarys.getFileToString(out).contains("乙") ? true : null);
		}
		closeTheOverwriteBox(analysis, "匯出", text("kept.csv", ""));
	}

	@Test
	void analysisCountsWithItsOwnUnit() throws Exception {
		select(analysis, "詞_單位");
		select(freq, "詞_單位");
		// Dropping the cached n-gram files before each run forces a fresh count, so the two
		// results could differ only if the analysis followed the frequency tab's unit.
		MainFrame.mCoWord.deleteAllNgramFile();
		String byWords = analyse("甲", "乙");
		MainFrame.mCoWord.deleteAllNgramFile();
		select(freq, "區間單位");
		assertEquals(byWords, analyse("甲", "乙"));
		select(freq, "詞_單位");
	}

	@Test
	void wordUnitWithMergedCategoriesOrIgnoredInflections() throws Exception {
		setCategory("丙類", "丙");
		select(analysis, "詞_單位");
		select(analysis, "同類詞合併為標籤");
		analyse("甲", "丙類");
		select(analysis, "不啟用同類詞");
		check(analysis, "忽略變形", true);
		analyse("甲", "乙");
		importFiles(MainFrame.mCorpusFrame, 1, text("cw-stroll.txt", "she strolled far . stroll far .\n"));
		onFx(() -> MainFrame.mEngSameWordDiffTense.applyEditing("", "stroll", "strolled"));
		setCategory("漫步類", "stroll");
		select(analysis, "同類詞合併為標籤");
		// (?s) lets .* span lines, and the regex requires the seventh cell after the 漫步類 cell to
		// read exactly 1.0.
		try {
			// Both occurrences count for the tag, once each as a word and once each beside far.
			assertTrue(analyse("far", "漫步類").matches("(?s).*\t漫步類\t([^\t]*\t){6}1\\.0\t.*"), cells(analysis));
		} finally {
			select(analysis, "不啟用同類詞");
			check(analysis, "忽略變形", false);
		}
	}

	@Test
	void aStopWordSearchShowsNothing() throws Exception {
		analyse("甲", "乙");
		typeAndPress(tab("停用詞"), "新增", "甲");
		check(analysis, "啟用停用詞", true);
		try {
			fill(analysis, "甲");
			press(analysis, "執行");
			// The long pause gives the run time to start before waitIdle checks for the loading
			// frame. The table must then be empty because the query itself is a stop word.
			Thread.sleep(1500);
			waitIdle();
			assertEquals(0, table(analysis).getRowCount());
		} finally {
			check(analysis, "啟用停用詞", false);
		}
	}

	@Test
	void removingFilesDropsTheCoWordCaches() throws Exception {
		File gone = text("cw-gone.txt", "甲 戊 。\n");
		importFiles(MainFrame.mCorpusFrame, 1, gone);
		// Clearing the caches first makes the analysis write a new coword file for this corpus.
		MainFrame.mCoWord.deleteAllNgramFile();
		analyse("甲", "戊");
		assertTrue(coWordFile() != null);
		Container corpus = tab("標的語料庫");
		JTable t = table(corpus);
		onEdt(() -> {
			// This selects the row whose column 1 names the file; removing it must delete every
			// coword file.
			for (int r = 0; r < t.getRowCount(); r++)
				if ("cw-gone.txt".equals(t.getValueAt(r, 1)))
					t.setRowSelectionInterval(r, r);
			button(corpus, "移除選擇文件").doClick();
			return null;
		});
		assertNull(coWordFile());
	}

	@Test
	void aSmallerPageSizeEnablesTheNextPageAtOnce() throws Exception {
		countCoWordsOfJia();
		waitIdle();
		// The current row count is kept so that finally can put the page size back.
		int all = rows(freq);
		SwingUtilities.invokeLater(() -> button(freq, "設定每頁數量").doClick());
		JDialog d = dialog("每頁顯示數量");
		typeAndPress(d, "確定", "1");
		try {
			// With one row per page and more than one row counted, 下一頁 must be enabled without
			// another run.
			assertTrue(onEdt(() -> button(freq, "下一頁").isEnabled()));
		} finally {
			onEdt(() -> {
				MainFrame.mCoWord.setShowingRange(all);
				return null;
			});
		}
	}

	@Test
	void importingSegmentedFilesDropsTheCoWordCaches() throws Exception {
		countCoWordsOfJia();
		waitIdle();
		// After the new import, pressing 執行 must count again, since 庚 only appears if the old
		// cache was dropped.
		importFiles(MainFrame.mCorpusFrame, 1, text("cw-new.txt", "甲 庚 。\n"));
		press(freq, "執行");
		waitFor(() -> cells(freq).contains("庚") ? true : null);
	}
}
