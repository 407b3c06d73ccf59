/*
 * Builds the metadata panel: a text field and add button sit above a single-selection table of
 * Metadata entries, each a field name with an enable check box. The metadataList is shared with
 * MetadataFieldTableModel, which reads it for display and sends validated cell edits back through
 * updateList. Renaming a field moves the values stored under the old name in both corpus frames'
 * mMetadata maps, then refreshes those tables and the word trend view. onClose and onLoad save and
 * restore the list through the workspace manager as tab-separated flag and word lines.
 */
package SYLEVAN.RightTabbedPane.MetadataField;

import SYLEVAN.SylevanMain;
import SYLEVAN.Librarys;
import SYLEVAN.LeftTabbedPane.Corpus.CorpusFrame;
import SYLEVAN.MainFrame;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class MetadataField {

	// GUI
	
	private final JPanel mPanel;
	
	private final JTextField mTextField;
	private final JButton doneButton;
	
	private final JScrollPane mScrollPane;
	
	private final JTable metadataFieldTable;
	private final MetadataFieldTableModel metadataFieldTableModel;
	private final MetadataFieldTableCellRenderer mMetadataFieldTableCellRenderer;
	
	// Listener
	
	private ActionListener mActionListener;

	// List
	
	private final ArrayList<Metadata> metadataList;
	
	// Variable
	
	public static final int CHECK_BOX_COL = 0;
	public static final int WORD_COL = 1;
	
	// Key for WorkspaceManager class
	public static final String WindowKey = "Metadata";
	
	public MetadataField(JPanel panel) {
		if (SylevanMain.verboseLog) System.err.println("[INFO] [MetadataField] initializing.");		

		mPanel = panel;
		metadataList = new ArrayList<Metadata>();
		// The model gets this same list instance, so rows added here appear once
		// fireTableDataChanged is called.
		metadataFieldTableModel = new MetadataFieldTableModel(metadataList, this);
		metadataFieldTable = new JTable(metadataFieldTableModel);
		mScrollPane = new JScrollPane(metadataFieldTable);
		mTextField = new JTextField();
		doneButton = new JButton("新增");
		mMetadataFieldTableCellRenderer = new MetadataFieldTableCellRenderer();
		
		metadataFieldTable.getTableHeader().setReorderingAllowed(false); // stop column reordering
		// Only the check box column gets the custom renderer and the 50-pixel width cap.
		metadataFieldTable.getColumnModel().getColumn(CHECK_BOX_COL).setMaxWidth(50);
		metadataFieldTable.getColumnModel().getColumn(CHECK_BOX_COL).setCellRenderer(mMetadataFieldTableCellRenderer);
		metadataFieldTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		setLayout();
		addListener();
	}

	private void setLayout() {
		
		mPanel.setLayout(new GridBagLayout());
		
		JPanel pTop = new JPanel(new GridLayout(1, 2));
		pTop.add(mTextField);
		pTop.add(doneButton);
		mPanel.add(pTop, Librarys.makeGrid(0, 0, 1, 1, 5.0, 1.0));
		mPanel.add(mScrollPane, Librarys.makeGrid(0, 1, 5, 5, 5.0, 100.0));
	}

	private void addListener() {
		
		mActionListener = new MetadataFieldActionListener();
		mTextField.addActionListener(mActionListener);
		doneButton.addActionListener(mActionListener);
	}
	
	/**
	 * Handles both Enter in the text field and the add button. Blank input leaves the field
	 * untouched, while a duplicate name is dropped silently and still clears the field.
	 */
	class MetadataFieldActionListener implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent e) {

			String s = mTextField.getText().trim();
			
			if (s.isEmpty()) {
				return;
			}
			
			if (!isExist(s)) {
				metadataList.add(new Metadata(s));
				metadataFieldTableModel.fireTableDataChanged();
			}
			mTextField.setText("");
		}
	}

	/**
	 * Called by the table model after it has accepted an edit. For the word column the stored
	 * values follow the name: renaming author to writer removes each corpus frame's author entry
	 * and puts its value back under writer. Both corpus tables and the word trend refresh after
	 * either kind of change.
	 */
	protected void updateList(Object obj, int row, int col) {
		
		switch (col) {
		case CHECK_BOX_COL:
			metadataList.get(row).setFlag((Boolean) obj);
			break;
		case WORD_COL:
			String oldName = metadataList.get(row).getWord();
			metadataList.get(row).setWord((String) obj);
			// The values typed under the old name stay with the field.
			for (CorpusFrame cf : new CorpusFrame[] {MainFrame.mCorpusFrame, MainFrame.mReferenceCorpusFrame}) {
				if (cf.mMetadata.containsKey(oldName))
					cf.mMetadata.put((String) obj, cf.mMetadata.remove(oldName));
			}
			break;
		default:
		}
		
		MainFrame.mCorpusFrame.refreshTable();
		MainFrame.mReferenceCorpusFrame.refreshTable();
		
		MainFrame.mWordTrend.metaDataChanged();
	}

	/**
	 * Exact, case-sensitive comparison; both callers pass trimmed text.
	 */
	public boolean isExist(String word) {
		
		for (int i = 0; i < metadataList.size(); i++) {
			if (metadataList.get(i).getWord().equals(word)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a new list on each call, holding the ticked words in table order.
	 */
	public ArrayList<String> getEnabledMetadataList() {

		ArrayList<String> enabledList = new ArrayList<String>();
		
		for (Metadata m : metadataList) {
			if (m.getFlag()) {
				enabledList.add(m.getWord());
			}
		}
		
		return enabledList;
	}
	
	/**
	 * Each entry is saved as flag, a tab, then word, for example true, tab, author, which onLoad
	 * splits apart again.
	 */
	public void onClose() {
		
		ArrayList<String> arr = new ArrayList<String>();
		
		for (Metadata m: metadataList) {
			String s = String.format("%s\t%s", m.getFlag(), m.getWord());
			arr.add(s);
		}
		
		MainFrame.mWorkspaceManager.saveState(WindowKey, arr);
	}
	
	public void clear() {
		
		metadataList.clear();
		metadataFieldTableModel.fireTableDataChanged();	
		// A NullPointerException from the word trend refresh is ignored, so clearing still
		// completes.
		try {
			MainFrame.mWordTrend.metaDataChanged();
		} catch (NullPointerException e) {
			
		}

	}
	
	/**
	 * Loaded entries are appended to the current list. The flag is set only when the first part is
	 * exactly true, so any other text loads the field disabled.
	 */
	public void onLoad(ArrayList<String> arr) {

		if (arr == null || arr.size() <= 0) return;
		
		for (String s: arr) {
			String[] ss = s.split("\t");
			Metadata m = new Metadata(ss[1]);
			m.setFlag(ss[0].equals("true"));
			metadataList.add(m);
		}
		metadataFieldTableModel.fireTableDataChanged();
		
		try {
			MainFrame.mWordTrend.metaDataChanged();
		} catch (NullPointerException e) {
			
		}
			
		
	}

}
