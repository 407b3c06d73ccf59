/*
 * A modal dialog that sets one metadata field to the same value on many corpus files. Paths from
 * the corpus frame start in the left list, and the move buttons shift them between two ArrayLists.
 * apply writes the text box value into the selected field's map for every path on the right,
 * refreshes the corpus table and then moves all paths back to the left. Both JLists use
 * FileListModel, which registers no listeners, so each change becomes visible only when refresh
 * installs new models. Changing the field also triggers refresh, so the green marks follow the
 * chosen field.
 */
package SYLEVAN.LeftTabbedPane.Corpus;

import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class MetadataFieldEditor extends JDialog {

    JComboBox<String> mMetadataField;
    JTextField mEdit = new JTextField();
    JButton bApply = new JButton("　套用　");
    JButton bMoveAllRight = new JButton(">>");
    JButton bMoveRight = new JButton(">");
    JButton bMoveLeft = new JButton("<");
    JButton bMoveAllLeft = new JButton("<<");
    JList<String> mRightFile = new JList<>();
    JList<String> mLeftFile;
    JButton bExit = new JButton("離開");
    ArrayList<String> mLeftFileList;
    ArrayList<String> mRightFileList;

    CorpusFrame mCorpusFrame;

    public MetadataFieldEditor(CorpusFrame corpusFrame) {
        super(MainFrame.mFrame);
        setTitle("編輯詮釋資料欄位");
        setSize(800, 400);
        getContentPane().setLayout(new BorderLayout());
        setModal(true);

        mCorpusFrame = corpusFrame;
        mLeftFileList = getFileNameList();
        mRightFileList = new ArrayList<>();

        makeGUI();
    }

    private void makeGUI() {
        // The combo box is built before the lists, because FileListModel reads its selected item
        // whenever a row is drawn.
        mMetadataField = new JComboBox<>(getMetadataList());

        mLeftFile = new JList<>(new FileListModel(mLeftFileList));
        mRightFile = new JList<>(new FileListModel(mRightFileList));

        JPanel pTop = new JPanel(new BorderLayout());
        pTop.add(mMetadataField, BorderLayout.WEST);
        pTop.add(mEdit, BorderLayout.CENTER);
        pTop.add(bApply, BorderLayout.EAST);
        setListener();

        JPanel pCenter = new JPanel(new GridBagLayout());
        JPanel pCCenter = new JPanel(new GridLayout(6, 1));
        pCCenter.add(new JPanel());
        pCCenter.add(bMoveAllRight);
        pCCenter.add(bMoveRight);
        pCCenter.add(bMoveLeft);
        pCCenter.add(bMoveAllLeft);
        pCCenter.add(new JPanel());

        JScrollPane left = new JScrollPane(mLeftFile);
        JScrollPane right = new JScrollPane(mRightFile);

        JPanel pRight = new JPanel(new BorderLayout());
        pRight.add(pTop, BorderLayout.NORTH);
        pRight.add(right, BorderLayout.CENTER);

        int w = 10;
        pCenter.add(left, Librarys.makeGrid(0, 0, w, 1, w, 1.0));
        pCenter.add(pCCenter, Librarys.makeGrid(w + 1, 0, 1, 1, 1.0, 1.0));
        pCenter.add(pRight, Librarys.makeGrid(w + 2, 0, w - 3, 1, w - 3, 1.0));

        JPanel pBottom = new JPanel(new BorderLayout());
        pBottom.add(bExit, BorderLayout.EAST);

        add(new JPanel(), BorderLayout.NORTH);
        add(pCenter, BorderLayout.CENTER);
        add(pBottom, BorderLayout.SOUTH);

    }

    private void setListener() {
        mEdit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        bExit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });

        bMoveAllRight.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                moveAllRight();
            }
        });
        bMoveRight.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                moveRight();
            }
        });
        bMoveAllLeft.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                moveAllLeft();
            }
        });
        bMoveLeft.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                moveLeft();
            }
        });

        bApply.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        mMetadataField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
    }

    private String[] getMetadataList() {
        // Without a metadata configuration, the combo box holds a single empty entry.
        if (MainFrame.mMetadataField == null) {
            return new String[]{""};
        }

        ArrayList<String> arr = MainFrame.mMetadataField.getEnabledMetadataList();
        String[] sMetaField = new String[arr.size()];

        for (int i = 0; i < arr.size(); i++) {
            sMetaField[i] = arr.get(i);
        }

        return sMetaField;
    }

    private ArrayList<String> getFileNameList() {
        // A null corpus frame gives an empty starting list.
        if (mCorpusFrame == null) {
            return new ArrayList<>();
        }

        ArrayList<String> fileList = mCorpusFrame.getSourceFileList();
        File f;
        ArrayList<String> arr = new ArrayList<>();

        for (String s : fileList) {
            f = new File(s);
            // Paths are stored in absolute form, and File objects rebuilt from them are the keys
            // used for both reading and writing mMetadata.
            arr.add(f.getAbsolutePath());
        }

        return arr;
    }

    /**
     * Wraps the given list directly rather than a copy, and ignores listener registration, so the
     * JList is never told of changes; refresh replaces the models instead.
     */
    class FileListModel implements ListModel<String> {

        ArrayList<String> mList;

        public FileListModel(ArrayList<String> arr) {
            mList = arr;
        }

        @Override
        public void addListDataListener(ListDataListener l) {
        }

        // Files that already have a value for the selected field are shown in green
        @Override
        public String getElementAt(int index) {
            File f = new File(mList.get(index));
            // Looks up the selected field's map by File. A null or empty value shows the plain
            // name, and any other value shows the name in green.
            String s = mCorpusFrame.mMetadata.get(mMetadataField.getSelectedItem()).get(f);
            if (s == null || s.isEmpty()) {
                return f.getName();
            } else {
                return "<html><font color=\"green\">" + f.getName() + "</font></html>";
            }
        }

        @Override
        public int getSize() {
            return mList.size();
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
        }

    }

    private void refresh() {
        mLeftFile.setModel(new FileListModel(mLeftFileList));
        mRightFile.setModel(new FileListModel(mRightFileList));
    }

    private void apply() {
        for (String filePath : mRightFileList) {
            File f = new File(filePath);
            // Every path on the right receives the same text, and the table is refreshed after
            // each one.
            mCorpusFrame.mMetadata.get(mMetadataField.getSelectedItem()).put(f, mEdit.getText());
            mCorpusFrame.refreshTable();
        }

        // Applied paths return to the left and are appended after the paths already there.
        moveAllLeft();
        refresh();
    }

    /**
     * Only hides the dialog; it is not disposed.
     */
    private void exit() {
        setVisible(false);
    }

    private void moveAllRight() {
        for (String s : mLeftFileList) {
            // Empty path strings are dropped during the move.
            if (!s.isEmpty()) {
                mRightFileList.add(s);
            }
        }
        mLeftFileList.clear();
        refresh();
    }

    private void moveAllLeft() {
        for (String s : mRightFileList) {
            if (!s.isEmpty()) {
                mLeftFileList.add(s);
            }
        }
        mRightFileList.clear();
        refresh();
    }

    private void moveRight() {
        // getSelectedIndex is -1 when nothing is selected; refresh still runs in that case.
        if (mLeftFile.getSelectedIndex() >= 0) {
            int[] indices = mLeftFile.getSelectedIndices();

            // Walks the selection from the highest index down so removals do not shift indices
            // still pending. Moved paths are therefore appended in reverse order: selecting rows 1
            // and 3 appends row 3 first, then row 1.
            for (int i = indices.length - 1; i >= 0; i--) {
                mRightFileList.add(mLeftFileList.get(indices[i]));
                mLeftFileList.remove(indices[i]);
            }
        }
        refresh();
    }

    private void moveLeft() {
        if (mRightFile.getSelectedIndex() >= 0) {
            int[] indices = mRightFile.getSelectedIndices();

            // Mirrors moveRight: highest index first, so selected rows 0 and 2 are appended as row
            // 2 and then row 0.
            for (int i = indices.length - 1; i >= 0; i--) {
                mLeftFileList.add(mRightFileList.get(indices[i]));
                mRightFileList.remove(indices[i]);
            }
        }
        refresh();
    }

}
