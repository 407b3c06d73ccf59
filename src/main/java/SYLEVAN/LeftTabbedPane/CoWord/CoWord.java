/*
 * Provides a Swing panel that finds co-occurring word groups (n-grams) in the segmented corpus and
 * shows them a page at a time in a table. A run, started from the run button or by pressing Enter
 * in the search field, works on a background thread. It makes sure a cached n-gram file exists
 * under the workspace States folder for the chosen unit, section, word count, window, category and
 * morph settings, counts the file's lines and loads the first page. Each page is read again from
 * that file and filtered by the query, threshold, stop words and category mode. The rows are
 * stored in two parallel lists that the table model, the export actions and the sorter all share.
 * Paging state lives in curLine, showingRange and totalLines, which the page buttons, the column
 * sizing and the row-number column all read.
 */
package SYLEVAN.LeftTabbedPane.CoWord;

import SYLEVAN.CSVFileFilter;
import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.LeftTabbedPane.Corpus.CorpusFrame;
import SYLEVAN.Librarys;
import SYLEVAN.LoadingFrame;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;
import SYLEVAN.RightTabbedPane.Category.CategoryList;
import SYLEVAN.RightTabbedPane.Category.TextFileFilter;
import SYLEVAN.RightTabbedPane.StopWords.StopWords;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Stack;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Holds the widgets and the paging and result state. The widgets are built by initUI, laid out by
 * makeGUI and wired by addListener, in that order.
 */
public class CoWord {
    private JPanel mPanel;
    private JScrollPane mScrollPane;
    private JTable mCoWordTable;
    private CoWordTableModel mTableModel;
    private JTextField tSearchTarget;
    private JTextField tSearchSpan;
    private JTextField tWindows;
    private JTextField tThreshold;
    private JLabel lSearch, lSearchSpan, lWindows, lThreshold;
    private JLabel lStatsDisplay;
    private JSylevanButton bPlay, bExport, bCustomExport;
    private JCheckBox mStopWordBox;
    private JCheckBox mEngMorphBox;
    private JComboBox<String> cCategoryMode;
    private CoWordSorter mSorter;
    private JComboBox<String> cSectionSelect;
    private JComboBox<String> cUnitTypeSelect;
    private CorpusFrame mCorpusFrame;
    private StopWords mStopWord;
    private CategoryWord mCategoryWords;
    /**
     * Category and morph timestamps seen when the current file was last loaded. Both stay null
     * until the first load, and while one is null checkUpToDate skips the matching check.
     */
    private Timestamp mCategoryTimeStamp;
    private Timestamp mEngMorphTimeStamp;

    /**
     * Static and reassigned from the main frame before each use, so a change of workspace is
     * picked up by the next call rather than fixed at construction.
     */
    private static String workSpacePath;

    private final Stack<Integer> mStack = new Stack<>();
    private JSylevanButton btnSetTableShowing;
    private JSylevanButton btnNext, btnPrevious;
    private JLabel posIndicator;
    private JLabel warningMsg;
    private LoadingFrame loadingFrame;
    private CoWordExportDialog customExporter;
    private CoWordShowingRangeSetter rangeSetter;

    public Map<String, Integer[]> mUniGram = new TreeMap<String, Integer[]>();
    private final ArrayList<String> mWords = new ArrayList<String>();

    public int segmentTotal = 0;

    /**
     * Parallel lists holding the rows of the current page only: index i of one belongs with index
     * i of the other. Both are null before the first load and between the start of a run and the
     * page read. While the pairs list is null the table model reports zero rows.
     */
    private ArrayList<String> mNGPairs;
    private ArrayList<Integer> mNGCounts;

    /**
     * Stop-word list size at the last load. A different size later marks the table as stale when
     * stop words are enabled.
     */
    private int lastStopWordCount;

    /**
     * curLine is the zero-based offset of the first shown row, so the # column shows row + curLine
     * + 1. totalLines is the line count of the current n-gram file, and showingRange is the page
     * size, 2000 by default.
     */
    private int curLine = 0, totalLines = 0, showingRange = 2000;

    public CoWord() {

    }

    /**
     * Reads the corpus frame and stop-word list from MainFrame's static fields, so those must be
     * set before this panel is built. initUI must run before makeGUI and addListener, which place
     * and wire the widgets it creates.
     */
    public CoWord(JPanel panel) {
        if (SylevanMain.verboseLog) {
            System.err.println("[INFO] [CoWord] initializing.");
        }
        mPanel = panel;
        mPanel.setLayout(new BorderLayout());
        mCorpusFrame = MainFrame.mCorpusFrame;
        mStopWord = MainFrame.mStopWords;
        mCategoryTimeStamp = null;
        mEngMorphTimeStamp = null;
        customExporter = new CoWordExportDialog();
        rangeSetter = new CoWordShowingRangeSetter();
        initUI();
        makeGUI();
        addListener();
    }

    private void initUI() {
        lSearch = new JLabel("搜尋詞：");
        lSearchSpan = new JLabel("詞數：");
        lWindows = new JLabel("距離限制：");
        lThreshold = new JLabel("門檻值：");

        tSearchTarget = new JTextField();
        // The word count per group defaults to 2. Window and threshold start blank, and later
        // reads treat blank as 0.
        tSearchSpan = new JTextField("2", 3);
        tWindows = new JTextField("", 3);
        tThreshold = new JTextField("", 3);

        bPlay = new JSylevanButton("執行");
        bExport = new JSylevanButton("匯出");
        bCustomExport = new JSylevanButton("選取匯出");
        loadingFrame = new LoadingFrame(MainFrame.mFrame);

        lStatsDisplay = new JLabel("就緒");
        btnSetTableShowing = new JSylevanButton("設定每頁數量");
        btnNext = new JSylevanButton("下一頁");
        btnPrevious = new JSylevanButton("上一頁");

        posIndicator = new JLabel("N/A");
        warningMsg = new JLabel();
        warningMsg.setForeground(Color.RED);

        String[] sSection = {"文章", "段落", "句子", "標點"};
        cSectionSelect = new JComboBox<>(sSection);

        // Index 3 selects the punctuation-delimited section, the same index that picks Punctuation
        // from sectionName for the cache file name.
        cSectionSelect.setSelectedIndex(3);

        String[] sUnitType = {"詞_單位", "區間單位"};
        cUnitTypeSelect = new JComboBox<>(sUnitType);
        cUnitTypeSelect.setSelectedIndex(0);

        String[] categorySections = {"不啟用同類詞",
                "同類詞合併為標籤",
                "顯示同類詞標籤",
                "只顯示同類詞"};
        cCategoryMode = new JComboBox<>(categorySections);
        cCategoryMode.setSelectedIndex(0);

        mStopWordBox = new JCheckBox("啟用停用詞");
        mEngMorphBox = new JCheckBox("忽略變形");
        mTableModel = new CoWordTableModel();
        // Paints a placeholder over the table whenever a load yields no rows.
        mCoWordTable = new JTable(mTableModel) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (getRowCount() == 0) {
                    Librarys.PaintNoResultPlaceHolder(this, g);
                }
            }
        };

        mScrollPane = new JScrollPane(mCoWordTable);
        // Header clicks go to CoWordSorter, which reorders mNGPairs and mNGCounts in place.
        mSorter = new CoWordSorter(mTableModel);
        mCoWordTable.setRowSorter(mSorter);
        // Lets the table fill the viewport so the empty-table placeholder covers the whole area.
        mCoWordTable.setFillsViewportHeight(true);
    }

    private void makeGUI() {

        /*bottom*/
        JPanel bottomRight = new JPanel();
        bottomRight.add(btnPrevious);
        bottomRight.add(posIndicator);
        bottomRight.add(btnNext);
        bottomRight.add(btnSetTableShowing);


        JPanel bottomCenter = new JPanel(new BorderLayout());

        bottomCenter.add(lStatsDisplay, BorderLayout.CENTER);
        bottomCenter.add(warningMsg, BorderLayout.EAST);

        JPanel bottomLeft = new JPanel();
        bottomLeft.add(bExport);
        bottomLeft.add(bCustomExport);

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(bottomLeft, BorderLayout.WEST);
        bottom.add(bottomCenter, BorderLayout.CENTER);
        bottom.add(bottomRight, BorderLayout.EAST);


        /*top*/
        tSearchSpan.setHorizontalAlignment(JTextField.RIGHT);
        tWindows.setHorizontalAlignment(JTextField.RIGHT);
        tThreshold.setHorizontalAlignment(JTextField.RIGHT);
        // The page buttons start disabled; checkToggleBtn enables them after a load.
        btnPrevious.setEnabled(false);
        btnNext.setEnabled(false);

        /*set GUI*/
        tSearchTarget.setPreferredSize(new Dimension(100, 0));
        tSearchSpan.setPreferredSize(new Dimension(50, 0));
        tThreshold.setPreferredSize(new Dimension(50, 0));
        tWindows.setPreferredSize(new Dimension(50, 0));
        JPanel pSearch = new JPanel(new BorderLayout());
        pSearch.add(lSearch, BorderLayout.WEST);
        pSearch.add(tSearchTarget, BorderLayout.CENTER);
        pSearch.add(bPlay, BorderLayout.EAST);

        JPanel pSearchSpan = new JPanel(new BorderLayout());
        pSearchSpan.add(lSearchSpan, BorderLayout.WEST);
        pSearchSpan.add(tSearchSpan, BorderLayout.CENTER);
        pSearchSpan.setMinimumSize(new Dimension(150, 0));

        JPanel pWindows = new JPanel(new BorderLayout());
        pWindows.add(lWindows, BorderLayout.WEST);
        pWindows.add(tWindows, BorderLayout.CENTER);
        pWindows.setMinimumSize(new Dimension(250, 0));

        JPanel pThreshold = new JPanel(new BorderLayout());
        pThreshold.add(lThreshold, BorderLayout.WEST);
        pThreshold.add(tThreshold, BorderLayout.CENTER);
        pThreshold.setMinimumSize(new Dimension(200, 0));


        /*set Layout*/
        JPanel top = new JPanel(new GridBagLayout());

        top.add(pSearch, Librarys.makeGrid(0, 0, 3, 1, 0, 0));
        top.add(cSectionSelect, Librarys.makeGrid(3, 0, 1, 1, 0, 0));
        top.add(cUnitTypeSelect, Librarys.makeGrid(4, 0, 1, 1, 0, 0));
        top.add(pSearchSpan, Librarys.makeGrid(0, 1, 1, 1, 0, 0));
        top.add(pWindows, Librarys.makeGrid(1, 1, 1, 1, 0, 0));
        top.add(pThreshold, Librarys.makeGrid(2, 1, 1, 1, 0, 0));
        top.add(cCategoryMode, Librarys.makeGrid(3, 1, 2, 1, 0, 0));
        top.add(mStopWordBox, Librarys.makeGrid(5, 0, 1, 1, 0, 0));
        top.add(mEngMorphBox, Librarys.makeGrid(5, 1, 1, 1, 0, 0));
        top.add(new JPanel(), Librarys.makeGrid(6, 1, 1, 1, 1, 0));

        mPanel.add(top, BorderLayout.NORTH);
        mPanel.add(mScrollPane, BorderLayout.CENTER);
        mPanel.add(bottom, BorderLayout.SOUTH);
    }

    private void addListener() {
        bPlay.addActionListener(new PlayClick());
        bExport.addActionListener(e -> export());
        bCustomExport.addActionListener((e) -> customExport());
        tSearchTarget.addActionListener(new PlayClick());
        btnSetTableShowing.addActionListener((e) -> rangeSetter.toggle());
        // Re-checks staleness whenever the pointer enters the table. Stop-word, category or
        // word-form edits made elsewhere then show the warning without a new run.
        mCoWordTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                setUpdateMsg();
            }
        });

        // Moves back one page. The first branch clamps to rows 1..showingRange when less than a
        // full page lies before the current one. Example: curLine 4000 and range 2000 give
        // 2001..4000, while curLine 1500 gives 1..2000.
        btnPrevious.addActionListener(e -> {
            if (curLine - showingRange <= 0) {
                setTableShowing(1, showingRange);
            } else {
                setTableShowing(curLine - showingRange + 1, curLine);
            }
            checkToggleBtn();
        });

        // Moves forward one page, unless a full next page would run past the end; then it shows
        // the last full page instead. Example: with range 2000 and curLine 2000, a total of 5000
        // gives 3001..5000, and a total of 10000 gives 4001..6000.
        btnNext.addActionListener(e -> {
            if (curLine + showingRange * 2 > totalLines) {
                setTableShowing(totalLines - showingRange + 1, totalLines);
            } else {
                setTableShowing(curLine + showingRange + 1, curLine + showingRange * 2);
            }
            checkToggleBtn();
        });
    }

    /**
     * Returns false when an enabled filter has changed since the last load. That means a different
     * stop-word count with the stop-word box ticked, a new category timestamp in any category mode
     * but the first, or a new morph timestamp with the morph box ticked. The two timestamp checks
     * are skipped while their snapshot is null.
     */
    private boolean checkUpToDate() {
        boolean returnVal = true;
        if (MainFrame.mStopWords.mStopWords != null) {
            if (mStopWordBox.isSelected() && lastStopWordCount != MainFrame.mStopWords.mStopWords.size()) {
                returnVal = false;
            }
        }

        if (mCategoryTimeStamp != null) {
            if (cCategoryMode.getSelectedIndex() != 0) {
                if (!mCategoryTimeStamp.equals(MainFrame.mCategoryList.getCategoryTimeStamp())) {
                    returnVal = false;
                }
            }
        }

        if (mEngMorphTimeStamp != null) {
            if (mEngMorphBox.isSelected() && !mEngMorphTimeStamp.equals(MainFrame.mEngSameWordDiffTense.getLastModify())) {
                returnVal = false;
            }
        }
        return returnVal;
    }

    /**
     * Shows the stale-data warning beside the status label when checkUpToDate finds a changed
     * filter, and clears it otherwise.
     */
    private void setUpdateMsg() {
        if (checkUpToDate()) {
            warningMsg.setText("");
        } else {
            warningMsg.setText("資料過期，按\"執行\"按鈕更新資料。");
        }
    }

    /**
     * Enables both page buttons, then disables Previous on the first page and Next when the
     * current page reaches the end. Example: curLine 3000, range 2000 and total 5000 give 5001 >=
     * 5000, so Next is disabled.
     */
    private void checkToggleBtn() {
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);

        if (curLine == 0) {
            btnPrevious.setEnabled(false);
        }

        if (curLine + showingRange + 1 >= totalLines) {
            btnNext.setEnabled(false);
        }
    }

    /**
     * Reads straight from mNGPairs and mNGCounts, so the table shows rows in whatever order the
     * sorter leaves in those lists. The fourth column is always empty.
     */
    class CoWordTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        public String[] s = {"#", "Freq.", "Co-Words", ""};

        @Override
        public String getColumnName(int col) {
            return s[col];
        }

        @Override
        public int getColumnCount() {
            return s.length;
        }

        @Override
        public int getRowCount() {
            if (mNGPairs == null) {
                return 0;
            }
            return mNGPairs.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            switch (col) {
                case 0:
                    // Row number across the whole result: row 0 on a page whose curLine is 2000
                    // shows 2001.
                    return row + curLine + 1;
                case 1:
                    if (mNGCounts == null) {
                        return 0;
                    }
                    // Guards against a count list shorter than the pair list by returning 0 for
                    // the missing entries.
                    return (mNGCounts.size() > row) ? mNGCounts.get(row) : 0;
                case 2:
                    if (mNGPairs == null) {
                        return "";
                    }
                    return (mNGPairs.size() > row) ? mNGPairs.get(row) : "";
                default:
                    return "";
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // The declared classes let the table sort and render the first two columns as numbers.
            Class<?>[] c = {Integer.class, Integer.class, String.class, String.class};
            return c[column];
        }
    }

    /**
     * Lookup tables for getNgramFilename. unitTypeSymbol is indexed by the unit selector,
     * sectionName by the section selector, and fileTypeExt by file kind (0 main, 1 index, 2
     * location).
     */
    private final String[] unitTypeSymbol = {"W", ""};
    private final String[] sectionName = {"Article", "Paragraph", "Sentence", "Punctuation"};
    private final String[] fileTypeExt = {".txt", "Index.txt", "Loc.txt"};

    /**
     * Removes every regular file whose name starts with coword from the workspace States folder,
     * clearing all cached n-gram files at once. If the folder is missing or unreadable, list
     * returns null and the method returns. A file that fails to delete is reported and skipped, so
     * the rest are still removed.
     */
    public void deleteAllNgramFile() {
        workSpacePath = MainFrame.mMainFrame.getWorkspacePath();
        String folder = workSpacePath + "States/";
        // Normalizes backslashes and ensures a trailing slash, so folder + file forms a usable
        // path.
        folder = folder.replace("\\", "/");
        if (!folder.endsWith("/")) {
            folder += "/";
        }
        String[] fileArr = new File(folder).list();
        if (fileArr == null) {
            return;
        }
        ArrayList<String> files = new ArrayList<>();
        for (String file : fileArr) {
            if (file.startsWith("coword") && Files.isRegularFile(Paths.get(folder + file))) {
                files.add(folder + file);
            }
        }
        if (files.size() == 0) {
            return;
        }
        for (String file : files) {
            try {
                Files.delete(Paths.get(file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes every generation setting in the cache file name, so each combination gets its own
     * file. Example: unit 0, section 3, 2 words, window 0, no category merge, no morph and type 0
     * give workspace + States/cowordW2PunctuationW0CF.txt, and type 1 ends in CFIndex.txt instead.
     * The workspace path is joined directly to States with no separator added.
     */
    public String getNgramFilename(int unitType, int index, int nGramNum, int wSize,
                                   boolean isCategoryCBEnable, boolean isEngMorphEnable, int fileType) {
        workSpacePath = MainFrame.mMainFrame.getWorkspacePath();
        String ret = workSpacePath + "States/coword";

        ret += unitTypeSymbol[unitType];
        ret += nGramNum;
        ret += sectionName[index];
        ret += "W" + wSize;
        ret += "C" + (isCategoryCBEnable ? "T" : "F");
        ret += (isEngMorphEnable ? "ENG" : "");
        ret += fileTypeExt[fileType];
        return ret;
    }

    /**
     * Ensures the main, index and location files for the given settings exist, building them with
     * CoWordGenerator when the main file is missing. The unsorted working file has the same name
     * under the temp folder, found by swapping the workspace States part of the path for the temp
     * path.
     */
    public void checkAndCreateNgramFile(int unitType, int index, int nGramNum, int wSize, boolean isCategoryCBEnable,
                                        boolean isEngMorphEnable) throws IOException {
        String uni = MainFrame.mCorpusFrame.WordFreqFile;

        workSpacePath = MainFrame.mMainFrame.getWorkspacePath();
        String ngFileName = getNgramFilename(unitType, index, nGramNum, wSize,
                isCategoryCBEnable, isEngMorphEnable, 0); // 0 for main file
        String ngIndexName = getNgramFilename(unitType, index, nGramNum, wSize,
                isCategoryCBEnable, isEngMorphEnable, 1); // 1 for main index
        String ngLocFileName = getNgramFilename(unitType, index, nGramNum, wSize,
                isCategoryCBEnable, isEngMorphEnable, 2); // 2 for main location
        File ngf = new File(ngFileName);

        String tmpPath = MainFrame.mWorkspaceManager.getTempPath();
        String unSorted = ngFileName.replace(workSpacePath + "States", tmpPath);

        // delete old files if state changed
        if (isCategoryCBEnable && ngf.lastModified() < MainFrame.mCategoryList.getCategoryTimeStamp().getTime()
                || isEngMorphEnable && ngf.lastModified() < MainFrame.mEngSameWordDiffTense.getLastModify().getTime()) {
            Files.deleteIfExists(ngf.toPath());
            Files.deleteIfExists(new File(ngIndexName).toPath());
            Files.deleteIfExists(new File(ngLocFileName).toPath());
            Files.deleteIfExists(new File(unSorted).toPath());
        }

        if (!ngf.exists()) {
            // create new files

            ArrayList<String> sepFileList = MainFrame.mCorpusFrame.getSegFileList();

            CoWordGenerator generator = new CoWordGenerator(ngFileName, ngIndexName, ngLocFileName, sepFileList,
                    uni, index, nGramNum, wSize, tmpPath, unSorted, isCategoryCBEnable, isEngMorphEnable);
            // unitType is set before Generate, so both build paths see it.
            generator.unitType = unitType;
            // If the in-memory build runs out of memory, the same generator builds through
            // GenerateFile instead. An IOException propagates to the caller.
            try {
                generator.Generate();
            } catch (OutOfMemoryError e) {
                System.err.println("[ERROR] [CoWord] Out of memory, switching to file mode.");
                if (SylevanMain.verboseLog) {
                    System.err.println("[ERROR] [CoWord]\t" + e.getMessage());
                }
                generator.GenerateFile();
            }

            setStatsText("就緒");
        }
    }

    /**
     * Reads the settings from the controls, makes sure the cache file exists, then loads the first
     * page. A non-numeric word count or window throws NumberFormatException, which PlayClick
     * catches; a blank window means 0. Category merging is requested only for category mode index
     * 1.
     */
    public void generateCoWord() throws IOException {
        int unitType = cUnitTypeSelect.getSelectedIndex();
        int index = cSectionSelect.getSelectedIndex();
        int nGramNum = Integer.parseInt(tSearchSpan.getText());
        int wSize = 0;
        if (!tWindows.getText().trim().isEmpty()) {
            wSize = Integer.parseInt(tWindows.getText());
        }

        checkAndCreateNgramFile(unitType, index, nGramNum, wSize, cCategoryMode.getSelectedIndex() == 1,
                mEngMorphBox.isSelected());

        String ngFileName = getNgramFilename(unitType, index, nGramNum, wSize,
                cCategoryMode.getSelectedIndex() == 1, mEngMorphBox.isSelected(), 0);
        File ngf = new File(ngFileName);
        // If generation left no main file, the table keeps the state PlayClick cleared and the run
        // ends here.
        if (!ngf.exists()) {
            System.out.println("NGramFile not found.");
            return;
        }
        customExporter.setNGramFile(ngf);

        setStatsText("讀取中...");
        // lightweight mode
        // read files here, as we didn't store them in memory
        lastStopWordCount = MainFrame.mStopWords.mStopWords.size();
        mCategoryTimeStamp = MainFrame.mCategoryList.getCategoryTimeStamp();
        mEngMorphTimeStamp = MainFrame.mEngSameWordDiffTense.getLastModify();

        // totalLines counts file lines before any query, threshold or stop-word filtering. The
        // first page covers 1..showingRange, or 1..totalLines when the file is shorter.
        totalLines = CoWordGenerator.countLines(ngFileName);
        if (totalLines >= showingRange) {
            setTableShowing(1, showingRange);
        } else setTableShowing(1, totalLines);
        rangeSetter.setTotalLines(totalLines);

        setUpdateMsg();
        setStatsText("完成讀取。");
    }

    public int getUnitType() {
        return cUnitTypeSelect.getSelectedIndex();
    }

    /**
     * Returns 0 for an empty or missing page, which gives a one-digit frequency column.
     */
    private int getMapMaxValue() {
        int max = 0;
        // The page is missing when the last run failed after dropping it.
        if (mNGCounts == null) return max;
        for (Integer integer : mNGCounts) {
            max = Integer.max(max, integer);
        }
        return max;
    }

    /**
     * Sets the same text on this panel's status label and on the co-word analysis status display.
     */
    void setStatsText(String text) {
        lStatsDisplay.setText(text);
        MainFrame.mCoWordAnalysis.setStateDisplay(text);
    }


    /**
     * Runs the whole query on a new thread so the loading window can show while files are built
     * and read. The lists are nulled first, so a refused or failed run leaves an empty table
     * rather than the previous rows.
     */
    class PlayClick implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            //loading start
            new Thread(() -> {
                loadingFrame.setVisible(true);
                try {
                    workSpacePath = MainFrame.mMainFrame.getWorkspacePath();
                    if (!tWindows.getText().trim().isEmpty()) {
                        // A window of zero or less ends the run silently. The lists have not been
                        // cleared yet, so the current table stays as it was.
                        if (Integer.parseInt(tWindows.getText()) <= 0) {
                            loadingFrame.setVisible(false);
                            return;
                        }
                    }

                    // release memory
                    // in case it fails, prevent memory leak
                    mNGPairs = null;
                    mNGCounts = null;
                    System.gc();

                    String errMsg;
                    if ((errMsg = queryNotValid()) != null) {

                        // clear table here
                        // we need to reset mSorter, in case table shows nothing after querying invalid word when
                        // it has null count.
                        // and previous Arraylist sized 0, and mSorter makes some wild sorts like nulls.
                        mSorter = new CoWordSorter(mTableModel);
                        mCoWordTable.setRowSorter(mSorter);

                        checkToggleBtn();
                        setStatsText("就緒");
                        loadingFrame.setVisible(false);
                        Librarys.errorMessageBox(mPanel, errMsg, "錯誤搜尋詞");
                        return;
                    }

                    generateCoWord();
                    // A new sorter after each load drops any earlier sort state, including its
                    // order flag, so the first header click again sorts descending.
                    mSorter = new CoWordSorter(mTableModel);
                    mCoWordTable.setRowSorter(mSorter);


                } catch (IOException | NumberFormatException ex) {
                    // A failed run, or a span or window that is not a number, still ends with the
                    // loading window hidden.
                    ex.printStackTrace();
                }

                // These steps run after success and failure alike: they recompute column widths,
                // update the page buttons and show the file's total line count in the status.
                setTableModel();
                System.gc();
                checkToggleBtn();
                setStatsText(String.format("就緒 - 總資料數：%d", totalLines));

                //loading end
                loadingFrame.setVisible(false);
            }).start();
        }
    }

    /**
     * Returns an error message, or null when the query may run. Only category mode index 1 is
     * checked; in that mode the cache file is built with category merging on, and a query naming a
     * category member word is refused. Example: with a category fruit holding apple and pear, the
     * query apple is refused while fruit is accepted.
     */
    private String queryNotValid() {
        if (cCategoryMode.getSelectedIndex() != 1) {
            return null;
        }
        ArrayList<String> categoryWords = new ArrayList<>();
        ArrayList<String> categoryTitles = new ArrayList<>();

        MainFrame.mCategoryList.getCategoryList().forEach(c -> categoryWords.addAll(c.getCategoryWordStringArrayList()));
        MainFrame.mCategoryList.getCategoryList().forEach(c -> categoryTitles.add(c.getName()));

        // Words that are also some category's title are dropped from the member list, so querying
        // a title is accepted even when it also appears as a member. The loop runs backwards so
        // removals do not shift indices still to be visited.
        for (int i = categoryWords.size() - 1; i >= 0; i--) {
            if (categoryTitles.contains(categoryWords.get(i))) {
                categoryWords.remove(i);
            }
        }

        // Quotes are stripped and the query split on single spaces, so each word of every group is
        // checked on its own.
        String[] query = tSearchTarget.getText().trim().replace("\"", "").split(" ");
        for (String word : query) {
            if (categoryWords.contains(word)) {
                String title = MainFrame.mCategoryList.getCategoryNameByWord(word);
                return String.format("[%s] 屬於 [%s] 類別, 無法以同類詞合併進行統計；\n" +
                        "若想觀察 [%s] 與 [%s] 類別中其他詞彙的共現情形，\n" +
                        "請先至同類詞頁籤中將 [%s] 暫時取消！！\n", word, title, word, title, word);
            }
        }

        return null;
    }

    /**
     * Sizes the number and frequency columns to fit their widest value or header, using the font
     * size per character. Example: curLine 0 and range 2000 give 4 digits for #, and a top
     * frequency of 35 gives 2 digits, raised to 5 by the Freq. header.
     */
    private void setTableModel() {
        int i, nowFontSize = mCoWordTable.getFont().getSize();
        int[] dataMaxLen = new int[mCoWordTable.getColumnCount()];
        int dataTotal = mCoWordTable.getRowCount();

        dataMaxLen[0] = 1;
        int maxBase = 1;
        // Counts the decimal digits of the largest row number on this page: maxBase grows by tens
        // while it stays within that number, so 2000 ends with a count of 4.
        while (maxBase * 10 <= curLine + showingRange) {
            dataMaxLen[0]++;
            maxBase *= 10;
        }

        int tempMaxFreq = getMapMaxValue();
        dataMaxLen[1] = 1;
        maxBase = 1;
        while (maxBase * 10 <= tempMaxFreq) {
            dataMaxLen[1]++;
            maxBase *= 10;
        }

        dataMaxLen[2] = 1;
        for (i = 0; i < dataTotal; i++) {
            int tempLen = mCoWordTable.getValueAt(i, 2).toString().length();
            if (dataMaxLen[2] < tempLen) {
                dataMaxLen[2] = tempLen;
            }
        }

        String[] ss = new CoWordTableModel().s;
        // With four columns the bound is 2, so only the number and frequency columns receive a
        // width here.
        for (i = 0; i < mCoWordTable.getColumnCount() - 2; i++) {
            if (dataMaxLen[i] < ss[i].length()) {
                dataMaxLen[i] = ss[i].length();
            }
            Librarys.setColumnWidth(mCoWordTable, i, nowFontSize * dataMaxLen[i]);
        }

    }

    /**
     * Quotes a value for CSV by doubling each inner quote and wrapping the result in quotes.
     * Example: ab"c becomes "ab""c".
     */
    private String toCSVElement(Object obj) {
        String str = obj.toString();
        if (str.contains("\"")) {
            str = str.replace("\"", "\"\"");
        }
        return "\"" + str + "\"";
    }

    /**
     * Turns tab-separated lines of co-word and count into CSV with a quoted header row. Blank
     * lines are skipped, and only the first two fields of each line are written.
     */
    private String getCSVString(String exportString) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] titles = {"coWord", "Freq."};
        for (int i = 0; i < titles.length - 1; i++) {
            stringBuilder.append(toCSVElement(titles[i])).append(",");
        }
        stringBuilder.append(toCSVElement(titles[titles.length - 1])).append("\n");

        String[] fileStrings = exportString.split("\\n");

        for (String line : fileStrings) {
            if (line.isEmpty()) {
                continue;
            }
            String[] segment = line.split("\\t");

            // only export co-word and its frequency
            stringBuilder.append(toCSVElement(segment[0])).append(",");
            stringBuilder.append(toCSVElement(segment[1])).append("\n");
        }

        return stringBuilder.toString();
    }

    /**
     * Writes the rows of the current page, in their present order, as tab-separated text or CSV
     * depending on the selected filter. The content is built before the approval check. An
     * existing file is overwritten only after a yes answer.
     */
    private void export() {
        JFileChooser mFileChooser = new JFileChooser();
        mFileChooser.addChoosableFileFilter(new CSVFileFilter());
        mFileChooser.addChoosableFileFilter(new TextFileFilter());
        mFileChooser.setAcceptAllFileFilterUsed(false);

        int returnValue = mFileChooser.showSaveDialog(null);
        mFileChooser.setMultiSelectionEnabled(false);

        String[] titles = {"coWord", "Freq."};
        StringBuilder stringBuilder = new StringBuilder();
        int wSize = 0;
        if (!tWindows.getText().trim().isEmpty()) {
            wSize = Integer.parseInt(tWindows.getText());
        }

        // The text filter gets a tab-separated header followed by the rows as they are; any other
        // filter gets CSV.
        if (mFileChooser.getFileFilter() instanceof TextFileFilter) {
            stringBuilder.append(titles[0]);
            for (int i = 1; i < titles.length; i++) {
                stringBuilder.append("\t").append(titles[i]);
            }
            stringBuilder.append("\n");
            stringBuilder.append(getCoWordExportString());
        } else {
            stringBuilder = new StringBuilder(getCSVString(getCoWordExportString()));
        }

        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = mFileChooser.getSelectedFile();
            // A file name without an extension gets the filter description, with asterisks
            // removed, appended.
            if (Librarys.getExtension(file).equals("")) {
                file = new File(file.getPath()
                        + mFileChooser.getFileFilter().getDescription().replace("*", ""));
            }

            if (file.exists()) {
                int isRewrite = JOptionPane.showConfirmDialog(null, "該檔案已存在，是否覆寫？", "SYLEVAN",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (isRewrite != JOptionPane.YES_OPTION) return;
            }

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                //add utf-8 bom header
                byte[] uft8bom = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
                fileOutputStream.write(uft8bom);
                fileOutputStream.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
                fileOutputStream.close();
            } catch (IOException ex) {
                JOptionPane.showConfirmDialog(null, "檔案路徑不存在或無法使用!", "SYLEVAN",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }

        }
    }

    /**
     * Builds one co-word, tab, count line per row of the current page. The lists are read index by
     * index, so the pairs list must be at least as long as the counts list.
     */
    private String getCoWordExportString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Before any run, or after a refused query, there are no rows.
        if (mNGCounts == null) return "";
        for (int i = 0; i < mNGCounts.size(); i++) {
            stringBuilder.append(mNGPairs.get(i)).append("\t").append(mNGCounts.get(i)).append("\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Passes the current stop-word, category-mode and query settings to the export dialog before
     * toggling it. The dialog's n-gram file was set by generateCoWord.
     */
    private void customExport() {
        customExporter.setStats(mStopWordBox.isSelected(), cCategoryMode.getSelectedIndex(), tSearchTarget.getText());
        customExporter.toggle();
    }

    /**
     * from and to both -1 mark that no page is shown, which displays N/A.
     */
    private void setPosIndicate(int from, int to) {
        if (from == -1 && to == -1) {
            posIndicator.setText("N/A");
        } else {
            posIndicator.setText(String.format("[%d] ~ [%d]", from, to));
        }
    }

    /**
     * Loads rows from..to into the lists and refreshes the table; the bounds are 1-based and count
     * filtered rows. The work runs on a new thread, but join makes the caller wait for it, so
     * callers see the new curLine and lists on return. A blank window or threshold means 0, and
     * empty search text means no query.
     */
    void setTableShowing(int from, int to) {
        // lightweight mode
        // read files here, as we didn't store them in memory
        Thread thread = new Thread(() -> {
            loadingFrame.setVisible(true);

            int wSize = 0;
            if (!tWindows.getText().trim().isEmpty()) {
                wSize = Integer.parseInt(tWindows.getText());
            }

            String query = null;
            if (!tSearchTarget.getText().isEmpty()) {
                query = tSearchTarget.getText();
            }

            int threshold = 0;
            if (!tThreshold.getText().isEmpty()) {
                threshold = Integer.parseInt(tThreshold.getText());
            }

            String ngFileName = getNgramFilename(cUnitTypeSelect.getSelectedIndex(), cSectionSelect.getSelectedIndex(),
                    Integer.parseInt(tSearchSpan.getText()), wSize, cCategoryMode.getSelectedIndex() == 1,
                    mEngMorphBox.isSelected(), 0);

            // An out-of-range page ends the thread here; getNGrams has already hidden the loading
            // window.
            if (!getNGrams(from, to, query, threshold, ngFileName)) return;

            // row count changed, so notify a structure change
            if (mNGPairs.size() != mCoWordTable.getRowCount()) mTableModel.fireTableStructureChanged();
            mTableModel.fireTableDataChanged();
            setTableModel();

            setPosIndicate(from, to);
            loadingFrame.setVisible(false);
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that from..to lies within 1..totalLines, then reads the n-gram file from the start
     * and keeps the matching rows. curLine is set to from - 1 before reading, so the # column and
     * paging use the new offset. In category modes 2 and 3, category names in the query are
     * expanded to their member words before the query is split into groups.
     */
    private boolean getNGrams(int from, int to, String query, int threshold, String ngFileName) {
        try {
            if (from <= 0 || to > totalLines) {
                loadingFrame.setVisible(false);
                return false;
            }

            mNGPairs = new ArrayList<>();
            mNGCounts = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(ngFileName), StandardCharsets.UTF_8));
            curLine = from - 1;

            int inputCount = 0;

            String oriQuery = query;
            if (cCategoryMode.getSelectedIndex() > 1) {
                if (query != null) {
                    query = getModifyQueryString(query);
                }
            }
            ArrayList<String[]> queryList = new ArrayList<>();
            generateQueryList(query, queryList);
            validNGrams(from, to, query, threshold, reader, inputCount, oriQuery, queryList);
            reader.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            loadingFrame.setVisible(false);
        }
        return true;
    }

    /**
     * Reads lines of the form words, tab, count and decides for each whether it passes the query,
     * stop-word and category filters. Accepted lines are numbered from 1 and only numbers from..to
     * are stored, so page bounds count filtered rows. Reading stops once to lines are accepted or
     * the reader has nothing ready. inputCount is a local copy starting at the value passed in.
     */
    private void validNGrams(int from, int to, String query, int threshold, BufferedReader reader,
                             int inputCount, String oriQuery, ArrayList<String[]> queryList) throws IOException {
        CategoryList category = MainFrame.mCategoryList;
        boolean flag;
        ArrayList<String> categoryWords = new ArrayList<>();
        category.getCategoryList().forEach(c -> categoryWords.addAll(c.getCategoryWordStringArrayList()));

        while (reader.ready() && inputCount < to) {
            String[] input = reader.readLine().split("\t");

            flag = true;
            String[] temp = input[0].split(" ");
            int count = Integer.parseInt(input[1]);
            // stop at the first entry below the threshold
            if (count < threshold) break;

            if (query != null) {
                flag = false;

                // A quote or an inner space means queryList holds several groups. A group matches
                // when each of its words equals some token of the n-gram, and the first matching
                // group whose other tokens pass the filters accepts the line. Example: the groups
                // [taiwan, president] and [china] accept taiwan president election if election
                // passes the stop-word and category checks.
                if (query.contains("\"") || query.trim().contains(" ")) {
                    // multiple query groups: accept the first group fully contained in the n-gram
                    ArrayList<String> tmpList = new ArrayList<>(Arrays.asList(temp));
                    for (String[] group : queryList) {
                        boolean contains = true;
                        // Marks the tokens claimed by the group's words, so only the other tokens
                        // are tested against the filters. A word repeated in the group claims the
                        // same first matching token.
                        boolean[] bNGram = new boolean[tmpList.size()];
                        for (String word : group) {
                            int i;
                            for (i = 0; i < tmpList.size(); i++) {
                                if (tmpList.get(i).equals(word)) {
                                    break;
                                }
                            }
                            if (i < tmpList.size()) {
                                bNGram[i] = true;
                            } else {
                                contains = false;
                            }
                        }
                        if (contains) {
                            flag = true;
                        }
                        // flag is still false when the group did not match, so this loop is
                        // skipped and the next group is tried.
                        for (int g = 0; flag && g < temp.length; g++) {
                            if (!bNGram[g]) {
                                if (mStopWordBox.isSelected()) {
                                    if (MainFrame.mStopWords.isExist(temp[g])) {
                                        flag = false;
                                    }
                                }
                                if (cCategoryMode.getSelectedIndex() == 3) {
                                    if (!categoryWords.contains(temp[g])) {
                                        flag = false;
                                    }
                                }
                            }

                        }
                        if (flag) {
                            break;
                        }
                    }
                } else {
                    // single query word
                    for (String tmp : temp) {
                        if (tmp.equals(query)) {
                            flag = true;
                            break;
                        }
                    }
                    // As with several query words, the other words must not be stop words.
                    if (mStopWordBox.isSelected()) {
                        for (String word : temp) {
                            if (!word.equals(query) && MainFrame.mStopWords.isExist(word)) {
                                flag = false;
                                break;
                            }
                        }
                    }
                    // In the mode that shows only category words, every token, the query word
                    // included, must be a category member.
                    if (cCategoryMode.getSelectedIndex() == 3) {
                        for (String word : temp) {
                            if (!categoryWords.contains(word)) {
                                flag = false;
                                break;
                            }
                        }
                    }
                }
            } else {
                // no query: filter by stop words and category words only
                if (mStopWordBox.isSelected()) {
                    for (int g = 0; g < temp.length; g++) {
                        if (MainFrame.mStopWords.isExist(temp[g])) {
                            flag = false;
                            break;
                        }
                    }
                }
                if (cCategoryMode.getSelectedIndex() == 3) {
                    for (String word : temp) {
                        if (!categoryWords.contains(word)) {
                            flag = false;
                            break;
                        }
                    }
                }
            }

            String coWordStr = input[0];
            // In the tag-display modes, each token of an accepted line that belongs to a category
            // gets its category name in brackets. Example: apple pie with apple in fruit becomes
            // apple[fruit] pie.
            if (cCategoryMode.getSelectedIndex() > 1 && flag) {
                for (int g = 0; g < temp.length; g++) {
                    String categoryName = MainFrame.mCategoryList.getCategoryNameByWord(temp[g]);
                    if (categoryName != null) {
                        temp[g] = temp[g] + "[" + categoryName + "]";
                    }
                }
                coWordStr = String.join(" ", temp);
            }

            // inputCount advances only for accepted lines, because && skips the increment when
            // flag is false. Example: from 2001 and to 4000 skip the first 2000 accepted lines and
            // store the next 2000.
            if (flag && ++inputCount >= from) {
                if (cCategoryMode.getSelectedIndex() > 1) {
                    coWordStr = rearrangeCoWord(coWordStr, queryList);
                }
                mNGPairs.add(coWordStr);
                mNGCounts.add(count);
            }
        }
    }

    /**
     * Splits a query into groups whose words must all be present. Quoted text gives one group per
     * quoted part, while unquoted space-separated words each form their own group, so any one of
     * them can match. Examples: "a b" "c" gives [a, b] and [c]; a b gives [a] and [b]; a lone word
     * gives one group; null gives none.
     */
    private void generateQueryList(String query, ArrayList<String[]> queryList) {
        if (query == null || (!query.contains("\"") && !query.trim().contains(" "))) {
            if (query != null) {
                queryList.add(new String[]{query.trim()});
            }
            return;
        }
        if (query.contains("\"")) {
            // Quoted parts are split on the quote-space-quote sequence; leftover quotes are then
            // removed and empty parts skipped.
            String[] queryArr = query.split("\" \"");
            for (String q : queryArr) {
                q = q.replace("\"", "");
                if (!q.trim().isEmpty()) {
                    queryList.add(q.trim().split(" "));
                }
            }
        } else {
            String[] queryArr = query.split(" ");
            for (String q : queryArr) {
                if (!q.trim().isEmpty()) {
                    queryList.add(new String[]{q.trim()});
                }
            }
        }
    }

    /**
     * Expands category names in the query into their member words so they can match the plain
     * tokens of the file. In quoted form, a single-word group naming a category is replaced by one
     * group per member. A longer group gains one copy per member with the name replaced, and keeps
     * the original. Example: with fruit holding apple and pear, "fruit" "fruit pie" becomes
     * "apple" "pear" "apple pie" "pear pie" "fruit pie".
     */
    private String getModifyQueryString(String query) {
        CategoryList category = MainFrame.mCategoryList;
        if (query.trim().contains("\"")) {
            String[] splitQuery = query.split("\" \"");
            for (int i = 0; i < splitQuery.length; i++) {
                splitQuery[i] = splitQuery[i].replace("\"", "");
            }
            // splitQuery = {taiwan, taiwan president}
            ArrayList<String> queryArrays = new ArrayList<>();
            for (String arr : splitQuery) {
                String[] tempArr = arr.split(" ");
                if (tempArr.length == 1) {
                    if (category.isCategory(arr)) {
                        queryArrays.addAll(category.getCategoryByName(arr).getCategoryWordStringArrayList());
                    } else
                        queryArrays.add(arr);
                } else {
                    for (String word : tempArr) {
                        if (category.isCategory(word)) {
                            for (String cWord : category.getCategoryByName(word).getCategoryWordStringArrayList()) {
                                queryArrays.add(arr.replace(word, cWord));
                            }
                        }
                    }
                    if (!queryArrays.contains(arr))
                        queryArrays.add(arr);
                }
            }

            query = "\"" + String.join("\" \"", queryArrays) + "\"";

        } else {
            // Unquoted, each category name is replaced by its members joined with spaces, so
            // generateQueryList later treats each member as a separate alternative. Example: fruit
            // becomes apple pear.
            String[] tempArr = query.split(" ");
            if (tempArr.length == 1) {
                if (category.isCategory(query))
                    query = String.join(" ",
                            category.getCategoryByName(query).getCategoryWordStringArrayList());
            } else {
                for (String word : tempArr) {
                    if (category.isCategory(word))
                        query = query.replace(word, String.join(" ",
                                category.getCategoryByName(word).getCategoryWordStringArrayList()));
                }
            }
        }
        return query;
    }

    /**
     * Moves the words of the first query group found in the co-word to the front and keeps the
     * other tokens in order. A group is chosen by substring match on the whole string. A token is
     * moved only when it equals a group word or is that word plus a bracketed tag. Example: pie
     * apple[fruit] fresh with the group [apple] becomes apple[fruit] pie fresh.
     */
    private String rearrangeCoWord(String coWordStr, ArrayList<String[]> queryList) {
        String[] matchWords = null;

        for (String[] arr : queryList) {
            boolean matched = true;
            for (String word : arr) {
                if (!coWordStr.contains(word))
                    matched = false;
            }
            if (matched) {
                matchWords = arr;
                break;
            }
        }

        if (matchWords == null) {
            return coWordStr;
        }

        // move the matched query words to the front
        StringBuilder stringBuilder = new StringBuilder();
        // The remainder is padded with spaces so that replacing space, token, space removes whole
        // tokens only, the first and last included.
        String token = " " + coWordStr + " ";
        for (String tok : coWordStr.split(" ")) {
            for (String word : matchWords) {
                if (tok.contains(word)) {
                    String toValid = tok.replace(word, "");
                    if (toValid.startsWith("[") && toValid.endsWith("]") || tok.equals(word)) {
                        stringBuilder.append(tok).append(" ");
                        // Only whole tokens are removed from the remainder, so a longer word that
                        // contains the query word stays as it is.
                        token = token.replace(" " + tok + " ", " ");
                    }
                }
            }
        }
        stringBuilder.append(token.trim());
        return stringBuilder.toString();
    }

    /**
     * range must be 1..totalLines. The page keeps its starting row, and the page buttons follow
     * the new size. Example: curLine 2000, range 3000 and total 4500 give 2001..4500.
     */
    void setShowingRange(int range) throws Exception {
        if (range < 1 || range > totalLines) {
            throw new Exception("Range out of bound.");
        }
        showingRange = range;
        if (curLine + showingRange <= totalLines) {
            setTableShowing(curLine + 1, curLine + showingRange);
        } else {
            setTableShowing(curLine + 1, totalLines);
        }
        checkToggleBtn();
    }

    <T1 extends Comparable<? super T1>, T2 extends Comparable<? super T2>> void sortCoWords(ArrayList<T1> toSort, ArrayList<T2> orderBy, boolean ascending) {
        // Shell sort
        int i, j, nGap;
        // Shell sort that moves both lists in step, so each co-word stays with its count; toSort
        // must be at least as long as orderBy. The gap grows through 1, 4, 13, 40 and so on until
        // it reaches the size, and each pass first divides it by 3. For 10 items the passes use 4,
        // then 1, then 0; the gap-0 pass moves nothing because each element compares equal to
        // itself. Negating the comparison gives descending order.
        for (nGap = 1; nGap < orderBy.size(); nGap = 3 * nGap + 1) ;
        while (nGap > 0) {
            nGap /= 3;
            for (i = nGap; i < orderBy.size(); i++) {
                T2 val = orderBy.get(i);
                T1 s = toSort.get(i);
                for (j = i; j >= nGap && orderBy.get(j - nGap).compareTo(val) * (ascending ? 1 : -1) > 0; j -= nGap) {
                    orderBy.set(j, orderBy.get(j - nGap));
                    toSort.set(j, toSort.get(j - nGap));
                }
                orderBy.set(j, val);
                toSort.set(j, s);
            }
        }
    }

    /**
     * Header clicks never reach TableRowSorter's own sorting, because toggleSortOrder does not
     * call super; the lists themselves are reordered instead. One order flag serves all columns.
     * It starts true and each click flips it first, so the first click sorts descending. Clicks on
     * the # and empty columns only flip the flag.
     */
    class CoWordSorter extends TableRowSorter<TableModel> {

        private boolean sortOrder = true;

        CoWordSorter(TableModel model) {
            super(model);
        }

        @Override
        public void toggleSortOrder(int column) {
            sortOrder = !sortOrder;
            // Sorting runs on a new thread so the loading window can appear, and join makes the
            // click wait until it finishes.
            Thread sort = new Thread(() -> {
                loadingFrame.setVisible(true);

                // Column 1 orders the co-words by count; column 2 orders the counts by their
                // co-word text.
                if (column == 1) {
                    sortCoWords(mNGPairs, mNGCounts, sortOrder);
                }
                if (column == 2) {
                    sortCoWords(mNGCounts, mNGPairs, sortOrder);
                }

                loadingFrame.setVisible(false);
            });
            sort.start();
            try {
                sort.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
