/*
 * Builds a Swing panel that lists, for one search word, every word found next to it in the corpus
 * with nine association scores, and exports that list as CSV or tab-separated text. Pressing 執行 or
 * Enter in the search field first normalizes the input through the optional English-morph and
 * category maps. A background thread then reads unigram counts from the word-frequency file,
 * binary-searches a fixed-record index to find the search word's block in the bigram file, and
 * scores each partner. Results are staged in a local map and swapped into mKeyness and keys on the
 * event thread; the table model reads only those two, so they must change together. The static
 * replaceWords methods re-key unigram counts under merged labels, and for section units they count
 * a label once per section.
 */
package SYLEVAN.LeftTabbedPane.CoWord;

import SYLEVAN.CSVFileFilter;
import SYLEVAN.CoOccurrenceScoreCalculator;
import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.SylevanObject.RightAlignmentCell;
import SYLEVAN.LeftTabbedPane.Corpus.CorpusFrame;
import SYLEVAN.Librarys;
import SYLEVAN.LoadingFrame;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.TextFileFilter;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class CoWordAnalysis {

    private final JPanel mPanel;
    private JScrollPane mScrollPane;
    private JTable mCoWordAnalysisTable; // 共現詞分析結果的JTable
    private JComboBox<String> cAnalysisSelect; // 對象選擇
    private JSylevanButton bPlay, bExport; // 執行、匯出按鈕

    private TableRowSorter<TableModel> mSorter;
    private JCheckBox mStopWordBox, mEngMorphBox; // 選擇是否排除停用詞、不考慮變形表
    private JComboBox<String> cCategoryMode, cUnitTypeSelect; // 選擇是否要將同類詞視為同一個詞也一併整理
    private final CorpusFrame mCorpusFrame;
    private JTextField mSearchTarget;
    private JLabel lStatsDisplay;
    /**
     * Row order of the table: getValueAt maps model row i to keys.get(i), so this list is rebuilt
     * from mKeyness.keySet() every time mKeyness changes, and both must have the same size.
     */
    private ArrayList<String> keys = new ArrayList<>();
    private static String workSpacePath;
    /**
     * Holds partners of the current search word only; it is cleared at the start of each run and
     * replaced by merged TreeMaps when morph or category merging is on.
     */
    private Map<String, Integer> mWords = new TreeMap<>(); // 存放二連詞以及對應的共現次數
    /**
     * Word to frequency, read from the column chosen by unit type and section; the search word and
     * each partner are looked up here when scoring.
     */
    private Map<String, Integer> mUniWords = new TreeMap<>(); // 存放一連詞以及對應次數
    /**
     * Display name, either a word or word[category], mapped to its nine scores in table-column
     * order; being final, the same instance is always read by the table model and export, and runs
     * update it only by clear and putAll.
     */
    private final Map<String, Double[]> mKeyness = new TreeMap<>();
    /**
     * Normalization maps rebuilt on each run that needs them: categoryHash maps word to category
     * name, morphMap comes from the morph table, and lemmaCategoryMap is categoryHash with keys
     * and values passed through morphMap.
     */
    private LinkedHashMap<String, String> categoryHash, morphMap, lemmaCategoryMap;
    private LoadingFrame loadingFrame;

    public CoWordAnalysis(JPanel panel) {
        if (SylevanMain.verboseLog) System.err.println("[INFO] [CoWordAnalysis] initializing.");
        mPanel = panel;
        mCorpusFrame = MainFrame.mCorpusFrame;
        mPanel.setLayout(new BorderLayout());
        makeGUI();
    }

    @SuppressWarnings("serial")
    public void makeGUI() {

        // The selected index is the section code passed to the n-gram and segmentation routines;
        // 標點 (index 3) is the default.
        String[] sSection = {"文章", "段落", "句子", "標點"};
        cAnalysisSelect = new JComboBox<>(sSection);
        cAnalysisSelect.setSelectedIndex(3);
        bPlay = new JSylevanButton("執行"); // bPlay 是 "執行" JButton
        bExport = new JSylevanButton("匯出"); // bExport是"匯出" JButton

        loadingFrame = new LoadingFrame(MainFrame.mFrame);
        mStopWordBox = new JCheckBox("啟用停用詞"); // checkBox 啟用停用詞
        mEngMorphBox = new JCheckBox("忽略變形"); // checkBox 忽略英文變形
        lStatsDisplay = new JLabel("就緒"); // lStatsDisplay 就緒

        // Mode indices are tested by number below: 1 merges words under their category label, 2
        // and 3 append [category] to names, and 3 also drops words outside every category.
        String[] categorySections = {"不啟用同類詞", "同類詞合併為標籤", "顯示同類詞標籤", "只顯示同類詞"};
        cCategoryMode = new JComboBox<>(categorySections);
        cCategoryMode.setSelectedIndex(0);

        // Index 0 counts word tokens (frequency column 1, section code -1 in replaceWords); index
        // 1 counts sections (column 2 plus the section index).
        String[] sUnitType = {"詞_單位", "區間單位"};
        cUnitTypeSelect = new JComboBox<>(sUnitType);
        cUnitTypeSelect.setSelectedIndex(0);

        // When the model has no rows, the library placeholder is drawn after normal table
        // painting.
        mCoWordAnalysisTable = new JTable(new CoWordAnalysisTableModel()) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (getRowCount() == 0) Librarys.PaintNoResultPlaceHolder(this, g);
            }
        };

        mScrollPane = new JScrollPane(mCoWordAnalysisTable);
        mSearchTarget = new JTextField("", 10);
        // PlayClick replaces this sorter after every run, so anything set on this instance must be
        // set again on the new one.
        mSorter = new TableRowSorter<>(mCoWordAnalysisTable.getModel());
        mCoWordAnalysisTable.setRowSorter(mSorter); // CoWordAnalysisTable 可排序
        mCoWordAnalysisTable.setFillsViewportHeight(true);

        // 部件位置調整
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(bExport, BorderLayout.WEST);
        bottom.add(lStatsDisplay, BorderLayout.CENTER);


        /***************************************** 排序功能設定(共現詞搜尋內容) ***********************************************************/

        for (int c = 2; c <= 10; c++) {
            // Columns 2 to 10 hold the nine scores; column 0 (#) and column 1 (word) keep the
            // sorter's default comparators.
            mSorter.setComparator(c, new CoWordComparator());
        }

        setRight(); // 設定表格內容靠右對齊(但原共現詞詞彙文字置於左邊)。


        /***************************************** Action Listeners ***********************************************************/
        mSearchTarget.addActionListener(new PlayClick());
        // The search field and the button share PlayClick, so pressing Enter in the field starts
        // the same run.
        bPlay.addActionListener(new PlayClick());
        bExport.addActionListener(e -> export());

        /***************************************** GridBagLayout for Basic Page ***********************************************************/
        JPanel top = new JPanel(new GridBagLayout());
        top.add(mSearchTarget, Librarys.makeGrid(0, 0, 2, 1, 0, 0));
        top.add(cAnalysisSelect, Librarys.makeGrid(2, 0, 1, 1, 0, 0));
        top.add(bPlay, Librarys.makeGrid(3, 0, 1, 1, 0, 0));
        top.add(cUnitTypeSelect, Librarys.makeGrid(0, 1, 1, 1, 0, 0));
        top.add(cCategoryMode, Librarys.makeGrid(1, 1, 1, 1, 0, 0));
        top.add(mStopWordBox, Librarys.makeGrid(2, 1, 1, 1, 0, 0));
        top.add(mEngMorphBox, Librarys.makeGrid(3, 1, 1, 1, 0, 0));
        JPanel tWrapper = new JPanel(new BorderLayout());
        tWrapper.add(top, BorderLayout.WEST);

        mPanel.add(tWrapper, BorderLayout.NORTH);
        mPanel.add(mScrollPane, BorderLayout.CENTER);
        mPanel.add(bottom, BorderLayout.SOUTH);
    }

    void setStateDisplay(String display) {
        lStatsDisplay.setText(display);
    }

    /**
     * Quotes one CSV field: embedded double quotes are doubled and the value is wrapped, so a"b
     * becomes "a""b", and commas or line breaks inside stay within the field.
     */
    private String toCSVElement(Object obj) {
        String str = obj.toString();
        if (str.contains("\"")) {
            str = str.replace("\"", "\"\"");
        }
        return "\"" + str + "\"";
    }

    /**
     * Writes a header row, then one row per key in the given order; keys with no entry in mKeyness
     * are skipped, and scores are written in full via toString rather than at the table's three
     * decimals.
     */
    private String getCSVString(ArrayList<String> sortedKeys) {
        StringBuilder stringBuilder = new StringBuilder();

        String[] titles = {"Word", "z_score", "t_score", "MI", "MI^3", "chi-square", "simple-ll", "dice coefficient", "odds-ratio", "log-likelihood"};
        for (int i = 0; i < titles.length - 1; i++) {
            stringBuilder.append(toCSVElement(titles[i])).append(",");
        }
        stringBuilder.append(toCSVElement(titles[titles.length - 1])).append("\n");
        for (String key : sortedKeys) {
            Double[] scores = mKeyness.get(key);
            if (scores == null) continue;
            stringBuilder.append(toCSVElement(key)).append(",");
            for (int i = 0; i < scores.length - 1; i++) {
                stringBuilder.append(toCSVElement(scores[i])).append(",");
            }
            stringBuilder.append(toCSVElement(scores[scores.length - 1])).append("\n");
        }
        return stringBuilder.toString();
    }

    private void export() {
        // Export follows the table's current sort: column 1 orders by key text, columns 2 and up
        // by the score at index column minus 2, and any smaller index leaves keys in mKeyness key
        // order.
        int sortByIndex = Librarys.getTableSortedColumns(mCoWordAnalysisTable)[0];
        ArrayList<String> sortedKeys = new ArrayList<>(keys);
        if (sortByIndex == 1) {
            // Sorted by Word: the keys themselves, in the table's direction.
            int orientation = Librarys.getTableSortedOrientation(mCoWordAnalysisTable, 1);
            // Multiplying the comparison by the orientation value flips the order whenever that
            // value is negative.
            sortedKeys.sort((key1, key2) -> key1.compareTo(key2) * orientation);
        } else if (sortByIndex >= 2) {
            int orientation = Librarys.getTableSortedOrientation(mCoWordAnalysisTable, sortByIndex);
            sortedKeys.sort(Comparator.comparing((String key1) -> {
                Double[] scores = mKeyness.get(key1);
                // A key without scores sorts as if its score were the orientation value itself;
                // otherwise the score is scaled by orientation so one ascending comparator covers
                // both directions. Sorting by column 4 (MI) reads scores[2].
                return scores == null ? orientation : scores[sortByIndex - 2] * orientation;
            }));
        }

        JFileChooser mFileChooser = new JFileChooser(); // 開檔案介面
        mFileChooser.addChoosableFileFilter(new CSVFileFilter()); // 只提供 CSV 與文字檔兩種格式
        mFileChooser.addChoosableFileFilter(new TextFileFilter());
        mFileChooser.setAcceptAllFileFilterUsed(false);
        int returnValue = mFileChooser.showSaveDialog(null); // 顯示存檔介面；returnValue為是否確認存檔
        mFileChooser.setMultiSelectionEnabled(false); // 開檔介面只能單選

        String[] titles = {"Word", "z_score", "t_score", "MI", "MI^3", "chi-square", "simple-ll", "dice coefficient", "odds-ratio", "log-likelihood"};
        StringBuilder stringBuilder = new StringBuilder();
        // The filter left selected in the dialog picks the format: the text filter gives
        // tab-separated lines with a tab after every field, any other filter gives CSV.
        if (mFileChooser.getFileFilter() instanceof TextFileFilter) {
            for (String title : titles) {
                stringBuilder.append(title).append("\t");
            }
            stringBuilder.append("\n");
            for (String key : sortedKeys) {
                stringBuilder.append(key).append("\t");
                Double[] scores = mKeyness.get(key);
                if (scores == null) continue;
                for (double x : scores) {
                    stringBuilder.append(x).append("\t");
                }
                stringBuilder.append("\n");
            }
        } else {
            stringBuilder = new StringBuilder(getCSVString(sortedKeys));
        }

        // get the selected file
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = mFileChooser.getSelectedFile(); // file這變數存放所選('or打好')的檔案名稱
            // A name typed without an extension gets the selected filter's description, with
            // asterisks removed, appended as its suffix.
            if (Librarys.getExtension(file).equals("")) file = new File(file.getPath() + mFileChooser.getFileFilter().getDescription().replace("*", ""));
            if (file.exists()) {
                int isRewrite = JOptionPane.showConfirmDialog(null, "該檔案已存在，是否覆寫？", "SYLEVAN", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE); // options
                // 應該是YES、NO。 Closing the box keeps the file too.
                if (isRewrite != JOptionPane.YES_OPTION) return;
            }

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // The UTF-8 byte order mark goes before the UTF-8 text so readers that look for a
                // BOM decode the file as UTF-8.
                byte[] uft8bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
                fileOutputStream.write(uft8bom);
                fileOutputStream.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
                fileOutputStream.close();
            } catch (IOException ex) {
                // Any write failure, including an unusable path, is reported in a dialog and not
                // rethrown.
                JOptionPane.showConfirmDialog(null, "檔案路徑不存在或無法使用!", "SYLEVAN", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**********************************
     * 設定共現詞分析table內容置右 (但原共現次詞文字置左)
     **********************************/
    private void setRight() {
        // Columns 2 to 10, the scores, are right-aligned; # and the word keep the default
        // renderer.
        for (int i = 2; i < 11; i++) {
            mCoWordAnalysisTable.getColumnModel().getColumn(i).setCellRenderer(new RightAlignmentCell());
        }
    }

    /**********************************
     * 共現詞分析結果的表格模型
     *********************************/
    @SuppressWarnings("serial")
    class CoWordAnalysisTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        /**
         * Eleven columns: view position, name, then the nine scores in the same order as the
         * arrays in mKeyness and the export titles.
         */
        private final String[] s = {"#", "Word.", "z_score", "t_score", "MI", "MI^3", "chi-square", "simple-ll", "dice coefficient", "odds-ratio", "log-likelihood"};

        public CoWordAnalysisTableModel() {}

        @Override
        public String getColumnName(int col) {
            return s[col]; // getColumnName()函數 是目的為設定jTable 欄位名稱
        }

        @Override
        public int getColumnCount() {
            return s.length; // 設定欄的長度
        }

        @Override
        public int getRowCount() {
            // Row count comes from mKeyness while values come through keys, so a row index is
            // valid only while keys mirrors mKeyness.keySet().
            return mKeyness.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            // For columns 2 to 10 the score is rounded by formatting to three decimals and parsing
            // back, so 2.34567 displays and sorts as 2.346 while mKeyness keeps the full value.
            Double[] result = mKeyness.get(keys.get(row));
            if (col == 0) {
                // Shows the row's position in the current view plus one, so numbering runs 1, 2, 3
                // down the screen whichever column is sorted.
                return mCoWordAnalysisTable.convertRowIndexToView(row) + 1;
            } else if (col == 1) return keys.get(row);
            else if (col >= 2 && col <= 10) return Double.parseDouble(String.format("%.3f", result[col - 2]));
            else return null;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // These classes let the default sorter compare numerically and the default renderer
            // format numbers; the array must stay parallel to the column names.
            Class<?>[] c = {Integer.class, String.class, Double.class, Double.class, Double.class, Double.class, Double.class, Double.class, Double.class, Double.class, Double.class};
            return c[column];
        }
    }

    /**********************************
     * 在經過正規化後，執行「執行」按鈕功能。
     *********************************/
    class PlayClick implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {

            String tmp;
            // With both morph and category merge, the typed word is mapped to its base form and
            // then to its category label via lemmaCategoryMap; each mode alone uses its own map;
            // with neither, a rewritten field like "walk [原搜尋詞：walked]" is restored to the typed
            // word.
            if (mEngMorphBox.isSelected() && cCategoryMode.getSelectedIndex() == 1) {
                makeEngMorphMap();
                makeCategoryHash();
                // 建立原形與同類詞Hash
                makeLemmaCategoryMap();
                tmp = filterByMap(filterByMap(mSearchTarget.getText(), morphMap), lemmaCategoryMap);
            } else if (mEngMorphBox.isSelected()) {
                makeEngMorphMap();
                tmp = filterByMap(mSearchTarget.getText(), morphMap);
            } else if (cCategoryMode.getSelectedIndex() == 1) {
                makeCategoryHash();
                tmp = filterByMap(mSearchTarget.getText(), categoryHash);
            } else {
                tmp = restoreTag(mSearchTarget.getText());
            }
            // Only the first space-separated token is searched, which also drops any [原搜尋詞：…]
            // suffix still in the field.
            String searchWord = tmp.split(" ")[0];

            // 看是否有排除停用詞
            if (mStopWordBox.isSelected()) {
                // A stop-word search ends here without starting the worker: all result state is
                // emptied, the table refreshed, and a new sorter installed with the score
                // comparators added again, since comparators belong to the sorter instance.
                if (MainFrame.mStopWords.isExist(searchWord)) {
                    keys.clear();
                    mWords.clear();
                    mUniWords.clear();
                    mKeyness.clear();
                    keys = new ArrayList<>(mKeyness.keySet());
                    ((AbstractTableModel) mCoWordAnalysisTable.getModel()).fireTableDataChanged();
                    mSorter = new TableRowSorter<>(mCoWordAnalysisTable.getModel()); // 重新排序
                    mCoWordAnalysisTable.setRowSorter(mSorter); // 設table可排序
                    for (int c = 2; c <= 10; c++) mSorter.setComparator(c, new CoWordComparator());
                    return;
                }
            }

            new Thread(() -> {

                // A blank search word ends the thread before the loading frame is shown.
                if (searchWord.trim().equals("")) return;

                loadingFrame.setVisible(true);

                try {
                    // wsize and n = 2 are passed identically to checkAndCreateNgramFile and both
                    // getNgramFilename calls, so all three refer to one file set.
                    final int wsize = 0; // 前後wsize個詞
                    // 將mWords、mUniWords清空。The table reads keys and mKeyness, so the scores are
                    // gathered here and handed over on the event thread below.
                    Map<String, Double[]> keyness = new TreeMap<>();
                    mWords.clear();
                    mUniWords.clear();
                    MainFrame.mCoWord.checkAndCreateNgramFile(cUnitTypeSelect.getSelectedIndex(), cAnalysisSelect.getSelectedIndex(), 2, wsize, cCategoryMode.getSelectedIndex() == 1, mEngMorphBox.isSelected());
                    File f = new File(MainFrame.mCorpusFrame.WordFreqFile);
                    String[] uniFile = Librarys.getFileToString(f).split("\n"); // 讀入uniWord檔案
                    // 由檔頭取得總數，再讀入各詞出現的次數
                    int index = cAnalysisSelect.getSelectedIndex();
                    // The first line of the frequency file is a header whose chosen column holds
                    // the total N; word unit reads column 1, section unit reads 2 plus the section
                    // index, so 區間單位 with 句子 (index 2) reads column 4.
                    int colIndex = 1;
                    if (cUnitTypeSelect.getSelectedIndex() == 1) colIndex = 2 + index;
                    String[] uniGramHeader = uniFile[0].split("\t");
                    // The file is split on \n alone, so a trailing \r is stripped before parsing.
                    int N = Integer.parseInt(uniGramHeader[colIndex].replaceAll("\r", ""));

                    // Under any merge mode, counts go through replaceWords so merged labels get
                    // their own totals; the combined case passes lemmaCategoryMap as base and
                    // morphMap as addon.
                    if (mEngMorphBox.isSelected() && cCategoryMode.getSelectedIndex() == 1) mUniWords = replaceWords(uniFile, colIndex, lemmaCategoryMap, morphMap);
                    else if (mEngMorphBox.isSelected()) mUniWords = replaceWords(uniFile, colIndex, morphMap);
                    else if (cCategoryMode.getSelectedIndex() == 1) mUniWords = replaceWords(uniFile, colIndex, categoryHash);
                    else {
                        // Plain mode: each line after the header starts with the word, and the
                        // chosen column is read as its count.
                        for (int i = 1; i < uniFile.length; i++) {
                            String[] oneUniGram = uniFile[i].split("\t");
                            oneUniGram[colIndex] = oneUniGram[colIndex].replaceAll("\r", "").replaceAll("\n", "");
                            mUniWords.put(oneUniGram[0], Integer.parseInt(oneUniGram[colIndex]));
                        }
                    }
                    workSpacePath = MainFrame.mMainFrame.getWorkspacePath(); // 讀入該語料庫資料夾
                    // The call ending in 1 opens the bigram data read below and the one ending in
                    // 2 opens its location index.
                    RandomAccessFile nGramFile = new RandomAccessFile(MainFrame.mCoWord.getNgramFilename(cUnitTypeSelect.getSelectedIndex(), cAnalysisSelect.getSelectedIndex(), 2, wsize, cCategoryMode.getSelectedIndex() == 1, mEngMorphBox.isSelected(), 1), "r");
                    RandomAccessFile nGramLocFile = new RandomAccessFile(MainFrame.mCoWord.getNgramFilename(cUnitTypeSelect.getSelectedIndex(), cAnalysisSelect.getSelectedIndex(), 2, wsize, cCategoryMode.getSelectedIndex() == 1, mEngMorphBox.isSelected(), 2), "r");
                    // The index is keyed by the first two code points as code1 * 65536 + code2,
                    // using a space when there is no second one; "ab" gives 97 * 65536 + 98 =
                    // 6357090 and "a" gives 97 * 65536 + 32 = 6357024.
                    long code1 = searchWord.codePointAt(0); // codepointAt(0) 是第一個字的unicode碼。
                    long code2;
                    if (searchWord.length() == 1) code2 = ' '; // code2取空格
                    else code2 = searchWord.codePointAt(1);
                    long targetCode = code1 * 65536 + code2;
                    long idx1 = 0;
                    long idx2 = 0;
                    // Each index record is 20 bytes: two unsigned shorts with the two codes, then
                    // the start and end byte offsets as longs.
                    long wordsNum = nGramLocFile.length() / 20;
                    long L = 0;
                    long R = wordsNum - 1;
                    long M = 0;
                    // A match breaks out with L <= R still true, while a miss ends with L > R,
                    // which is what the check after the loop tests.
                    while (L <= R) {
                        M = (L + R) / 2;
                        nGramLocFile.seek(M * 20); // 索引依字碼升冪排序，以二分搜尋尋找
                        idx1 = nGramLocFile.readUnsignedShort();
                        idx2 = nGramLocFile.readUnsignedShort();
                        long idxCode = idx1 * 65536 + idx2;
                        if (idxCode == targetCode) break;
                        else if (targetCode > idxCode) L = M + 1;
                        else R = M - 1;
                    }

                    if (L <= R) {
                        nGramLocFile.seek(M * 20 + 4); // 跳過字碼，讀取起訖位置
                        long start = nGramLocFile.readLong(); // startIndex from Ngram file
                        long end = nGramLocFile.readLong(); // endIndex from Ngram file
                        // The block from start to end holds whitespace-separated triples of first
                        // word, partner and count; it covers every word sharing the same first two
                        // characters, so only triples whose first word equals searchWord exactly
                        // are kept.
                        byte[] a = new byte[(int) (end - start)];
                        nGramFile.seek(start);
                        nGramFile.readFully(a);
                        String ff = new String(a);
                        ff = ff.replaceAll("\r", ""); // replaceAll() 是字串裡常用來取代的函數
                        ff = ff.replaceAll("\n", " ");
                        ff = ff.replaceAll("\t", " ");
                        String[] seg = ff.split(" "); // seg 切出來，一個個2連詞
                        for (int i = 0; i < seg.length; i = i + 3) { // mWords:一個TreeMap，即一個Key為關連詞，而值為次數的Map
                            if (seg[i].compareTo(searchWord) == 0) mWords.put(seg[i + 1], Integer.parseInt(seg[i + 2])); // mWords.put()：是Map的放進去功能
                        }
                    }

                    // mWords 整併英文同意異體字同項
                    if (mEngMorphBox.isSelected()) {
                        // Partners reducing to one base form are merged by summing: if walked (3)
                        // and walks (2) both map to walk, walk gets 5.
                        Map<String, Integer> tmpMap = new TreeMap<>();

                        for (String key : mWords.keySet()) {
                            tmpMap.merge(filterByMap(key, morphMap), mWords.get(key), (a1, b) -> a1 + b);
                        }
                        mWords = tmpMap;
                    }

                    // mWords 整併同類詞同項
                    if (cCategoryMode.getSelectedIndex() == 1) {
                        // Category merging runs after the morph merge, so with morph on the
                        // already reduced keys go through lemmaCategoryMap, otherwise through
                        // categoryHash.
                        Map<String, Integer> tmpMap = new TreeMap<>();

                        for (String key : mWords.keySet()) {
                            tmpMap.merge(filterByMap(key, mEngMorphBox.isSelected() ? lemmaCategoryMap : categoryHash), mWords.get(key), (a1, b) -> a1 + b);
                        }
                        mWords = tmpMap;
                    }

                    ArrayList<String> key = new ArrayList<>(mWords.keySet()); // key這個ArrayList<String>存放每個共現詞

                    // 逐一計算每個共現詞的共現分數
                    if (mUniWords.get(searchWord) != null) {
                        // Scoring needs the search word's own frequency; if it is absent from
                        // mUniWords nothing is scored and the table ends up empty.
                        int cw1 = mUniWords.get(searchWord);
                        int cw2, oa;
                        for (String word2 : key) {

                            // 判斷式：看是否有排除停用詞
                            if (mStopWordBox.isSelected()) // checkbox有啟用則
                                if (MainFrame.mStopWords.isExist(word2)) // 停用詞.txt檔有包含word2這個字
                                    continue; // 則刪除
                            // Mode 3 keeps only partners that are themselves a category name or
                            // belong to some category.
                            if (cCategoryMode.getSelectedIndex() == 3) if (!MainFrame.mCategoryList.isCategory(word2) && MainFrame.mCategoryList.getCategoryNameByWord(word2) == null) continue;

                            cw2 = mUniWords.get(word2); // cw2：word2的單詞次數
                            oa = mWords.get(word2); // OA：兩詞共現次數
                            // N, the search word's frequency cw1, the partner's frequency cw2 and
                            // their joint count oa give the nine scores, stored in column order.
                            Double[] analysisResult = CoOccurrenceScoreCalculator.calculateToList(N, cw1, cw2, oa).toArray(new Double[9]);
                            String finalName = word2;

                            // Modes 2 and 3 label a partner as word[category]; the label becomes
                            // the key, so it is what the table, word sorting and export see.
                            if (cCategoryMode.getSelectedIndex() > 1) {
                                String categoryName = MainFrame.mCategoryList.getCategoryNameByWord(word2);
                                if (categoryName != null) finalName = word2 + "[" + categoryName + "]";
                            }
                            // Scores go into the local map; mKeyness is untouched until the
                            // event-thread handoff below.
                            keyness.put(finalName, analysisResult);
                        }
                    }
                    nGramFile.close();
                    nGramLocFile.close();

                    // 執行完以上步驟，已做好九種運算。
                    SwingUtilities.invokeLater(() -> {
                        // Swaps in the results, rebuilds keys in the same TreeMap order, refreshes
                        // the table and installs a fresh sorter that starts on z_score descending.
                        mKeyness.clear();
                        mKeyness.putAll(keyness);
                        keys = new ArrayList<>(mKeyness.keySet());
                        ((AbstractTableModel) mCoWordAnalysisTable.getModel()).fireTableDataChanged();
                        mSorter = new TableRowSorter<>(mCoWordAnalysisTable.getModel()); // 重新排序
                        mCoWordAnalysisTable.setRowSorter(mSorter); // 設table可排序
                        mSorter.setSortKeys(new ArrayList<>(Collections.singletonList(new RowSorter.SortKey(2, SortOrder.DESCENDING))));
                        // When normalization changed the word, the field shows the searched form
                        // and keeps the typed word in the tag, so typing walked with morph on
                        // could become "walk [原搜尋詞：walked]"; when the change came from restoring
                        // such a tag with both modes off, only the restored word is written back.
                        if (!searchWord.equals(mSearchTarget.getText().split(" ")[0]) && (cCategoryMode.getSelectedIndex() == 1 || mEngMorphBox.isSelected())) mSearchTarget.setText(searchWord + " [原搜尋詞：" + mSearchTarget.getText().split(" ")[0] + "]");
                        else if (!searchWord.equals(mSearchTarget.getText().split(" ")[0])) mSearchTarget.setText(searchWord);
                    });
                } catch (IOException e1) {
                    // On a read failure the stack trace is printed and the previous results stay;
                    // the loading frame is still hidden afterwards.
                    e1.printStackTrace();
                }

                loadingFrame.setVisible(false);
            }).start(); // 啟動執行緒

        }
    }


    private void makeLemmaCategoryMap() {
        lemmaCategoryMap = new LinkedHashMap<>();
        // For each word-to-category pair, both sides are replaced by their morphMap value when one
        // exists; putIfAbsent keeps the first pair that reaches a key, in categoryHash order.
        categoryHash.forEach((k, v) -> lemmaCategoryMap.putIfAbsent(morphMap.get(k) != null ? morphMap.get(k) : k, morphMap.get(v) != null ? morphMap.get(v) : v));
    }

    private void makeEngMorphMap() {
        morphMap = MainFrame.mEngSameWordDiffTense.getEngMorphMapKeyByMorph();
    }

    private void makeCategoryHash() {
        // Maps every category word to its category name; a word listed in several categories keeps
        // the first one in list order.
        categoryHash = new LinkedHashMap<>();

        for (Category category : MainFrame.mCategoryList.getCategoryList()) {
            for (String word : category.getCategoryWordStringArrayList()) {
                categoryHash.putIfAbsent(word, category.getName());
            }
        }
    }

    /**
     * Returns the mapped value or the word itself, so unmapped words pass through unchanged.
     */
    private String filterByMap(String word, LinkedHashMap<String, String> map) {
        String returnVal = map.get(word);
        return returnVal == null ? word : returnVal;
    }

    private String restoreTag(String word) {
        // Recovers the typed word from a rewritten field, so "walk [原搜尋詞：walked]" gives "walked";
        // any other text is returned whole.
        if (isChangedTag(word)) word = word.split(" \\[原搜尋詞：")[1].split("]")[0];
        return word;
    }

    /**
     * Turns a frequency column into a section code by subtracting 2: column 1 (word unit) becomes
     * -1 and column 4 becomes 2, which the worker overload turns back into the same column.
     */
    public static LinkedHashMap<String, Integer> replaceWords(String[] uniFile, int colIndex, LinkedHashMap<String, String> map) {
        return replaceWords(colIndex - 2, uniFile, map);
    }

    /**
     * Entries in base take precedence; addon only fills keys base lacks, and its values go on
     * through base. With base {walk=move} and addon {walked=walk}, walked counts under move.
     */
    public static LinkedHashMap<String, Integer> replaceWords(String[] uniFile, int colIndex, LinkedHashMap<String, String> base, LinkedHashMap<String, String> addon) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>(base);
        addon.forEach((k, v) -> map.putIfAbsent(k, base.getOrDefault(v, v)));
        return replaceWords(uniFile, colIndex, map);
    }

    /**
     * Unmapped words keep their count from the column, and mapped words are re-counted under their
     * label. For word units a label sums its words' counts; for section units the segmented files
     * are rescanned and each section adds 1 per label found, so a sentence holding two words of
     * one category counts once.
     */
    public static LinkedHashMap<String, Integer> replaceWords(int sectionCode, String[] uniFile, HashMap<String, String> replacer) {
        final int colIndex = 2 + sectionCode;
        LinkedHashMap<String, Integer> uniMap = new LinkedHashMap<>();

        for (String entry : uniFile) {
            String[] tokens = entry.split("\\t");
            String word = tokens[0];
            if (!replacer.containsKey(word)) {
                int freq = Integer.parseInt(tokens[colIndex]);
                uniMap.put(word, freq);
            } else if (sectionCode < 0) {
                // 詞_單位 (section code -1) counts words, so a tag counts every occurrence of its
                // words.
                uniMap.merge(replacer.get(word), Integer.parseInt(tokens[colIndex]), Integer::sum);
            }
        }
        // Word units are finished here; the rescan below runs only for section codes 0 and above.
        if (sectionCode < 0) return uniMap;

        for (String f : MainFrame.mCorpusFrame.getSegFileList()) {
            String[][] sections = Librarys.getSegmentWords(Librarys.getFileToString(f), sectionCode);

            for (String[] section : sections) {
                // The set keeps each label once per section; a label that is also an unmapped word
                // has these section counts added to that word's own count.
                HashSet<String> hasOccurred = new HashSet<>();

                for (String word : section) {
                    String tag = replacer.get(word);
                    if (tag != null) hasOccurred.add(tag);
                }

                for (String tag : hasOccurred) {
                    uniMap.putIfAbsent(tag, 0);
                    uniMap.merge(tag, 1, Integer::sum);
                }
            }
        }
        return uniMap;
    }

    private boolean isChangedTag(String text) {
        // A rewritten field has a second space-separated token starting with the tag; text without
        // a space never matches.
        if (text.split(" ").length < 2) return false;
        return text.split(" ")[1].startsWith("[原搜尋詞：");
    }
}
