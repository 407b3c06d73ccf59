/*
 * Builds a Swing panel that compares word frequencies in a subject corpus with those in a
 * reference corpus and lists a keyness score for each word. readCorpusTermFreqData loads one
 * corpus from a tab-separated file, and mapKeynessData merges both lists into KeynessDataMap;
 * mapCategoryKeynessData can fold words into category totals in CategoryKeynessDataMap. Stop words
 * and English inflected forms are moved out of whichever map the category box selects into the
 * holders stopwordKeyness, tenseKeyness and lemmaMap, and are put back when a box is cleared, so
 * the enable and restore calls must stay paired. getCurrentDataMap picks the active map and
 * filters it by display mode, and export writes those same rows as tab or CSV text.
 */
package SYLEVAN.LeftTabbedPane.Keyness;

import SYLEVAN.CSVFileFilter;
import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;
import SYLEVAN.RightTabbedPane.Category.TextFileFilter;
import SYLEVAN.RightTabbedPane.StopWords.StopWordsList;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * The item listener and the helper methods share the maps, holders and totals below, and each
 * helper works on the map chosen by the category box at the time of the call.
 */
public class Keyness {
	private final JPanel mPanel;
	private final JScrollPane mScrollPane;
	private final JTable mKeynessWordsTable;
	private final KeynessWordsTableModel mKeynessWordsTableModel;
	private final TableRowSorter<KeynessWordsTableModel> mSorter;
	private final JLabel mLabel;

	private final JComboBox<String> keynessSelectComboBox;
	private final JComboBox<String> displayModeComboBox;
	private final JCheckBox stopWordCheckBox;
	private final JCheckBox CategoryCheckBox;
	private final JCheckBox engMorphCheckBox;
	
	/**
	 * Holds a single key, column 6 descending, which is re-applied after every rebuild so the
	 * table always returns to that order.
	 */
	private final ArrayList<RowSorter.SortKey> dafaultSortKey;

	/**
	 * Serves as the header row for both export formats; each row writes nine values in this same
	 * order.
	 */
	private final String[] exportTitles = { "Word", "SubCorpusFreq", "SubCorpusPercent", "RefCorpusFreq",
			"RefCorpusPercent", "Keyness_log-likelihood", "P_Value_log-likelihood", "Keyness_chi-square",
			"P_Value_chi-square" };

	private final JSylevanButton bExport;

	/**
	 * Holds stop-word entries removed from the active map, keyed by word, so that disableStopwords
	 * can put them back.
	 */
	private final HashMap<String, KeynessData> stopwordKeyness;

	public enum CorpusKind {
		SubjectCorpus, ReferenceCorpus
	}

	/**
	 * The selected index is copied into the table model's keynessKind; the export titles list the
	 * two measures in this same order for the getKeyness and getP_Value arguments 0 and 1.
	 */
	public static final String[] sKeynessType = { "log-likelihood", "Chi-square" };
	/**
	 * getCurrentDataMap reads only the index: 1 keeps positive rows, 2 keeps negative rows, and
	 * any other index keeps all rows.
	 */
	public static final String[] sDisplayMode = { "正負向皆顯示", "只顯示正向", "只顯示負向" };

	/**
	 * Each list holds one corpus's rows as read from its file; a reload replaces the list object
	 * instead of clearing it.
	 */
	protected ArrayList<TermFreqData> SubjectCorpusTermFreqDataList, ReferenceCorpusTermFreqDataList;
	/**
	 * KeynessDataMap holds one entry per word; CategoryKeynessDataMap holds the category totals
	 * followed by the words not in any category; CurrentDisplayedDataMap is the map last handed
	 * out.
	 */
	protected LinkedHashMap<String, KeynessData> KeynessDataMap,CategoryKeynessDataMap,CurrentDisplayedDataMap;

	/**
	 * tenseKeyness holds the original entries taken out during morph merging; lemmaMap holds the
	 * new summed base-form entries.
	 */
	private final LinkedHashMap<String, KeynessData> tenseKeyness;
	private final LinkedHashMap<String, KeynessData> lemmaMap;

	/**
	 * These are read from the first line of each file and passed as corpus sizes to every
	 * calculateKeyness call.
	 */
	protected int totalSubCorpusTermCount, totalRefCorpusTermCount;
	/**
	 * Compared with the category list's timestamp so category totals are rebuilt only after that
	 * list changes; epoch 0 forces a rebuild on the next category tick.
	 */
	private Timestamp lastCategoryTimeStamp;

	private final KeynessWordsItemListener mKeynessWordsItemListener;
	private final KeynessColumnCellRenderer mKeynessColumnCellRenderer;

	public Keyness(JPanel mainPanel) {
		if (SylevanMain.verboseLog) {
			System.err.println("[INFO] [Keyness] initializing.");
		}
		mPanel = mainPanel;
		mLabel = new JLabel("    keyness:");
		mLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		keynessSelectComboBox = new JComboBox<>(sKeynessType);

		displayModeComboBox = new JComboBox<>(sDisplayMode);

		stopWordCheckBox = new JCheckBox("啟用停用詞");
		CategoryCheckBox = new JCheckBox("啟用同類詞");
		engMorphCheckBox = new JCheckBox("忽略變形");

		mKeynessWordsTable = new JTable();
		// The model receives both the table and this instance.
		mKeynessWordsTableModel = new KeynessWordsTableModel(mKeynessWordsTable, this);
		mKeynessWordsTable.setModel(mKeynessWordsTableModel);
		mKeynessColumnCellRenderer = new KeynessColumnCellRenderer(this);
		mSorter = new TableRowSorter<>(mKeynessWordsTableModel);

		mScrollPane = new JScrollPane(mKeynessWordsTable);

		bExport = new JSylevanButton("匯出");

		lastCategoryTimeStamp = new Timestamp(System.currentTimeMillis());

		SubjectCorpusTermFreqDataList = new ArrayList<>(0);
		ReferenceCorpusTermFreqDataList = new ArrayList<>(0);
		KeynessDataMap = new LinkedHashMap<>();
		CategoryKeynessDataMap = new LinkedHashMap<>();
		stopwordKeyness = new HashMap<>(0);
		tenseKeyness = new LinkedHashMap<>();
		lemmaMap = new LinkedHashMap<>();

		mKeynessWordsItemListener = new KeynessWordsItemListener();

		// Column 6 is also given KeynessComparator in setAttribute, so the default sort uses that
		// comparator.
		RowSorter.SortKey s = new RowSorter.SortKey(6, SortOrder.DESCENDING);
		dafaultSortKey = new ArrayList<>(0);
		dafaultSortKey.add(s);

		// setAttribute sets renderers and sorting on the columns of the model assigned above, so
		// it must run after the model is set.
		setUI();
		setAttribute();
	}

	private void setUI() {
		mPanel.setLayout(new GridBagLayout());

		// The top row has five equal cells: keyness type with its label, display mode, and the
		// three option boxes.
		JPanel top = new JPanel(new GridLayout(1, 5));
		JPanel topLeft = new JPanel(new BorderLayout());
		top.add(topLeft);
		topLeft.add(mLabel, BorderLayout.WEST);
		topLeft.add(keynessSelectComboBox, BorderLayout.CENTER);
		top.add(displayModeComboBox);
		top.add(stopWordCheckBox);
		top.add(CategoryCheckBox);
		top.add(engMorphCheckBox);

		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(bExport, BorderLayout.WEST);

		mPanel.add(top, Librarys.makeGrid(0, 0, 1, 1, 5, 0));

		mPanel.add(mScrollPane, Librarys.makeGrid(0, 1, 5, 1, 5, 100));
		mPanel.add(bottom, Librarys.makeGrid(0, 2, 0, 0, 0, 0));

	}

	private void setAttribute() {

		mKeynessWordsTable.getTableHeader().setReorderingAllowed(false);
		mKeynessWordsTable.setRowSorter(mSorter);

		// Columns 0 through 7 inclusive get the shared renderer; the model must expose at least
		// eight columns, or getColumn throws.
		for (int i = 0; i <= 7; i++)
			mKeynessWordsTable.getColumnModel().getColumn(i).setCellRenderer(mKeynessColumnCellRenderer);

		// This is queued on the event thread, so it runs after the loop above and replaces column
		// 1's shared renderer with a left-aligned one.
		SwingUtilities.invokeLater(() -> {

			KeynessColumnCellRenderer tmp = new KeynessColumnCellRenderer(this);
			tmp.setHorizontalAlignment(SwingConstants.LEFT);
			mKeynessWordsTable.getColumnModel().getColumn(1).setCellRenderer(tmp);
		});

		setColumnSize();

		mSorter.setComparator(6, new KeynessComparator());
		// Column 0 is excluded from sorting, so clicking its header leaves the order unchanged.
		mSorter.setSortable(0, false);

		displayModeComboBox.addItemListener(mKeynessWordsItemListener);
		stopWordCheckBox.addItemListener(mKeynessWordsItemListener);
		CategoryCheckBox.addItemListener(mKeynessWordsItemListener);
		keynessSelectComboBox.addItemListener(mKeynessWordsItemListener);
		engMorphCheckBox.addItemListener(mKeynessWordsItemListener);
		bExport.addActionListener(e -> exportFromKeyness());
	}

	/**
	 * Only columns 0 and 2 to 5 get minimum and preferred widths; the other columns keep the table
	 * defaults.
	 */
	private void setColumnSize() {
		mKeynessWordsTable.getColumnModel().getColumn(0).setMinWidth(50);
		mKeynessWordsTable.getColumnModel().getColumn(0).setPreferredWidth(85);

		mKeynessWordsTable.getColumnModel().getColumn(2).setMinWidth(80);
		mKeynessWordsTable.getColumnModel().getColumn(2).setPreferredWidth(120);

		mKeynessWordsTable.getColumnModel().getColumn(3).setMinWidth(80);
		mKeynessWordsTable.getColumnModel().getColumn(3).setPreferredWidth(120);

		mKeynessWordsTable.getColumnModel().getColumn(4).setMinWidth(80);
		mKeynessWordsTable.getColumnModel().getColumn(4).setPreferredWidth(120);

		mKeynessWordsTable.getColumnModel().getColumn(5).setMinWidth(80);
		mKeynessWordsTable.getColumnModel().getColumn(5).setPreferredWidth(120);
	}

	/**
	 * Keyness needs both corpora, so nothing is computed until both lists are non-empty; until
	 * then no rows are shown. Category rows are rebuilt now while the category box is on, else on
	 * its next tick. Rows held back for the previous corpus are dropped, and the ticked boxes are
	 * applied to the new rows.
	 */
	private void importCorpusDone() {
		stopwordKeyness.clear();
		tenseKeyness.clear();
		lemmaMap.clear();
		if (SubjectCorpusTermFreqDataList.size() == 0 || ReferenceCorpusTermFreqDataList.size() == 0) {
			KeynessDataMap.clear();
			CategoryKeynessDataMap.clear();
			mKeynessWordsTableModel.fireTableDataChanged();
			return;
		}
		mapKeynessData();
		if (CategoryCheckBox.isSelected()) {
			mapCategoryKeynessData();
		} else {
			lastCategoryTimeStamp = new Timestamp(0);
		}
		// The morph merge runs before stop words are removed, so stop words are matched against
		// the merged keys; an inflected stop word already folded into its base form is not found.
		if (engMorphCheckBox.isSelected()) {
			toggleTense(CategoryCheckBox.isSelected());
		}
		if (stopWordCheckBox.isSelected()) {
			enableStopwords(CategoryCheckBox.isSelected());
		}
		mKeynessWordsTableModel.fireTableDataChanged();
		mSorter.setSortKeys(dafaultSortKey);
	}

	/**
	 * The first line's second tab field is the corpus total; each later line is word TAB
	 * frequency, so "the\t120" becomes TermFreqData("the", 120). Any read or parse failure ends
	 * reading silently, the rows added before it are kept, and importCorpusDone still runs.
	 */
	public void readCorpusTermFreqData(String path, CorpusKind cor) {
		ArrayList<TermFreqData> temp;
		if (cor == CorpusKind.SubjectCorpus) {
			// Only the chosen corpus is reset; the other list and its total stay as they were.
			SubjectCorpusTermFreqDataList = new ArrayList<>(0);
			temp = SubjectCorpusTermFreqDataList;
			totalSubCorpusTermCount = 0;
		} else {
			ReferenceCorpusTermFreqDataList = new ArrayList<>(0);
			temp = ReferenceCorpusTermFreqDataList;
			totalRefCorpusTermCount = 0;
		}

		try {
			BufferedReader mbr = new BufferedReader(
					new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
			/* 第一行的第二欄為總詞數 */
			if (mbr.ready()) {
				String[] firstLine = mbr.readLine().split("\t");
				if (cor == CorpusKind.SubjectCorpus) {
					totalSubCorpusTermCount = Integer.parseInt(firstLine[1]);
				} else {
					totalRefCorpusTermCount = Integer.parseInt(firstLine[1]);
				}
			}
			while (mbr.ready()) {
				String[] s = mbr.readLine().split("\t");
				int term = Integer.parseInt(s[1]);
				temp.add(new TermFreqData(s[0], term));
			}
			mbr.close();
		} catch (Exception e) {

		}

		importCorpusDone();
	}

	/**
	 * Subject words are inserted first in file order, followed by words found only in the
	 * reference list. A word repeated within one list keeps its last frequency. Every entry is
	 * then scored against the two totals.
	 */
	private void mapKeynessData() {
		KeynessDataMap.clear();
		for (TermFreqData t : SubjectCorpusTermFreqDataList) {
			KeynessData p = new KeynessData(t.getWord());
			p.setSubCorpusFreq(t.getTermFreq());
			KeynessDataMap.put(p.getWord(), p);
		}
		for (TermFreqData t : ReferenceCorpusTermFreqDataList) {
			KeynessData p = KeynessDataMap.get(t.getWord());
			if (p == null) {
				p = new KeynessData(t.getWord());
				p.setRefCorpusFreq(t.getTermFreq());
				KeynessDataMap.put(p.getWord(), p);
			} else {
				p.setRefCorpusFreq(t.getTermFreq());
				// LinkedHashMap.replace keeps the key's original position, so insertion order is
				// not disturbed.
				KeynessDataMap.replace(p.getWord(), p);
			}
		}
		for (String pKey : KeynessDataMap.keySet()) {
			KeynessData p = KeynessDataMap.get(pKey);
			p.calculateKeyness(totalSubCorpusTermCount, totalRefCorpusTermCount);
			KeynessDataMap.replace(pKey, p);
		}
		CurrentDisplayedDataMap = KeynessDataMap;

	}

	/**
	 * Works on a shallow clone, so KeynessDataMap keeps every word while matched words are removed
	 * from the clone. A word listed in two categories counts only toward the first, and a category
	 * with no matching words gets 0 and 0. For example, "run" (sub 3, ref 5) plus "jog" (sub 1,
	 * ref 0) gives the category sub 4, ref 5.
	 */
	private void mapCategoryKeynessData() {

		CategoryKeynessDataMap.clear();
		LinkedHashMap<String, KeynessData> Clone_KeynessDataMap = (LinkedHashMap<String, KeynessData>) KeynessDataMap
				.clone();
		ArrayList<Category> Clone_CategoryList = MainFrame.mCategoryList.getCategoryList();
		for (Category c : Clone_CategoryList) {
			KeynessData c_kd = new KeynessData(c.getName());
			int subCategoryTermFreq = 0, refCategoryTermFreq = 0;
			for (CategoryWord cw : c.getCategoryWordsArrayList()) {
				String cw_name = cw.getName();
				KeynessData cw_kd = Clone_KeynessDataMap.get(cw_name);

				if (cw_kd != null) {
					subCategoryTermFreq += cw_kd.getSubCorpusFreq();
					refCategoryTermFreq += cw_kd.getRefCorpusFreq();
					Clone_KeynessDataMap.remove(cw_name);
				}

			}
			c_kd.setSubCorpusFreq(subCategoryTermFreq);
			c_kd.setRefCorpusFreq(refCategoryTermFreq);
			c_kd.calculateKeyness(totalSubCorpusTermCount, totalRefCorpusTermCount);

			CategoryKeynessDataMap.put(c_kd.getWord(), c_kd);
		}
		// The unmatched words follow the categories; a leftover word with the same text as a
		// category name overwrites that category's entry.
		CategoryKeynessDataMap.putAll(Clone_KeynessDataMap);
		CurrentDisplayedDataMap = CategoryKeynessDataMap;

	}

	/**
	 * Only stop words whose status is true and that exist in the map are moved. A duplicate stop
	 * word finds nothing the second time and is skipped.
	 */
	private void enableStopwords(boolean category) {
		LinkedHashMap<String, KeynessData> tempMap = category ? CategoryKeynessDataMap : KeynessDataMap;
		for (StopWordsList sw : MainFrame.mStopWords.mStopWords) {
			if (sw.getStatus()) {
				KeynessData temp = tempMap.get(sw.getStopWords());
				if (temp == null)
					continue;
				stopwordKeyness.put(sw.getStopWords(), temp);
				tempMap.remove(sw.getStopWords());
			}
		}

	}

	private void disableStopwords(boolean category) {
		LinkedHashMap<String, KeynessData> tempMap = category ? CategoryKeynessDataMap : KeynessDataMap;
		// Iterates over a copy of the keys, so removing entries from stopwordKeyness inside the
		// loop does not disturb the iteration.
		for (String key : new ArrayList<>(stopwordKeyness.keySet())) {
			tempMap.put(key, stopwordKeyness.get(key));
			stopwordKeyness.remove(key);
		}
		stopwordKeyness.clear();
	}

	/**
	 * An existing key gets both counts added and its score recalculated. A new key gets a fresh
	 * entry with copied counts, so lemmaMap never shares objects with the source map. For example,
	 * "ran" 2/1 plus "runs" 3/0 gives "run" 5/1.
	 */
	private void addToMap(LinkedHashMap<String, KeynessData> map, String key, KeynessData data) {
		if (map.containsKey(key)) {
			map.get(key).setSubCorpusFreq(map.get(key).getSubCorpusFreq() + data.getSubCorpusFreq());
			map.get(key).setRefCorpusFreq(map.get(key).getRefCorpusFreq() + data.getRefCorpusFreq());
			map.get(key).calculateKeyness(totalSubCorpusTermCount, totalRefCorpusTermCount);
		} else {
			KeynessData keynessData = new KeynessData(key);
			keynessData.setSubCorpusFreq(data.getSubCorpusFreq());
			keynessData.setRefCorpusFreq(data.getRefCorpusFreq());
			keynessData.calculateKeyness(totalSubCorpusTermCount, totalRefCorpusTermCount);
			map.put(key, keynessData);
		}
	}

	/**
	 * With the box on, each inflected form in the map is moved to tenseKeyness and its counts are
	 * added to its base form in lemmaMap, then the base-form entries are put into the map. A base
	 * form found in the map itself is held in tenseKeyness too and adds its own counts. With the
	 * box off, the base-form keys are removed and the held forms are put back. Both holders are
	 * then emptied.
	 */
	private void toggleTense(boolean categorySelected) {
		LinkedHashMap<String, KeynessData> sourceMap = categorySelected ? CategoryKeynessDataMap : KeynessDataMap;
		LinkedHashMap<String, String> mapKeyByMorph = MainFrame.mEngSameWordDiffTense.getEngMorphMapKeyByMorph();

		if (engMorphCheckBox.isSelected()) {
			/* 將變形詞合併至其原形 */
			for (String key : new ArrayList<>(sourceMap.keySet())) {
				if (mapKeyByMorph.containsKey(key)) {
					tenseKeyness.put(key, sourceMap.get(key));
					addToMap(lemmaMap, mapKeyByMorph.get(key), sourceMap.get(key));
					sourceMap.remove(key);
				}
			}
			// A base form that is already in the map stays there, but the putAll below overwrites
			// it with the summed entry. For example, "run" 4/2 plus the earlier 5/1 gives 9/3,
			// while the original 4/2 object is kept in tenseKeyness for restoring.
			for (String lemma : lemmaMap.keySet()) {
				if (sourceMap.containsKey(lemma)) {
					tenseKeyness.put(lemma, sourceMap.get(lemma));
					addToMap(lemmaMap, lemma, sourceMap.get(lemma));
				}
			}
			sourceMap.putAll(lemmaMap);
		} else {
			restoreTenseForms(sourceMap);
		}
	}

	/**
	 * Removes the base-form keys from the map, puts the held forms back and empties both holders.
	 */
	private void restoreTenseForms(LinkedHashMap<String, KeynessData> map) {
		for (String key : lemmaMap.keySet()) {
			map.remove(key);
		}
		// The base-form keys are removed before the held entries are put back, so a base form
		// returns with its own counts rather than the merged ones.
		map.putAll(tenseKeyness);
		tenseKeyness.clear();
		lemmaMap.clear();
	}

	/**
	 * Doubles each quote and wraps the value in quotes, so a"b becomes "a""b"; numbers are quoted
	 * as well.
	 */
	private String toCSVElement(Object obj) {
		String str = obj.toString();
		if (str.contains("\"")) {
			str = str.replace("\"", "\"\"");
		}
		return "\"" + str + "\"";
	}

	private String getCSVString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < exportTitles.length - 1; i++) {
			stringBuilder.append(toCSVElement(exportTitles[i])).append(",");
		}
		stringBuilder.append(toCSVElement(exportTitles[exportTitles.length - 1])).append("\n");

		LinkedHashMap<String, KeynessData> map = getCurrentDataMap();
		for (String key : map.keySet()) {
			KeynessData element = map.get(key);
			// A negative-keyness row gets a "-" prefix on the text of both measures and both
			// p-values.
			stringBuilder.append(toCSVElement(element.getWord())).append(",")
					.append(toCSVElement(element.getSubCorpusFreq())).append(",")
					.append(toCSVElement(element.getSubCorpusPercent())).append(",")
					.append(toCSVElement(element.getRefCorpusFreq())).append(",")
					.append(toCSVElement(element.getRefCorpusPercent())).append(",")
					.append(toCSVElement((element.isPositiveKeyness() ? "" : "-") + element.getKeyness(0)))
					.append(",").append(toCSVElement((element.isPositiveKeyness() ? "" : "-") + element.getP_Value(0)))
					.append(",").append(toCSVElement((element.isPositiveKeyness() ? "" : "-") + element.getKeyness(1)))
					.append(",").append(toCSVElement((element.isPositiveKeyness() ? "" : "-") + element.getP_Value(1)))
					.append("\n");

		}
		return stringBuilder.toString();
	}

	private void exportFromKeyness() {
		JFileChooser mFileChooser = new JFileChooser();
		mFileChooser.addChoosableFileFilter(new CSVFileFilter());
		mFileChooser.addChoosableFileFilter(new TextFileFilter());
		mFileChooser.setAcceptAllFileFilterUsed(false);
		// The dialog runs before the text is built, so the filter chosen in it decides the format
		// even when the save is cancelled.
		int returnValue = mFileChooser.showSaveDialog(null);
		mFileChooser.setMultiSelectionEnabled(false);
		LinkedHashMap<String, KeynessData> map = getCurrentDataMap();
		StringBuilder stringBuilder = new StringBuilder();
		// Tab format: each line, including the header, ends with a tab before the newline.
		if (mFileChooser.getFileFilter() instanceof TextFileFilter) {
			/* 建立標題 */
			for (String title : exportTitles) {
				stringBuilder.append(title).append("\t");
			}
			stringBuilder.append("\n");
			/* 寫入資料 */
			for (String key : map.keySet()) {
				KeynessData element = map.get(key);
				stringBuilder.append(element.getWord()).append("\t").append(element.getSubCorpusFreq()).append("\t")
						.append(element.getSubCorpusPercent()).append("\t").append(element.getRefCorpusFreq())
						.append("\t").append(element.getRefCorpusPercent()).append("\t")
						.append(element.isPositiveKeyness() ? "" : "-").append(element.getKeyness(0)).append("\t")
						.append(element.isPositiveKeyness() ? "" : "-").append(element.getP_Value(0)).append("\t")
						.append(element.isPositiveKeyness() ? "" : "-").append(element.getKeyness(1)).append("\t")
						.append(element.isPositiveKeyness() ? "" : "-").append(element.getP_Value(1)).append("\t\n");

			}
		} else /* CSVFileFilter */ {
			stringBuilder = new StringBuilder(getCSVString());
		}
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			File file = mFileChooser.getSelectedFile();
			// When there is no extension, the chosen filter's description with every '*' removed
			// is appended to the path; a description of "*.csv" would add ".csv".
			if (Librarys.getExtension(file).equals("")) {
				file = new File(file.getPath() + mFileChooser.getFileFilter().getDescription().replace("*", ""));
			}
			if (file.exists()) {
				int isRewrite = JOptionPane.showConfirmDialog(null, "該檔案已存在，是否覆寫？", "SYLEVAN", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				// Closing the box keeps the file too.
				if (isRewrite != JOptionPane.YES_OPTION)
					return;
			}
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);

				/* 寫入UTF-8 BOM */
				byte[] uft8bom = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
				// The three BOM bytes are written before the UTF-8 text.
				fileOutputStream.write(uft8bom);

				fileOutputStream.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
				fileOutputStream.close();
			} catch (IOException ex) {
				JOptionPane.showConfirmDialog(null, "檔案路徑不存在或無法使用!", "SYLEVAN", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE);
			}

		}

	}
	
	/**
	 * Display mode 0 returns the live map itself, so the caller sees later edits to it. Modes 1
	 * and 2 build a new map, in the same key order, holding only entries whose isPositiveKeyness
	 * matches. CurrentDisplayedDataMap is replaced on every call.
	 */
	protected LinkedHashMap<String,KeynessData> getCurrentDataMap(){
		CurrentDisplayedDataMap = new LinkedHashMap<>(0);
		boolean isPositive;
		switch(displayModeComboBox.getSelectedIndex()) {
		case 1:isPositive = true;break;
		case 2:isPositive = false;break;
		default : return CategoryCheckBox.isSelected() ? CategoryKeynessDataMap : KeynessDataMap;
		}
		if(CategoryCheckBox.isSelected()) {
			ArrayList<String> keyList = new ArrayList<>(CategoryKeynessDataMap.keySet());
			for(String s : keyList) {
				KeynessData kd = CategoryKeynessDataMap.get(s);
				if(kd.isPositiveKeyness() == isPositive) {
					CurrentDisplayedDataMap.put(s, kd);
				}
				
			}
		}else {
			ArrayList<String> keyList = new ArrayList<>(KeynessDataMap.keySet());
			for(String s : keyList) {
				KeynessData kd = KeynessDataMap.get(s);
				if(kd.isPositiveKeyness() == isPositive) {
					CurrentDisplayedDataMap.put(s, kd);
				}
				
			}
		}return CurrentDisplayedDataMap;

	}

	class KeynessWordsItemListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getSource() == keynessSelectComboBox) {
				// Only the selected measure index changes; the rows are refreshed and the default
				// sort is applied again.
				mKeynessWordsTableModel.keynessKind = keynessSelectComboBox.getSelectedIndex();
				mKeynessWordsTableModel.fireTableDataChanged();
				mSorter.setSortKeys(dafaultSortKey);

			} else if (e.getSource() == displayModeComboBox) {
				mKeynessWordsTableModel.fireTableDataChanged();
				mSorter.setSortKeys(dafaultSortKey);
			} else if (e.getSource() == stopWordCheckBox) {
				if (stopWordCheckBox.isSelected()) {
					// The category box decides which map loses or regains the stop words.
					enableStopwords(CategoryCheckBox.isSelected());
				} else {
					disableStopwords(CategoryCheckBox.isSelected());
				}
				mKeynessWordsTableModel.fireTableDataChanged();

			} else if (e.getSource() == CategoryCheckBox) {
				// Restores the stop words to the map being left, because !isSelected() names the
				// previous map.
				mKeynessWordsTableModel.isCategoryMode = CategoryCheckBox.isSelected();
				disableStopwords(!CategoryCheckBox.isSelected());
				// The map being left gets its forms back, so the new map merges them afresh and
				// counts each form once.
				if (engMorphCheckBox.isSelected()) {
					restoreTenseForms(CategoryCheckBox.isSelected() ? KeynessDataMap : CategoryKeynessDataMap);
				}

				if (CategoryCheckBox.isSelected()) {
					Timestamp timeStampFromCategory = MainFrame.mCategoryList.getCategoryTimeStamp();

					/* 同類詞有更新時才重新計算 */
					if (!lastCategoryTimeStamp.equals(timeStampFromCategory)) {
						lastCategoryTimeStamp = timeStampFromCategory;
						mapCategoryKeynessData();
					}

				}
				// This re-merges forms into the newly selected map; with the morph box off it only
				// calls restoreTenseForms. Stop words are then removed from that same map.
				toggleTense(CategoryCheckBox.isSelected());
				if (stopWordCheckBox.isSelected()) {
					enableStopwords(CategoryCheckBox.isSelected());
				}
				mKeynessWordsTableModel.fireTableDataChanged();
				mSorter.setSortKeys(dafaultSortKey);
			} else if (e.getSource() == engMorphCheckBox) {
				// toggleTense reads the morph box itself to decide whether to merge or restore;
				// stop words are not touched here.
				toggleTense(CategoryCheckBox.isSelected());
				mKeynessWordsTableModel.fireTableDataChanged();
			}

		}

	}

}
