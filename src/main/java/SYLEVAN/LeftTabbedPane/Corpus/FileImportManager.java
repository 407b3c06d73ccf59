/*
 * Shows a dialog in which the user collects document paths, picks a segmentation method and runs
 * the import into the corpus frame. Paths are held twice. mFileList keeps them in the order they
 * were added, and mListModel shows them newest first. The add handlers keep both lists free of
 * duplicate path strings. The execute button is enabled only while a method other than the first
 * entry is chosen and at least one path is listed. Import runs on a new thread that disables the
 * dialog, shows a loading window and calls importCorpus with the paths and the method index. It
 * then restores the dialog on the event thread and disposes of the dialog.
 */
package SYLEVAN.LeftTabbedPane.Corpus;

import SYLEVAN.Librarys;
import SYLEVAN.LoadingFrame;
import SYLEVAN.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class FileImportManager {

    JDialog mFrame;
    JList<String> mDocs;
    DefaultListModel<String> mListModel;
    JButton bAdd = new JButton("匯入檔案");
    JButton bAddFolder = new JButton("匯入資料夾");
    JButton bDelete = new JButton("移除檔案");

    /**
     * Index 0 is a prompt, not a method; the chosen index is passed unchanged to importCorpus.
     */
    String[] sWseg = {"（選擇斷詞方式）", "已斷詞", "長詞優先", "英文文章", "機率模型"};

    JComboBox<String> mWsegMethod = new JComboBox<>(sWseg);

    JButton bImport = new JButton("執行");
    JButton bCancel = new JButton("取消匯入");

    CorpusFrame mCorpusFrame;
    MainFrame mMainFrame = MainFrame.mMainFrame;
    /**
     * Static, so every instance shares it: it holds the last folder used by the file button, and
     * an empty value means the workspace path is used.
     */
    static String mLastPath = "";
    ArrayList<String> mFileList;

    public FileImportManager(CorpusFrame corpusFrame) {
        mFrame = new JDialog(MainFrame.mFrame, "匯入至語料庫");
        mCorpusFrame = corpusFrame;
        mFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        mFrame.setSize(1000, 450);
        mFrame.setIconImage(Librarys.getMainIcon());

        mFileList = new ArrayList<>();

        makeObj();

    }

    private void makeObj() {
        JLayeredPane lypDocuments = new JLayeredPane();
        lypDocuments.setBorder(BorderFactory.createTitledBorder("文件列表"));
        lypDocuments.setLayout(new BorderLayout());

        createList(lypDocuments);
        setListener(lypDocuments);

        mFrame.add(lypDocuments);
    }

    private void createList(JLayeredPane panel) {
        mListModel = new DefaultListModel<>();
        mDocs = new JList<>(mListModel);
        mDocs.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        mDocs.setSelectedIndex(0);
        JScrollPane sp = new JScrollPane(mDocs);
        panel.add(sp, BorderLayout.CENTER);
    }

    private void setListener(JLayeredPane panel) {
        bAdd.addActionListener(new AddClick());
        bAddFolder.addActionListener(new AddForlderClick());

        bDelete.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                int[] nCurrentSelectedIndices = mDocs.getSelectedIndices();
                if (nCurrentSelectedIndices.length <= 0) {
                    return;
                }
                // Removes from the highest selected index down, so earlier removals do not shift
                // indices still to be processed.
                for (int nSelectedIndex = nCurrentSelectedIndices.length - 1; nSelectedIndex >= 0; --nSelectedIndex) {
                    System.out.println(mDocs.getModel().getElementAt(nCurrentSelectedIndices[nSelectedIndex]));
                    // Removal by value works because each path appears in mFileList only once.
                    mFileList.remove(mDocs.getModel().getElementAt(nCurrentSelectedIndices[nSelectedIndex]));
                    mListModel.remove(nCurrentSelectedIndices[nSelectedIndex]);
                }
                if (mFileList.size() == 0) {
                    bImport.setEnabled(false);
                } else {
                    // Reselects the lowest removed position, clamped to the end. With 5 items and
                    // indices 3 and 4 removed, 3 items remain, so index 3 is clamped to 2.
                    int nCurrentMinSelectedIndex = nCurrentSelectedIndices[0];
                    if (nCurrentMinSelectedIndex >= mFileList.size()) {
                        nCurrentMinSelectedIndex = mFileList.size() - 1;
                    }
                    mDocs.clearSelection();
                    mDocs.setSelectedIndex(nCurrentMinSelectedIndex);
                }
            }
        }
        );
        bCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        bImport.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The import runs off the event thread so the loading window can paint while
                // importCorpus works.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mFrame.setEnabled(false);
                        LoadingFrame loading = new LoadingFrame(mFrame);
                        loading.setVisible(true);
                        mCorpusFrame.importCorpus(mFileList, mWsegMethod.getSelectedIndex());
                        // Restoring the dialog and the error check are handed back to the event
                        // thread.
                        SwingUtilities.invokeLater(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.setVisible(false);
                                        mFrame.setEnabled(true);
                                        // The error check runs only for method index 2.
                                        if(mWsegMethod.getSelectedIndex() == 2){
                                            WordSegmentation.isErr();
                                        }
                                    }
                                }
                        );

                        // Called on the worker thread right after scheduling, without waiting for
                        // the event-thread task to finish.
                        close();
                    }

                }
                ).start();
            }
        });
        mWsegMethod.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Keeps the button rule in line when the method changes: a method must be chosen
                // and the list must not be empty.
                bImport.setEnabled(mWsegMethod.getSelectedIndex() > 0 && mFileList.size() > 0);
            }
        });

        JPanel p = new JPanel(new GridLayout(1, 6));
        p.add(bAdd);
        p.add(bAddFolder);
        p.add(bDelete);
        p.add(mWsegMethod);
        p.add(bImport);
        p.add(bCancel);

        panel.add(p, BorderLayout.SOUTH);
    }

    /**
     * Each opening starts with an empty list and a disabled button, so paths from an earlier
     * import do not carry over.
     */
    public void show() {
        mFileList.clear();
        mListModel.clear();
        bImport.setEnabled(false);
        mFrame.setVisible(true);
    }

    public void close() {
        mFrame.dispose();
    }

    /**
     * Copies the current paths into a new list sized for size more entries; the contents and their
     * order are unchanged.
     */
    public void changeListSize(int size) {
        ArrayList<String> newFileList = new ArrayList<>(size + mFileList.size());
        for (String item : mFileList) {
            newFileList.add(item);
        }
        mFileList = newFileList;
    }

    /**
     * Starts at the workspace path rather than the last remembered folder and does not update it.
     */
    class AddForlderClick implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser();
            fc.setSize(800, 450);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setMultiSelectionEnabled(true);
            fc.setCurrentDirectory(new File(mMainFrame.getWorkspacePath()));

            int returnVal = fc.showOpenDialog(mFrame);
            if (returnVal == JFileChooser.APPROVE_OPTION) {

                for (File folder : fc.getSelectedFiles()) {
                    importFolder(folder);
                }

            }
        }

        // Adds every file below the folder, recursing into subfolders
        private void importFolder(File folder) {
            // No extension filter applies here, unlike the file button, so every file in the tree
            // is added.
            for (File f : folder.listFiles()) {
                if (f.isFile()) {
                    int i;
                    String file = f.getAbsolutePath();

                    // A linear scan; i reaches the list size only when no equal path string was
                    // found.
                    for (i = 0; i < mFileList.size(); i++) {
                        if (mFileList.get(i).equals(file)) {
                            break;
                        }
                    }

                    if (i >= mFileList.size()) {
                        // New paths go to the top of the view but to the end of mFileList, so the
                        // two orders are reversed.
                        mListModel.insertElementAt(file, 0);
                        mFileList.add(file);
                        if (mWsegMethod.getSelectedIndex() != 0) {
                            bImport.setEnabled(true);
                        }
                    }
                } else {
                    importFolder(f);
                }
            }
        }
    }

    class AddClick implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser();
            fc.setSize(800, 450);
            fc.setMultiSelectionEnabled(true);
            fc.setFileFilter(Librarys.getMultiFileFilter("txt;docx;doc;pdf", "文本文件"));

            if (mLastPath.isEmpty()) {
                mLastPath = mMainFrame.getWorkspacePath();
            }
            fc.setCurrentDirectory(new File(mLastPath));

            int returnVal = fc.showOpenDialog(mFrame);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                int i;
                for (int j = 0; j < fc.getSelectedFiles().length; j++) {

                    String file = fc.getSelectedFiles()[j].getPath();

                    for (i = 0; i < mFileList.size(); i++) {
                        if (mFileList.get(i).equals(file)) {
                            break;
                        }
                    }

                    if (i >= mFileList.size()) {
                        mListModel.insertElementAt(file, 0);
                        mFileList.add(file);
                        if (mWsegMethod.getSelectedIndex() != 0) {
                            bImport.setEnabled(true);
                        }
                    }
                }
            }
            // Runs even when the chooser is cancelled, so the folder the user browsed to is still
            // remembered.
            mLastPath = fc.getCurrentDirectory().toString();
            mDocs.setSelectedIndex(0);
        }
    }

}
