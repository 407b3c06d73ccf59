/*
 * Shows a word list read from a tab-separated file (word, term frequency, document frequency)
 * inside a Swing panel, either as a flat sortable table or, when the category box is checked, as a
 * tree table built by RootMaker. The three check boxes all lead to
 * CheckBoxEventHandler.checkboxToggle, which compares each box with its previous state and runs
 * handlers that take words out of the shared TermFrequencyMap or put them back, and that rebuild
 * the tree roots. Searches filter the flat table with a RowFilter, or build a new search root for
 * the tree. FilterMode records which cached root is the one shown. The constructor only lays out
 * an empty view; OpenTermFreqTable loads the data, and the export button writes the visible list
 * out.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList;

import SYLEVAN.CSVFileFilter;
import SYLEVAN.SylevanMain;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData.RootMaker;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData.TermFrequencyObject;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData.TermFrequencyObjectRoot;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyNormalTable.TermFrequencyNormalTableModel;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyNormalTable.TermFrequencyTransferHandler;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable.TermFreqTreeTableTransferHandler;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable.TermFrequencyDataModel;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable.TermFrequencyTreeTable;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable.TermFrequencyTreeTableModelAdapter;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable.TreeTableRowSorter;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;
import SYLEVAN.RightTabbedPane.Category.TextFileFilter;
import SYLEVAN.RightTabbedPane.StopWords.StopWordsList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Holds one corpus at a time. OpenTermFreqTable replaces TermFrequencyMap, while the lists of
 * removed words are emptied in place.
 */
public class TermFrequencyList {
    private final JPanel mPanel;
    private final JScrollPane mScrollPane;
    private final JButton bFind;
    private final JButton bBack;
    private final JButton bExport;
    private final JCheckBox stopWordCheckBox;
    private final JCheckBox categoryCheckBox;

    private final JCheckBox engMorphCheckBox;

    private final JTextField tSearchField;
    private final JComboBox<String> cSearchTarget;
    private final JComboBox<String> cSearchMethod;
    private final ActionListener searchButtonListener;
    private final ActionListener exportButtonListener;
    private final CheckBoxListener toggleButtonlistener;
    private final CheckBoxEventHandler checkBoxEventHandler;

    private final JLabel mWordFreqInfoLabel;

    /**
     * Set to the category list's own stamp whenever enableCategory finds the two differ.
     */
    private Timestamp CategoryTimeStamp;
    /**
     * Final, and moved forward in place with setTime on each search, so any copy of it has to be a
     * new Timestamp.
     */
    private final Timestamp searchTimeStamp;
    /**
     * Copy of searchTimeStamp taken when disableStopWordWithCategory last rebuilt rootWithSearch;
     * if the two differ, a newer search has run since then.
     */
    private Timestamp rootLastSearchTimeStamp;
    /**
     * Reset on each load; getTermFreqTimeStamp hands out clones of it.
     */
    private Timestamp TermFreqUpdateTimeStamp;

    /**
     * Keyed by word, in file order. Stop-word and morph filtering remove entries from this map in
     * place and keep them in the lists below so they can be put back.
     */
    private LinkedHashMap<String, TermFrequencyObject> TermFrequencyMap;
    private LinkedHashMap<String, StopWordsList> stopWordMap;

    /**
     * Entries taken out by filtStopWord, waiting for addRemovedWordBack.
     */
    private final ArrayList<TermFrequencyObject> removedTermFrequencyObject;
    /**
     * Word forms taken out by ignoreEngMorph, waiting for addRemovedWordBackFromEngMorph.
     */
    private final ArrayList<TermFrequencyObject> removedTermFrequencyObjectFromEngMorph;

    private final JTable normalTable;
    private final TermFrequencyTreeTable treeTable;

    private TermFrequencyNormalTableModel mTableModel;
    private TermFrequencyDataModel mTreetableModel;

    private TableRowSorter<TableModel> mNormalTableSorter;
    private TreeTableRowSorter mTreeTableSorter;

    private RowFilter<TableModel, Integer> mSearchFilter;

    private final TermFrequencyTransferHandler mTermFrequencyTransferHandler;
    private final TermFreqTreeTableTransferHandler mTermFreqTreeTableTransferHandler;

    /**
     * The tree shown by refreshTreeTable. It always points at one of the four roots below, as
     * recorded in mode.
     */
    public TermFrequencyObjectRoot root;
    /**
     * Category tree of the current map with no stop-word or search filtering; the filtered roots
     * are derived from it or from root.
     */
    public TermFrequencyObjectRoot originalRoot;
    public TermFrequencyObjectRoot rootWithStopWord;
    public TermFrequencyObjectRoot rootWithSearch;
    public TermFrequencyObjectRoot stopWordRootWithSearch;

    /**
     * Holds one key, term frequency descending. It is the default sort for the flat table, and its
     * first element is passed to sortNode for the tree.
     */
    private final ArrayList<RowSorter.SortKey> TermFreqDescendingSortKey;
    protected RowSorter.SortKey currentSortKey;
    private final RootMaker rootMaker;
    /**
     * Word forms listed in the morph map but missing from TermFrequencyMap during the last
     * ignoreEngMorph; rejoinEngMorph removes these keys from the map after the saved forms are put
     * back.
     */
    private ArrayList<String> morphToRemove;

    public static final String sourceText = "termFrequencyTable";

    /**
     * A combo index plus one gives the table column: index 0 is WORD_COL (1), index 2 is
     * DOC_FREQ_COL (3).
     */
    public static final String[] sSearchTargetColumnsName = { "詞","詞頻","文件頻率" };

    /**
     * Row 0 lists the numeric comparisons, in the order of AFTER, EQUAL and BEFORE in
     * bFindListener. Row 1 lists the text methods, whose indexes 0, 2 and 3 get regex anchors
     * there; index 1 gets none.
     */
    public static final String[][] sSearchCondition = { { ">", "=", "<" }, { "精密比對", "子字串比對", "開頭", "結尾" } };

    /**
     * Model column indexes shared by the flat table, the tree table and the export code.
     */
    public static final int LINE_NUMBER_COL = 0;
    public static final int WORD_COL = 1;
    public static final int TERM_FREQ_COL = 2;

    public static final int DOC_FREQ_COL = 3;
    public static final int CATEGORY_INFO_COL = 4;

    /**
     * NONE shows originalRoot, ONLY_STOPWORD rootWithStopWord, ONLY_SEARCH rootWithSearch, and
     * SEARCH_AND_STOPWORD stopWordRootWithSearch. These modes only have an effect while the
     * category tree is shown.
     */
    public enum FilterMode {
        NONE,
        ONLY_STOPWORD,
        ONLY_SEARCH,
        SEARCH_AND_STOPWORD
    }
    private FilterMode mode;
    /**
     * While true, enableStopWordWithCategory recomputes the stop-word roots instead of reusing the
     * cached ones; updateStopWordMap and the constructor set it.
     */
    private boolean isStopWordChanged;
    /**
     * Parameters of the last search, kept so disableStopWordWithCategory can run that search again
     * on originalRoot.
     */
    public String searchTargetText;
    public int searchTargetIndex;
    public String searchCondition;

    /**
     * Each of these gets a backslash before the search text is used as a regular expression. The
     * backslash comes first, so the ones added for the others are not escaped again.
     */
    private static final String[] regexChar = { "\\", ".", "(", ")", "^", "$", "[", "]", "{", "}", "|", "+", "*", "<", ">", "=", "?", "!" };

    /**
     * Builds the widgets with empty models. The check boxes must exist before CheckBoxEventHandler
     * is created, because its constructor reads their states through setValue.
     */
    public TermFrequencyList(JPanel panel) {
        if (SylevanMain.verboseLog) {
            System.err.println("[INFO] [TermFrequencyList] initializing.");
        }
        CategoryTimeStamp = new Timestamp(System.currentTimeMillis());
        searchTimeStamp = new Timestamp(System.currentTimeMillis());
        rootLastSearchTimeStamp = new Timestamp(System.currentTimeMillis());
        TermFreqUpdateTimeStamp = new Timestamp(System.currentTimeMillis());
        mTableModel = new TermFrequencyNormalTableModel();
        // Draws a "no result" placeholder over the flat table when it has no rows to show.
        normalTable = new JTable(mTableModel) {
            @Override
            protected void paintComponent(final Graphics g) {
                super.paintComponent(g);
                if (getRowCount() == 0) {
                    Librarys.PaintNoResultPlaceHolder(this, g);
                }
            }
        };
        mNormalTableSorter = new TableRowSorter<>(mTableModel);
        removedTermFrequencyObject = new ArrayList<>(0);
        TermFrequencyMap = new LinkedHashMap<>(0);
        stopWordMap = new LinkedHashMap<>(0);
        mTreetableModel = new TermFrequencyDataModel(new TermFrequencyObjectRoot());
        treeTable = new TermFrequencyTreeTable(mTreetableModel) {
            @Override
            protected void paintComponent(final Graphics g) {
                super.paintComponent(g);
                // Counts view rows, so a tree whose rows are all filtered out also gets the
                // placeholder.
                if (getRowSorter().getViewRowCount() == 0) {
                    Librarys.PaintNoResultPlaceHolder(this, g);
                }
            }
        };
        mPanel = panel;
        mPanel.setLayout(new BorderLayout());
        bFind = new JButton("搜尋");
        bBack = new JButton("回到完整列表");
        bExport = new JButton("匯出目前列表");
        mWordFreqInfoLabel = new JLabel();

        stopWordCheckBox = new JCheckBox("啟用停用詞");
        categoryCheckBox = new JCheckBox("啟用同類詞");
        engMorphCheckBox = new JCheckBox("忽略變形");

        cSearchTarget = new JComboBox<>(sSearchTargetColumnsName);
        cSearchMethod = new JComboBox<>(sSearchCondition[1]);
        tSearchField = new JTextField();
        mScrollPane = new JScrollPane(normalTable);
        mSearchFilter = null;
        searchButtonListener = new bFindListener();
        toggleButtonlistener = new CheckBoxListener();
        exportButtonListener = new ExportAdapter();
        mTermFrequencyTransferHandler = new TermFrequencyTransferHandler();
        mTermFreqTreeTableTransferHandler = new TermFreqTreeTableTransferHandler();
        // The tree table starts with the flat table's handler; OpenTermFreqTable switches it to
        // the tree handler.
        treeTable.setTransferHandler(mTermFrequencyTransferHandler);
        TermFreqDescendingSortKey = new ArrayList<>();
        TermFreqDescendingSortKey.add(new RowSorter.SortKey(TERM_FREQ_COL, SortOrder.DESCENDING));
        normalTable.getTableHeader().setReorderingAllowed(false);
        treeTable.getTableHeader().setReorderingAllowed(false);
        mode = FilterMode.NONE;
        // True at start, so the first stop-word filter on the tree builds its roots.
        isStopWordChanged = true;
        rootMaker = new RootMaker();
        normalTable.setFillsViewportHeight(true);
        treeTable.setFillsViewportHeight(true);
        morphToRemove = new ArrayList<>();
        removedTermFrequencyObjectFromEngMorph = new ArrayList<>();
        checkBoxEventHandler = new CheckBoxEventHandler();
        tSearchField.setPreferredSize(new Dimension(100, 30));
        // Listeners are attached before CreateTable adds the widgets to the panel.
        setListener();
        CreateTable();
    }

    /**
     * Reads invPath into rootMaker, then reads filename as UTF-8. The first line is skipped as a
     * header, and each later line is split on tabs into word, term frequency and document
     * frequency; for example "apple\t12\t3" becomes an entry for apple with 12 and 3. Any
     * exception, such as a line with fewer than three fields or a count that is not a number, ends
     * the loop, and rows read before it stay loaded. A repeated word overwrites the earlier entry
     * but keeps its first position in the map.
     */
    public void OpenTermFreqTable(String filename, String invPath) {
        rootMaker.readFreqFile(invPath);
        CategoryTimeStamp = new Timestamp(System.currentTimeMillis());
        TermFreqUpdateTimeStamp = new Timestamp(System.currentTimeMillis());
        TermFrequencyMap = new LinkedHashMap<>(0);
        // Entries taken out of the previous corpus's map must not be put back into this one.
        removedTermFrequencyObject.clear();
        removedTermFrequencyObjectFromEngMorph.clear();
        morphToRemove.clear();
        checkBoxEventHandler.removedMorphStopWords.clear();
        try {
            BufferedReader mbr = new BufferedReader(new InputStreamReader(new FileInputStream(filename), StandardCharsets.UTF_8));
            if (mbr.ready()) {
                mbr.readLine();
            }
            while (mbr.ready()) {
                String[] s = mbr.readLine().split("\t");
                TermFrequencyObject tempT = new TermFrequencyObject(s[0], Integer.parseInt(s[1]), Integer.parseInt(s[2]));
                TermFrequencyMap.put(s[0], tempT);
            }
            mbr.close();
        } catch (Exception ignored) {
        }
        // The flat table gets a model built around the new map and a new sorter, because a
        // TableRowSorter is tied to the model it was created with.
        mTableModel = new TermFrequencyNormalTableModel(TermFrequencyMap, normalTable);

        normalTable.setModel(mTableModel);

        mNormalTableSorter = new TableRowSorter<>(mTableModel);
        normalTable.setDragEnabled(true);
        treeTable.setDragEnabled(true);
        normalTable.setTransferHandler(mTermFrequencyTransferHandler);
        treeTable.setTransferHandler(mTermFreqTreeTableTransferHandler);

        // Header clicks on the tree table go to sortDetecter, which sorts the tree nodes
        // themselves.
        treeTable.getTableHeader().addMouseListener(new sortDetecter());

        normalTable.setRowSorter(mNormalTableSorter);
        // The line-number and category-info columns cannot be sorted; the view opens sorted by
        // term frequency, highest first.
        mNormalTableSorter.setSortable(LINE_NUMBER_COL, false);
        mNormalTableSorter.setSortable(CATEGORY_INFO_COL, false);
        mNormalTableSorter.setSortKeys(TermFreqDescendingSortKey);
        Librarys.setColumnWidth(normalTable, LINE_NUMBER_COL, 50);
        Librarys.setColumnWidth(normalTable, WORD_COL, 200);
        Librarys.setColumnWidth(normalTable, TERM_FREQ_COL, 120);
        Librarys.setColumnWidth(normalTable, DOC_FREQ_COL, 120);
        // Each checked box is cleared and then checked again, so checkboxToggle sees its feature
        // switch off and back on against the new map. setSelected also notifies the item listener,
        // which calls checkboxToggle for each change.
        if (stopWordCheckBox.isSelected()) {
            stopWordCheckBox.setSelected(false);
            checkBoxEventHandler.checkboxToggle();
            stopWordCheckBox.setSelected(true);
        }

        if (categoryCheckBox.isSelected()) {
            categoryCheckBox.setSelected(false);
            checkBoxEventHandler.checkboxToggle();
            categoryCheckBox.setSelected(true);
        }

        if (engMorphCheckBox.isSelected()) {
            engMorphCheckBox.setSelected(false);
            checkBoxEventHandler.checkboxToggle();
            engMorphCheckBox.setSelected(true);
        }

        // Brings the handler's last and current states in line with the boxes. When they already
        // match, no handler runs.
        checkBoxEventHandler.checkboxToggle();
        createWordFreqInfoText();
    }

    private void setListener() {
        cSearchTarget.addItemListener(new ColItemListener());
        // Pressing Enter in the search field runs the same search as the find button.
        tSearchField.addActionListener(searchButtonListener);
        bFind.addActionListener(searchButtonListener);
        bBack.addActionListener(new bBackListener());
        bExport.addActionListener(exportButtonListener);

        stopWordCheckBox.addItemListener(toggleButtonlistener);
        categoryCheckBox.addItemListener(toggleButtonlistener);
        engMorphCheckBox.addItemListener(toggleButtonlistener);
    }


    /**
     * Lays out the search bar and check boxes on top, the table in the middle, and the info label
     * with the export button at the bottom.
     */
    private void CreateTable() {
        normalTable.setDefaultEditor(Object.class, null);

        // A JTable created from a model has no row sorter by default, so at construction this is
        // skipped; OpenTermFreqTable sets the sort keys itself.
        if (normalTable.getRowSorter() != null) {
            normalTable.getRowSorter().setSortKeys(TermFreqDescendingSortKey);
        }
        JPanel pTop = new JPanel(new GridBagLayout());

        JPanel pTopT = new JPanel(new BorderLayout());
        JPanel p1 = new JPanel(new GridLayout(1, 2));


        p1.add(cSearchTarget);
        p1.add(cSearchMethod);

        pTopT.add(p1, BorderLayout.WEST);
        pTopT.add(tSearchField, BorderLayout.CENTER);
        pTopT.add(bFind, BorderLayout.EAST);

        JPanel pTopB = new JPanel(new BorderLayout());
        pTopB.add(bBack, BorderLayout.CENTER);
        JPanel p3 = new JPanel(new GridLayout(1, 3));
        p3.add(stopWordCheckBox);
        p3.add(categoryCheckBox);
        p3.add(engMorphCheckBox);
        pTopB.add(p3, BorderLayout.EAST);


        // The search bar is twice the font size plus 4 pixels high; for example, a 14-point font
        // gives 32 pixels.
        pTopT.setPreferredSize(new Dimension(600, (MainFrame.mMainFrame.loadFont().getSize()*2)+4));


        // Row 0 holds the search bar across columns 0 to 3, and row 1 holds the back button and
        // the three check boxes, one per column.
        pTop.add(pTopT, Librarys.makeGrid(0, 0, 4, 1, 0, 0));
        pTop.add(new JPanel(), Librarys.makeGrid(4, 0, 1, 1, 1, 0));

        pTop.add(bBack, Librarys.makeGrid(0, 1, 1, 1, 0, 0));
        pTop.add(stopWordCheckBox, Librarys.makeGrid(1, 1, 1, 1, 0, 0));
        pTop.add(categoryCheckBox, Librarys.makeGrid(2, 1, 1, 1, 0, 0));
        pTop.add(engMorphCheckBox, Librarys.makeGrid(3, 1, 1, 1, 0, 0));

        mPanel.add(pTop, BorderLayout.NORTH);
        mPanel.add(mScrollPane, BorderLayout.CENTER);


        JPanel pBottom = new JPanel(new BorderLayout());
        pBottom.add(mWordFreqInfoLabel, BorderLayout.WEST);
        pBottom.add(bExport, BorderLayout.EAST);
        mPanel.add(pBottom, BorderLayout.SOUTH);
    }

    /**
     * A null filter shows every row.
     */
    private void setSearchFilter() { mNormalTableSorter.setRowFilter(mSearchFilter); }

    /**
     * Moves each active stop word found in the map into removedTermFrequencyObject. For example,
     * with "the" active and "of" inactive, only "the" is removed. The list is cleared first, so it
     * holds only this call's removals.
     */
    private void filtStopWord() {
        removedTermFrequencyObject.clear();
        for (StopWordsList sw : MainFrame.mStopWords.mStopWords) {
            if (!sw.getStatus()) {
                continue;
            }
            TermFrequencyObject tfo = TermFrequencyMap.get(sw.getStopWords());
            if (tfo != null) {
                removedTermFrequencyObject.add(tfo);
                TermFrequencyMap.remove(sw.getStopWords());
            }
        }
        mTableModel.fireTableDataChanged();
        createWordFreqInfoText();
    }

    /**
     * Words that are put back become new keys, so they move to the end of the map's iteration
     * order; the table's sorting hides this.
     */
    private void addRemovedWordBack() {
        for (TermFrequencyObject tfo : removedTermFrequencyObject) {
            TermFrequencyMap.put(tfo.getWord(), tfo);
        }
        removedTermFrequencyObject.clear();
        mTableModel.fireTableDataChanged();
        createWordFreqInfoText();
    }

    /**
     * Does not refresh the info label; rejoinEngMorph does that after calling it.
     */
    private void addRemovedWordBackFromEngMorph() {
        for (TermFrequencyObject tfo : removedTermFrequencyObjectFromEngMorph) {
            TermFrequencyMap.put(tfo.getWord(), tfo);
        }
        removedTermFrequencyObjectFromEngMorph.clear();
        mTableModel.fireTableDataChanged();
    }

    /**
     * A shallow copy: callers can't change which words the list holds, but the TermFrequencyObject
     * values are shared with it.
     */
    public LinkedHashMap<String, TermFrequencyObject> getTermFreqMap() {
        return (LinkedHashMap<String, TermFrequencyObject>) TermFrequencyMap.clone();
    }

    /**
     * Rebuilds the map of active stop words used by the tree filter. If the same word appears
     * twice, the later entry wins.
     */
    private void updateStopWordMap() {
        stopWordMap = new LinkedHashMap<>(0);
        for (StopWordsList s : MainFrame.mStopWords.mStopWords) {
            if (s.getStatus()) {
                stopWordMap.put(s.getStopWords(), s);
            }
        }
        isStopWordChanged = true;
    }

    public boolean isWordExist(String inputWord) {
        return TermFrequencyMap.containsKey(inputWord);
    }

    public Timestamp getTermFreqTimeStamp() {
        return (Timestamp) TermFreqUpdateTimeStamp.clone();
    }

    /**
     * Wraps the current root in a new model and a new sorter, so the tree starts with no sort keys
     * after every rebuild, which is why sortDetecter checks for an empty key list.
     */
    private void refreshTreeTable() {
        mTreetableModel = new TermFrequencyDataModel(root);
        treeTable.changeData(mTreetableModel);
        mTreeTableSorter = new TreeTableRowSorter(treeTable.getModel());
        mTreeTableSorter.setSortable(LINE_NUMBER_COL, false);
        mTreeTableSorter.setSortable(CATEGORY_INFO_COL, false);
        treeTable.setRowSorter(mTreeTableSorter);
        Librarys.setColumnWidth(treeTable, LINE_NUMBER_COL, 50);
        Librarys.setColumnWidth(treeTable, WORD_COL, 200);
        Librarys.setColumnWidth(treeTable, TERM_FREQ_COL, 120);
        Librarys.setColumnWidth(treeTable, DOC_FREQ_COL, 120);
    }

    /**
     * Wraps the value in double quotes and doubles any inner quotes, so He said "hi" becomes "He
     * said ""hi""". The value must not be null.
     */
    private String toCSVElement(Object obj) {
        String str = obj.toString();
        if (str.contains("\"")) {
            str = str.replace("\"", "\"\"");
        }
        return "\"" + str + "\"";
    }

    /**
     * With categories on, the rows come from the shown tree root and include the info column.
     * Otherwise, the flat table's visible rows are read through view indexes, so search filters
     * and sort order carry into the export. The inner loop writes columns 1 and 2 with commas, and
     * column 3 ends the line; a row becomes "apple","12","3".
     */
    private String getCSVString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (categoryCheckBox.isSelected()) {
            stringBuilder.append("Word").append(",").append("termFreq").append(",").append("docFreq").append(",").append("info").append("\n");
            for (TermFrequencyObject t : root.getTermFrequencyRowList()) {
                stringBuilder.append(toCSVElement(t.getWord())).append(",").append(toCSVElement(t.getTermFreq())).append(",").append(toCSVElement(t.getDocFreq())).append(",").append(toCSVElement(t.getCategoryInfo())).append("\n");
            }
        } else {
            stringBuilder.append("Word").append(",").append("termFreq").append(",").append("docFreq").append("\n");
            for (int i = 0; i < normalTable.getRowCount(); i++) {
                for (int j = 1; j < DOC_FREQ_COL; j++) {
                    stringBuilder.append(toCSVElement(normalTable.getValueAt(i, j))).append(",");
                }
                stringBuilder.append(toCSVElement(normalTable.getValueAt(i, DOC_FREQ_COL))).append("\n");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The suffix depends only on the stop-word box, so it can differ from what the tree shows.
     */
    private void createWordFreqInfoText() {
        mWordFreqInfoLabel.setText(mTableModel.getWordFreqInfoText() + (stopWordCheckBox.isSelected() ? " (不包含停用詞)" : " (包含停用詞)"));
    }

    /**
     * Keeps the current and previous state of each box, so checkboxToggle runs handlers only for
     * boxes that changed. It also keeps copies of the categories and stop words, turned into
     * lemmas for morph mode.
     */
    private class CheckBoxEventHandler {
        private boolean stopWordState;
        private boolean categoryState;
        private boolean engMorphState;
        private boolean stopWordLastState;
        private boolean categoryLastState;
        private boolean engMorphLastState;
        /**
         * Lemma to its word forms; removeMorphStopWordsFromTermFrequencyMap walks each form listed
         * under a lemma.
         */
        private LinkedHashMap<String, ArrayList<String>> morphMap;
        /**
         * Word form to lemma; used to turn category words, stop words and search text into their
         * lemmas.
         */
        private LinkedHashMap<String, String> morphMapKeyByMorph;

        /**
         * Forms of stop-word lemmas taken out of the map; rejoinMorphStopWordsToTermFrequencyMap
         * puts them back and clears the list.
         */
        private final ArrayList<TermFrequencyObject> removedMorphStopWords = new ArrayList<>();
        private final ArrayList<String> lemmaStopWord = new ArrayList<>();
        private final ArrayList<Category> categories = new ArrayList<>();
        private final ArrayList<Category> lemmaCategories = new ArrayList<>();

        /**
         * The last states are forced to false after setValue, so the first checkboxToggle treats
         * any box already checked as newly switched on.
         */
        CheckBoxEventHandler() {
            setValue();
            engMorphLastState = false;
            categoryLastState = false;
            stopWordLastState = false;
        }

        /**
         * Moves the current states into the last states, then reads the boxes. Calling it twice
         * with no box change leaves last equal to current. If any MainFrame source is still null,
         * it returns early and the maps, category copies and lemma stop words keep their old
         * contents.
         */
        private void setValue() {
            stopWordLastState = stopWordState;
            categoryLastState = categoryState;
            engMorphLastState = engMorphState;
            stopWordState = stopWordCheckBox.isSelected();
            categoryState = categoryCheckBox.isSelected();
            engMorphState = engMorphCheckBox.isSelected();
            if (MainFrame.mEngSameWordDiffTense == null || MainFrame.mStopWords == null || MainFrame.mCategoryList == null) {
                return;
            }

            // The morph maps are fetched again while the morph box is on, or when they have not
            // been fetched yet; with the box off, the older maps stay.
            if (engMorphState || morphMap == null || morphMapKeyByMorph == null) {
                morphMap = MainFrame.mEngSameWordDiffTense.getEngMorphMap();
                morphMapKeyByMorph = MainFrame.mEngSameWordDiffTense.getEngMorphMapKeyByMorph();
            }

            ArrayList<Category> mainCategories = MainFrame.mCategoryList.getCategoryList();
            categories.clear();
            lemmaCategories.clear();
            // Each category is rebuilt twice from new CategoryWord objects; the second copy has
            // its words replaced by lemmas below.
            for (Category category : mainCategories) {
                Category newCategory = new Category(category.getName(), category.getSource());
                Category newLemmaCategory = new Category(category.getName(), category.getSource());
                for (CategoryWord categoryWord: category.getCategoryWordsArrayList()) {
                    newCategory.addWords(new CategoryWord(categoryWord.getName(), categoryWord.getSource()));
                    newLemmaCategory.addWords(new CategoryWord(categoryWord.getName(), categoryWord.getSource()));
                }
                categories.add(newCategory);
                lemmaCategories.add(newLemmaCategory);
            }


            for (Category category : lemmaCategories) {
                ArrayList<CategoryWord> words = category.getCategoryWordsArrayList();
                // A word with a lemma is replaced in place and keeps its source; for example, if
                // "ran" maps to "run", the entry becomes "run". Words without a lemma stay as they
                // are.
                for (int i = 0; i < words.size(); i++) {
                    if (morphMapKeyByMorph.get(words.get(i).getName()) != null) {
                        words.set(i, new CategoryWord(morphMapKeyByMorph.get(words.get(i).getName()), words.get(i).getSource()));
                    }
                }
            }

            lemmaStopWord.clear();
            for (StopWordsList sw : MainFrame.mStopWords.mStopWords) {
                if (!sw.getStatus()) {
                    continue;
                }
                // Only active stop words that are known word forms contribute a lemma; the rest
                // are skipped.
                String word = morphMapKeyByMorph.get(sw.getStopWords());
                if (word != null) {
                    lemmaStopWord.add(word);
                }
            }
        }

        /**
         * Handlers run in the fixed order stop words, categories, morph. More than one runs when
         * several states differ, for example on the first call after construction.
         */
        void checkboxToggle() {
            setValue();
            FilterMode tmpMode = mode;
            if (stopWordLastState != stopWordState) {
                stopWordToggled();
            }

            if (categoryLastState != categoryState) {
                categoryToggled();
            }

            if (engMorphLastState != engMorphState) {
                engMorphToggled();
            }

            // A search mode in effect before the toggle is written back when the handlers dropped
            // the search. A stop-word toggle that moved between the two search modes, and the
            // other modes, keep the handlers' result.
            if ((tmpMode == FilterMode.ONLY_SEARCH || tmpMode == FilterMode.SEARCH_AND_STOPWORD)
                    && mode != FilterMode.ONLY_SEARCH && mode != FilterMode.SEARCH_AND_STOPWORD) {
                mode = tmpMode;
            }
        }

        /**
         * With categories on, the stop-word map is refreshed first so the tree filter sees the
         * current list. Each on or off branch then picks one of four combinations of the category
         * and morph states. At the end, the flat table's search filter is applied again when
         * neither categories nor morph mode are on.
         */
        private void stopWordToggled() {
            if (categoryState) {
                updateStopWordMap();
            }
            if (stopWordState) {
                if (!categoryState && !engMorphState) {
                    filtStopWord();
                }
                if (categoryState && !engMorphState) {
                    filtStopWord();
                    enableStopWordWithCategory();
                }
                if (!categoryState && engMorphState) {
                    enableStopWordWithEngMorph();
                }
                if (categoryState && engMorphState) {
                    enableStopWordWithCategoryAndEngMorph();
                }
            } else {
                if (!categoryState && !engMorphState) {
                    addRemovedWordBack();
                }
                if (categoryState && !engMorphState) {
                    addRemovedWordBack();
                    disableStopWordWithCategory();
                }
                if (!categoryState && engMorphState) {
                    disableStopWordWithEngMorph();
                }
                if (categoryState && engMorphState) {
                    disableStopWordWithCategoryAndEngMorph();
                }
            }
            if (!categoryState && !engMorphState) {
                setSearchFilter();
            }
        }

        /**
         * With stop words on, switching categories on filters the flat map again after
         * enableCategory put the words back. Switching them off first puts the stop words back
         * into the map.
         */
        private void categoryToggled() {
            if (categoryState) {
                enableCategory();
                if (stopWordState) {
                    filtStopWord();
                }
            } else {
                if (stopWordState) {
                    addRemovedWordBack();
                }
                disableCategory();
            }
        }

        /**
         * When switched on with stop words, plain stop words go back first, every form of a
         * stop-word lemma is removed, and plain stop words are filtered again before the forms are
         * merged. When switched off, the steps run in reverse. With categories on, the tree is
         * rebuilt from the resulting map either way.
         */
        private void engMorphToggled() {
            if (engMorphState) {
                if (stopWordState) {
                    addRemovedWordBack();
                    removeMorphStopWordsFromTermFrequencyMap();
                    filtStopWord();
                }
                ignoreEngMorph();
            } else {
                rejoinEngMorph();
                if (stopWordState) {
                    addRemovedWordBack();
                    rejoinMorphStopWordsToTermFrequencyMap();
                    filtStopWord();
                }
            }

            if (categoryState) {
                updateCategoryUnderEngMorph();
            }
        }

        /**
         * Starting from ONLY_SEARCH, the search root is filtered; starting from NONE, the full
         * root is filtered. Any other mode keeps its root, and the tree is only refreshed. While
         * isStopWordChanged is false, the cached filtered roots are reused.
         */
        private void enableStopWordWithCategory() {
            if (mode == FilterMode.ONLY_SEARCH) {
                if (isStopWordChanged) {
                   stopWordRootWithSearch = rootMaker.filtStopWord(rootWithSearch, stopWordMap);
                }
                root = stopWordRootWithSearch;
                mode = FilterMode.SEARCH_AND_STOPWORD;
            } else if (mode == FilterMode.NONE) {
                if (isStopWordChanged) {
                    rootWithStopWord = rootMaker.filtStopWord(root, stopWordMap);
                }
                root = rootWithStopWord;
                mode = FilterMode.ONLY_STOPWORD;
            }

            refreshTreeTable();
        }

        /**
         * ONLY_STOPWORD goes back to originalRoot. SEARCH_AND_STOPWORD goes back to the unfiltered
         * search result, running the saved search on originalRoot again only if a newer search has
         * run since the last rebuild.
         */
        private void disableStopWordWithCategory() {
            if (mode == FilterMode.ONLY_STOPWORD) {
                root = originalRoot;
                mode = FilterMode.NONE;
            } else if (mode == FilterMode.SEARCH_AND_STOPWORD) {
                if (!searchTimeStamp.equals(rootLastSearchTimeStamp)) {
                    rootWithSearch = rootMaker.generateSearchResult(originalRoot, searchTargetText, searchTargetIndex, searchCondition);
                    // copy, since searchTimeStamp is updated in place on every search
                    rootLastSearchTimeStamp = new Timestamp(searchTimeStamp.getTime());
                }
                root = rootWithSearch;
                mode = FilterMode.ONLY_SEARCH;
            }
            refreshTreeTable();
        }

        /**
         * The morph forms are put back first, so stop words and their forms can be found under
         * their own keys; the forms are merged again at the end.
         */
        private void enableStopWordWithEngMorph() {
            rejoinEngMorph();
            removeMorphStopWordsFromTermFrequencyMap();
            filtStopWord();
            ignoreEngMorph();
        }

        /**
         * Plain stop words and stop-word forms go back while the morph forms are separate, then
         * the forms are merged again.
         */
        private void disableStopWordWithEngMorph() {
            addRemovedWordBack();
            rejoinEngMorph();
            rejoinMorphStopWordsToTermFrequencyMap();
            ignoreEngMorph();
        }

        /**
         * The flat map is filtered first, then the tree is rebuilt from it, which resets mode to
         * NONE, and the stop-word filter is applied to that tree.
         */
        private void enableStopWordWithCategoryAndEngMorph() {
            enableStopWordWithEngMorph();
            updateCategoryUnderEngMorph();
            enableStopWordWithCategory();
        }

        /**
         * The tree's stop-word mode is dropped before the map gets its words back, and the tree is
         * then rebuilt from the restored map.
         */
        private void disableStopWordWithCategoryAndEngMorph() {
            disableStopWordWithCategory();
            disableStopWordWithEngMorph();
            updateCategoryUnderEngMorph();
        }

        /**
         * Each known form found in the map is saved and its lemma is listed once; forms not in the
         * map go to morphToRemove. For example, with "runs" and "ran" present and "running"
         * absent, both present forms are saved, "run" is listed once, and "running" goes to
         * morphToRemove. RootMaker then returns the map that replaces TermFrequencyMap.
         */
        private void ignoreEngMorph() {
            morphToRemove = new ArrayList<>();
            ArrayList<String> lemmaList = new ArrayList<>();
            morphMapKeyByMorph.keySet().forEach(word -> {
                TermFrequencyObject obj = TermFrequencyMap.get(word);
                if (obj != null) {
                    removedTermFrequencyObjectFromEngMorph.add(obj);
                    String lemma = morphMapKeyByMorph.get(obj.getWord());
                    if (!lemmaList.contains(lemma)) {
                        lemmaList.add(lemma);
                    }
                } else {
                    morphToRemove.add(word);
                }
            });

            TermFrequencyMap = rootMaker.ignoreEngMorph(TermFrequencyMap, morphMap, lemmaList);
            mTableModel.fireTableDataChanged();
            createWordFreqInfoText();
        }

        /**
         * Undoes ignoreEngMorph: the saved forms go back, and the keys in morphToRemove are taken
         * out of the map.
         */
        private void rejoinEngMorph() {
            addRemovedWordBackFromEngMorph();
            morphToRemove.forEach(key -> TermFrequencyMap.remove(key));
            mTableModel.fireTableDataChanged();
            createWordFreqInfoText();
        }

        /**
         * Rebuilds both root and originalRoot from the current map, using the lemma categories in
         * morph mode. Mode returns to NONE, so any stop-word or search tree state is dropped here;
         * checkboxToggle writes back a search mode that was in effect before.
         */
        private void updateCategoryUnderEngMorph() {
            ArrayList<Category> currentCategories = engMorphState ? lemmaCategories : categories;
            root = originalRoot = rootMaker.makeRoot(TermFrequencyMap, currentCategories);
            mScrollPane.setViewportView(treeTable);
            root.sortNode(TermFreqDescendingSortKey.get(0));
            mode = FilterMode.NONE;
            refreshTreeTable();
        }

        /**
         * Every lemma in lemmaStopWord is looked up in morphMap, and each of its forms still in
         * the map is moved to removedMorphStopWords.
         */
        private void removeMorphStopWordsFromTermFrequencyMap() {
            for (String lemma:lemmaStopWord) {
                for (String morph:morphMap.get(lemma)) {
                    TermFrequencyObject obj = TermFrequencyMap.get(morph);
                    if (obj != null) {
                        removedMorphStopWords.add(obj);
                        TermFrequencyMap.remove(morph);
                    }
                }
            }
        }

        /**
         * The forms return as new keys at the end of the map's order, and the list is emptied.
         */
        private void rejoinMorphStopWordsToTermFrequencyMap() {
            for (TermFrequencyObject obj:removedMorphStopWords) {
                TermFrequencyMap.put(obj.getWord(), obj);
            }
            removedMorphStopWords.clear();
        }

        /**
         * Stop words are put back first, so the tree is built from every word. It is built from a
         * shallow copy of the map and sorted by term frequency, highest first. With stop words on,
         * the filtered root is shown; with both stop words and morph on, the combined handler then
         * runs as well.
         */
        private void enableCategory() {
            Timestamp timeStampFromCategory = MainFrame.mCategoryList.getCategoryTimeStamp();
            ArrayList<Category> currentCategories = engMorphState ? lemmaCategories : categories;

            if (stopWordState) {
                addRemovedWordBack();
            }

            if (!CategoryTimeStamp.equals(timeStampFromCategory)) {
                CategoryTimeStamp = timeStampFromCategory;
            }
            originalRoot = rootMaker.makeRoot((LinkedHashMap<String, TermFrequencyObject>) TermFrequencyMap.clone(), currentCategories);
            root = originalRoot;
            root.sortNode(TermFreqDescendingSortKey.get(0));
            mode = FilterMode.NONE;

            if (stopWordState) {
                updateStopWordMap();
                rootWithStopWord = rootMaker.filtStopWord(root, stopWordMap);
                root = rootWithStopWord;
                mode = FilterMode.ONLY_STOPWORD;
            }
            refreshTreeTable();
            mScrollPane.setViewportView(treeTable);
            if (stopWordState && engMorphState) {
                enableStopWordWithCategoryAndEngMorph();
            }
        }

        /**
         * With stop words on, the tree leaves its stop-word mode first. In morph mode, the tree is
         * rebuilt from the merged map. The flat map is filtered again only when morph mode is
         * neither on nor was just on.
         */
        private void disableCategory() {
            if (stopWordState) {
                disableStopWordWithCategory();
            }

            if (engMorphState) {
                updateCategoryUnderEngMorph();
            } else {
                refreshTreeTable();
            }

            mScrollPane.setViewportView(normalTable);
            if (stopWordState && !engMorphState && !engMorphLastState) {
                filtStopWord();
            }
        }
    }

    /**
     * Term and document frequency, index 1 or 2, get the numeric comparisons; the word column gets
     * the text methods.
     */
    class ColItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            int tempInt = cSearchTarget.getSelectedIndex();
            if (tempInt == 2 || tempInt == 1) {
                cSearchMethod.removeAllItems();

                for (int i = 0; i < sSearchCondition[0].length; i++) {
                    cSearchMethod.addItem(sSearchCondition[0][i]);
                }
            } else {
                cSearchMethod.removeAllItems();

                for (int i = 0; i < sSearchCondition[1].length; i++) {
                    cSearchMethod.addItem(sSearchCondition[1][i]);
                }
            }
        }
    }

    /**
     * In the flat table, clears the row filter. In the tree, steps back from a search mode to the
     * matching root without a search; a mode without a search keeps its root.
     */
    class bBackListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (!categoryCheckBox.isSelected()) {
                mSearchFilter = null;
                setSearchFilter();
            } else {
                if (mode == FilterMode.ONLY_SEARCH) {
                    root = originalRoot;
                    mode = FilterMode.NONE;
                    refreshTreeTable();
                } else if (mode == FilterMode.SEARCH_AND_STOPWORD) {
                    root = rootWithStopWord;
                    mode = FilterMode.ONLY_STOPWORD;
                    refreshTreeTable();
                }
            }
            tSearchField.setText("");
        }

    }

    /**
     * All whitespace is removed, so "new york" becomes "newyork". Regex characters are escaped, so
     * "c++" becomes "c\+\+", and in morph mode the text is then swapped for its lemma key. The
     * tree searches originalRoot, or the stop-word root when one is shown. The flat table filters
     * by number or by regex.
     */
    class bFindListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            searchTargetText = tSearchField.getText().replaceAll("\\s+","");
            searchTargetIndex = cSearchTarget.getSelectedIndex() + 1;
            int searchMethodIndex = cSearchMethod.getSelectedIndex();
            searchCondition = cSearchMethod.getItemAt(searchMethodIndex);
            // Changed in place, so disableStopWordWithCategory can tell that a newer search ran.
            searchTimeStamp.setTime(System.currentTimeMillis());

            for (String s:regexChar) {
                searchTargetText = searchTargetText.replace(s, "\\" + s);
            }
            if (engMorphCheckBox.isSelected()) {
                searchTargetText = MainFrame.mEngSameWordDiffTense.getKeyByWord(searchTargetText);
            }
            if (categoryCheckBox.isSelected()) {
                if (mode == FilterMode.NONE || mode == FilterMode.ONLY_SEARCH) {
                    rootWithSearch = rootMaker.generateSearchResult(originalRoot, searchTargetText, searchTargetIndex, searchCondition);
                    root = rootWithSearch;
                    mode = FilterMode.ONLY_SEARCH;
                } else if (mode == FilterMode.ONLY_STOPWORD || mode == FilterMode.SEARCH_AND_STOPWORD) {
                    stopWordRootWithSearch = rootMaker.generateSearchResult(rootWithStopWord, searchTargetText, searchTargetIndex, searchCondition);
                    root = stopWordRootWithSearch;
                    mode = FilterMode.SEARCH_AND_STOPWORD;
                }
                refreshTreeTable();
            } else {
                // Empty text clears the filter and restores the default sort.
                if (searchTargetText.length() == 0) {
                    mSearchFilter = null;
                    setSearchFilter();
                    mNormalTableSorter.setSortKeys(TermFreqDescendingSortKey);
                    return;
                }
                // Text that is not an integer returns with the old filter still in place. AFTER
                // keeps values greater than the number, so ">" with 5 keeps rows whose count is 6
                // or more.
                if (searchTargetIndex == TERM_FREQ_COL || searchTargetIndex == DOC_FREQ_COL) {
                    int searchValue;
                    try {
                        searchValue = Integer.parseInt(searchTargetText);
                    }catch (NumberFormatException ex){
                        return;
                    }
                    RowFilter.ComparisonType[] c = { RowFilter.ComparisonType.AFTER, RowFilter.ComparisonType.EQUAL, RowFilter.ComparisonType.BEFORE };
                    mSearchFilter = RowFilter.numberFilter(c[searchMethodIndex], searchValue, searchTargetIndex);
                    setSearchFilter();
                    mScrollPane.getVerticalScrollBar().setValue(0);
                } else {
                    // regexFilter finds a match anywhere in the cell, so substring search needs no
                    // anchors. Exact search on "cat" becomes "^cat$", start "^cat", end "cat$".
                    switch (searchMethodIndex) {
                        case 0 -> // exact match
                                searchTargetText = "^" + searchTargetText + "$";
                        case 2 -> // start match
                                searchTargetText = "^" + searchTargetText;
                        case 3 -> // end match
                                searchTargetText = searchTargetText + "$";
                        default -> {
                        }
                    }
                    mSearchFilter = RowFilter.regexFilter(searchTargetText, searchTargetIndex);
                    setSearchFilter();
                    mScrollPane.getVerticalScrollBar().setValue(0);
                }
            }
        }
    }

    /**
     * Runs on both checking and unchecking; checkboxToggle itself works out which box changed.
     */
    class CheckBoxListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            checkBoxEventHandler.checkboxToggle();
        }

    }

    /**
     * Sorts the tree data itself when the sorter's first key changes. currentSortKey starts null,
     * so the first click always sorts.
     */
    class sortDetecter implements MouseListener
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            // Only the first sort key is used. Tree nodes are re-sorted and reloaded only when it
            // differs from the last key seen.
            // A header that cannot be sorted leaves a fresh sorter without keys.
            if (mTreeTableSorter.getSortKeys().isEmpty())
                return;
            RowSorter.SortKey newKey = mTreeTableSorter.getSortKeys().get(0);
            if (!newKey.equals(currentSortKey))
            {
                currentSortKey = newKey;
                // Only the root shown is sorted; the other cached roots keep their own order.
                root.sortNode(currentSortKey);
                ((TermFrequencyTreeTableModelAdapter) treeTable.getModel()).reload(root);
                ((TermFrequencyTreeTableModelAdapter) treeTable.getModel()).fireTableDataChanged();
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {}
        @Override
        public void mouseReleased(MouseEvent e){}
        @Override
        public void mouseEntered(MouseEvent e){}
        @Override
        public void mouseExited(MouseEvent e){}
    }

    /**
     * Offers only the CSV and text filters, with no "all files" option.
     */
    class ExportAdapter implements ActionListener {
        private final JFileChooser mFileChooser;

        public ExportAdapter() {
            mFileChooser = new JFileChooser();

            mFileChooser.addChoosableFileFilter(new CSVFileFilter());
            mFileChooser.addChoosableFileFilter(new TextFileFilter());
            mFileChooser.setAcceptAllFileFilterUsed(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The output text is built before it is known whether the dialog was approved. The
            // text filter gives tab-separated rows, where each value is followed by a tab; any
            // other filter gives the quoted CSV from getCSVString.
            int returnValue = mFileChooser.showSaveDialog(null);
            File file;
            mFileChooser.setMultiSelectionEnabled(false);
            StringBuilder s;
            if (mFileChooser.getFileFilter() instanceof TextFileFilter) {
                if (categoryCheckBox.isSelected()) {
                    s = new StringBuilder("Word\ttermFreq\tdocFreq\tinfo\n");
                    for (TermFrequencyObject t : root.getTermFrequencyRowList()) {
                        s.append(t.getWord()).append("\t").append(t.getTermFreq()).append("\t").append(t.getDocFreq()).append("\t").append(t.getCategoryInfo()).append("\t\n");
                    }
                } else {
                    s = new StringBuilder("Word\ttermFreq\tdocFreq\n");
                    for (int i = 0; i < normalTable.getRowCount(); i++) {
                        for (int j = 1; j < DOC_FREQ_COL+1; j++) {
                            s.append(normalTable.getValueAt(i, j)).append("\t");
                        }
                        s.append("\n");
                    }
                }
            } else {
                s = new StringBuilder(getCSVString());
            }
            if (returnValue == JFileChooser.APPROVE_OPTION) {
                file = mFileChooser.getSelectedFile();
                // A name without an extension gets the chosen filter's description appended, with
                // its asterisks removed.
                if (Librarys.getExtension(file).equals("")) {
                    file = new File(file.getPath() + mFileChooser.getFileFilter().getDescription().replace("*", ""));
                }
                // An existing file is overwritten only after the user answers yes.
                if (file.exists()) {
                    int isRewrite = JOptionPane.showConfirmDialog(null, "該檔案已存在，是否覆寫？", "SYLEVAN", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (isRewrite != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // Writes the UTF-8 byte order mark before the UTF-8 text.
                    byte[] uft8bom = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
                    fileOutputStream.write(uft8bom);
                    fileOutputStream.write(s.toString().getBytes(StandardCharsets.UTF_8));
                    fileOutputStream.close();
                } catch (IOException ex) {
                    JOptionPane.showConfirmDialog(null, "檔案路徑不存在或無法使用!", "SYLEVAN", JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
}
