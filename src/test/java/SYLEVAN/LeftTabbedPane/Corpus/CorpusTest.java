/*
 * Drives the 標的語料庫 and 參照語料庫 tabs, their import dialog, the 詞典 and 更正斷詞列表 word lists and the
 * WordSegmentation calls behind them. Each imported file's segmented text is then read back
 * through seg and checked. Inputs are plain text files plus a Word file and a PDF file built on
 * the fly with Apache POI and PDFBox. The program and both corpora persist across tests, so
 * dictionary entries, corrections and imported files left by one test are seen by the next. For
 * that reason tests look files up by their source path, and they pick a row by position only when
 * it is the one they just added.
 */
package SYLEVAN.LeftTabbedPane.Corpus;

import static SYLEVAN.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CorpusTest {
	@BeforeAll
	static void startProgram() throws Exception {
		start();
	}

	/**
	 * The corpus entry is matched by the source file's absolute path and its segmented file is
	 * read. Null means the file is not in that corpus, which tests use to show that a file was
	 * never imported or was removed.
	 */
	static String seg(CorpusFrame cf, File source) {
		for (CorpusFile f : cf.getCorpusFileList())
			if (f.getSourceFile().getAbsolutePath().equals(source.getAbsolutePath()))
				return Librarys.getFileToString(f.getSegFile());
		return null;
	}

	static File docx(String text) throws Exception {
		// The file is written beside the test text files, and each call overwrites the same
		// english.docx.
		File f = new File(text("x", "").getParentFile(), "english.docx");
		try (XWPFDocument doc = new XWPFDocument(); var out = Files.newOutputStream(f.toPath())) {
			doc.createParagraph().createRun().setText(text);
			doc.write(out);
		}
		return f;
	}

	static File pdf(String text) throws Exception {
		File f = new File(text("x", "").getParentFile(), "english.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 12);
				// The line starts 50 points from the left and 700 from the bottom of the page. The
				// standard Helvetica font only encodes plain Latin characters, so the text must
				// stay within them.
				cs.newLineAtOffset(50, 700);
				cs.showText(text);
				cs.endText();
			}
			doc.save(f);
		}
		return f;
	}

	@Test
	void importDialogSegmentsWithEachMethodAndFillsTheTable() throws Exception {
		Container panel = tab("標的語料庫");
		File zh = text("zh.txt", "我們在台北市讀書。今天天氣很好。"), bigram = text("bigram.txt", "我們在高雄讀書。"),
				en = text("en.txt", "Mr. Smith reads books.\nThe students like the library."), done = text("done.txt", "老師 喜歡 語料庫 。\n");
		// Each run pairs a method chosen in the dialog with the file it segments.
		Object[][] runs = { { "長詞優先", zh }, { "機率模型", bigram }, { "英文文章", en }, { "英文文章", docx("The quick brown fox jumps.") },
				{ "英文文章", pdf("Students read books.") }, { "已斷詞", done } };
		for (Object[] run : runs) {
			// The 匯入 and 匯入檔案 actions open a modal dialog and a file chooser, so they are clicked
			// later on the event thread while this thread finds the dialog and answers the
			// chooser.
			SwingUtilities.invokeLater(() -> button(panel, "匯入").doClick());
			JDialog d = dialog("匯入至語料庫");
			SwingUtilities.invokeLater(() -> button(d, "匯入檔案").doClick());
			choose((File) run[1]);
			onEdt(() -> {
				// With a file chosen but no method selected yet, 執行 must be disabled.
				assertFalse(button(d, "執行").isEnabled());
				((JComboBox<?>) find(d, c -> c instanceof JComboBox)).setSelectedItem(run[0]);
				button(d, "執行").doClick();
				return null;
			});
			// The dialog closes first, and the segmented file appears later.
			waitFor(() -> d.isVisible() ? null : true);
			waitFor(() -> seg(MainFrame.mCorpusFrame, (File) run[1]) != null ? true : null);
			// Only the 長詞優先 run ends with a Message box to close.
			if (run[0].equals("長詞優先"))
				answer("Message", JOptionPane.OK_OPTION);
		}
		assertTrue(seg(MainFrame.mCorpusFrame, zh).contains("我們 在 台北市 讀書 。"));
		assertTrue(seg(MainFrame.mCorpusFrame, bigram).contains("我們 在 高雄 讀書 。"), seg(MainFrame.mCorpusFrame, bigram));
		assertTrue(seg(MainFrame.mCorpusFrame, en).matches("(?s)Mr. Smith reads books \\.\\s+The students like the library \\. .*"), seg(MainFrame.mCorpusFrame, en));
		assertTrue(seg(MainFrame.mCorpusFrame, done).startsWith("老師 喜歡 語料庫 。"));
		String table = onEdt(() -> ((JTable) find(panel, c -> c instanceof JTable)).getModel().toString());
		// zh.txt segments into 我們 在 台北市 讀書 。 今天 天氣 很 好 。, which is ten words in one paragraph,
		// hence 10 and 1.
		assertTrue(table.contains("zh.txt\t10\t1\t"), table);
		// fox from the Word file and 台北市 from zh.txt must each show 1 in both count columns of the
		// main word frequency file.
		assertTrue(Librarys.getFileToString(MainFrame.mWorkspaceManager.getKeyPath("MainWordFreqFile")).contains("\nfox\t1\t1"));
		assertTrue(Librarys.getFileToString(MainFrame.mWorkspaceManager.getKeyPath("MainWordFreqFile")).contains("\n台北市\t1\t1"));
	}

	@Test
	void importDialogTakesAFolderAndRemovesListedFiles() throws Exception {
		Container panel = tab("參照語料庫");
		File kept = text("kept-dir.txt", "我們讀書。"), dropped = new File(kept.getParentFile(), "dropped-dir.txt");
		Files.writeString(dropped.toPath(), "今天很好。");
		SwingUtilities.invokeLater(() -> button(panel, "匯入").doClick());
		JDialog d = dialog("匯入至語料庫");
		SwingUtilities.invokeLater(() -> button(d, "匯入資料夾").doClick());
		choose(kept.getParentFile());
		// The test waits until the chosen folder has filled the list with both files.
		JList<?> list = (JList<?>) waitFor(() -> find(d, c -> c instanceof JList && ((JList<?>) c).getModel().getSize() == 2));
		onEdt(() -> {
			for (int i = 0; i < 2; i++)
				if (list.getModel().getElementAt(i).toString().endsWith("dropped-dir.txt"))
					list.setSelectedIndex(i);
			// Only dropped-dir.txt is selected, so 移除檔案 leaves kept-dir.txt to be segmented.
			button(d, "移除檔案").doClick();
			((JComboBox<?>) find(d, c -> c instanceof JComboBox)).setSelectedItem("長詞優先");
			button(d, "執行").doClick();
			return null;
		});
		waitFor(() -> seg(MainFrame.mReferenceCorpusFrame, kept) != null ? true : null);
		answer("Message", JOptionPane.OK_OPTION);
		assertEquals(null, seg(MainFrame.mReferenceCorpusFrame, dropped));
	}

	@Test
	void repeatedImportSaysHowManyWereSkipped() throws Exception {
		File f = text("again.txt", "今天很好。");
		importFiles(MainFrame.mReferenceCorpusFrame, 2, f);
		// importCorpus runs on its own thread because it shows a modal message about the already
		// imported file. The test reads that message, closes it and then joins the thread.
		Thread t = new Thread(() -> MainFrame.mReferenceCorpusFrame.importCorpus(new ArrayList<>(List.of(f.getAbsolutePath())), 2));
		t.start();
		JDialog d = dialog("SYLEVAN");
		assertTrue(((JOptionPane) find(d, c -> c instanceof JOptionPane)).getMessage().toString().contains("有1個檔案重複"));
		answer("SYLEVAN", JOptionPane.OK_OPTION);
		t.join();
	}

	@Test
	void resegmentingUsesTheDictionaryAndTheCorrections() throws Exception {
		File f = text("reseg.txt", "語料分析研究。老師看書。");
		importFiles(MainFrame.mCorpusFrame, 2, f);
		// Before the dictionary entry is added, 語料分析 is split into 語料 分析.
		assertTrue(seg(MainFrame.mCorpusFrame, f).contains("語料 分析 研究 。"));
		typeAndPress(tab("詞典"), "新增", "語料分析");
		// This adds a correction from 看 書 to 看書, so resegmentation must join the two words.
		typeAndPress(tab("更正斷詞列表"), "新增", "看 書", "看書");
		Container corpus = tab("標的語料庫");
		SwingUtilities.invokeLater(() -> button(corpus, "重新斷詞").doClick());
		JDialog d = dialog("進行斷詞");
		onEdt(() -> {
			((JComboBox<?>) find(d, c -> c instanceof JComboBox)).setSelectedItem("機率模型");
			button(d, "確定").doClick();
			return null;
		});
		waitFor(() -> seg(MainFrame.mCorpusFrame, f).matches("(?s)語料分析 研究 。\\s+老師 看書 。.*") ? true : null);
		// A later run with null and TypeMaximumMatch must keep both the dictionary word and the
		// correction, and it writes CRLF between the sentences.
		onWorker(() -> MainFrame.mCorpusFrame.mWordSegmentation.doSeg(null, WordSegmentation.TypeMaximumMatch));
		assertTrue(seg(MainFrame.mCorpusFrame, f).startsWith("語料分析 研究 。\r\n老師 看書 。"), seg(MainFrame.mCorpusFrame, f));
	}

	@Test
	void wordListsImportDeleteAndExport() throws Exception {
		// Each row lists the tab, the full-export button, the import text, the line expected to
		// survive, the new-only export button, and the fields of one new entry (one field for the
		// dictionary, two for corrections).
		for (String[] list : new String[][] { { "詞典", "匯出完整列表", "甲乙丙\n丁戊己\n", "甲乙丙\n", "匯出新增辭典", "庚辛壬" },
				{ "更正斷詞列表", "匯出完整列表", "甲 乙\t甲乙\n沒有定位\n丙 丁\t丙丁\n", "甲 乙\t甲乙\n", "匯出新增組合", "庚 辛", "庚辛" } }) {
			Container panel = tab(list[0]);
			int n = rows(panel);
			SwingUtilities.invokeLater(() -> button(panel, "匯入").doClick());
			choose(text("import.txt", list[2]));
			// Three correction lines give only two rows because 沒有定位 has no tab, which matches the
			// count from the two dictionary lines.
			waitFor(() -> rows(panel) == n + 2 ? true : null);
			onEdt(() -> {
				JTable t = (JTable) find(panel, c -> c instanceof JTable);
				// The last imported row is deleted, so the export must hold the first import line
				// and nothing after it.
				t.setRowSelectionInterval(t.getRowCount() - 1, t.getRowCount() - 1);
				button(panel, "刪除").doClick();
				return null;
			});
			assertEquals(n + 1, rows(panel));
			File out = new File(text("x", "").getParentFile(), "out.txt");
			SwingUtilities.invokeLater(() -> button(panel, list[1]).doClick());
			choose(out);
			waitFor(() -> out.exists() && Librarys.getFileToString(out).contains(list[3]) ? true : null);
			assertFalse(Librarys.getFileToString(out).contains(list[2].substring(list[2].indexOf('\n') + 1)));
			closeTheOverwriteBox(panel, list[1], out);
			// A file that cannot be written is reported, and the new entry stays new.
			typeAndPress(panel, "新增", java.util.Arrays.copyOfRange(list, 5, list.length));
			SwingUtilities.invokeLater(() -> button(panel, list[4]).doClick());
			// A path inside a folder that does not exist cannot be written, which brings up the
			// SYLEVAN box.
			choose(new File(out.getParentFile(), "missing/out.txt"));
			answer("SYLEVAN", JOptionPane.OK_OPTION);
			// cells is the co-occurrence helper, reused here to read the list's table.
			assertTrue(SYLEVAN.LeftTabbedPane.CoOccurrenceToolsTest.cells(panel).contains("本次新增"));
		}
	}

	@Test
	void aCorrectionIsAppliedOnceInEachCorpus() throws Exception {
		typeAndPress(tab("更正斷詞列表"), "新增", "鵝", "白 鵝");
		File f = text("goose.txt", "一隻鵝。");
		importFiles(MainFrame.mReferenceCorpusFrame, 2, f);
		// Applied once, the correction turns 鵝 into 白 鵝; a second pass would produce 白 白 鵝.
		assertTrue(seg(MainFrame.mReferenceCorpusFrame, f).contains(" 白 鵝 ") && !seg(MainFrame.mReferenceCorpusFrame, f).contains("白 白"), seg(MainFrame.mReferenceCorpusFrame, f));
	}

	@Test
	void removeSelectedAndExportTheFileList() throws Exception {
		Container panel = tab("參照語料庫");
		File a = text("a.txt", "我們讀書。"), b = text("b.txt", "今天很好。");
		importFiles(MainFrame.mReferenceCorpusFrame, 2, a, b);
		int n = rows(panel);
		File out = new File(text("x", "").getParentFile(), "list.txt");
		SwingUtilities.invokeLater(() -> button(panel, "匯出檔案列表").doClick());
		choose(out);
		// The exported list must start with the table's header row.
		waitFor(() -> out.exists() && Librarys.getFileToString(out).startsWith("#\t標題\t詞\t段落\t") ? true : null);
		// b.txt segments into 今天 很 好 。, which is four words in one paragraph, and its row ends
		// with the file name and a line break.
		assertTrue(Librarys.getFileToString(out).matches("(?s).*b.txt\\t4\\t1\\t.*" + b.getName() + "\r?\n.*"));
		onEdt(() -> {
			JTable t = (JTable) find(panel, c -> c instanceof JTable);
			// b was imported last, so its row is the last one.
			t.setRowSelectionInterval(n - 1, n - 1);
			button(panel, "移除選擇文件").doClick();
			return null;
		});
		assertEquals(n - 1, rows(panel));
		assertEquals(null, seg(MainFrame.mReferenceCorpusFrame, b));
	}

	@Test
	void filesAddedToAFilledCorpusGetNewCodes() throws Exception {
		onEdt(() -> {
			// Emptying the reference corpus leaves the two files below as its only entries.
			MainFrame.mReferenceCorpusFrame.clear();
			return null;
		});
		File a = text("first.txt", "我們讀書。"), b = text("second.txt", "今天很好。");
		importFiles(MainFrame.mReferenceCorpusFrame, 2, a);
		importFiles(MainFrame.mReferenceCorpusFrame, 2, b);
		List<CorpusFile> files = MainFrame.mReferenceCorpusFrame.getCorpusFileList();
		// The second import must not reuse the first file's code, and the first file's plain text
		// must stay unchanged.
		assertNotEquals(files.get(0).getCode(), files.get(1).getCode());
		assertEquals("我們讀書。", Librarys.getFileToString(files.get(0).getPlainFile()));
	}

	@Test
	void aLaterSegmentationKeepsSegmentedAndEnglishFiles() throws Exception {
		File done = text("kept.txt", "老師 看 書 。\n"), en = text("kept-en.txt", "The students read books.\n");
		importFiles(MainFrame.mCorpusFrame, 1, done);
		// These files are imported with methods 1 and 3, and the later import with method 2 must
		// leave both segmented files untouched.
		importFiles(MainFrame.mCorpusFrame, 3, en);
		String enSeg = seg(MainFrame.mCorpusFrame, en);
		importFiles(MainFrame.mCorpusFrame, 2, text("later.txt", "我們讀書。"));
		assertTrue(seg(MainFrame.mCorpusFrame, done).startsWith("老師 看 書 。"));
		assertEquals(enSeg, seg(MainFrame.mCorpusFrame, en));
	}

	@Test
	void aFileThatFailsToSegmentSetsTheErrorCode() throws Exception {
		WordSegmentation ws = MainFrame.mCorpusFrame.mWordSegmentation;
		// ERR_CODE is static: a missing file must set it to 0 or more, and the next good run must
		// reset it to -1.
		ws.doMaximumMatch(new ArrayList<>(List.of(new File(text("x", "").getParentFile(), "missing.txt").getPath())), 1);
		assertTrue(WordSegmentation.ERR_CODE >= 0);
		ws.doMaximumMatch(new ArrayList<>(List.of(text("fine.txt", "讀書。").getPath())), 1);
		assertEquals(-1, WordSegmentation.ERR_CODE);
	}

	@Test
	void wordCountSkipsTheSpaceBeforeLineEnds() throws Exception {
		// Four words on the first line and two on the second make 6; the space before each CRLF is
		// not counted as a word.
		assertEquals(6, MainFrame.mCorpusFrame.countWords(text("count.txt", "我們 在 台北市 。 \r\n讀書 。 \r\n")));
	}

	@Test
	void crlfLinesSegmentAsLfLines() throws Exception {
		File lf = text("lf.txt", "老師 喜歡 語料庫 。\n\n學生 讀書 。\n"), crlf = text("crlf.txt", "老師 喜歡 語料庫 。\r\n\r\n學生 讀書 。\r\n");
		importFiles(MainFrame.mCorpusFrame, 2, lf, crlf);
		// Both line-end styles must give identical segmented text.
		assertEquals(seg(MainFrame.mCorpusFrame, lf), seg(MainFrame.mCorpusFrame, crlf));
	}

	@Test
	void englishResegmentationOutlivesALaterCorrectionRun() throws Exception {
		File f = text("reseg-en.txt", "老師讀書。");
		importFiles(MainFrame.mReferenceCorpusFrame, 2, f);
		// This is the plain file of the corpus entry, not the source file, and doSeg is given it
		// to segment again.
		String plain = MainFrame.mReferenceCorpusFrame.getCorpusFileList().stream().filter(c -> c.getSourceFile().equals(f)).findFirst().get().getPlainFile().getPath();
		// This resegments the file as English, and the later import with method 2 must not redo
		// it.
		onWorker(() -> MainFrame.mReferenceCorpusFrame.mWordSegmentation.doSeg(new ArrayList<>(List.of(plain)), WordSegmentation.TypeEngPunct));
		String enSeg = seg(MainFrame.mReferenceCorpusFrame, f);
		importFiles(MainFrame.mReferenceCorpusFrame, 2, text("after-en.txt", "今天很好。"));
		assertEquals(enSeg, seg(MainFrame.mReferenceCorpusFrame, f));
	}

	@Test
	void aDeletedDictionaryWordNoLongerSegments() throws Exception {
		Container panel = tab("詞典");
		typeAndPress(panel, "新增", "大學圖書館");
		File before = text("dict-before.txt", "大學圖書館很好。"), after = text("dict-after.txt", "大學圖書館很好。");
		importFiles(MainFrame.mCorpusFrame, 2, before);
		assertTrue(seg(MainFrame.mCorpusFrame, before).startsWith("大學圖書館 很"));
		onEdt(() -> {
			JTable t = (JTable) find(panel, c -> c instanceof JTable);
			// The entry just added is the last row, so this deletes 大學圖書館.
			t.setRowSelectionInterval(t.getRowCount() - 1, t.getRowCount() - 1);
			button(panel, "刪除").doClick();
			return null;
		});
		importFiles(MainFrame.mCorpusFrame, 2, after);
		// Without the entry, 大學圖書館 is split into 大學 圖書館.
		assertTrue(seg(MainFrame.mCorpusFrame, after).startsWith("大學 圖書館 很"));
	}

	@Test
	void bigramSegmentationKeepsSpecialWordsWholeAndEndsEveryLine() throws Exception {
		File f = text("special.txt", "我們讀書。今天\n他三點\n他五月\n三百多元。美元三百多元。\n台北市12號3樓。他讀abc。\n");
		// Each expected word carries its surrounding space or line break, so it must come out as
		// one whole token; 今天, 三點 and 五月 must also end their lines.
		importFiles(MainFrame.mReferenceCorpusFrame, 4, f);
		String seg = seg(MainFrame.mReferenceCorpusFrame, f);
		for (String word : new String[] { " 今天\n", " 三點\n", " 五月\n", "三百多元 ", "美元三百多元 ", "台北市12號3樓 ", " abc " })
			assertTrue(seg.contains(word), word + " in " + seg);
	}

	@Test
	void englishSegmentationEndsAQuestionOnceAndWritesNoTextForAMissingFile() throws Exception {
		File f = text("question.txt", "Why? Yes.");
		importFiles(MainFrame.mReferenceCorpusFrame, 3, f);
		// The question mark ends its sentence only once, so a single CRLF follows it rather than
		// two.
		assertTrue(seg(MainFrame.mReferenceCorpusFrame, f).startsWith("Why ? \r\nYes ."), seg(MainFrame.mReferenceCorpusFrame, f));
		File missing = new File(f.getParentFile(), "missing-en.txt");
		onWorker(() -> MainFrame.mReferenceCorpusFrame.mWordSegmentation.doSeg(new ArrayList<>(List.of(missing.getPath())), WordSegmentation.TypeEngPunct));
		// A missing input must leave a segmented text that reads as blank once trimmed.
		assertEquals("", Librarys.getFileToString(MainFrame.mWorkspaceManager.getSegPath(MainFrame.mReferenceCorpusFrame.mCorpusType) + missing.getName()).trim());
	}

	@Test
	void correctionsApplyAtAParagraphStart() throws Exception {
		typeAndPress(tab("更正斷詞列表"), "新增", "中文 文章", "中文文章");
		File f = text("para.txt", "老師讀書。\n\n中文文章很好。");
		importFiles(MainFrame.mCorpusFrame, 2, f);
		// The correction must also apply to the first words after the blank line.
		assertTrue(seg(MainFrame.mCorpusFrame, f).contains("\n中文文章 很"), seg(MainFrame.mCorpusFrame, f));
	}
}
