/*
 * Keeps a list of word segmentation corrections, each an original token, its corrected form and a
 * source label, and shows it as a three-column table inside the given panel. Entries come from the
 * two text fields through addWords, from tab-separated .txt files through ImportClick, and from
 * saved workspace state through onLoad. DeleteClick removes the selected rows, and OutputClick
 * writes either the unexported entries or all entries to a .txt file. After each change the table
 * model is replaced and checkListSize toggles the buttons that need a non-empty list.
 * RunCorrection reads the public mWords list directly, and onClose stores the list through the
 * workspace manager.
 */
package SYLEVAN.RightTabbedPane.WsegCorrection;

import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

public class WsegCorrection {
    private final JPanel mPanel;
    /**
     * Shared with RunCorrection, which applies the entries in this order. Table rows map one to
     * one onto its indexes.
     */
    public ArrayList<WsegCorrectionList> mWords;
    /**
     * Source label given to entries typed into the fields. Exporting new entries selects exactly
     * the entries that still carry this label.
     */
    private final String sDefault = "本次新增";
    private JLabel oriWseg;
    private JLabel newWseg;
    private JSylevanButton bAdd, bDelete, bOutput, bImport;
    private JSylevanButton bOutputAll;
    private JTextField tOriWord;
    private JTextField tNewWord;
    private JTable mWsegCorrectionTable;
    private JScrollPane spWsegCorrectionTable;
    public static final String WindowKey = "WsegCorrection";
    /**
     * Workspace key under which outputTempDictionary saves the original tokens on their own.
     */
    public static final String KeyTempWsegCorrection = "TempWsegCorrection";

    /**
     * Components must exist before checkListSize, addListener and drawGUI use them, so initGUI
     * runs first. The list starts empty, which leaves delete and export-new disabled.
     */
    public WsegCorrection(JPanel panel) {
        if (SylevanMain.verboseLog)
            System.err.println("[INFO] [WsegCorrection] initializing.");

        mPanel = panel;
        mPanel.setLayout(new BorderLayout());
        mWords = new ArrayList<>();
        initGUI();
        checkListSize();
        addListener();
        drawGUI();
    }

    public void initGUI() {
        tOriWord = new JTextField();
        tNewWord = new JTextField();
        bOutput = new JSylevanButton("匯出新增組合");
        bOutput.setPreferredSize(new Dimension(100, 0));
        bDelete = new JSylevanButton("刪除");
        bAdd = new JSylevanButton("新增");
        bImport = new JSylevanButton("匯入");
        bOutputAll = new JSylevanButton("匯出完整列表");
        mWsegCorrectionTable = new JTable(new WsegCorrectionTableModel());
        spWsegCorrectionTable = new JScrollPane(mWsegCorrectionTable);
        oriWseg = new JLabel("原始：");
        newWseg = new JLabel("更正：");
    }

    public void addListener() {
        bAdd.addActionListener(e -> {
            addWords(tOriWord.getText(), tNewWord.getText(), sDefault);
        });

        // Pressing Enter in either field adds the pair, just as the add button does.
        tOriWord.addActionListener(e -> addWords(tOriWord.getText(), tNewWord.getText(), sDefault));

        tNewWord.addActionListener(e -> addWords(tOriWord.getText(), tNewWord.getText(), sDefault));

        bDelete.addActionListener(new DeleteClick());

        bImport.addActionListener(new ImportClick());

        bOutput.addActionListener(new OutputClick(false));

        bOutputAll.addActionListener(new OutputClick(true));
    }

    public void drawGUI() {
        JPanel pTop = new JPanel(new GridBagLayout());
        pTop.add(oriWseg, Librarys.makeGrid(0, 0, 1, 1, 0, 0));
        pTop.add(tOriWord, Librarys.makeGrid(2, 0, 1, 1, 1, 0));
        pTop.add(newWseg, Librarys.makeGrid(5, 0, 1, 1, 0, 0));
        pTop.add(tNewWord, Librarys.makeGrid(7, 0, 1, 1, 1, 0));
        pTop.add(bAdd, Librarys.makeGrid(10, 0, 1, 1, 0, 0));
        pTop.add(bDelete, Librarys.makeGrid(11, 0, 1, 1, 0, 0));

        JPanel pBottom = new JPanel(new GridLayout(0, 4));
        pBottom.add(bImport);
        pBottom.add(new JPanel());
        pBottom.add(bOutput);
        pBottom.add(bOutputAll);

        mPanel.add(pTop, BorderLayout.NORTH);
        mPanel.add(spWsegCorrectionTable, BorderLayout.CENTER);
        mPanel.add(pBottom, BorderLayout.SOUTH);
        mWsegCorrectionTable.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Both sides are trimmed, and the pair is dropped without a message if either side is then
     * empty. A pair whose original equals an existing original is refused with a message even when
     * its correction differs, so each original maps to one correction. On success the fields are
     * cleared and a new model makes the table show the added row. onLoad also goes through here,
     * so restored entries follow the same rules.
     */
    public void addWords(String sOri, String sNew, String source) {
        sOri = sOri.trim();
        sNew = sNew.trim();

        if (sOri.equals("") || sNew.equals(""))
            return;
        for (int i = 0; i < mWords.size(); i++) {
            if (sOri.equals(mWords.get(i).getOriWords())) {
                JOptionPane.showMessageDialog(mPanel, "已存在相同詞彙", "SYLEVAN", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        mWords.add(new WsegCorrectionList(sOri, sNew, source));

        checkListSize();
        tOriWord.setText("");
        tNewWord.setText("");
        mWsegCorrectionTable.setModel(new WsegCorrectionTableModel());
    }

    /**
     * Only export-new and delete depend on the list. Import and export-all stay enabled, so
     * export-all on an empty list writes an empty file.
     */
    public void checkListSize() {
        if (mWords.size() <= 0) {
            bOutput.setEnabled(false);
            bDelete.setEnabled(false);
        } else {
            bOutput.setEnabled(true);
            bDelete.setEnabled(true);
        }
    }

    /**
     * Reads mWords live. Any column index other than 0 or 1 yields the source, and a row outside
     * the list yields an empty string.
     */
    class WsegCorrectionTableModel extends AbstractTableModel {
        private final String[] s = {"原始組合", "更正組合", "來源"};

        @Override
        public String getColumnName(int col) {
            return s[col];
        }

        @SuppressWarnings("unused")
        public boolean isCellEdtable() {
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
            if (rowIndex < mWords.size() && rowIndex >= 0) {
                if (columnIndex == 0) {
                    return mWords.get(rowIndex).getOriWords();
                } else if (columnIndex == 1) {
                    return mWords.get(rowIndex).getNewWords();
                } else {
                    return mWords.get(rowIndex).getSource();
                }
            } else {
                return "";
            }
        }
    }

    /**
     * Selected rows come back in ascending order, so they are removed from the last one down,
     * which keeps the lower indexes still to be removed in place. With rows 1 and 3 selected, row
     * 3 is removed and then row 1; in the other order the second removal would hit the row that
     * had been at index 4.
     */
    class DeleteClick implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int[] nSelect = mWsegCorrectionTable.getSelectedRows();
            for (int i = nSelect.length - 1; i >= 0; i--) {
                mWords.remove(nSelect[i]);
            }

            mWsegCorrectionTable.setModel(new WsegCorrectionTableModel());
            checkListSize();
        }
    }

    /**
     * Each approved file adds its lines as new entries, labelled with the file name taken after
     * the last slash or backslash of its path.
     */
    class ImportClick implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser(MainFrame.mMainFrame.getWorkspacePath());
            fc.setMultiSelectionEnabled(true);
            fc.setFileFilter(new TextFileFilter());
            int returnVal = fc.showOpenDialog(mPanel);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                for (int j = 0; j < fc.getSelectedFiles().length; j++) {
                    String file = fc.getSelectedFiles()[j].getPath();
                    file = file.replace("\\", "/");
                    String[] fileBuffer = file.split("/");
                    String fileName = fileBuffer[fileBuffer.length - 1];
                    // Each line is expected as "original\tcorrected".
                    String[] correction = Librarys.getFileToString(new File(file)).split("\n");

                    for (int i = 0; i < correction.length; i++) {
                        boolean re = false;
                        String[] buf = correction[i].split("\t");
                        // An empty line, or one without a tab, splits to a single field and is
                        // skipped here before buf[1] is read.
                        if (buf.length < 2 || buf[0].equals("") || buf[1].equals("")) {
                            continue;
                        }
                        // Unlike addWords, this skips a line when either its original or its
                        // correction already appears in the list, including entries added from
                        // earlier lines of the same import. The line is neither trimmed nor
                        // reported.
                        for (int k = 0; k < mWords.size(); k++) {
                            if (mWords.get(k).getOriWords().equals(buf[0]) || mWords.get(k).getNewWords().equals(buf[1])) {
                                re = true;
                                break;
                            }
                        }
                        if (!re) {
                            mWords.add(new WsegCorrectionList(buf[0], buf[1], fileName));
                        }
                    }
                }
                mWsegCorrectionTable.setModel(new WsegCorrectionTableModel());
            }
            checkListSize();
        }
    }

    /**
     * Lines are written as original, tab, correction, which is the same format ImportClick reads
     * back.
     */
    class OutputClick implements ActionListener {
        private final boolean bIsAll;

        public OutputClick(boolean isAll) {
            bIsAll = isAll;
        }

        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser(MainFrame.mMainFrame.getWorkspacePath());
            fc.setMultiSelectionEnabled(false);
            fc.setFileFilter(new TextFileFilter());
            int returnVal = fc.showSaveDialog(mPanel);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                // A name without an extension gets .txt, so "list" is saved as "list.txt"; a name
                // with another extension is kept as it is.
                if (Librarys.getExtension(file).equals("")) {
                    file = new File(file.getPath() + ".txt");
                }
                if (file.exists()) {
                    int isRewrite = JOptionPane.showConfirmDialog(mPanel, "該檔案已存在，是否覆寫？", "SYLEVAN", JOptionPane.OK_CANCEL_OPTION);
                    // Cancel, or closing the box, keeps the file.
                    if (isRewrite != JOptionPane.OK_OPTION) {
                        return;
                    }
                }
                try {
                    Writer writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(file), StandardCharsets.UTF_8));
                    // Relabelling waits until close succeeds. If writing throws, the loop below is
                    // skipped and the entries keep their labels, so export-new still finds them.
                    ArrayList<WsegCorrectionList> written = new ArrayList<>();
                    for (int i = 0; i < mWords.size(); i++) {
                        // Export-new writes only entries still marked sDefault, then relabels them
                        // with the target file name once it is written, so a second export does
                        // not repeat them. Export-all writes and relabels every entry.
                        if (bIsAll || mWords.get(i).getSource().equals(sDefault)) {
                            writer.write(mWords.get(i).getAllWithoutPath() + "\n");
                            written.add(mWords.get(i));
                        }
                    }
                    writer.close();
                    for (WsegCorrectionList correction : written) {
                        correction.setSource(file.getName());
                    }
                } catch (IOException ex) {
                    Librarys.errorMessageBox(mPanel, "檔案路徑不存在或無法使用!", "SYLEVAN");
                }
                mWsegCorrectionTable.setModel(new WsegCorrectionTableModel());
            }
            checkListSize();
        }
    }

    class TextFileFilter extends FileFilter {
        public boolean accept(File f) {
            // Directories pass so the chooser can browse into them; files pass only with a "txt"
            // extension.
            if (f.isDirectory()) {
                return true;
            } else {
                return Librarys.getExtension(f).equals("txt");
            }
        }

        public String getDescription() {
            return "*.txt";
        }
    }

    /**
     * The original and corrected tokens are fixed once created; only the source label changes,
     * when an entry is exported.
     */
    class WsegCorrectionList {
        private final String OriWords;
        private final String NewWords;
        private String Source;

        public WsegCorrectionList(String oriWords, String newWords, String source) {
            OriWords = oriWords;
            NewWords = newWords;
            Source = source;
        }

        public String getOriWords() {
            return OriWords;
        }

        public String getNewWords() {
            return NewWords;
        }

        public String getSource() {
            return Source;
        }

        /**
         * Two-field form used in export files.
         */
        public String getAllWithoutPath() {
            return OriWords + "\t" + NewWords;
        }

        /**
         * Three-field form saved by onClose and split again by onLoad.
         */
        public String getAll() {
            return OriWords + "\t" + NewWords + "\t" + Source;
        }

        public void setSource(String source) {
            Source = source;
        }
    }

    /**
     * Empties the list in place, so RunCorrection then finds no corrections, and disables the
     * list-dependent buttons and refreshes the table.
     */
    public void clear() {
        mWords.clear();
        checkListSize();
        mWsegCorrectionTable.setModel(new WsegCorrectionTableModel());
    }

    /**
     * Saves one tab-joined line of original, correction and source per entry under WindowKey.
     */
    public void onClose() {
        ArrayList<String> arr = new ArrayList<>();
        for (int i = 0; i < mWords.size(); i++) {
            arr.add(mWords.get(i).getAll());
        }
        MainFrame.mWorkspaceManager.saveState(WindowKey, arr);
    }

    /**
     * The saved source is passed on, so entries that were not exported before closing still carry
     * sDefault and are included in the next export of new entries.
     */
    public void onLoad(ArrayList<String> arr) {
        if (arr == null || arr.size() <= 0)
            return;

        for (int i = 0; i < arr.size(); i++) {
            String[] s = arr.get(i).split("\t");
            addWords(s[0], s[1], s[2]);
        }
    }

    /**
     * Saves only the original tokens, one per entry, and returns the path the workspace manager
     * reports for that key.
     */
    public String outputTempDictionary() {
        ArrayList<String> userDict = new ArrayList<>();
        for (WsegCorrectionList d : mWords) {
            userDict.add(d.getOriWords());
        }
        MainFrame.mWorkspaceManager.saveState(KeyTempWsegCorrection, userDict);
        return MainFrame.mWorkspaceManager.getKeyPath(KeyTempWsegCorrection);
    }

    public boolean isEmpty() {
        return mWords.size() <= 0;
    }
}
