/*
 * Keeps one corpus, either the main or the reference one depending on the code string, as a Swing
 * panel with a table of imported files and buttons to import, edit metadata, re-segment, remove
 * and export. mCourpusFileList is the single source of rows, and the table model reads it live;
 * mMetadata holds per-file values for each metadata field. Every change to the list goes through
 * refreshAll, which saves the list, rewrites the word-frequency file, rebuilds the inverted file
 * for the main corpus, rebuilds the table and makes dependent views reload. onLoad restores the
 * list and metadata from workspace state, and onClose writes them back.
 */
package SYLEVAN.LeftTabbedPane.Corpus;

import SYLEVAN.SylevanFrame;
import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.SylevanObject.RightAlignmentCell;
import SYLEVAN.LeftTabbedPane.Keyness.Keyness;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.TextFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class CorpusFrame implements SylevanFrame {

    JPanel mPanel;
    JTable mCorpusTable;
    JLabel mStatue;
    CorpusTableModel mCorpusTableModel;
    TableRowSorter<CorpusTableModel> mTableRowSorter;
    /**
     * Either "Main" or "Reference". It prefixes the frequency file name and the state keys, and it
     * decides which dependent views refreshRelativeFrame reloads.
     */
    String mCorpusType;
    /**
     * Model row i of the table is element i of this list, so deleting, sorting and clicking all
     * map view rows to positions in this list.
     */
    ArrayList<CorpusFile> mCourpusFileList;

    /**
     * Outer key is a metadata field name, inner key is a file's source file, and the value is the
     * text shown in that field's column. Insertion order of the outer keys fixes the column order
     * of the saved metadata in onClose.
     */
    public LinkedHashMap<String, LinkedHashMap<File, String>> mMetadata;
    CorpusFrame mCorpusFrame;
    FileImportManager mFileImportManager;
    MetadataFieldEditor mMetadataFieldEditor;
    WordSegmentation mWordSegmentation;

    /**
     * Starts as the plain name "<code>WordFreq.txt"; onLoad replaces it with the workspace path
     * for the key "<code>WordFreqFile".
     */
    public String WordFreqFile;
    public String WindowKey;
    public String MetadataKey;

    /**
     * Index of the last column, which holds the file path: 4 plus the number of enabled metadata
     * fields, recomputed by refreshTable and used by getValueAt.
     */
    int filePathCol = 4;
    final String MainCode = "Main";
    final String ReferenceCode = "Reference";

    /**
     * Constructor
     */
    public CorpusFrame() {
    }

    /**
     * The list and metadata map must exist before makeGUI, because refreshTable adds field maps to
     * mMetadata and autoColumnWidth renders rows read from mCourpusFileList.
     */
    public CorpusFrame(JPanel panel, String code) {
        if (SylevanMain.verboseLog)
            System.err.println("[INFO] [CorpusFrame('" + code + "')] initializing.");
        mPanel = panel;
        mPanel.setLayout(new BorderLayout());
        mCorpusFrame = this;
        mFileImportManager = new FileImportManager(this);
        mWordSegmentation = new WordSegmentation(mCorpusFrame);
        mCourpusFileList = new ArrayList<>();
        mMetadata = new LinkedHashMap<>();
        mCorpusType = code;
        WordFreqFile = mCorpusType + "WordFreq.txt";
        WindowKey = mCorpusType + "Corpus";
        MetadataKey = mCorpusType + "CorpusMetadata";
        makeGUI();
    }

    //建構和初始化gui
    private void makeGUI() {
        JSylevanButton bImport = new JSylevanButton("匯入"),
                bDelete = new JSylevanButton("移除選擇文件"),
                bDeleteAll = new JSylevanButton("移除所有文件"),
                bMetaEdit = new JSylevanButton("編輯詮釋資料"),
                bWordSeg = new JSylevanButton("重新斷詞"),
                bExportFileList = new JSylevanButton("匯出檔案列表");
        // Idle text; changeStatue replaces it with progress messages during import and import sets
        // it back at the end.
        mStatue = new JLabel("就緒");
        mStatue.setBorder(BorderFactory.createLineBorder(new Color(146, 151, 161)));

        mCorpusTable = new JTable();
        refreshTable();
        JScrollPane spFileList = new JScrollPane(mCorpusTable);

        bDelete.addActionListener(new DeleteClick());
        // Removing all files goes through MainFrame.clearWorkspace rather than deleteAll directly.
        bDeleteAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.clearWorkspace();
            }
        });
        bImport.addActionListener(new ImportClick());
        mCorpusTable.addMouseListener(new TableClick());
        bMetaEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Four fixed columns plus the file-path column make 5, so more than 5 means at
                // least one metadata field is enabled.
                if (mCorpusTable.getModel().getColumnCount() <= 5) {
                    Librarys.errorMessageBox(mPanel, "請先勾選詮釋資料欄位", "未選擇欄位");
                    return;
                }
                mMetadataFieldEditor = new MetadataFieldEditor(mCorpusFrame);
                mMetadataFieldEditor.setVisible(true);
            }
        });
        bWordSeg.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mWordSegmentation.setVisible(true);
            }
        });

        bExportFileList.addActionListener((e) -> exportFileList());

        //上方panel
        int topSize = 6;
        // GridLayout with a nonzero row count derives its columns from the component count, so the
        // eight components added below share eight equal cells, with the spacers pushing the
        // delete button to the right end.
        JPanel pTop = new JPanel(new GridLayout(1, topSize));
        pTop.add(bImport);
        pTop.add(bMetaEdit);
        pTop.add(bWordSeg);
        for (int i = 0; i < topSize - 2; i++) pTop.add(new JPanel());
        pTop.add(bDelete);

        //下方panel
        JPanel pBottomRight = new JPanel(new GridLayout(1, 2));
        pBottomRight.add(bExportFileList);
        pBottomRight.add(bDeleteAll);

        // The status label takes all spare width and the export and remove-all buttons sit on the
        // right.
        JPanel pBottom = new JPanel(new BorderLayout());
        pBottom.add(mStatue, BorderLayout.CENTER);
        pBottom.add(pBottomRight, BorderLayout.EAST);


        mPanel.add(pTop, BorderLayout.NORTH);
        mPanel.add(spFileList, BorderLayout.CENTER);
        mPanel.add(pBottom, BorderLayout.SOUTH);
    }

    /**
     * deleteAll removes the files and refreshes every view first; then the file at the workspace
     * path is deleted and the workspace manager is asked to create its folder again.
     */
    public void clear() {
        deleteAll();
        //刪除存檔
        new File(MainFrame.mMainFrame.getWorkspacePath()).delete();
        //建立新工作管理員
        MainFrame.mWorkspaceManager.mkdir();
    }

    //刪除勾選文件按鈕事件
    class DeleteClick implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            int[] nSelectRows = mCorpusTable.getSelectedRows();
            // selected rows are view indices; map them to model indices in ascending order
            for (int i = 0; i < nSelectRows.length; i++)
                nSelectRows[i] = mCorpusTable.convertRowIndexToModel(nSelectRows[i]);
            // Sorting lets the loop below remove from the highest index down, so earlier indices
            // stay valid: for model rows {1, 3}, row 3 goes first; removing row 1 first would
            // shift the intended row 3 to 2.
            Arrays.sort(nSelectRows);
            //由後而前改變mCorpusFileList
            for (int i = nSelectRows.length - 1; i >= 0; i--) {
                CorpusFile cf = mCourpusFileList.get(nSelectRows[i]);
                try {
                    // An IOException on any of the three deletes skips the remaining deletes for
                    // that file, but the entry is still removed from the list and from every
                    // metadata field below.
                    Files.delete(cf.getPlainFile().toPath());
                    Files.delete(cf.getSegFile().toPath());
                    Files.delete(cf.getSegOrgFile().toPath());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mCourpusFileList.remove(nSelectRows[i]);
                mMetadata.values().forEach(m -> m.remove(cf.getSourceFile()));
            }
            if (nSelectRows.length > 0) {
                // The co-word caches count the removed files too.
                MainFrame.mCoWord.deleteAllNgramFile();
                refreshAll();
            }
        }
    }

    /**
     * 刪除所有檔案
     */
    private void deleteAll() {
        // IO errors are ignored here. Metadata maps are emptied but their field keys stay, so the
        // metadata columns remain.
        for (CorpusFile cf : mCourpusFileList) {
            try {
                Files.delete(cf.getPlainFile().toPath());
                Files.delete(cf.getSegFile().toPath());
                Files.delete(cf.getSegOrgFile().toPath());
            } catch (IOException ignored) {
            }
        }
        mCourpusFileList.clear();
        mMetadata.values().forEach(LinkedHashMap::clear);
        refreshAll();
    }

    //當語料庫有更動時呼叫直接更新與語料庫有關的tab
    public void refreshAll() {
        // The order matters: countCorpusFreq writes WordFreqFile and countInvFile writes the
        // inverted file, and refreshRelativeFrame reads both, so the counts must be written before
        // it runs.
        saveState();
        countCorpusFreq();
        if (mCorpusType.equals(MainCode))
            countInvFile();
        refreshTable();
        refreshRelativeFrame();
    }

    //更新主要呈現語料庫的table
    public void refreshTable() {
        // Columns are "#", title, words and paragraphs, then the enabled metadata fields, then the
        // file path. With two enabled fields that is seven columns and filePathCol becomes 6.
        ArrayList<String> colName = new ArrayList<String>();
        ArrayList<String> metaField = null;
        colName.add("#");
        colName.add("標題");
        colName.add("詞");
        colName.add("段落");
        filePathCol = 4;

        if (MainFrame.mMetadataField != null) {
            metaField = MainFrame.mMetadataField.getEnabledMetadataList();
            colName.addAll(metaField);
            filePathCol += metaField.size();
            for (String fieldName : metaField) {
                // Each enabled field gets an empty map if it has none, so the cell lookup in
                // getValueAt finds a map for every shown metadata column.
                mMetadata.computeIfAbsent(fieldName, k -> new LinkedHashMap<>());
            }
        }

        colName.add("檔案路徑");

        // A new model and a new sorter are installed on every refresh, so any sort the user
        // applied is reset.
        mCorpusTableModel = new CorpusTableModel(colName);
        mCorpusTable.setModel(mCorpusTableModel);
        mTableRowSorter = new TableRowSorter<>(mCorpusTableModel);
        // Column 0 shows the display position, not data, so sorting by it is disabled.
        mTableRowSorter.setSortable(0, false);
        mCorpusTable.setRowSorter(mTableRowSorter);

        Librarys.setColumnWidth(mCorpusTable, 0, 50);
        Librarys.setColumnWidth(mCorpusTable, 1, 150);
        Librarys.setColumnWidth(mCorpusTable, 2, 75);
        Librarys.setColumnWidth(mCorpusTable, 3, 75);
        // Metadata columns get 150; the file-path column keeps its default width.
        for (int i = 4; i < filePathCol; i++) Librarys.setColumnWidth(mCorpusTable, i, 150);

        //設置數字對齊
        mCorpusTable.getColumnModel().getColumn(0).setCellRenderer(new RightAlignmentCell());
        mCorpusTable.getColumnModel().getColumn(2).setCellRenderer(new RightAlignmentCell());
        mCorpusTable.getColumnModel().getColumn(3).setCellRenderer(new RightAlignmentCell());

        //不能拖動欄位
        mCorpusTable.getTableHeader().setReorderingAllowed(false);

        //設定標題欄位長度
        autoColumnWidth();
        // The title column never goes below 40 even when there are no rows to measure.
        if (mCorpusTable.getColumnModel().getColumn(1).getPreferredWidth() < 40) {
            mCorpusTable.getColumnModel().getColumn(1).setPreferredWidth(40);
        }
    }

    // auto adjust column width
    private void autoColumnWidth() {
        // Sizes only the title column, starting from its minimum width and growing to the widest
        // rendered cell plus the intercell spacing. It stops scanning once the column maximum is
        // reached.
        final int column = 1;
        TableColumn tableColumn = mCorpusTable.getColumnModel().getColumn(column);

        int preferredWidth = tableColumn.getMinWidth();
        int maxWidth = tableColumn.getMaxWidth();

        for (int row = 0; row < mCorpusTable.getRowCount(); row++) {
            TableCellRenderer cellRenderer = mCorpusTable.getCellRenderer(row, column);
            Component c = mCorpusTable.prepareRenderer(cellRenderer, row, column);
            int width = c.getPreferredSize().width + mCorpusTable.getIntercellSpacing().width;
            preferredWidth = Math.max(preferredWidth, width);

            // We've exceeded the maximum width, no need to check other rows
            if (preferredWidth >= maxWidth) {
                preferredWidth = maxWidth;
                break;
            }
        }

        tableColumn.setPreferredWidth(preferredWidth);
    }

    /**
     * Expects the layout written by onClose: a header of tab-separated field names, then one line
     * per file with the source path followed by values in header order. The text "null" marks a
     * missing value and is skipped. For the header "作者\t年份\t" and the line "/a.txt\tX\tnull", only
     * 作者 = X is stored for /a.txt.
     */
    public void setMetadata(ArrayList<String> arr) {

        if (arr == null || arr.size() <= 0) return;

        String[] key = arr.get(0).split("\t"), content;
        for (int i = 1; i < arr.size(); i++) {
            content = arr.get(i).split("\t");
            File file = new File(content[0]);
            for (int j = 1; j < content.length; j++) {
                if (!content[j].equals("null")) {
                    mMetadata.computeIfAbsent(key[j - 1], k -> new LinkedHashMap<>());
                    mMetadata.get(key[j - 1]).put(file, content[j]);
                }
            }
        }


    }

    //**新增get source file，以供main frame 使用
    public File getSourceFile(File file) {
        // The name up to the first dot is parsed as a file code, so "12.seg" gives 12. A name
        // without a dot or with a non-numeric prefix throws before any lookup.
        String filename = file.getName();
        filename = filename.substring(0, filename.indexOf("."));
        int index = Integer.parseInt(filename);

        for (CorpusFile cf : mCourpusFileList) {
            if (cf.getCode() == index)
                return cf.getSourceFile();
        }

        // When no file carries that code, the number is used as a list position instead.
        return mCourpusFileList.get(index).getSourceFile();
    }

    //**新增corpus file list，供main frame 使用
    public ArrayList<CorpusFile> getCorpusFileList() {
        // Returns the live list, so changes made by the caller change the table rows too.
        return mCourpusFileList;
    }

    /**
     * 提供PlainFile清單
     *
     * @return plainfile cortpusfile
     */
    public ArrayList<String> getPlainFileList() {
        // This getter and the three like it return a new list of absolute paths in list order, one
        // per corpus file.
        ArrayList<String> fileList = new ArrayList<>();
        for (CorpusFile cf : mCourpusFileList)
            fileList.add(cf.getPlainFile().getAbsolutePath());
        return fileList;
    }

    //**新增seg file list，供main frame使用
    public ArrayList<String> getSegFileList() {
        ArrayList<String> fileList = new ArrayList<>();
        for (CorpusFile cf : mCourpusFileList)
            fileList.add(cf.getSegFile().getAbsolutePath());
        return fileList;
    }

    //**新增seg org file list，供main frame使用
    public ArrayList<String> getSegOrgFileList() {
        ArrayList<String> fileList = new ArrayList<>();
        for (CorpusFile cf : mCourpusFileList)
            fileList.add(cf.getSegOrgFile().getAbsolutePath());
        return fileList;
    }

    //**新增source file list，供main frame使用
    public ArrayList<String> getSourceFileList() {
        ArrayList<String> fileList = new ArrayList<>();
        for (CorpusFile cf : mCourpusFileList)
            fileList.add(cf.getSourceFile().getAbsolutePath());
        return fileList;
    }

    //**新增根據id取得 source file，供main frame 使用
    public File getSourceFileById(int i) {
        // i is a position in the list, not a file code.
        return mCourpusFileList.get(i).getSourceFile();
    }

    /**
     * 複製文件到該語料庫的資料夾下並且載入
     */
    public void importCorpus(ArrayList<String> importFileList, int segMethod) {
        // A segMethod of 1 means the files are already segmented; any other value sends the new
        // plain files to doSeg with segMethod - 2. Missing paths are skipped, and a path already
        // in the corpus by absolute source path is counted as a repeat, which also catches a path
        // given twice in one import.
        if (importFileList == null) return;
        int nRe = 0;
        boolean isSeged = (segMethod == 1);
        // maxIndex is the highest code already in use, or 0 for an empty corpus.
        int code, oriSize = mCourpusFileList.size(), maxIndex = 0;
        for (CorpusFile file : mCourpusFileList) {
            maxIndex = Math.max(maxIndex, file.mCode);
        }
        for (String importPath : importFileList) {
            changeStatue("檢查檔案重複：" + importPath);
            boolean isRepeat = false;
            File f = new File(importPath);
            if (!f.exists()) continue;
            for (CorpusFile cf : mCourpusFileList) {
                if (importPath.equals(cf.getSourceFile().getAbsolutePath())) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat)
                mCourpusFileList.add(new CorpusFile(importPath, isSeged, mCorpusType));
            else {
                nRe++;
            }
        }
        // Codes restart at 0 only for an empty corpus where every given path was added; otherwise
        // they continue after the highest code. With codes 0, 1 and 4 present, new files get 5, 6
        // and so on; an empty corpus where one of three paths is missing starts at 1.
        code = (oriSize == 0 && importFileList.size() == mCourpusFileList.size()) ? 0 : maxIndex + 1;
        ArrayList<String> unSegFile = new ArrayList<String>();
        for (int i = oriSize; i < mCourpusFileList.size(); i++) {
            CorpusFile cf = mCourpusFileList.get(i);
            cf.setCode(code++);
            try {
                changeStatue("複製文本：" + cf.getSourceFile().getName());
                // An old plain file is removed first because Files.copy refuses to overwrite an
                // existing target.
                if (cf.getPlainFile().exists()) Files.delete(cf.getPlainFile().toPath());
                String ext = Librarys.getExtension(cf.getSourceFile());
                // The extension picks the text extractor; any extension other than txt, doc or pdf
                // is read as docx.
                switch (ext) {
                    case "txt":
                        Files.copy(cf.getSourceFile().toPath(), cf.getPlainFile().toPath());
                        break;
                    case "doc":
                        Librarys.writeFile(cf.getPlainFile(), Librarys.getDocText(cf.getSourceFile().getAbsolutePath()));
                        break;
                    case "pdf":
                        Librarys.writeFile(cf.getPlainFile(), Librarys.getPDFText(cf.getSourceFile().getAbsolutePath()));
                        break;
                    default:
                        Librarys.writeFile(cf.getPlainFile(), Librarys.getDocxText(cf.getSourceFile().getAbsolutePath()));
                        break;
                }
                // Files not yet segmented are queued for doSeg and marked right away.
                if (!cf.isToken()) {
                    unSegFile.add(cf.getPlainFile().getAbsolutePath());
                    cf.setToken();
                } else if (!cf.getSegFile().exists()) {
                    switch (ext) {
                        case "txt":
                            Librarys.writeFile(cf.getSegFile(), Librarys.getFileToString(cf.getSourceFile()).replace("　", " "));
                            break;
                        case "doc":
                            Librarys.writeFile(cf.getSegFile(), Librarys.getDocText(cf.getSourceFile().getAbsolutePath()).replace("　", " "));
                            break;
                        case "pdf":
                            Librarys.writeFile(cf.getSegFile(), Librarys.getPDFText(cf.getSourceFile().getAbsolutePath()).replace("　", " "));
                            break;
                        default:
                            Librarys.writeFile(cf.getSegFile(), Librarys.getDocxText(cf.getSourceFile().getAbsolutePath()).replace("　", " "));
                            break;
                    }
                }
            } catch (IOException e) {
                // The removal below also decrements i, so the file that shifts into position i is
                // still processed.
                e.printStackTrace();
                // A file that cannot be copied or read is dropped from the list, and the others
                // are still imported.
                mCourpusFileList.remove(i--);
            }
        }
        // A segmentation run drops the co-word caches; an import of segmented files drops them
        // here.
        if (unSegFile.size() > 0) {
            mWordSegmentation.doSeg(unSegFile, segMethod - 2);
        } else {
            MainFrame.mCoWord.deleteAllNgramFile();
        }
        if (nRe > 0)
            JOptionPane.showMessageDialog(mPanel, "有" + nRe + "個檔案重複，不須重新匯入", "SYLEVAN", JOptionPane.INFORMATION_MESSAGE);
        // fillMetaData runs after the refresh and rebuilds the 文章 field from the current list, new
        // files included.
        refreshAll();
        changeStatue("就緒");
        fillMetaData();
    }

    /**
     * 計算倒排列表
     */
    private void countInvFile() {
        // The segmented file paths are joined with newlines here and split apart again in
        // newMakeInvFile.
        String invfname = MainFrame.mWorkspaceManager.getKeyPath(mCorpusType + "InvFile");
        String filelist = "";
        for (CorpusFile cf : mCourpusFileList) {
            filelist += cf.getSegFile().getAbsolutePath() + "\n";
        }
        newMakeInvFile(invfname, filelist);
    }

    /**
     * 根據斷詞結果建立倒排文件
     *
     * @param invFileName : 輸出檔名
     * @param fileList    : 輸入檔案列表
     */
    private void newMakeInvFile(String invFileName, String fileList) {
        // Counts each word per file, keyed by the file's position in the list (not its code),
        // using segmentation level 3. Each output line is the word followed by tab-separated
        // "position count" pairs in first-seen order: a word seen twice in file 0 and once in file
        // 2 gives "詞\t0 2\t2 1". Lines are sorted by word and written as UTF-8.
        ArrayList<String> textFileList = new ArrayList<>(Arrays.asList(fileList.split("\\n")));
        LinkedHashMap<String, LinkedHashMap<Integer, Integer>> invMap = new LinkedHashMap<>();
        for (int i = 0; i < textFileList.size(); i++) {
            String[][] article = Librarys.getSegmentWords(Librarys.getFileToString(new File(textFileList.get(i))), 3);
            for (String[] paragraph : article) {
                for (String word : paragraph) {
                    invMap.computeIfAbsent(word, k -> new LinkedHashMap<>());
                    if (invMap.get(word) != null) invMap.get(word).merge(i, 1, (a, b) -> a + b);
                }
            }
        }
        ArrayList<String> keySet = new ArrayList<>(invMap.keySet());
        keySet.sort(Comparator.comparing(t -> t));
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(invFileName));
            StringBuilder outStr = new StringBuilder();
            for (String key : keySet) {
                outStr.append(key);
                for (int index : invMap.get(key).keySet()) {
                    outStr.append(String.format("\t%d %d", index, invMap.get(key).get(index)));
                }
                outStr.append("\n");
            }
            fileOutputStream.write(outStr.toString().getBytes(StandardCharsets.UTF_8));
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //主要呈現語料庫的table的model
    class CorpusTableModel extends AbstractTableModel {
        /**
         * Holds no row data of its own: the rows come from mCourpusFileList and mMetadata at call
         * time. Only the column names are fixed when the model is built.
         */
        ArrayList<String> sColName;

        public CorpusTableModel(ArrayList<String> colName) {
            sColName = colName;
        }

        @Override
        public String getColumnName(int col) {
            return sColName.get(col);
        }

        @Override
        public Class<?> getColumnClass(int col) {
            // Integer classes on the first four columns make the row sorter compare the number and
            // count columns numerically.
            Class<?>[] colClass = {Integer.class, String.class, Integer.class, Integer.class};
            if (col < 4) return colClass[col];
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only metadata columns are editable, that is from column 4 up to the one before the
            // file path. With seven columns, columns 4 and 5 are editable.
            int uneditable_col = 4;
            if (col < uneditable_col) return false;
            return col < getColumnCount() - 1;
        }

        @Override
        public int getColumnCount() {
            return sColName.size();
        }

        @Override
        public int getRowCount() {
            return mCourpusFileList.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Column 0 shows the row's display position plus one, so the numbering stays 1..n in
            // display order after sorting.
            if (col == 0) return mCorpusTable.convertRowIndexToView(row) + 1;
            CorpusFile cf = mCourpusFileList.get(row);
            if (col == 1) return cf.getSourceFile().getName();
            else if (col == 2) return countWords(cf.getSegFile());
            else if (col == 3) return countParagraph(cf.getSegFile());
            else if (col == filePathCol) return cf.getSourceFile().getAbsolutePath();
            else {
                try {
                    // A field with no map throws here, and the catch turns that into an empty
                    // cell.
                    Object obj = mMetadata.get(sColName.get(col)).get(cf.getSourceFile());
                    if (obj == null) {
                        return "";
                    } else {
                        return obj;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            System.out.println(row + " " + col);
            String colName = sColName.get(col);
            LinkedHashMap<File, String> tmp = mMetadata.get(sColName.get(col));
            if (tmp == null || tmp.isEmpty()) {
                mMetadata.put(colName, new LinkedHashMap<>());
                tmp = mMetadata.get(sColName.get(col));
            }
            CorpusFile cf = mCourpusFileList.get(row);

            tmp.put(cf.getSourceFile(), value.toString());
        }

        /**
         * Tab-separated text with a header line and one line per model row, used by
         * exportFileList. Column 0 holds each row's display position, so the numbers follow the
         * current sort.
         */
        @Override
        public String toString() {

            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder buffer;
            stringBuilder.append(getColumnName(0));
            for (int j = 1; j < getColumnCount(); j++)
                stringBuilder.append("\t").append(getColumnName(j));
            stringBuilder.append("\n");
            for (int i = 0; i < getRowCount(); i++) {
                buffer = new StringBuilder();
                buffer.append(getValueAt(i, 0));
                for (int j = 1; j < getColumnCount(); j++)
                    buffer.append("\t").append(getValueAt(i, j));
                buffer.append("\n");
                stringBuilder.append(buffer);
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Returns the number of space-separated tokens in a segmented file, or 0 when the file is null
     * or missing.
     */
    public int countWords(File file) {
        if (file != null && file.exists()) {
            String sFileContent = Librarys.getFileToString(file).replace("\r", "");
            // Line breaks become spaces and runs of spaces count as one break, so the space before
            // a line end adds no empty word. "a b\n\nc" becomes "a b c" and counts 3. An empty
            // file still splits into one element and counts 1.
            sFileContent = sFileContent.replace("\n\n", "  ");
            sFileContent = sFileContent.replace("\n", "  ");
            sFileContent = sFileContent.replace("  ", " ");
            String[] ss = sFileContent.trim().split(" +");
            return ss.length;
        }
        return 0;
    }

    /**
     * Paragraphs are separated by a blank line once "\r" is dropped, so "a\n\nb\n\nc" counts 3.
     * split drops trailing empty strings, so a trailing blank line adds nothing, and an empty file
     * still counts 1.
     */
    public int countParagraph(File file) {
        if (file != null && file.exists()) {
            String sFile = Librarys.getFileToString(file);
            String ss[] = sFile.replace("\r", "").split("\n\n");
            return ss.length;
        }
        return 0;
    }

    //當點table時開啟

    class TableClick extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent me) {
            // The double-clicked view row is converted to a model row before indexing the list.
            if (me.getClickCount() == 2) {
                JTable table = (JTable) me.getSource();
                Point p = me.getPoint();
                int row = table.rowAtPoint(p);
                row = mCorpusTable.convertRowIndexToModel(row);
                CorpusFile cf = mCourpusFileList.get(row);
                // Shows the segmented text together with its source in the file viewer and
                // switches the right pane to tab 3.
                MainFrame.mFileViewer.setFile(cf.getSegFile(), cf.getSourceFile());
                MainFrame.setRightTabView(3);
            }
        }
    }

    public void changeStatue(String msg) {
        mStatue.setText(msg);
    }

    //匯入檔案
    class ImportClick implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // A new import manager is made on every click.
            mFileImportManager = new FileImportManager(mCorpusFrame);
            mFileImportManager.show();
        }
    }

    /**
     * For each file, reads the segmented text at segmentation levels 0 to 3. mFreq counts every
     * occurrence at level 0, and mSectionCount[i] counts how many level-i segments contain the
     * word. Each segment is sorted first so that equal words are adjacent and only the first word
     * of a run is counted. For the segment [b, a, b], sorted to [a, b, b], a and b each gain one
     * segment, while at level 0 a's frequency rises by 1 and b's by 2.
     */
    private void countCorpusFreq() {
        class WordFreq {
            final String mWords;
            int mFreq;
            final int[] mSectionCount = {0, 0, 0, 0};

            public WordFreq(String s) {
                mWords = s;
            }

            public String toString() {
                String s = mWords + "\t" + mFreq;
                for (int i : mSectionCount) {
                    s += "\t" + i;
                }
                return s;
            }
        }

        HashMap<String, WordFreq> mWordFreqList = new HashMap<>();
        // sectionCount totals the segments per level, and cfTotal totals the level-0 tokens; both
        // go into the header line.
        int[] sectionCount = new int[]{0, 0, 0, 0};
        int cfTotal = 0;

        for (CorpusFile cf : mCourpusFileList) {
            String content = Librarys.getFileToString(cf.getSegFile());
            for (int i = 0; i < 4; i++)
                for (String[] seg : Librarys.getSegmentWords(content, i)) {
                    sortWords(seg);
                    sectionCount[i]++;
                    if (i == 0) cfTotal += seg.length;
                    for (int j = 0; j < seg.length; j++) {
                        WordFreq wf = mWordFreqList.get(seg[j]);
                        if (wf == null) {
                            wf = new WordFreq(seg[j]);
                            mWordFreqList.put(seg[j], wf);
                        }
                        if (i == 0) wf.mFreq++;
                        if (j <= 0 || !seg[j].equals(seg[j - 1])) wf.mSectionCount[i]++;
                    }
                }
        }
        ArrayList<String> ss = new ArrayList<>(mWordFreqList.keySet());
        Collections.sort(ss);
        try {
            // The file starts with "WD\t<tokens>\t<segments level 0..3>", followed by one line per
            // word in sorted order: "word\tfreq\tc0\tc1\tc2\tc3".
            FileOutputStream fout = new FileOutputStream(new File(WordFreqFile));
            fout.write(
                String.format(
                    "WD\t%d\t%d\t%d\t%d\t%d\n",
                    cfTotal, sectionCount[0], sectionCount[1], sectionCount[2], sectionCount[3]
                )
                .getBytes()
            );
            for (String key : ss) {
                fout.write((mWordFreqList.get(key).toString() + "\n").getBytes(StandardCharsets.UTF_8));
            }
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //當語料庫有更動時呼叫，更新與corpus有關的tab
    public void refreshRelativeFrame() {
        // The main corpus refreshes the keyword view, term-frequency table, keyness subject data
        // and word trend; the reference corpus only feeds keyness as the reference side. Any other
        // code refreshes nothing.
        if (mCorpusType.equals("Main"))
        {
            MainFrame.mKeywordView.clear();
            MainFrame.mTermFreqList.OpenTermFreqTable(WordFreqFile,
                    MainFrame.mWorkspaceManager.getKeyPath(mCorpusType + "InvFile"));
            MainFrame.mKeyness.readCorpusTermFreqData(WordFreqFile, Keyness.CorpusKind.SubjectCorpus);
            MainFrame.mWordTrend.readFreqFile(MainFrame.mWorkspaceManager.getKeyPath(mCorpusType + "InvFile"));
        } else if (mCorpusType.equals("Reference")) {
            MainFrame.mKeyness.readCorpusTermFreqData(WordFreqFile, Keyness.CorpusKind.ReferenceCorpus);
        }
    }

    /**
     * Rebuilds the 文章 field from the current list, giving each file its name with the ".ext" text
     * removed, so "report.v2.txt" becomes "report.v2". Putting an existing key again keeps its
     * position in the LinkedHashMap.
     */
    private void fillMetaData() {
        LinkedHashMap<File, String> sourceMap = new LinkedHashMap<>();
        mCourpusFileList.forEach(f -> {
            sourceMap.put(
                    f.getSourceFile(),
                    f.getSourceFile().getName().replace("." + Librarys.getExtension(f.getSourceFile()), "")
            );
        });
        mMetadata.put("文章", sourceMap);
    }

    /**
     * Shell sort in place, ascending by compareTo, with gaps from the 1, 4, 13, 40 sequence. For
     * five words the gap grows to 13, and the passes then run with gaps 4, 1 and 0; the gap-0 pass
     * compares each element with itself and moves nothing.
     */
    public void sortWords(String[] sWords) {
        int nGap = 1;
        while (nGap < sWords.length) nGap = 3 * nGap + 1;
        while (nGap > 0) {
            nGap = nGap / 3;
            for (int i = nGap; i < sWords.length; i++) {
                String s = sWords[i];
                int j = i;
                while (j >= nGap && sWords[j - nGap].compareTo(s) > 0) {
                    sWords[j] = sWords[j - nGap];
                    j = j - nGap;
                }
                sWords[j] = s;
            }
        }
    }

    private void exportFileList() {
        final JFileChooser mFileChooser;

        mFileChooser = new JFileChooser();
        mFileChooser.addChoosableFileFilter(new TextFileFilter());
        mFileChooser.setAcceptAllFileFilterUsed(false);
        int returnValue = mFileChooser.showSaveDialog(null);
        mFileChooser.setMultiSelectionEnabled(false);

        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = mFileChooser.getSelectedFile();
            // When the chosen name has no extension, the current filter's description with its
            // asterisks removed is appended to it.
            if (Librarys.getExtension(file).equals(""))
                file = new File(file.getPath() + mFileChooser.getFileFilter().getDescription().replace("*", ""));

            if (file.exists()) {
                int isRewrite =
                        JOptionPane.showConfirmDialog(null, "該檔案已存在，是否覆寫？", "SYLEVAN", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (isRewrite != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // These are the UTF-8 byte-order mark bytes, written before the UTF-8 table text.
                byte[] uft8bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
                fileOutputStream.write(uft8bom);
                fileOutputStream.write(mCorpusTableModel.toString().getBytes(StandardCharsets.UTF_8));
                fileOutputStream.close();
            } catch (IOException ex) {
                JOptionPane.showConfirmDialog(null,
                        "檔案路徑不存在或無法使用!", "SYLEVAN", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Writes one "sourcePath\tcode" line per file, such as "/x/a.txt\t3", which onLoad splits back
     * into a path and a code.
     */
    private void saveState() {
        ArrayList<String> stateCorpus = new ArrayList<>();
        String s;
        for (CorpusFile cf : mCourpusFileList) {
            s = String.format("%s\t%d", cf.getSourceFile().getAbsolutePath(), cf.getCode());
            stateCorpus.add(s);
        }
        MainFrame.mWorkspaceManager.saveState(WindowKey, stateCorpus);
    }

    /**
     * Rebuilds the list from the saved path and code pairs without copying or segmenting anything,
     * so the plain and segmented files must already be in the workspace. The refresh then only
     * rebuilds the table and reloads views from existing frequency files.
     */
    public void onLoad() {
        ArrayList<String> stateCorpus = MainFrame.mWorkspaceManager.loadState(WindowKey);
        if (stateCorpus != null) {
            mCourpusFileList = new ArrayList<>();
            String tmp[];
            for (String s : stateCorpus) {
                tmp = s.split("\t");
                mCourpusFileList.add(new CorpusFile(tmp[0], Integer.parseInt(tmp[1]), mCorpusType));
            }
        }
        ArrayList<String> stateMetadate = MainFrame.mWorkspaceManager.loadState(MetadataKey);
        if (stateCorpus != null) {
            // setMetadata itself returns on null or empty input.
            setMetadata(stateMetadate);
        }

        // From here on the frequency file path comes from the workspace rather than the plain name
        // set in the constructor.
        WordFreqFile = MainFrame.mWorkspaceManager.getKeyPath(mCorpusType + "WordFreqFile");
        fillMetaData();
        refreshTable();
        refreshRelativeFrame();
    }

    /**
     * The header line lists every field name followed by a tab. Each file line is its path and one
     * value per field in that order, and a missing value is concatenated as the text "null", which
     * setMetadata skips. For fields 文章 and 作者 and a file with no author, the line reads
     * "/a.txt\ta\tnull".
     */
    public void onClose() {
        saveState();
        ArrayList<String> stateMetadata = new ArrayList<>();
        String s = "";
        for (String field : mMetadata.keySet()) {
            s += field + "\t";
        }
        stateMetadata.add(s);
        for (CorpusFile cf : mCourpusFileList) {
            File file = cf.getSourceFile();
            s = file.getAbsolutePath();
            for (String field : mMetadata.keySet()) {
                s += "\t" + mMetadata.get(field).get(file);
            }
            stateMetadata.add(s);
        }
        MainFrame.mWorkspaceManager.saveState(MetadataKey, stateMetadata);
    }

}
