/*
 * Builds the substring-frequency tab: inputs for search terms, window length N, segment boundary
 * and threshold, plus a sortable result table with drag-out and export. execute reads the inputs,
 * loads every segmentation file listed by MainFrame.mCorpusFrame, joins each segment's words into
 * one string, and counts every N-character window that holds the search terms. The counts and
 * threshold go to SubStringFrequencyTableModel, and the view is then re-sorted by frequency,
 * descending. The model is given the JTable so it can number rows in sorted order.
 */
package SYLEVAN.LeftTabbedPane.SubStringFrequency;

import SYLEVAN.SylevanMain;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.TransferHandler;
import javax.swing.table.TableRowSorter;

/**
 * Tab for showing Sub String Frequency
 * It's a table with the columns #, 字串, 頻率
 */

public class SubStringFrequency {
    JPanel mPanel;
	JTextField mSearchTarget;
	JTextField mCharNums;
	JComboBox<String> mBoundList;
	/**
	 * Reused across searches: cleared at the start of each execute and handed to the table model
	 * by reference.
	 */
	HashMap<String, Integer> mSearchResult;
	SubStringFrequencyTableModel mTableModel;
	JTextField mLowerBound;
	TableRowSorter<SubStringFrequencyTableModel> mTableRowSorter;
	ArrayList<RowSorter.SortKey> TableSortKey;

    public SubStringFrequency(JPanel panel){
        if(SylevanMain.verboseLog) System.err.println("[INFO] [SubStringFrequency] initializing.");
        mPanel = panel;
        mPanel.setLayout(new BorderLayout());
        mSearchResult = new HashMap<>();
        TableSortKey = new ArrayList<>();
        // Column 2 is the frequency, so results sort highest first.
        TableSortKey.add(new RowSorter.SortKey(2, SortOrder.DESCENDING));
        makeGUI();
    }

    private void makeGUI(){
		mSearchTarget = new JTextField("", 5);
		mCharNums = new JTextField("2", 3);
		JButton mExecute = new JButton("搜尋");

		mTableModel = new SubStringFrequencyTableModel();
		JTable mFreq = new JTable(mTableModel){
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// An empty result paints a placeholder in place of blank rows.
				if(getRowCount() == 0){
					Librarys.PaintNoResultPlaceHolder(this, g);
				}
			}
		};
		mFreq.setFillsViewportHeight(true);
		JScrollPane spFreq = new JScrollPane(mFreq);
		String[] sBound = new String[]{"文章", "段落", "句子", "標點"};
		mBoundList = new JComboBox<>(sBound);
		mTableRowSorter = new TableRowSorter<>(mTableModel);
		mLowerBound = new JTextField("", 3);
		JButton mExport = new JButton("匯出");

		mCharNums.setHorizontalAlignment(JTextField.RIGHT);
		mLowerBound.setHorizontalAlignment(JTextField.RIGHT);
		mFreq.getTableHeader().setReorderingAllowed(false);
		// Column 0 is a rank computed from the view order, so sorting on it would have no meaning.
		mTableRowSorter.setSortable(0, false);
		mFreq.setRowSorter(mTableRowSorter);
		// Without this the model cannot fill column 0, which converts rows to view indices.
		mTableModel.setTable(mFreq);
		mFreq.getColumnModel().getColumn(0).setMinWidth(50);
		mFreq.getColumnModel().getColumn(0).setPreferredWidth(50);

		// Drag selected table rows out as text
		mFreq.setDragEnabled(true);
		mFreq.setDropMode(DropMode.INSERT);
		// Dragging copies the strings of the selected rows under the "[TermFreqTable]" header line
		// that the drop targets skip. View rows are mapped to model rows because the view may be
		// sorted.
		mFreq.setTransferHandler(new TransferHandler(){
			@Override
			public int getSourceActions(JComponent c){
				return TransferHandler.COPY;
			}
			@Override
			public Transferable createTransferable(JComponent c) {
				JTable table = (JTable) c;
				int[] sRows = table.getSelectedRows();
				String s = "[TermFreqTable]\n";

				for(int i : sRows) {
					// Column 1 holds the substring itself.
					s += table.getModel().getValueAt(table.convertRowIndexToModel(i), 1)+ "\n";
				}
				return new StringSelection(s);
			}
		});


		// Main trigger to search
		mSearchTarget.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SubStringFrequency.this.execute();
			}
		});
		mCharNums.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SubStringFrequency.this.execute();
			}
		});
		mExecute.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SubStringFrequency.this.execute();
			}
		});
		mExport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<String> sExportArr = new ArrayList<>();
				sExportArr.add("#\t字串\t頻率");
				// Rows go out in model order, and column 0 gives each row's rank in the sorted
				// view.
				for(int i = 0;i<mTableModel.getRowCount();i++){
					String s = String.format("%d\t%s\t%d",
							mTableModel.getValueAt(i, 0),
							mTableModel.getValueAt(i, 1),
							mTableModel.getValueAt(i, 2));
					sExportArr.add(s);
				}
				Librarys.dataExport(mPanel, sExportArr);
			}
		});

		// Construct main GUI
		JPanel pTop = new JPanel(new GridBagLayout());
		pTop.add(new JLabel("　搜尋："), Librarys.makeGrid(0,0,1,1,0,0));
		pTop.add(mSearchTarget, Librarys.makeGrid(1,0,2,1,0,0));
		pTop.add(mExecute, Librarys.makeGrid(3,0,1,1,0,0));
		pTop.add(new JLabel("　N："), Librarys.makeGrid(4,0,1,1,0,0));
		pTop.add(mCharNums, Librarys.makeGrid(5,0,1,1,0,0));
		pTop.add(new JLabel("　邊界："), Librarys.makeGrid(6,0,1,1,0,0));
		pTop.add(mBoundList, Librarys.makeGrid(7,0,1,1,0,0));
		pTop.add(new JLabel("　門檻值："), Librarys.makeGrid(8,0,1,1,0,0));
		pTop.add(mLowerBound, Librarys.makeGrid(9,0,1,1,0,0));

		JPanel tWrapper = new JPanel(new BorderLayout());
		tWrapper.add(pTop, BorderLayout.WEST);

		mPanel.add(tWrapper, BorderLayout.NORTH);
		mPanel.add(spFreq, BorderLayout.CENTER);

		JPanel pBottom = new JPanel(new BorderLayout());
		pBottom.add(mExport, BorderLayout.WEST);
		mPanel.add(pBottom, BorderLayout.SOUTH);
	}

	private void execute() {
		// Read parameters
		String sSearchTarget = mSearchTarget.getText().trim();
		ArrayList<String[]> mSearchList = new ArrayList<>();
		int nNumber;
		int nLowerBound = 0;
		// Checked before the quotes are stripped below.
		boolean isQuote = isQuote(sSearchTarget);

		try{
			// A non-number for N aborts the search with an error.
			nNumber = Integer.parseInt(mCharNums.getText());
		}catch(Exception e){
			Librarys.errorMessageBox(mPanel, "請輸入字串長度", "錯誤");
			return;
		}

		try{
			String t = mLowerBound.getText().trim();
			// A blank threshold means 0; an invalid one shows an error but the search still runs
			// with 0.
			if(t.isEmpty()) nLowerBound = 0;
			else nLowerBound = Integer.parseInt(t);
		}catch(Exception  e){
			Librarys.errorMessageBox(mPanel, "請輸入合法的門檻值", "錯誤");
		}

		// Search target
		if(isQuote){
			// Quoted search: all space separated terms must appear together
			sSearchTarget = sSearchTarget.substring(1, sSearchTarget.length()-1);
			// Quoted "a b" gives one list {a, b}, so a window must hold both; unquoted, each term
			// is its own list and is counted on its own, so a window holding both counts twice.
			mSearchList.add(sSearchTarget.split(" "));
		}
		else{
			String[] sList = sSearchTarget.split(" ");
			for (String s : sList) {
				mSearchList.add(new String[]{s});
			}
		}
		mSearchResult.clear();

		// Read all segmentation results, joining the words of each segment
		ArrayList<String> mFileList = MainFrame.mCorpusFrame.getSegFileList();
		ArrayList<String[][]> mContents = new ArrayList<>();
		for(String sFilePath : mFileList) {
			String sContent = Librarys.getFileToString(new File(sFilePath));
			// The boundary choice sets how the text is split into segments; windows never cross a
			// segment edge.
			String[][] content = Librarys.getSegmentWords(sContent, mBoundList.getSelectedIndex());
			for(int i = 0;i<content.length;i++){
				String tmp = "";
				// Joining the words removes segmentation, so windows may span word edges inside a
				// segment.
				for (int j = 0; j < content[i].length; j++) tmp += content[i][j];
				content[i] = new String[]{tmp};
			}
			mContents.add(content);
		}

		// Search target from segment result
		for(int k = 0;k<mSearchList.size();k++){
			for (String[][] sSeg : mContents) {
				for (String[] strings : sSeg) {
					for (String seg : strings) {
						// A segment of length L gives L-N+1 windows: "abcd" with N=2 gives "ab",
						// "bc", "cd"; segments shorter than N give none.
						for (int i = 0; i < seg.length() - nNumber + 1; i++) {
							String s = seg.substring(i, i + nNumber);
							boolean match = true;
							// An empty search field matches every window, so all N-character
							// substrings are counted once.
							if (!sSearchTarget.isEmpty()) {
								for (String search : mSearchList.get(k)) {
									// Each term of list k must appear somewhere in the window.
									if (s.indexOf(search) < 0) {
										match = false;
										break;
									}
								}
							}
							if (match) {
								if (mSearchResult.get(s) == null) {
									mSearchResult.put(s, 0);
								}
								mSearchResult.put(s, mSearchResult.get(s) + 1);
							}
						}
					}
				}
			}
		}

		// Set Result to GUI
		mTableModel.setData(mSearchResult, nLowerBound);
		mTableModel.fireTableDataChanged();
		// Setting the keys again re-sorts the refreshed rows by frequency.
		mTableRowSorter.setSortKeys(TableSortKey);
	}

	private boolean isQuote(String s) {
		// Needs two characters, so a lone quote mark is not read as a quoted empty search.
		if(s.length() < 2 || !s.startsWith("\"")) return false;
		return s.endsWith("\"");
	}
}
