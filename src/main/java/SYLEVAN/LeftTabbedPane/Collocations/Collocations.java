/*
 * Counts word n-grams across the segmented corpus files and shows them as a frequency table that
 * can be sorted, copied and exported. Pressing the run button or Enter in the search field starts
 * PlayClick on a new thread. It cuts each segment into windows sized by the left and right spans,
 * optionally around a search phrase, skips windows that contain stop words, and tallies the rest
 * in a local map. The finished counts are copied into the shared mWords map on the event thread,
 * where a new CollocationTableModel snapshots its keys and the columns and sorter are rebuilt.
 * Export writes the rows in view order as CSV or tab-separated text.
 */
package SYLEVAN.LeftTabbedPane.Collocations;

import SYLEVAN.CSVFileFilter;
import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.LeftTabbedPane.Corpus.CorpusFrame;
import SYLEVAN.Librarys;
import SYLEVAN.LoadingFrame;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.TextFileFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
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
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class Collocations {
    private final JPanel mPanel;
    private JScrollPane mScrollPane;
    private JTable mCollocationTable;
    private JLabel tSearch;
    private JLabel lSearchSpan;
    private JTextField tSearchTarget;
    private JTextField tLeftSpan;
    private JTextField tRightSpan;
    private JSylevanButton bPlay;
    private JSylevanButton bExport;
    private JCheckBox mStopWords;
    private JCheckBox mEngMorphs;
    private TableRowSorter<TableModel> mSorter;
    private JComboBox<String> cSectionSelect;
    private final CorpusFrame mCorpusFrame;
    /**
     * Maps each gram string to its count, in insertion order. The table model reads it, and a run
     * replaces its contents only on the event thread.
     */
    public Map<String, Integer> mWords = new LinkedHashMap<>();
    public Map<String, Integer> mStopWordList = new LinkedHashMap<>();
    //Multi-Threading Temp Variables NGram
    private final ArrayList<String> mGrams = new ArrayList<>();

    /**
     * The corpus frame is taken from MainFrame at construction, so MainFrame.mCorpusFrame must
     * already be set when this panel is built.
     */
    public Collocations(JPanel panel){
        if(SylevanMain.verboseLog) System.err.println("[INFO] [Collocations] initializing.");

        mPanel = panel;
        mCorpusFrame = MainFrame.mCorpusFrame;
        mPanel.setLayout( new GridBagLayout());
        makeGUI();
    }

    public void makeGUI(){
        tSearchTarget = new JTextField();
        // The left field holds the whole gram length when the right field is blank, and a left
        // context width otherwise; the default of 2 with a blank right field gives bigrams.
        tLeftSpan = new JTextField("2",3);
        tRightSpan = new JTextField("",3);
        bPlay = new JSylevanButton("執行");
        bExport = new JSylevanButton("匯出");

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(bExport, BorderLayout.WEST);

        // The selected index is passed to Librarys.getSegmentWords, which decides what one segment
        // is; grams never cross a segment boundary.
        String[] sSection = { "文章", "段落", "句子", "標點" };

        tSearch = new JLabel("　搜尋：");
        lSearchSpan = new JLabel("搜尋左右欄寬：");
        cSectionSelect = new JComboBox<>(sSection);
        mStopWords = new JCheckBox("啟用停用詞");
        mEngMorphs = new JCheckBox("忽略變形");
        // Paints the no-result placeholder over an empty table so an empty run is visible.
        mCollocationTable = new JTable (new CollocationTableModel()) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (getRowCount() == 0) {
                    Librarys.PaintNoResultPlaceHolder(this,g);
                }
            }
        };

        mScrollPane = new JScrollPane(mCollocationTable);
        mSorter = new TableRowSorter<>(mCollocationTable.getModel());

        mCollocationTable.setRowSorter(mSorter);
        // Column 0 holds each row's position in the current view, so sorting by it would only
        // reorder it back to itself.
        mSorter.setSortable(0,false);

        mCollocationTable.setDragEnabled(true);
        mCollocationTable.setDropMode(DropMode.INSERT);
        mCollocationTable.setFillsViewportHeight(true);
        // Dragging or copying rows carries only the n-gram text, one line per selected row.
        mCollocationTable.setTransferHandler(
            new TransferHandler(){
                public int getSourceActions(JComponent c){
                    return COPY;
                }
                public Transferable createTransferable(JComponent c){
                    JTable table = (JTable) c;
                    int[] sRows = table.getSelectedRows();
                    String s = "";
                    for(int i : sRows){
                        // Selected indices are view positions and are converted to model rows
                        // before column 2 is read, so the right grams are copied while the table
                        // is sorted.
                        s += table.getModel().getValueAt(table.convertRowIndexToModel(i),2) + "\n";
                    }
                    return new StringSelection(s);
                }
            }
        );

        bPlay.addActionListener(new PlayClick());
        bExport.addActionListener(e -> export());
        // Pressing Enter in the search field runs the same job as the button.
        tSearchTarget.addActionListener(new PlayClick());

        JPanel pSearch = new JPanel(new BorderLayout());
        pSearch.add(tSearch, BorderLayout.WEST);
        pSearch.add(tSearchTarget, BorderLayout.CENTER);
        pSearch.add(bPlay, BorderLayout.EAST);

        JPanel pLeftNum = new JPanel(new BorderLayout());
        pLeftNum.add(new JLabel("　總數或左數："), BorderLayout.WEST);
        pLeftNum.add(tLeftSpan, BorderLayout.CENTER);
        tLeftSpan.setHorizontalAlignment(SwingConstants.RIGHT);
        pLeftNum.setMinimumSize(new Dimension(250,0));

        JPanel pRightNum = new JPanel(new BorderLayout());
        pRightNum.add(new JLabel("　右數："), BorderLayout.WEST);
        pRightNum.add(tRightSpan, BorderLayout.CENTER);
        tRightSpan.setHorizontalAlignment(SwingConstants.RIGHT);
        pRightNum.setMinimumSize(new Dimension(150,0));

        // y = 0
        mPanel.add(pSearch, Librarys.makeGrid(0, 0, 5, 1, 0, 0));
        mPanel.add(new JPanel(), Librarys.makeGrid(5, 0, 1, 1, 1, 0));
        // y = 1
        mPanel.add(pLeftNum, Librarys.makeGrid(0, 1, 1, 1, 0, 0));
        mPanel.add(pRightNum, Librarys.makeGrid(1, 1, 1, 1, 0, 0));
        mPanel.add(cSectionSelect, Librarys.makeGrid(2, 1, 1, 1, 0, 0));
        mPanel.add(mStopWords, Librarys.makeGrid(3, 1, 1, 1, 0, 0));
        mPanel.add(mEngMorphs, Librarys.makeGrid(4, 1, 1, 1, 0, 0));
        // y = 2
        mPanel.add(mScrollPane, Librarys.makeGrid(0, 2, 6, 1, 1, 1));
        // y = 3
        mPanel.add(bottom, Librarys.makeGrid(0, 3, 0, 0, 0, 0));
    }

    /**
     * Quotes every value and doubles any inner quote, so a"b becomes "a""b" and commas inside a
     * value stay in one field.
     */
    private String toCSVElement(Object obj){
        String str = obj.toString();
        if(str.contains("\""))
            str = str.replace("\"","\"\"");
        return "\"" + str + "\"";
    }

    private String getCSVString(){
        StringBuilder stringBuilder = new StringBuilder();
        // The header line is written unquoted; only the data rows go through toCSVElement.
        stringBuilder.append("Freq.").append(",").append("N-gram").append("\n");
        for(int i = 0; i < mCollocationTable.getRowCount(); i++) {
            // getValueAt on the table uses view rows, so the file follows the current sort order,
            // and the rank column is left out.
            stringBuilder.append(toCSVElement(mCollocationTable.getValueAt(i,1))).append(",")
                    .append(toCSVElement(mCollocationTable.getValueAt(i,2))).append("\n");
        }
        return stringBuilder.toString();
    }

    private void export(){
        JFileChooser mFileChooser = new JFileChooser();
        mFileChooser.addChoosableFileFilter(new CSVFileFilter());
        mFileChooser.addChoosableFileFilter(new TextFileFilter());
        mFileChooser.setAcceptAllFileFilterUsed(false);
        // The text is built from whichever filter was active when the dialog closed, but it is
        // written only if the user approved a file.
        int returnValue = mFileChooser.showSaveDialog(null); // 儲存
        mFileChooser.setMultiSelectionEnabled(false);

        StringBuilder stringBuilder = new StringBuilder();
        if (mFileChooser.getFileFilter() instanceof TextFileFilter){
            String[] titles = {"Freq.", "N-gram"};
            for (String title : titles) stringBuilder.append(title).append("\t");
            stringBuilder.append("\n");
            // Each text row ends with a tab before the newline, matching the header's trailing
            // tab.
            for(int i = 0; i < mCollocationTable.getRowCount(); i++) {
                stringBuilder.append(mCollocationTable.getValueAt(i,1)).append("\t")
                        .append(mCollocationTable.getValueAt(i,2)).append("\t\n");
            }
        }else{
            stringBuilder = new StringBuilder(getCSVString());
        }

        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = mFileChooser.getSelectedFile();

            // A name with no extension gets the chosen filter's description appended, with its
            // asterisks removed.
            if (Librarys.getExtension(file).equals("")) {
                file = new File(file.getPath() + mFileChooser.getFileFilter().getDescription().replace("*", ""));
            }

            // 檔案覆寫警告
            if (file.exists()) {
                int isRewrite = JOptionPane.showConfirmDialog(null, "該檔案已存在，是否覆寫？"
                        , "SYLEVAN", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Any answer other than yes, including closing the prompt, abandons the export
                // without writing.
                if (isRewrite != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // These three bytes are the UTF-8 byte order mark, written ahead of the UTF-8 text
                // so readers can detect the encoding.
                byte[] uft8bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
                fileOutputStream.write(uft8bom);
                fileOutputStream.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
                fileOutputStream.close();
            } catch (IOException ex) {
                JOptionPane.showConfirmDialog(null, "檔案路徑不存在或無法使用!"
                        , "SYLEVAN", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * A read-only view over mWords with a rank, a frequency, an n-gram and an empty trailing
     * column.
     */
    class CollocationTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;
        private final String[] mColumnNames = {"#","Freq.","N-gram",""};
        private final Class<?>[] classType = {Integer.class, Integer.class, String.class, String.class};

        /**
         * keys is a snapshot of the map's keys, so model row r is the r-th gram in insertion
         * order. It is refreshed only by fireTableDataChanged or by building a new model.
         */
        private List<String> keys;
        public CollocationTableModel(){
            try {
                keys = new ArrayList<>(mWords.keySet());
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        @Override
        public String getColumnName(int col) {
            return mColumnNames[col];
        }

        @Override
        public int getColumnCount() {
            return mColumnNames.length;
        }

        @Override
        public int getRowCount() {
            return mWords.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            switch (col) {
                // Returns the model row's current view position plus one, so the # column numbers
                // rows 1, 2, 3 down the screen whatever the sort.
                case 0: return mCollocationTable.convertRowIndexToView(row) + 1;
                case 1: return mWords.get(keys.get(row));
                case 2: return keys.get(row);
                default: return "";
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Declaring Integer for the first two columns lets the sorter compare counts as
            // numbers, so 10 sorts after 9.
            return classType[column];
        }

        @Override
        public void fireTableDataChanged() {
            // Takes a fresh key snapshot before notifying listeners, so the row count and the
            // values agree with the updated map.
            keys = new ArrayList<>(mWords.keySet());
            super.fireTableDataChanged();
        }
    }

    /**
     * Scans every count and returns the largest, or 0 when the map is empty; the result sizes the
     * frequency column.
     */
    public int getMapMaxValue(){
        List<String> keys = new ArrayList<>(mWords.keySet());
        int maxTemp = 0;
        for(int i = 0; i < mWords.size(); i++){
            if(maxTemp < mWords.get(keys.get(i)))
                maxTemp = mWords.get(keys.get(i));
        }
        return  maxTemp;
    }

    /**
     * Runs the whole count on a separate thread while the loading frame is shown, then hands the
     * result to the event thread.
     */
    class PlayClick implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            new Thread(new Runnable() {
                public void run() {
                    LoadingFrame loading;
                    // An empty n-gram field, or a span that is not a number, stops the run before the
                    // loading frame appears.
                    if (!tLeftSpan.getText().trim().matches("\\d+") || !tRightSpan.getText().trim().matches("\\d*")) {
                        // MessageBox
                        JOptionPane.showMessageDialog(mPanel, "請輸入N-gram", "錯誤", JOptionPane.ERROR_MESSAGE);
                        return;
                    } else {
                        loading = new LoadingFrame(MainFrame.mFrame);
                        loading.setVisible(true);
                    }

                    // 取得分類清單再執行一次
                    MainFrame.mCategoryList.getCategoryList();

                    // Counts never carry over from an earlier run: they are gathered in a new map.
                    Map<String, Integer> words = new LinkedHashMap<>();
                    mStopWordList.clear();

                    int  left = Integer.parseInt(tLeftSpan.getText().trim());
                    // right stays -1 while the right field is blank, which selects the mode where
                    // left is the whole gram length.
                    int right = -1;

                    ArrayList<String> mFileList = mCorpusFrame.getSegFileList();

                    ArrayList<ArrayList<String>> queryList = new ArrayList<>();
                    boolean noQuery = true;
                    if(!tSearchTarget.getText().isEmpty()){
                        // Each inner list is one search phrase split into words. Several phrases
                        // may be given, and at each position the first one that matches wins.
                        queryList = Librarys.splitSearchWords(tSearchTarget.getText());
                        noQuery = false;
                    }

                    LinkedHashMap<String,String> morphMapKeyByMorph = MainFrame.mEngSameWordDiffTense.getEngMorphMapKeyByMorph();
                    // With morph folding on, each query word is replaced by its base key, so it
                    // matches tokens that are folded the same way below.
                    if(mEngMorphs.isSelected()){
                        for(ArrayList<String> qr: queryList){
                            for(String target: qr){
                                qr.set(qr.indexOf(target), MainFrame.mEngSameWordDiffTense.getKeyByWord(target));
                            }
                        }
                    }

                    // 執行寬度控制項
                    for (String path : mFileList) {
                        String FilesToStringTemp = Librarys.getFileToString(new File(path));
                        // Returns one array of words per segment for the chosen section mode.
                        String[][] sAllSeg = Librarys.getSegmentWords(FilesToStringTemp,cSectionSelect.getSelectedIndex());

                        int gramN = left;
                        if(!tRightSpan.getText().trim().isEmpty()) right = Integer.parseInt(tRightSpan.getText().trim());

                        // and gram in mGrams to map<gram, 1>
                        for (int i = 0; i < sAllSeg.length; i++) {
                            // mGrams holds only the current segment's grams and is emptied before
                            // each segment.
                            mGrams.clear();

                            // 停用詞 flag
                            boolean[] isStopwords = new boolean[sAllSeg[i].length];
                            // A position is flagged only when the stop-word box is ticked and the
                            // word is in MainFrame.mStopWords. Flags are set before morph folding,
                            // so they test each word as written.
                            for(int q=0; q < sAllSeg[i].length; q++)
                                isStopwords[q] = mStopWords.isSelected() && (MainFrame.mStopWords.isExist(sAllSeg[i][q]));

                            // Tokens found in the morph map are rewritten in place to their key,
                            // so different forms of a word count as one gram.
                            if(mEngMorphs.isSelected()) {
                                for (int index = 0; index < sAllSeg[i].length; index++) {
                                    if (morphMapKeyByMorph.containsKey(sAllSeg[i][index])) {
                                        sAllSeg[i][index] = morphMapKeyByMorph.get(sAllSeg[i][index]);
                                    }
                                }
                            }

                            for(int qLoc = 0; qLoc < sAllSeg[i].length; qLoc++){
                                ArrayList<String> nowQuery = new ArrayList<>();
                                boolean isQuery = false;
                                if(!noQuery) {
                                    for(ArrayList<String> qr: queryList){
                                        // Skips positions where the whole window, which starts
                                        // left words before qLoc, would not fit. For 10 tokens
                                        // with left 2, right 1 and a 2-word query, qLoc runs at
                                        // most to 7.
                                        if(qLoc - left > sAllSeg[i].length - (left + right + qr.size()))
                                            continue;

                                        isQuery = true;

                                        // A phrase matches only when each of its words equals the
                                        // token at the same offset from qLoc, within the segment.
                                        for(int j=0; j < qr.size(); j++){
                                            if(((qLoc + j) < sAllSeg[i].length) && sAllSeg[i][qLoc + j].equals(qr.get(j)))
                                                continue;
                                            isQuery = false;
                                            break;
                                        }
                                        if(isQuery){
                                            nowQuery = qr;
                                            break;
                                        }
                                    }
                                }else{
                                    // Without a query, every position starts one left-word gram
                                    // until one no longer fits; with a right span the window
                                    // starts left words earlier and ends right words after qLoc.
                                    if(qLoc + (right >= 0 ? right : left - 1) >= sAllSeg[i].length)
                                        break;

                                    isQuery = true;
                                    // nowQuery holds this single token, so the match size is 1 in
                                    // the window arithmetic below.
                                    nowQuery.add(sAllSeg[i][qLoc]);
                                }

                                int startBegin = 0;
                                int startEnd = 0;

                                if(!isQuery)
                                    continue;

                                gramN = left;
                                // With a right span the window is fixed: left words, then the
                                // matched words, then right words. For left 2, right 1 and a
                                // 2-word match at qLoc 5 in 10 tokens, gramN is 5 and the only
                                // start is 3, covering positions 3 to 7. When qLoc - left is
                                // negative, startEnd falls below startBegin and nothing is cut.
                                if(right >= 0) {
                                    gramN = left + right + nowQuery.size();
                                    startBegin = qLoc - left;
                                    if(startBegin < 0)
                                        startBegin = 0;
                                    startEnd = qLoc - left;
                                    if(startEnd > sAllSeg[i].length - gramN)
                                        startEnd = sAllSeg[i].length - gramN;
                                } else {
                                    // Without a right span, every gramN-word window that contains
                                    // the whole match is cut. For left 4 and a 2-word match at
                                    // qLoc 5 in 10 tokens, starts run from 3 to 5, giving windows
                                    // 3–6, 4–7 and 5–8.
                                    if(!noQuery) {
                                        startBegin = qLoc - gramN + nowQuery.size();
                                        if(startBegin < 0)
                                            startBegin = 0;
                                        startEnd = qLoc;
                                        if(startEnd > sAllSeg[i].length - gramN)
                                            startEnd = sAllSeg[i].length - gramN;
                                    } else {
                                        // With no query, each position yields exactly one window,
                                        // which starts at that position.
                                        startBegin = qLoc;
                                        startEnd = qLoc;
                                    }
                                }

                                for(int start = startBegin; start <= startEnd; start++){
                                    // 查看停用詞
                                    boolean notoknGram = false;
                                    // A window is dropped if any word in it is flagged as a stop
                                    // word.
                                    for(int k = 0; k < gramN; k++) notoknGram = notoknGram || isStopwords[start + k];

                                    if(!notoknGram) {
                                        // Cut n-gram
                                        String ss = "";
                                        // Words are joined with a space after each one, so every
                                        // gram key ends in a trailing space, as in "a b ".
                                        for (int k = 0; k < gramN; k++)
                                            ss += sAllSeg[i][start + k] + " ";
                                        // The string is empty only when gramN is 0, and an empty
                                        // string is never counted.
                                        if (!ss.equals(""))
                                            mGrams.add(ss);
                                    }
                                }
                            }
                            // A gram that occurs several times in one segment adds one for each
                            // occurrence.
                            for (String s : mGrams) {
                                words.merge(s, 1, Integer::sum);
                            }
                        }
                    }

                    // The table reads mWords on the event thread, so the counts are handed over and
                    // the table is set up there, and then the loading frame is hidden.
                    SwingUtilities.invokeLater(() -> {
                        // The shared map is replaced on the event thread, so the table never reads
                        // it half-filled.
                        mWords.clear();
                        mWords.putAll(words);
                        // A new model is built because the old one holds a stale key snapshot.
                        mCollocationTable.setModel(new CollocationTableModel());
                        int nowFontSize = mCollocationTable.getFont().getSize();
                        int[] dataMaxLen = new int[mCollocationTable.getColumnCount()];
                        int dataTotal = mCollocationTable.getRowCount();

                        // The rank column's width in characters grows by one for each extra digit
                        // of the row count: 1234 rows give 2 + 3 = 5.
                        dataMaxLen[0] = 2;
                        int maxbase = 1;
                        while (maxbase * 10 <= dataTotal) {
                            maxbase *= 10;
                            dataMaxLen[0] += 1;
                        }

                        int tempMaxFreq = getMapMaxValue();
                        // The frequency column starts at 4 characters and gains one per extra
                        // digit of the highest count. The n-gram column fits its longest gram,
                        // with a minimum of 6.
                        dataMaxLen[1] = 4;
                        maxbase = 1;
                        while (maxbase * 10 <= tempMaxFreq) {
                            maxbase *= 10;
                            dataMaxLen[1] += 1;
                        }

                        dataMaxLen[2] = 6;
                        for(int ii=0; ii < dataTotal; ii++){
                            int tempLen = mCollocationTable.getValueAt(ii,2).toString().length();
                            if(dataMaxLen[2] < tempLen){
                                dataMaxLen[2] = tempLen;
                            }
                        }

                        // The last, empty column keeps its default width. Every other column gets
                        // the font size times its character count as its preferred width.
                        for (int ii = 0; ii < mCollocationTable.getColumnCount() - 1; ii++) {
                            mCollocationTable.getColumnModel().getColumn(ii).setMinWidth(0);
                            mCollocationTable.getColumnModel().getColumn(ii).setMaxWidth(99999);
                            mCollocationTable.getColumnModel().getColumn(ii).setPreferredWidth(nowFontSize * dataMaxLen[ii]);
                        }

                        // A new sorter is built for the new model, and column 0 is again made
                        // unsortable.
                        mSorter = new TableRowSorter<>(mCollocationTable.getModel());
                        mSorter.setSortable(0,false);
                        mCollocationTable.setRowSorter(mSorter);
                        // The first toggle sorts by frequency ascending and the second reverses
                        // it, so the table opens with the most frequent grams first.
                        mSorter.toggleSortOrder(1);
                        mSorter.toggleSortOrder(1);

                        // The loading frame is hidden only after the table has been rebuilt.
                        loading.setVisible(false);
                    });
                }
            }).start();
        }
    }

}
