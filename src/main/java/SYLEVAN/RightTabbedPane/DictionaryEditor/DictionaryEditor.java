/*
 * Keeps an in-memory list of words, each paired with a source label, and shows it in a two-column
 * read-only table inside the given panel. Words arrive from the text field (Enter or the Add
 * button), from text dropped on the panel, from chosen .txt files, or from saved state passed to
 * onLoad. Every path writes the shared mWords list and then installs a fresh table model, so the
 * table always reads the current list, while checkListSize keeps Delete and "export new" usable
 * only when the list has entries. Export writes all words, or only those still labelled sDefault,
 * to a UTF-8 text file and relabels what it wrote. onClose saves "word\tsource" lines under
 * WindowKey for onLoad to read back, while outputTempDictionary saves the bare words under
 * KeyTempUserDictionary and returns the path the workspace manager gives for that key.
 */
package SYLEVAN.RightTabbedPane.DictionaryEditor;

import SYLEVAN.SylevanMain;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

public class DictionaryEditor {
    private final JPanel mPanel;
    /**
     * The one list behind the table, in insertion order; a table row index equals its list index,
     * which DeleteClick relies on.
     */
    private final ArrayList<DictionaryList> mWords; //String: 原本的詞令 本次新增
    /**
     * Source label for words typed or dropped in; "export new" selects words by this exact label.
     */
    private final String sDefault = "本次新增";
    private JButton bDelete, bOutput;
    private JTextField tWord;
    private JTable mDictionaryTable;

    public static final String WindowKey = "DiciotionaryEditor";

    public static final String KeyTempUserDictionary = "TempUserDict";

    /**
     * mWords must exist before makeGUI runs, because the table model and checkListSize both read
     * it.
     */
    public DictionaryEditor(JPanel panel){
        if (SylevanMain.verboseLog) System.err.println("[INFO] [DictionaryEditor] initializing.");
        mPanel = panel;
        mPanel.setLayout(new BorderLayout());
        mWords = new ArrayList<>();
        makeGUI();
    }
    public void makeGUI(){
        tWord = new JTextField();
        bOutput = new JButton("匯出新增辭典");
        bOutput.setPreferredSize(new Dimension(100,0));
        bDelete = new JButton("刪除");
        JButton bAdd = new JButton("新增");
        JButton bImport = new JButton("匯入");
        JButton bOutputAll = new JButton("匯出完整列表");

        //表格
        mDictionaryTable = new JTable(new DictionaryTableModel());
        JScrollPane spDictionaryTable = new JScrollPane(mDictionaryTable);

        //文字拖曳
        mPanel.setTransferHandler(new TransferHandler(){
            @Override
            public boolean canImport(TransferSupport sup) {
                if(!sup.isDrop())
                    return false;
                return sup.isDataFlavorSupported(DataFlavor.stringFlavor);
            }
            @Override
            public boolean importData(TransferSupport sup){
                if(!canImport(sup)) {
                    return false;
                }
                String s = null;
                try {
                    s = (String) sup.getTransferable().getTransferData(DataFlavor.stringFlavor);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Only ASCII spaces are removed before the text is split into one word per line. A
                // first line of "[TermFreqTable]" is blanked, so addWords skips it as empty.
                s = s.replaceAll(" ", "");
                // Example: dropped "foo bar\nbaz" becomes the two words "foobar" and "baz".
                String[] ss = s.split("\n");
                if (ss[0].equals("[TermFreqTable]"))
                    ss[0] = "";
                // Lines are added one at a time, so a duplicate line shows a dialog and is skipped
                // while the other lines still go in.
                for(int i=0; i<ss.length; i++){
                    addWords(ss[i], sDefault);
                }
                return true;
            }
        });

        // Runs once the buttons exist, so Delete and "export new" start disabled on the empty
        // list.
        checkListSize();
        //按鈕功能
        bAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The Add button and Enter in the field share this path; the field is cleared only
                // when the word is accepted, so a rejected word stays there for editing.
                addWords(tWord.getText().trim(), sDefault);
            }
        });
        tWord.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addWords(tWord.getText().trim(), sDefault);
            }
        });
        bDelete.addActionListener(new DeleteClick());
        bImport.addActionListener(new ImportClick());
        bOutput.addActionListener(new OutputClick(false));
        bOutputAll.addActionListener(new OutputClick(true));

        //Layout
        JPanel pTop = new JPanel(new BorderLayout());
        JPanel pTopRight = new JPanel(new GridLayout(0,2));
        pTopRight.add(bAdd);
        pTopRight.add(bDelete);
        pTop.add(tWord, BorderLayout.CENTER);
        pTop.add(pTopRight, BorderLayout.EAST);

        // Four equal cells, the second holding an empty panel as a spacer between Import and the
        // export buttons.
        JPanel pBottom = new JPanel(new GridLayout(0,4));
        pBottom.add(bImport);
        pBottom.add(new JPanel());
        pBottom.add(bOutput);
        pBottom.add(bOutputAll);

        mPanel.add(pTop, BorderLayout.NORTH);
        mPanel.add(spDictionaryTable, BorderLayout.CENTER);
        mPanel.add(pBottom, BorderLayout.SOUTH);
    }

    //新增
    public void addWords(String s, String source){
        // The blank check uses a trimmed copy, but the word stored and compared is s as given,
        // matched exactly and case-sensitively.
        if(s.trim().equals("")) return; //若是空行 跳過
        for(int i=0; i<mWords.size(); i++) //check是否已存在
            if(s.equals(mWords.get(i).getWords())){
                JOptionPane.showMessageDialog(mPanel,"已存在相同詞彙","SYLEVAN",JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        mWords.add(new DictionaryList(s, source)); //更新mWords
        checkListSize();
        tWord.setText(""); //更新Text
        mDictionaryTable.setModel(new DictionaryTableModel());
    }
    /**
     * Only Delete and "export new" follow the list size; Import and "export all" stay enabled.
     */
    public void checkListSize(){
        if(mWords.size()<=0){
            bOutput.setEnabled(false);
            bDelete.setEnabled(false);
        }else{
            bOutput.setEnabled(true);
            bDelete.setEnabled(true);
        }
    }
    /**
     * Sources are dropped, and words are saved in list order.
     */
    public String outputTempDictionary(){
        ArrayList<String> userDict = new ArrayList<>();
        for(DictionaryList d: mWords) {
            userDict.add(d.getWords());
        }
        MainFrame.mWorkspaceManager.saveState(KeyTempUserDictionary, userDict);
        return MainFrame.mWorkspaceManager.getKeyPath(KeyTempUserDictionary);
    }
    public boolean isEmpty(){
        return mWords.size()<=0;
    }

    //table Model
    class DictionaryTableModel extends AbstractTableModel{
        private final String[] s = {"詞","來源"};
        @Override
        public String getColumnName(int col){
            return s[col];
        }
        public boolean isCellEdtable(){
            return false;
        }
        @Override
        public int getColumnCount() {
            return s.length;
        }
        @Override
        public int getRowCount() {
            return mWords.size();
        }
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A row outside the list yields an empty string instead of throwing.
            if((rowIndex>=mWords.size()) || (rowIndex<0)) return "";
            if(columnIndex==0){
                return mWords.get(rowIndex).getWords();
            }else{
                return mWords.get(rowIndex).getSource();
            }
        }
    }
    //事件
    class DeleteClick implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            // Rows are removed from the highest index down so lower indices stay valid; with rows
            // {1,3} selected, 3 goes first, whereas removing 1 first would shift old row 3 to 2.
            int[] nSelect = mDictionaryTable.getSelectedRows();
            for(int i = nSelect.length -1; i>= 0; i--){
                mWords.remove(nSelect[i]);
            }
            mDictionaryTable.setModel(new DictionaryTableModel());
            checkListSize();
        }
    }
    class ImportClick implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            // Several files may be chosen at once, starting in the workspace folder.
            JFileChooser fc = new JFileChooser(MainFrame.mMainFrame.getWorkspacePath());
            fc.setMultiSelectionEnabled(true);
            fc.setFileFilter(new TextFileFilter());
            int returnVal = fc.showOpenDialog(mPanel);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                for(int j=0; j<fc.getSelectedFiles().length; j++){
                    String file =  fc.getSelectedFiles()[j].getPath();
                    // Each line is trimmed and blanks are skipped; a word already in the list,
                    // including one added earlier in this same import, is skipped silently, unlike
                    // addWords, which shows a dialog.
                    String[] lines = Librarys.getFileToString(new File(file)).split("\n");
                    for(int i=0; i<lines.length; i++) {
                        boolean re = false;
                        lines[i] = lines[i].trim();
                        if (lines[i].equals("")) continue;
                        for (int k = 0; k < mWords.size(); k++) {
                            if (mWords.get(k).getWords().equals(lines[i])) {
                                re = true;
                                break;
                            }
                        }
                        // The source label is the file's name without its folder.
                        if(!re) mWords.add(new DictionaryList(lines[i], fc.getSelectedFiles()[j].getName()));
                    }
                }
                // The model is replaced once, after all files are read; checkListSize runs even
                // when the dialog is cancelled.
                mDictionaryTable.setModel(new DictionaryTableModel());
            }
            checkListSize();
        }
    }
    class OutputClick implements ActionListener{
        /**
         * True writes every word, while false writes only words labelled sDefault.
         */
        private final boolean bIsAll;
        public OutputClick(boolean isAll){
            bIsAll = isAll;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser(MainFrame.mMainFrame.getWorkspacePath());
            fc.setMultiSelectionEnabled(false);
            fc.setFileFilter(new TextFileFilter());
            int returnVal = fc.showSaveDialog(mPanel);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                // A name without an extension gets ".txt"; for example "dict" becomes "dict.txt",
                // while "dict.csv" is kept as chosen.
                if(Librarys.getExtension(file).equals("")) file = new File(file.getPath()+".txt");
                if(file.exists()){
                    int isRewrite = JOptionPane.showConfirmDialog(mPanel, "該檔案已存在，是否覆寫？", "SYLEVAN", JOptionPane.OK_CANCEL_OPTION);
                    // Only OK goes on to overwrite the file; Cancel or closing the box stops the export.
                    if(isRewrite!=JOptionPane.OK_OPTION) return;
                }
                try {
                    // The file is written as UTF-8, replacing any existing content, with each word
                    // followed by "\n".
                    Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
                    ArrayList<DictionaryList> written = new ArrayList<>();
                    for(int i=0; i<mWords.size(); i++){
                        // Example: with A labelled sDefault and B labelled "old.txt", "export new"
                        // writes A only, while "export all" writes both.
                        if(bIsAll ||(mWords.get(i).getSource().equals(sDefault))){
                            writer.write(mWords.get(i).getWords()+"\n");
                            written.add(mWords.get(i));
                            System.out.println(mWords.get(i).getWords());
                        }
                    }
                    writer.close();
                    // Once the file is written, each exported word takes the file name as its
                    // source, so the next "export new" run skips it because it no longer carries
                    // sDefault.
                    for(DictionaryList word : written) word.setSource(file.getName());
                } catch (IOException e1) {
                    // On an I/O error the relabelling step is never reached, so every source keeps
                    // its old label.
                    Librarys.errorMessageBox(mPanel, "檔案路徑不存在或無法使用!", "SYLEVAN");
                }

            }
            // The refresh runs whatever the dialog outcome, so new source labels appear at once.
            mDictionaryTable.setModel(new DictionaryTableModel());
            checkListSize();
        }
    }
    class TextFileFilter extends FileFilter{  //檔案過濾器
        @Override
        public boolean accept(File f) {
            // Folders are accepted so the user can move through them in the chooser; files pass
            // only when Librarys.getExtension returns "txt".
            if (f.isDirectory()) {
                return true;
            }
            return Librarys.getExtension(f).equals("txt");
        }
        @Override
        public String getDescription() {
            return "*.txt";
        }
    }
    /**
     * One table row, whose word is fixed and whose source label changes when it is exported.
     */
    class DictionaryList{
        private final String mWords;
        private String mSource;

        public DictionaryList(String words, String source){
            mWords = words;
            mSource = source;
        }
        public String getWords(){
            return mWords;
        }
        public String getSource(){
            return mSource;
        }
        public String getAll(){
            // Tab-joined form read back by onLoad, which splits on the tab.
            return mWords +"\t"+ mSource;
        }
        public void setSource(String source){
            mSource = source;
        }
    }
    /**
     * Empties the list and the table and disables Delete and "export new", leaving any saved state
     * untouched.
     */
    public void clear(){
        mWords.clear();
        checkListSize();
        mDictionaryTable.setModel(new DictionaryTableModel());
    }
    /**
     * Every word is saved with its source so that a later onLoad can restore both columns.
     */
    public void onClose(){
        ArrayList<String> arr = new ArrayList<>();
        for(int i=0; i<mWords.size(); i++) {
            arr.add(mWords.get(i).getAll());
        }
        MainFrame.mWorkspaceManager.saveState(WindowKey, arr);
    }
    public void onLoad(ArrayList<String> arr){
        // A null or empty list leaves the editor unchanged.
        if(arr==null || arr.size()<=0) return;
        for(int i=0; i<arr.size(); i++) {
            String[] s = arr.get(i).split("\t");
            // Entries pass through addWords, so blank words are skipped and duplicates raise a
            // dialog; "apple\t本次新增" comes back as "apple" still labelled sDefault, so "export new"
            // will include it again.
            addWords(s[0], s[1]);
        }
    }
}
