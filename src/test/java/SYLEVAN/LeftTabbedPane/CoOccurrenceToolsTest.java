/*
 * Drives the co-occurrence tabs of the running program as a user would. Each helper finds a
 * component inside a tab's container and acts on it on the event thread. Each test fills fields,
 * presses a button and then waits for the tab's table to show the expected text. The program is
 * started once and the two imported texts stay loaded for the whole class, so every test sees the
 * corpus and settings left by earlier ones and restores what it changes in finally blocks. The
 * other GUI tests import these public static helpers too.
 */
package SYLEVAN.LeftTabbedPane;

import static SYLEVAN.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SYLEVAN.MainFrame;

import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class CoOccurrenceToolsTest {
	@BeforeAll
	static void startProgram() throws Exception {
		start();
		importFiles(MainFrame.mCorpusFrame, 1, text("co1.txt", "我 愛 你 。\n\n你 愛 貓 。\n"), text("co2.txt", "我 愛 貓 。\n"));
	}

	public static JTable table(Container panel) throws Exception {
		return onEdt(() -> (JTable) find(panel, c -> c instanceof JTable));
	}

	/** Every cell of the table, tab-separated, one row a line; "" while a worker is refilling it. */
	public static String cells(Container panel) throws Exception {
		JTable t = table(panel);
		return onEdt(() -> {
			StringBuilder s = new StringBuilder();
			try {
				for (int r = 0; r < t.getRowCount(); r++) {
					// Every cell, the last one included, is followed by a tab. A row [1, 2, "我 愛
					// "] therefore reads "1\t2\t我 愛 \t\n", and tests can match a whole cell as
					// "\t2\t我 愛 \t".
					for (int c = 0; c < t.getColumnCount(); c++)
						s.append(t.getValueAt(r, c)).append('\t');
					s.append('\n');
				}
			} catch (IndexOutOfBoundsException e) {
				// The program's workers refill some tables off the event thread; read again later.
				return "";
			}
			return s.toString();
		});
	}

	public static void fill(Container panel, String... texts) throws Exception {
		onEdt(() -> {
			List<java.awt.Component> fields = new ArrayList<>();
			// ArrayList.add returns true, so the predicate is false for every field. The search
			// never settles on one field and instead collects each JTextField in the order it
			// visits them.
			find(panel, c -> c instanceof JTextField && !fields.add(c));
			// The i-th text goes to the i-th field found, and null leaves that field as it is; for
			// example, fill(col, "你", "2", "") sets the first three fields.
			for (int i = 0; i < texts.length; i++)
				if (texts[i] != null)
					((JTextField) fields.get(i)).setText(texts[i]);
			return null;
		});
	}

	/** Picks the item in the panel's combo box that offers it. */
	public static void select(Container panel, String item) throws Exception {
		onEdt(() -> {
			// The cast assumes every combo box in the panel uses a DefaultComboBoxModel;
			// getIndexOf picks the box whose model holds the item.
			JComboBox<?> box = (JComboBox<?>) find(panel, c -> c instanceof JComboBox && ((DefaultComboBoxModel<?>) ((JComboBox<?>) c).getModel()).getIndexOf(item) >= 0);
			box.setSelectedItem(item);
			return null;
		});
	}

	public static void press(Container panel, String button) throws Exception {
		onEdt(() -> {
			// doClick runs the button's listeners on the event thread before it returns, so a
			// listener that opens a modal dialog would block here. Tests press such buttons
			// through SwingUtilities.invokeLater instead.
			button(panel, button).doClick();
			return null;
		});
	}

	public static void check(Container panel, String box, boolean on) throws Exception {
		// The box is matched by its exact text, and setSelected changes its state without firing
		// an action event.
		onEdt(() -> {
			((JCheckBox) find(panel, c -> c instanceof JCheckBox && box.equals(((JCheckBox) c).getText()))).setSelected(on);
			return null;
		});
	}

	/**
	 * The second field sets how many words each listed row holds: "2" gives rows like 我 愛 and " 3"
	 * gives three-word rows, so surrounding spaces are accepted. "x" must bring up the 錯誤 box,
	 * which answer closes.
	 */
	@Test
	void collocationsCountGramsWithAndWithoutAQuery() throws Exception {
		Container col = tab("搭配詞");
		fill(col, "", "2", "");
		press(col, "執行");
		waitFor(() -> cells(col).contains("\t2\t我 愛 \t") ? true : null);
		fill(col, "你", "2", "");
		press(col, "執行");
		waitFor(() -> cells(col).contains("\t1\t愛 你 \t") ? true : null);
		fill(col, "愛", "1", "1");
		press(col, "執行");
		waitFor(() -> cells(col).contains("\t1\t我 愛 你 \t") ? true : null);
		fill(col, "", " 3", "");
		press(col, "執行");
		waitFor(() -> cells(col).contains("\t1\t愛 你 。 \t") ? true : null);
		fill(col, "", "x", "");
		press(col, "執行");
		answer("錯誤", javax.swing.JOptionPane.OK_OPTION);
	}

	@Test
	void coOccurrenceListsScoredPairsAndFollowsTheMeasure() throws Exception {
		Container co = tab("共現組合");
		fill(co, "0", "-100");
		select(co, "dice coefficient");
		press(co, "開始尋找");
		waitFor(() -> cells(co).contains("愛 我") || cells(co).contains("我 愛") ? true : null);
		select(co, "t_score");
		// This is captured after choosing t_score but before running it, so the wait ends only
		// once the new measure has refilled the table.
		String before = cells(co);
		press(co, "開始尋找");
		waitFor(() -> !cells(co).equals(before) ? true : null);

		// A private Clipboard keeps the copied rows away from the system clipboard.
		Clipboard clip = new Clipboard("test");
		JTable t = table(co);
		onEdt(() -> {
			t.setRowSelectionInterval(0, 0);
			t.getTransferHandler().exportToClipboard(t, clip, TransferHandler.COPY);
			return null;
		});
		assertTrue(((String) clip.getData(DataFlavor.stringFlavor)).startsWith("[CoOccurrence]\n"));
	}

	@Test
	void coOccurrenceRepaintsTheHeaderWithTheNewMeasure() throws Exception {
		Container co = tab("共現組合");
		fill(co, "0", "-100");
		select(co, "z_score");
		JTableHeader header = table(co).getTableHeader();
		// The pause gives earlier repaints time to finish, so any dirty region seen below comes
		// from this click.
		Thread.sleep(500);
		// Clicking and reading the dirty region inside one event-thread task means no paint can
		// run in between and clear it.
		assertTrue(onEdt(() -> {
			button(co, "開始尋找").doClick();
			return !RepaintManager.currentManager(header).getDirtyRegion(header).isEmpty();
		}));
	}

	@Test
	void coOccurrenceWithoutACorpusShowsNothing() throws Exception {
		Container co = tab("共現組合");
		String wf = MainFrame.mCorpusFrame.WordFreqFile;
		MainFrame.mCorpusFrame.WordFreqFile = wf + ".missing";
		try {
			fill(co, "1", "0");
			press(co, "開始尋找");
			// This is checked straight after the press, with no wait: when the word frequency file
			// is missing, the table must stay empty.
			assertEquals(0, table(co).getRowCount());
		} finally {
			// The path is restored in finally because the frame is shared by every later test.
			MainFrame.mCorpusFrame.WordFreqFile = wf;
		}
	}

	@Test
	void aWordFrequencyFileWithoutTheSectionColumnHidesTheLoadingFrame() throws Exception {
		Container co = tab("共現組合");
		String wf = MainFrame.mCorpusFrame.WordFreqFile;
		// This frequency file has lines of only two columns.
		MainFrame.mCorpusFrame.WordFreqFile = text("short.txt", "N\t3\n我\t1\n").getPath();
		try {
			fill(co, "0", "-100");
			press(co, "開始尋找");
			// The pause lets the loading frame appear before the test waits for it to be gone.
			Thread.sleep(300);
			waitFor(() -> window(w -> w instanceof SYLEVAN.LoadingFrame) == null ? true : null);
		} finally {
			MainFrame.mCorpusFrame.WordFreqFile = wf;
		}
	}

	@Test
	void coOccurrenceSkipsLemmaKeysThatHaveNoCount() throws Exception {
		importFiles(MainFrame.mCorpusFrame, 1, text("walk.txt", "they walked home .\n"));
		// This makes walk the key for walked and walks; with 忽略變形 on, the run must still list
		// home.
		onFx(() -> MainFrame.mEngSameWordDiffTense.applyEditing("", "walk", "walked\nwalks"));
		Container tf = tab("詞頻列表"), co = tab("共現組合");
		check(tf, "忽略變形", true);
		try {
			assertTrue(MainFrame.mTermFreqList.isWordExist("walk"));
			fill(co, "0", "-100");
			select(co, "MI");
			press(co, "開始尋找");
			waitFor(() -> cells(co).contains("home") ? true : null);
		} finally {
			check(tf, "忽略變形", false);
		}
	}

	@Test
	void observationWordsAreAddedSwitchedAndDeleted() throws Exception {
		Container obs = tab("共現觀察");
		typeAndPress(obs, "新增", "貓咪");
		assertTrue(MainFrame.mCoOccurrenceObservation.getCoOccurrenceObservationList().contains("貓咪"));
		JTable t = table(obs);
		// The row holding 貓咪 is found by scanning every column, since its position depends on
		// entries added earlier.
		int row = onEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				for (int c = 0; c < t.getColumnCount(); c++)
					if ("貓咪".equals(t.getValueAt(r, c)))
						return r;
			return -1;
		});
		onEdt(() -> {
			// Clearing the check box in column 0 takes the word out of the observation list.
			t.setValueAt(false, row, 0);
			return null;
		});
		assertFalse(MainFrame.mCoOccurrenceObservation.getCoOccurrenceObservationList().contains("貓咪"));
		onEdt(() -> {
			t.setRowSelectionInterval(row, row);
			button(obs, "刪除").doClick();
			return null;
		});
		// After deletion, the word must be absent from column 1 of every row.
		assertEquals(-1, onEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				if ("貓咪".equals(t.getValueAt(r, 1)))
					return r;
			return -1;
		}));
	}
}
