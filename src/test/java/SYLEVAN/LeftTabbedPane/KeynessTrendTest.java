/*
 * Drives the 詞語顯著性 (keyness) and 詞語趨勢 (word trend) tabs through the harness and the shared
 * CoOccurrenceToolsTest helpers, checking what the tables and charts show. The application is
 * started once, and a main corpus and a reference corpus are loaded before any test runs. Every
 * test reads or changes the one keyness container held in a static field. Tests that switch a box
 * or a statistic switch it back in a finally block, so the defaults hold for whichever test runs
 * next. Tests that import more files change the shared corpora, so their assertions look only for
 * the words each test counts itself.
 */
package SYLEVAN.LeftTabbedPane;

import static SYLEVAN.AppHarness.*;
import static SYLEVAN.LeftTabbedPane.CoOccurrenceToolsTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KeynessTrendTest {
	/**
	 * Found once in the setup and shared by every test; it holds the keyness tab's table and
	 * controls.
	 */
	static Container keyness;

	@BeforeAll
	static void startProgram() throws Exception {
		start();
		// The main corpus counts 鯨 three times and 鯊 once, and the reference counts them the other
		// way round, so both words differ between the corpora.
		importFiles(MainFrame.mCorpusFrame, 1, text("k-main.txt", "鯨 鯨 鯨 鯊 whales 。\n"));
		importFiles(MainFrame.mReferenceCorpusFrame, 1, text("k-ref.txt", "鯊 鯊 鯊 鯨 。\n"));
		keyness = tab("詞語顯著性");
	}

	/**
	 * The tab on each side makes the word match only as a whole cell of the tab-joined table text,
	 * so a longer word that merely contains it does not count.
	 */
	static boolean shows(String word) throws Exception {
		return cells(keyness).contains("\t" + word + "\t");
	}

	/** Every cell as the table's renderers paint it. */
	static String painted(JTable t) throws Exception {
		// Runs on the event thread, because renderers are Swing components. It asks each cell's
		// renderer for its label text and joins the texts with no separator, so it shows the text
		// as formatted rather than the model values that cells reads.
		return onEdt(() -> {
			StringBuilder s = new StringBuilder();
			for (int r = 0; r < t.getRowCount(); r++)
				for (int col = 0; col < t.getColumnCount(); col++)
					s.append(((JLabel) t.getCellRenderer(r, col).getTableCellRendererComponent(t, t.getValueAt(r, col), false, false, r, col)).getText());
			return s.toString();
		});
	}

	@Test
	void chiSquarePaintsACategoryFoundInNeitherCorpus() throws Exception {
		// Neither corpus contains either word of 鳥類, so this checks that the Chi-square view still
		// paints a row for a category with no occurrences, padded with one space on each side.
		setCategory("鳥類", "麻雀", "老鷹");
		check(keyness, "啟用同類詞", true);
		select(keyness, "Chi-square");
		try {
			assertTrue(painted(table(keyness)).contains(" 鳥類 "));
		} finally {
			// Restores the default statistic and the category box, because later tests expect
			// log-likelihood values and plain word rows.
			select(keyness, "log-likelihood");
			check(keyness, "啟用同類詞", false);
		}
	}

	@Test
	void categoryRowsFollowACorpusChangeMadeWhileTheyWereOff() throws Exception {
		setCategory("海鳥", "鷗");
		check(keyness, "啟用同類詞", true);
		// Switching the box on and then off builds the category rows and hides them again, so the
		// import below happens while they are hidden.
		check(keyness, "啟用同類詞", false);
		importFiles(MainFrame.mReferenceCorpusFrame, 1, text("gulls.txt", "鷗 鷗 。\n"));
		check(keyness, "啟用同類詞", true);
		try {
			// The expected row is 海鳥 with 0 in the main corpus, any middle value, and 2 in the
			// reference, which are the two 鷗 of gulls.txt.
			assertTrue(cells(keyness).matches("(?s).*\t海鳥\t0\t[^\t]*\t2\t.*"), cells(keyness));
		} finally {
			check(keyness, "啟用同類詞", false);
		}
	}

	@Test
	void keynessComparesTheCorporaAndExports() throws Exception {
		assertTrue(shows("鯨") && shows("鯊"));
		// The empty file is created only to learn the harness's scratch directory, and the export
		// is written beside it.
		File out = new File(text("x", "").getParentFile(), "keyness.csv");
		// invokeLater is used because the click opens a modal file chooser that would block a
		// waiting event-thread call; choose answers that chooser from the test thread.
		SwingUtilities.invokeLater(() -> button(keyness, "匯出").doClick());
		choose(out);
		// waitFor keeps polling while the lambda returns null, so the lambda returns true only
		// once the file exists and holds a word from the table.
		waitFor(() -> out.exists() && Librarys.getFileToString(out).contains("鯨") ? true : null);
		closeTheOverwriteBox(keyness, "匯出", text("kept.csv", ""));
	}

	@Test
	void logLikelihoodUsesNaturalLogsAndADotInEveryLocale() throws Exception {
		java.util.Locale locale = java.util.Locale.getDefault();
		// A German default locale formats decimals with a comma, so Double.parseDouble succeeds
		// only if getKeyness writes a dot whatever the locale.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			SYLEVAN.LeftTabbedPane.Keyness.KeynessData d = new SYLEVAN.LeftTabbedPane.Keyness.KeynessData("w");
			d.setSubCorpusFreq(10);
			d.calculateKeyness(100, 100);
			// Both expected counts are 5, so the statistic is 2 * 10 * ln(10 / 5).
			assertEquals(20 * Math.log(2), Double.parseDouble(d.getKeyness(0)), 1e-9);
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	void inflectionsMergeOnceWithTheirBaseFormWhateverTheCategoryBox() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("orca.txt", "orca orcas orcas 。\n"));
		// Registers orca as a base form with orcas as its inflection; applyEditing runs on the
		// JavaFX thread through onFx.
		onFx(() -> MainFrame.mEngSameWordDiffTense.applyEditing("", "orca", "orcas"));
		check(keyness, "啟用同類詞", true);
		// The category rows are built and then switched off first, so the inflection merge below
		// also runs on a table that has gone through the category path.
		check(keyness, "啟用同類詞", false);
		check(keyness, "忽略變形", true);
		try {
			// 3 is the one orca plus the two orcas; the count has to stay 3 in all three box
			// states, which shows the inflection is merged once and not again.
			assertTrue(cells(keyness).contains("\torca\t3\t"), cells(keyness));
			check(keyness, "啟用同類詞", true);
			assertTrue(cells(keyness).contains("\torca\t3\t"), cells(keyness));
			check(keyness, "啟用同類詞", false);
			assertTrue(cells(keyness).contains("\torca\t3\t"), cells(keyness));
		} finally {
			check(keyness, "忽略變形", false);
		}
		// With inflections no longer ignored, orca falls back to its own count of 1 and orcas gets
		// its own row again.
		assertTrue(cells(keyness).contains("\torca\t1\t") && shows("orcas"), cells(keyness));
	}

	@Test
	void stopWordsCategoriesAndCorpusReloads() throws Exception {
		// 鯊 becomes a stop word, but the stop-word box is still off, so the category check below
		// still expects 鯊 to show.
		typeAndPress(tab("停用詞"), "新增", "鯊");
		setCategory("海獸", "鯨");
		check(keyness, "啟用同類詞", true);
		assertTrue(shows("海獸") && shows("鯊"));
		check(keyness, "啟用同類詞", false);

		check(keyness, "啟用停用詞", true);
		assertFalse(shows("鯊"));
		// Reloading the reference while stop words are on must keep 鯊 hidden; the filter is
		// applied again to the new data.
		importFiles(MainFrame.mReferenceCorpusFrame, 1, text("k-ref2.txt", "鯊 鯊 。\n"));
		assertFalse(shows("鯊"));
		check(keyness, "啟用停用詞", false);
		// 5 is the three 鯊 of k-ref.txt plus the two of k-ref2.txt, so the import adds to the
		// reference corpus instead of replacing it; the main corpus still has one 鯊.
		assertTrue(cells(keyness).matches("(?s).*\t鯊\t1\t[^\t]*\t5\t.*"), cells(keyness));

		// clear runs on the event thread because it changes Swing state that the keyness table
		// listens to.
		onEdt(() -> {
			MainFrame.mReferenceCorpusFrame.clear();
			return null;
		});
		// With the reference empty, no row can be compared, so the table must be empty.
		assertEquals(0, table(keyness).getRowCount());
		// Puts the original reference back so that other tests find the counts the setup gave.
		importFiles(MainFrame.mReferenceCorpusFrame, 1, text("k-ref.txt", "鯊 鯊 鯊 鯨 。\n"));
	}

	@Test
	void aSingleFormLemmaIsScoredAndSmallValuesReadPlainly() throws Exception {
		onFx(() -> MainFrame.mEngSameWordDiffTense.applyEditing("", "whale", "whales"));
		check(keyness, "忽略變形", true);
		try {
			assertTrue(shows("whale"));
			JTable t = table(keyness);
			// Renders the value 5.0E-5 in column 3 through the real renderer and appends it to the
			// painted table text, so its label ends the string.
			String painted = painted(t) + onEdt(() -> ((JLabel) t.getCellRenderer(0, 3).getTableCellRendererComponent(t, 5.0E-5, false, false, 0, 3)).getText());
			// The small value has to read as 0.000 with three decimals, not in exponent form,
			// which the E- check below also rules out.
			assertTrue(painted.endsWith(" 0.000 "), painted);
			assertFalse(painted.contains("E-"));
		} finally {
			check(keyness, "忽略變形", false);
		}
	}

	@Test
	void substringFrequencyCountsStringsAndDragsThemUnderTheSkippedHeader() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("sub.txt", "鯨魚 在 海 。 鯨魚 很 大 。\n"));
		Container sub = tab("字串頻率");
		fill(sub, "鯨", "2", "");
		press(sub, "搜尋");
		waitFor(() -> cells(sub).contains("鯨魚") ? true : null);
		// A private clipboard lets the copy be read back without touching the system clipboard.
		Clipboard clip = new Clipboard("test");
		JTable t = table(sub);
		onEdt(() -> {
			t.setRowSelectionInterval(0, 0);
			t.getTransferHandler().exportToClipboard(t, clip, TransferHandler.COPY);
			return null;
		});
		// The copied text opens with a [TermFreqTable] header line, which the dictionary must skip
		// when the row is dropped on it.
		assertTrue(((String) clip.getData(DataFlavor.stringFlavor)).startsWith("[TermFreqTable]\n"));

		Container dict = tab("詞典");
		// Screen coordinates of the centre of row 0, column 1, and of the centre of the dictionary
		// tab; both are read on the event thread while the layout is settled.
		Point from = onEdt(() -> {
			Rectangle r = t.getCellRect(0, 1, true);
			return new Point(t.getLocationOnScreen().x + r.x + r.width / 2, t.getLocationOnScreen().y + r.y + r.height / 2);
		}), to = onEdt(() -> new Point(dict.getLocationOnScreen().x + dict.getWidth() / 2, dict.getLocationOnScreen().y + dict.getHeight() / 2));
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Twenty small moves while the button is held give Swing the stream of motion events it
		// needs to start a drag, which a single jump would not give.
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> cells(dict).contains("鯨魚") ? true : null);
		// The header line must not have been added as a dictionary entry.
		assertFalse(cells(dict).contains("[TermFreqTable]"));
	}

	/**
	 * Picks the grouping field, sets the 忽略空值 box, enters the words and presses 執行, then returns
	 * the chart's domain axis, whose symbols are the x-axis labels in their drawn order.
	 */
	static SymbolAxis chart(Container trend, String field, String words, boolean ignoreEmpty) throws Exception {
		select(trend, field);
		check(trend, "忽略空值", ignoreEmpty);
		typeAndPress(trend, "執行", words);
		return onEdt(() -> (SymbolAxis) ((ChartPanel) find(trend, c -> c instanceof ChartPanel)).getChart().getXYPlot().getDomainAxis());
	}

	@Test
	void wordTrendDrawsAPlainWordBesideACategoryWhenIgnoringInflections() throws Exception {
		setCategory("鳥類", "麻雀", "老鷹");
		Container trend = tab("詞語趨勢");
		check(trend, "啟用同類詞", true);
		check(trend, "忽略變形", true);
		try {
			chart(trend, "文章", "鳥類 鯊", false);
			XYDataset drawn = onEdt(() -> ((ChartPanel) find(trend, c -> c instanceof ChartPanel)).getChart().getXYPlot().getDataset());
			// One series for the category 鳥類 and one for the plain word 鯊, with 鯊 second, as
			// typed.
			assertEquals(2, drawn.getSeriesCount());
			assertEquals("鯊", drawn.getSeriesKey(1));
		} finally {
			check(trend, "啟用同類詞", false);
			check(trend, "忽略變形", false);
		}
	}

	@Test
	void wordTrendChartsFieldsInOrderAndEmptyFields() throws Exception {
		// Each file contains 鯨, so every one of them has a value to chart.
		File ten = text("trend10.txt", "鯨 。\n"), two = text("trend2.txt", "鯨 鯨 。\n"), none = text("trend0.txt", "鯨 。\n");
		importFiles(MainFrame.mCorpusFrame, 1, ten, two, none);
		Container fields = tab("詮釋資料欄位");
		JTable meta = table(fields);
		typeAndPress(fields, "新增", "卷");
		typeAndPress(fields, "新增", "空欄");
		// Ticks column 0 of the rows for the two new fields, which makes them available to the
		// trend tab.
		onEdt(() -> {
			for (int r = 0; r < meta.getRowCount(); r++)
				if ("卷".equals(meta.getValueAt(r, 1)) || "空欄".equals(meta.getValueAt(r, 1)))
					meta.setValueAt(true, r, 0);
			return null;
		});
		// The field values are written into the metadata map directly; none gets an empty value,
		// so it counts as a file without a value.
		MainFrame.mCorpusFrame.mMetadata.get("卷").put(ten, "10");
		MainFrame.mCorpusFrame.mMetadata.get("卷").put(two, "2");
		MainFrame.mCorpusFrame.mMetadata.get("卷").put(none, "");
		Container trend = tab("詞語趨勢");
		// The leading blank symbol is followed by 2 and then 10, so values are ordered as numbers;
		// ordered as text, "10" would come before "2". The empty value is left out because empties
		// are ignored.
		assertEquals(Arrays.asList(" ", "2", "10"), Arrays.asList(chart(trend, "卷", "鯨", true).getSymbols()));
		// A field that is empty in every file leaves only the blank symbol when empties are
		// ignored.
		assertEquals(Arrays.asList(" "), Arrays.asList(chart(trend, "空欄", "鯨", true).getSymbols()));
		// Without ignoring empties, the files with no value are gathered under (N/A).
		assertEquals(Arrays.asList(" ", "(N/A)"), Arrays.asList(chart(trend, "空欄", "鯨", false).getSymbols()));
		// Grouping by 文章 gives one label per article, and many files are loaded by now.
		assertTrue(chart(trend, "文章", "鯨", false).getSymbols().length > 2);
	}
}
