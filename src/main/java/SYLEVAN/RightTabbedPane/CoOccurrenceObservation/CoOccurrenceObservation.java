/*
 * Keeps an ordered list of words, each with an on/off flag, shown in a two-column table inside the
 * given panel. Words come in three ways: typed as space-separated text and added with the add
 * button, dropped as text whose first line is the header tag, or loaded from saved workspace
 * lines. Duplicates are skipped except when loading. onClose writes the list back as tab-separated
 * lines that onLoad reads, and getCoOccurrenceObservationList hands out only the enabled words.
 * The list is shared with the table model, so each add, delete or load calls fireTableDataChanged.
 */
package SYLEVAN.RightTabbedPane.CoOccurrenceObservation;

import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.StopWords.StopWordCellRenderer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;

public class CoOccurrenceObservation {
	public static final String WindowKey = "CoOccurrenceObservation";
	
	private final JPanel mPanel;
	private JTextField tNewInput;
	private JSylevanButton bAdd, bDelete;
	private JTable mTable;
	private final ArrayList<CoOccurrenceObservationObj> dataList;
	private CoOccurrenceObservationTableModel mTableModel;
	
	public CoOccurrenceObservation(JPanel panel) {
		if(SylevanMain.verboseLog) System.err.println("[INFO] [CoOccurrenceObservation] initializing.");
		
		mPanel = panel;
		dataList = new ArrayList<CoOccurrenceObservationObj>();
		
		initUI();
		makeUI();
	}
	
	private void initUI() {
		tNewInput = new JTextField();
		bAdd = new JSylevanButton("新增");
		bDelete = new JSylevanButton("刪除");
		
		mTableModel = new CoOccurrenceObservationTableModel();
		mTable = new JTable(mTableModel);
		
		bAdd.addActionListener( e -> {
			String[] insertWords = tNewInput.getText().trim().split(" ");
			
			for(String word:insertWords) {
				// Checked against words already added, including earlier ones from this same
				// input, so "a b a" adds only a and b.
				if(this.notContainsObsObj(word)) {
					dataList.add(new CoOccurrenceObservationObj(word));
				}
			}
			tNewInput.setText("");
			mTableModel.fireTableDataChanged();
		});
		
		bDelete.addActionListener(e -> {
			int[] nSelect = mTable.getSelectedRows();
			// Removes from the highest selected index down, since getSelectedRows is ascending;
			// for rows 1 and 3, removing 1 first would make index 3 hit the old row 4.
			for(int i=nSelect.length-1; i>=0; i--) {
				dataList.remove(nSelect[i]);
			}
			
			mTableModel.fireTableDataChanged();
		});
	}
	
	private void makeUI() {
		mPanel.setLayout(new BorderLayout());
		mPanel.setTransferHandler(new TransferHandler() {
			@Override
			public boolean canImport(TransferSupport sup) {
				if(!sup.isDrop())
					return false;
				else if(!sup.isDataFlavorSupported(DataFlavor.stringFlavor)) 
					return false;
				return true;
			}
			
			@Override
			public boolean importData(TransferSupport sup) {
				if(!canImport(sup))
					return false;
				
				String s;
				try {
					s = (String) sup.getTransferable().getTransferData(DataFlavor.stringFlavor);
				}catch(Exception e) {
					e.printStackTrace();
					return false;
				}
				
				String[] ss = s.split("\n");
				// Only text whose first line is exactly this tag is taken; the remaining lines are
				// split on spaces like typed input.
				if(!ss[0].equals("[CoOccurrence]"))
					return false;
				
				for(int i=1; i<ss.length; i++) {
					String[] words = ss[i].split(" ");
					for(String str:words) {
						if(notContainsObsObj(str)) {
							dataList.add(new CoOccurrenceObservationObj(str));
						}
					}
				}
				mTableModel.fireTableDataChanged();
				
				return true;
			}
		});
		mTable.setDefaultRenderer(Boolean.class, new StopWordCellRenderer());
		
		JPanel top = new JPanel(new BorderLayout());
		JPanel topR = new JPanel(new GridLayout());
		topR.add(bAdd);
		topR.add(bDelete);
		
		top.add(tNewInput, BorderLayout.CENTER);
		top.add(topR, BorderLayout.EAST);
		
		mPanel.add(top, BorderLayout.NORTH);
		// Added with no constraint, so BorderLayout puts the table in the center to take the
		// remaining space.
		mPanel.add(new JScrollPane(mTable));
	}
	
	private boolean notContainsObsObj(String str) {
		for(CoOccurrenceObservationObj o:dataList)
			if(o.word.equals(str))
				return false;
		
		return true;
	}
	
	public void onLoad(ArrayList<String> list) {
		if(list==null)
			return;
		
		list.forEach(l -> {
			String[] split = l.split("\t");
			// Each line is word, tab, flag; only "T" enables the word, and a line without a tab
			// makes split[1] throw.
			dataList.add(new CoOccurrenceObservationObj(split[1].equals("T"), split[0]));
		});
		mTableModel.fireTableDataChanged();
	}
	
	public void onClose() {
		ArrayList<String> list = new ArrayList<>();
		dataList.forEach((d) -> {
			list.add(d.word + "\t" + (d.isEnable?"T":"F"));
		});
		
		MainFrame.mWorkspaceManager.saveState(WindowKey, list);
	}
	
	/**
	 * Builds a new set on each call from enabled words only; disabled words stay in the list but
	 * are left out.
	 */
	public HashSet<String> getCoOccurrenceObservationList() {
		HashSet<String> hash = new HashSet<String>();
		dataList.forEach((d) -> {
			if(d.isEnable)
				hash.add(d.word);
		});
		
		return hash;
	}
	
	class CoOccurrenceObservationTableModel extends AbstractTableModel {
		/**
		 * Parallel arrays: index 0 is the editable enable checkbox, index 1 the read-only word.
		 */
		private final String[] Columns = {"啟用", "詞"};
		private final Class<?>[] ColClass = {Boolean.class, String.class};
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if(columnIndex==0)
				return dataList.get(rowIndex).isEnable;
			else if(columnIndex==1)
				return dataList.get(rowIndex).word;
			
			return null;
		}
		
		@Override
		public void setValueAt(Object obj, int row, int col) {
			// Only the enable column is written, matching isCellEditable.
			if(col==0)
				dataList.get(row).isEnable = (Boolean) obj;
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			if(col==0)
				return true;
			return false;
		}
		
		@Override
		public int getRowCount() {
			return dataList.size();
		}
		
		@Override
		public int getColumnCount() {
			return ColClass.length;
		}
		
		@Override
		public String getColumnName(int col) {
			return Columns[col];
		}
		
		@Override
		public Class<?> getColumnClass(int col) {
			return ColClass[col];
		}
	}
	
	class CoOccurrenceObservationObj {
		boolean isEnable;
		String word;
		
		/**
		 * Words added by hand or by drop start enabled.
		 */
		CoOccurrenceObservationObj(String word) {
			isEnable = true;
			this.word = word;
		}
		
		CoOccurrenceObservationObj(boolean isEnable, String word) {
			this.isEnable = isEnable;
			this.word = word;
		}
	}
}
