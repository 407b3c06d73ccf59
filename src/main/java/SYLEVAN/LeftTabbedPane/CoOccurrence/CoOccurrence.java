/*
 * Builds the co-occurrence panel: the user picks a frequency threshold, a score threshold, a
 * measure, a section unit, an observation mode, stop words and a category mode, and a
 * CoOccurrenceGenerator returns scored word pairs. The result comes back through a callback, which
 * keeps the unfiltered map and then runs the observation, stop-word and category steps in that
 * order. The table model reads coOccurrenceMap on every call, so sorting and filtering work by
 * replacing or reordering that map. Export writes the same map as CSV or tab-separated text. Keys
 * are two words joined by a single space, and every filter splits on that space.
 */
package SYLEVAN.LeftTabbedPane.CoOccurrence;

import SYLEVAN.CSVFileFilter;
import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.LeftTabbedPane.CoWord.CoWordComparator;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData.TermFrequencyObject;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.TextFileFilter;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class CoOccurrence {
    /**
     * Panel supplied by the caller; setUI sets its layout and adds all controls to it.
     */
    private final JPanel mPanel;

    private JSylevanButton btnSearch;
    private JTextField tfThreshold;
    private JTextField opThreshold;
    private JComboBox<String> cbOptions;
    private JComboBox<String> cbSection;
    private JTable mCoOccurrenceTable;
    private CoOccurrenceTableModel coOccurrenceTableModel;
    private TableRowSorter<TableModel> mSorter;
    private JLabel infoDisplay;
    private JSylevanButton btnExport;
    private JComboBox<String> cbObserveWord;
    private JCheckBox cbStopWord;
    private JComboBox<String> cbCategory;

    private final CoOccurrenceGenerator generator;

    /**
     * The selected index is passed to the generator as the measure. The name at that index is also
     * used as the score column header and as the export header, so this order must match what the
     * generator expects.
     */
    private final String[] Options = { "z_score", "t_score", "MI", "MI^3", "chi-square", "simple-ll",
            "dice coefficient", "odds-ratio", "log-likelihood" };
    /**
     * The selected index is passed to the generator as the section unit; setUI selects the fourth
     * entry by default.
     */
    private final String[] Sections = { "文章", "段落", "句子", "標點" };
    private final String[] Observation = { "全部顯示", "只顯示觀察詞", "顯示與觀察詞相關" };
    /**
     * Index 1 reaches the generator only as a boolean. Indexes 2 and 3 run addCategoryTag after
     * filtering, and index 3 also drops pairs that are not entirely made of category words.
     */
    private final String[] CategoryOp = { "不啟用同類詞", "同類詞合併為標籤", "顯示同類詞標籤", "只顯示同類詞" };

    /**
     * The last map delivered with hasChanged true, kept so that later runs the generator reports
     * as unchanged can filter the unfiltered data again.
     */
    private LinkedHashMap<String, Double> coOccurrenceOriMap;
    /**
     * The map that is shown and exported. Filters and the sorter replace or reorder it, and the
     * table model reads it live.
     */
    private LinkedHashMap<String, Double> coOccurrenceMap;

    public CoOccurrence(JPanel jPanel) {
        if (SylevanMain.verboseLog)
            System.err.println("[INFO] [CoOccurrence] initializing.");
        this.mPanel = jPanel;
        this.coOccurrenceMap = new LinkedHashMap<>();

        initUI();
        setUI();

        // Created after initUI because it needs the existing infoDisplay label, which it receives
        // for status text.
        this.generator = new CoOccurrenceGenerator(infoDisplay);
    }

    private void initUI() {
        btnSearch = new JSylevanButton("開始尋找");
        tfThreshold = new JTextField("3", 3);
        opThreshold = new JTextField("5", 3);
        cbOptions = new JComboBox<>(Options);
        cbSection = new JComboBox<>(Sections);
        cbObserveWord = new JComboBox<>(Observation);
        cbStopWord = new JCheckBox("啟用停用詞");
        cbCategory = new JComboBox<>(CategoryOp);
        infoDisplay = new JLabel("就緒");
        coOccurrenceTableModel = new CoOccurrenceTableModel();
        btnExport = new JSylevanButton("匯出");
        mCoOccurrenceTable = new JTable(coOccurrenceTableModel) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (getRowCount() == 0) {
                    Librarys.PaintNoResultPlaceHolder(this, g);
                }
            }
        };
        // Column 0 holds row numbers and is not sortable. Column 1 reorders the map's keys with
        // shellSortString, and every other column reorders entries by ascending score. After
        // fireTableDataChanged makes the model match the new map order, super.toggleSortOrder
        // applies the view sort and header indicator. Export follows the reordered map.
        mSorter = new TableRowSorter<>(mCoOccurrenceTable.getModel()) {
            @Override
            public void toggleSortOrder(int column) {
                if (column == 0)
                    return;

                // do not use default table sorter, we need some extra work

                // string sorting
                if (column == 1) {
                    ArrayList<String> tmp = new ArrayList<>(coOccurrenceMap.keySet());
                    shellSortString(tmp);
                    LinkedHashMap<String, Double> tmpMap = new LinkedHashMap<>();
                    tmp.forEach(k -> tmpMap.put(k, coOccurrenceMap.get(k)));
                    // The model reads the field, so assigning the new map is enough for it to see
                    // the new order.
                    coOccurrenceMap = tmpMap;
                } else { // number sorting
                    ArrayList<Map.Entry<String, Double>> list = new ArrayList<>(coOccurrenceMap.entrySet());
                    list.sort(Map.Entry.comparingByValue());
                    // This clears and refills the same instance. When no filter replaced it, that
                    // instance is also coOccurrenceOriMap, so the stored original is reordered as
                    // well.
                    coOccurrenceMap.clear();
                    list.forEach(entry -> coOccurrenceMap.put(entry.getKey(), entry.getValue()));
                }
                ((CoOccurrenceTableModel)getModel()).fireTableDataChanged();
                super.toggleSortOrder(column);
            }
        };

        btnSearch.addActionListener(e -> {
            // The header is set before generating so it names the measure the new scores use. The
            // header is its own component, so it is repainted too.
            mCoOccurrenceTable.getTableHeader().getColumnModel()
                    .getColumn(2).setHeaderValue(Options[cbOptions.getSelectedIndex()]);
            mCoOccurrenceTable.repaint();
            mCoOccurrenceTable.getTableHeader().repaint();
            generate();
        });

        btnExport.addActionListener(e -> {
            export();
        });

    }

    private void setUI() {
        mPanel.setLayout(new BorderLayout());
        tfThreshold.setHorizontalAlignment(SwingConstants.RIGHT);
        opThreshold.setHorizontalAlignment(SwingConstants.RIGHT);

        // support Drag
        mCoOccurrenceTable.setDragEnabled(true);
        // A drag copies text made of a "[CoOccurrence]" line followed by the column-1 key of each
        // selected row. View indexes are converted to model indexes because the table may be
        // sorted.
        mCoOccurrenceTable.setTransferHandler(new TransferHandler() {
            @Override
            public int getSourceActions(JComponent c) {
                return COPY;
            }

            @Override
            public Transferable createTransferable(JComponent c) {
                JTable table = (JTable) c;
                int[] sRows = table.getSelectedRows();
                StringBuilder s = new StringBuilder();
                s.append("[CoOccurrence]\n");
                for (int i : sRows)
                    s.append(table.getModel().getValueAt(
                            table.convertRowIndexToModel(i), 1)).append("\n");
                return new CoOccurrenceTransferable(s.toString());
            }
        });

        JPanel tWrapper = new JPanel(new BorderLayout());

        JPanel topPanel = new JPanel(new GridBagLayout());
        JLabel tfLabel = new JLabel("詞頻門檻：");
        JLabel opLabel = new JLabel("分數門檻：");
        topPanel.add(btnSearch, Librarys.makeGrid(0, 0, 2, 1, 0.0, 0.0));
        topPanel.add(cbSection, Librarys.makeGrid(2, 0, 1, 1, 0, 0));
        topPanel.add(tfLabel, Librarys.makeGrid(3, 0, 1, 1, 0, 0));
        topPanel.add(tfThreshold, Librarys.makeGrid(4, 0, 1, 1, 0, 0));
        topPanel.add(cbOptions, Librarys.makeGrid(5, 0, 2, 1, 0, 0));
        topPanel.add(opLabel, Librarys.makeGrid(7, 0, 1, 1, 0, 0));
        topPanel.add(opThreshold, Librarys.makeGrid(8, 0, 1, 1, 0, 0));
        topPanel.add(cbObserveWord, Librarys.makeGrid(9, 0, 1, 1, 0.0, 0.0));
        topPanel.add(cbStopWord, Librarys.makeGrid(10, 0, 1, 1, 0, 0));
        topPanel.add(cbCategory, Librarys.makeGrid(11, 0, 1, 1, 0.0, 0.0));

        mSorter.setComparator(2, new CoWordComparator());   // comparator for column 2
        mCoOccurrenceTable.setRowSorter(mSorter);
        mCoOccurrenceTable.setFillsViewportHeight(true); // make table as big as viewport
        tWrapper.add(topPanel, BorderLayout.WEST);

        JPanel blPanel = new JPanel(new BorderLayout());
        blPanel.add(btnExport, BorderLayout.WEST);
        blPanel.add(infoDisplay, BorderLayout.EAST);
        JPanel bPanel = new JPanel(new BorderLayout());
        bPanel.add(blPanel, BorderLayout.WEST);

        mPanel.add(tWrapper, BorderLayout.NORTH);
        mPanel.add(new JScrollPane(mCoOccurrenceTable), BorderLayout.CENTER);
        mPanel.add(bPanel, BorderLayout.SOUTH);
        // Runs after the combo is built, so the fourth section option is selected before the first
        // search.
        cbSection.setSelectedIndex(3);
    }
    /**
     * Threshold text that is not an integer makes parseInt throw NumberFormatException before the
     * generator is called. In the callback, an unchanged result restores the saved unfiltered map
     * so the current filter choices start from full data. Category tagging runs last because it
     * appends "[tag]" to keys, and the set lookups in the other filters would then stop matching.
     */
    private void generate() {
        generator.generateCoOccurrence(
                Integer.parseInt(tfThreshold.getText()), Integer.parseInt(opThreshold.getText()),
                cbOptions.getSelectedIndex(), cbSection.getSelectedIndex(),
                cbObserveWord.getSelectedIndex(), cbStopWord.isSelected(),
                cbCategory.getSelectedIndex() == 1, (coOccurrenceMap, hasChanged) -> {
                    if (hasChanged) {
                        this.coOccurrenceMap = coOccurrenceMap;
                        coOccurrenceOriMap = coOccurrenceMap;
                    } else {
                        this.coOccurrenceMap = coOccurrenceOriMap;
                    }
                    filterObsWords();
                    filterStopWords();
                    if (cbCategory.getSelectedIndex() >= 2) {
                        addCategoryTag();
                    }
                    coOccurrenceTableModel.fireTableDataChanged();
        });
    }

    /**
     * Builds a set of stop words whose status is enabled. Any pair with either word in that set is
     * dropped: with enabled stop word "b", "a b" and "b c" are removed and "a c" is kept. When the
     * box is unchecked, the map is left as is.
     */
    private void filterStopWords() {
        if (cbStopWord.isSelected()) {
            LinkedHashMap<String, Double> tmpMap = coOccurrenceMap;
            coOccurrenceMap = new LinkedHashMap<>();

            HashSet<String> stopWordSet = new HashSet<>();
            MainFrame.mStopWords.mStopWords.forEach(stopWordsList -> {
                if (stopWordsList.getStatus())
                    stopWordSet.add(stopWordsList.getStopWords());
            });

            tmpMap.forEach((k, v) -> {
                String[] words = k.split(" ");
                if (!stopWordSet.contains(words[0]) && ! stopWordSet.contains(words[1]))
                    coOccurrenceMap.put(k, v);
            });
        }
    }

    /**
     * Mode 1 keeps pairs whose two words are both observation words. Mode 2 keeps pairs with at
     * least one. With observation set {x}, "x y" passes mode 2 but fails mode 1. Mode 0 leaves the
     * map as is.
     */
    private void filterObsWords() {
        if (cbObserveWord.getSelectedIndex() != 0) {
            LinkedHashMap<String, Double> tmpMap = coOccurrenceMap;
            coOccurrenceMap = new LinkedHashMap<>();
            HashSet<String> set = MainFrame.mCoOccurrenceObservation
                    .getCoOccurrenceObservationList();
            tmpMap.forEach((k, v) -> {
                String[] words = k.split(" ");
                if (cbObserveWord.getSelectedIndex() == 1 &&
                        set.contains(words[0]) && set.contains(words[1]))
                    coOccurrenceMap.put(k, v);
                if (cbObserveWord.getSelectedIndex() == 2 &&
                        (set.contains(words[0]) || set.contains(words[1])))
                    coOccurrenceMap.put(k, v);
            });
        }
    }

    /**
     * Gathers the words of all categories. In mode 3, pairs that are not made of two category
     * words are removed first. Then each key is rebuilt, with "[name]" appended to every word that
     * has a category. For example, "a b" with "a" in category C becomes "a[C] b" and keeps its
     * score.
     */
    private void addCategoryTag() {
        HashSet<String> categoryWords = new HashSet<>();
        MainFrame.mCategoryList.getCategoryList().forEach(c ->
                categoryWords.addAll(c.getCategoryWordStringArrayList()));
        // show only word in CategoryList
        if (cbCategory.getSelectedIndex() == 3) {
            LinkedHashMap<String, Double> tmpMap = coOccurrenceMap;
            coOccurrenceMap = new LinkedHashMap<>();
            tmpMap.forEach((k, v) -> {
                String[] words = k.split(" ");
                if (categoryWords.contains(words[0]) && categoryWords.contains(words[1])) {
                    coOccurrenceMap.put(k, v);
                }
            });
        }
        // add category tag, this step will be processed on last
        LinkedHashMap<String, Double> tmpMap = coOccurrenceMap;
        coOccurrenceMap = new LinkedHashMap<>();
        tmpMap.forEach((k, v) -> {
            String[] words = k.split(" ");
            String tag1 = MainFrame.mCategoryList.getCategoryNameByWord(words[0]);
            String tag2 = MainFrame.mCategoryList.getCategoryNameByWord(words[1]);
            String word1 = words[0] + (tag1 == null ? "" : "[" + tag1 + "]");
            String word2 = words[1] + (tag2 == null ? "" : "[" + tag2 + "]");
            coOccurrenceMap.put(word1 + " " + word2, v);
        });

    }
    /**
     * Sorts in place by String.compareTo with the gap sequence 1, 4, 13, 40 and so on. The first
     * loop finds the first gap that is not below the size, and each pass divides by three before
     * use. For 10 items the gaps grow to 13, and the passes then use 4, 1 and finally 0. The 0
     * pass only compares each item with itself, so it moves nothing. The gap-1 pass is a plain
     * insertion sort that finishes the ordering.
     */
    private void shellSortString(ArrayList<String> strings) {
        int nGap;
        for (nGap = 1; nGap < strings.size(); nGap = 3 * nGap + 1);

        while (nGap > 0) {
            nGap /= 3;
            for (int i = nGap; i < strings.size(); i += 1) {
                String s = strings.get(i);
                int j;
                for (j = i; j >= nGap && strings.get(j - nGap).compareTo(s) > 0; j -= nGap)
                    strings.set(j, strings.get(j - nGap));
                strings.set(j, s);
            }
        }
    }

    // Adjust threshold automatically after loading
    public void onLoad() {
        // Sets the frequency threshold to the value at the 20% position of the frequencies sorted
        // in descending order. With 10 terms the index is 2, the third-highest frequency, and with
        // 1 term it is 0. The index is always below the size. An empty or missing map leaves the
        // threshold unchanged.
        LinkedHashMap<String, TermFrequencyObject> wordMap = MainFrame.mTermFreqList.getTermFreqMap();
        if (wordMap == null || wordMap.size() == 0)
            return;
        ArrayList<Integer> freqList = new ArrayList<>();
        wordMap.forEach((k, v) -> freqList.add(v.getTermFreq()));
        freqList.sort(Comparator.comparingInt(c -> -c));

        tfThreshold.setText(freqList.get((int) (wordMap.size() * 0.2)).toString());
    }

    /**
     * Clears the generator's state and empties the displayed map.
     */
    public void clear() {
        generator.autoClear(true);
        coOccurrenceMap.clear();
    }

    // Export
    private String toCSVElement(Object obj) {
        // Wraps the value in double quotes and doubles any quote inside it, so a"b becomes "a""b".
        String str = obj.toString();
        if (str.contains("\"")) {
            str = str.replace("\"", "\"\"");
        }
        return "\"" + str + "\"";
    }

    /**
     * The header row uses the current measure name. Scores are written with Double.toString, not
     * with the three-decimal table format.
     */
    private String getCSVString() {
        StringBuilder stringBuilder = new StringBuilder();

        // add table header
        stringBuilder.append(toCSVElement("詞組")).append(",").append(toCSVElement(Options[cbOptions.getSelectedIndex()])).append("\n");

        for (Map.Entry<String, Double> entry : coOccurrenceMap.entrySet()) {
            stringBuilder.append(toCSVElement(entry.getKey())).append(",")
                    .append(toCSVElement(entry.getValue())).append("\n");
        }
        return stringBuilder.toString();
    }

    /**
     * The format follows the filter that is active when the dialog closes: the text filter gives
     * tab-separated lines, anything else gives CSV. A file name without an extension gets the
     * filter's description with asterisks removed appended to it. An existing file is overwritten
     * only after the user confirms.
     */
    private void export() {
        JFileChooser mFileChooser = new JFileChooser();
        mFileChooser.addChoosableFileFilter(new CSVFileFilter());
        mFileChooser.addChoosableFileFilter(new TextFileFilter());
        mFileChooser.setAcceptAllFileFilterUsed(false);
        int returnValue = mFileChooser.showSaveDialog(null);
        mFileChooser.setMultiSelectionEnabled(false);
        StringBuilder stringBuilder = new StringBuilder();
        if (mFileChooser.getFileFilter() instanceof TextFileFilter) {
            stringBuilder.append("詞組").append("\t").append(Options[cbOptions.getSelectedIndex()]).append("\n");
            for (Map.Entry<String, Double> entry : coOccurrenceMap.entrySet()) {
                stringBuilder.append(entry.getKey()).append("\t")
                        .append(entry.getValue()).append("\n");
            }
        } else {
            stringBuilder = new StringBuilder(getCSVString());
        }

        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = mFileChooser.getSelectedFile();
            if (Librarys.getExtension(file).equals("")) {
                file = new File(file.getPath() + mFileChooser.getFileFilter().getDescription()
                        .replace("*", ""));
            }
            if (file.exists()) {
                int isRewrite = JOptionPane.showConfirmDialog(null, "該檔案已存在，是否覆寫？",
                        "SYLEVAN", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (isRewrite != JOptionPane.YES_OPTION)
                    return;
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // The UTF-8 byte order mark lets spreadsheet programs detect the encoding of the
                // Chinese text that follows.
                byte[] uft8bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf}; // add utf-8 bom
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
     * Rows come straight from the iteration order of coOccurrenceMap. Column 2 is a formatted
     * string, which is why setUI gives the sorter a custom comparator for it.
     */
    class CoOccurrenceTableModel extends AbstractTableModel {
        private final String[] Columns = {"#", "詞組", "值", ""};
        private final Class<?>[] ColClass = {Integer.class, String.class, String.class, String.class};

        @Override
        public String getColumnName(int col) {
            return Columns[col];
        }

        @Override
        public int getRowCount() {
            return coOccurrenceMap.size();
        }

        @Override
        public int getColumnCount() {
            return Columns.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The key list is copied on every cell request, so each call costs time linear in the
            // number of pairs.
            ArrayList<String> keys = new ArrayList<>(coOccurrenceMap.keySet());
            switch (columnIndex) {
                case 0:
                    // Shows the row's view position plus one, so the numbering follows the order
                    // on screen after sorting.
                    return mCoOccurrenceTable.convertRowIndexToView(rowIndex) + 1;
                case 1:
                    return keys.get(rowIndex);
                case 2:
                    // Rounded to three decimals with the default locale.
                    return String.format("%.3f", coOccurrenceMap.get(
                            keys.get(rowIndex)));
                case 3:
                    return "";
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int col) {
            return ColClass[col];
        }
    }
}
