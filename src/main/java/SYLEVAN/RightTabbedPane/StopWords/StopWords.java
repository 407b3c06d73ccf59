/*
 * Builds the stop word panel: a table of StopWordsList entries, each with a word, an enabled flag
 * and a source label, plus controls to add, delete, import from text files and export. Words
 * arrive through the text field, the add button, dropped text or imported files. Typed and dropped
 * words are labelled with sDefault, and imported words carry their file name. Exports write either
 * every word or only those still labelled sDefault, then relabel the written entries with the
 * output file name. outputTempDictionary stores the word list as workspace state and returns its
 * path, while onClose and onLoad persist the full list with flags and sources.
 */
package SYLEVAN.RightTabbedPane.StopWords;

import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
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

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

public class StopWords {
	/**
	 * Backing list for the table. Each StopWordsTableModel reads it directly, so after a change
	 * the model is either replaced or told to refresh.
	 */
	public ArrayList<StopWordsList> mStopWords;
	private final JPanel mPanel;
	private JTable mStopWordsTable;
	/**
	 * Source label for words typed or dropped in this session; export-new selects entries by this
	 * label.
	 */
	private final String sDefault = "本次新增";
	private JTextField tWord;
	private JSylevanButton bDelete;
	
	private JSylevanButton bOutput;
	private StopWordCellRenderer mStopWordCellRenderer;
	
	// Key for WorkspaceManager class
	public static final String WindowKey = "StopWords";
	
	// Key for TempDictionary file, name of temporary user dictionary.
	public static final String KeyTempUserDictionary = "TempUserStop";
	
	public StopWords(final JPanel panel) {
		if(SylevanMain.verboseLog) System.err.println("[INFO] [StopWords] initializing.");		
		
		mPanel = panel;
		mPanel.setLayout(new BorderLayout());
		mStopWords = new ArrayList<StopWordsList>();
		makeGUI();
	}

	public void makeGUI() {
		tWord = new JTextField();
		bOutput = new JSylevanButton("匯出新增停用詞");
		bOutput.setPreferredSize(new Dimension(100, 0));
		bDelete = new JSylevanButton("刪除");
		JSylevanButton bAdd = new JSylevanButton("新增");
		JSylevanButton bImport = new JSylevanButton("匯入");
		JSylevanButton bOutputAll = new JSylevanButton("匯出完整列表");

		mStopWordsTable = new JTable(new StopWordsTableModel());
		JScrollPane spStopWords = new JScrollPane(mStopWordsTable);
		mStopWordCellRenderer = new StopWordCellRenderer();
		
		mStopWordsTable.getColumnModel().getColumn(0).setMaxWidth(50);
		// The renderer is registered on the table by column class, so it still applies after
		// addStopWords and DeleteClick install a new model.
		mStopWordsTable.setDefaultRenderer(Boolean.class, mStopWordCellRenderer);
		mStopWordsTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// Accepts only drops of plain text. Each line becomes an enabled word labelled sDefault,
		// and a leading [TermFreqTable] line is blanked so that addStopWords skips it as empty.
		mPanel.setTransferHandler(new TransferHandler() {
			public boolean canImport(TransferSupport sup) {
				if (!sup.isDrop()) return false;
				return sup.isDataFlavorSupported(DataFlavor.stringFlavor);
			}
			
			public boolean importData(TransferSupport sup) {
				if (!canImport(sup)) return false;
				
				String s = null;
				try {
					s = (String) sup.getTransferable().getTransferData(DataFlavor.stringFlavor);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				
				String[] ss = s.split("\n");
				
				if (ss[0].equals("[TermFreqTable]")) {
					ss[0] = "";
				}
				
				for (int i = 0; i < ss.length; i++)
					addStopWords(ss[i], true, sDefault);
				return true;
			}
		});
		
		bAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addStopWords(tWord.getText().trim(), true, sDefault);
			}
		});
		bDelete.addActionListener(new DeleteClick());
		bImport.addActionListener(new ImportClick());
		bOutput.addActionListener(new OutputClick(false));
		bOutputAll.addActionListener(new OutputClick(true));
		tWord.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addStopWords(tWord.getText().trim(), true, sDefault);
			}
		});
		
		checkListSize();

		JPanel pTop = new JPanel(new BorderLayout());
		JPanel pTopRight = new JPanel(new GridLayout(0, 2));
		pTopRight.add(bAdd);
		pTopRight.add(bDelete);
		
		pTop.add(tWord, BorderLayout.CENTER);
		pTop.add(pTopRight, BorderLayout.EAST);

		JPanel pBottom = new JPanel(new GridLayout(0, 4));
		pBottom.add(bImport);
		pBottom.add(new JPanel());
		pBottom.add(bOutput);
		pBottom.add(bOutputAll);

		mPanel.add(pTop, BorderLayout.NORTH);
		mPanel.add(spStopWords, BorderLayout.CENTER);
		mPanel.add(pBottom, BorderLayout.SOUTH);
	}
	
	/**
	 * Blank text is ignored. A word already in the list, enabled or not, shows a message and is
	 * not added again. Only the blank test trims s; the duplicate check and the stored word use it
	 * as given. A fresh table model is installed after each add.
	 */
	public void addStopWords(String s, boolean status, String source) {
		if (s.trim().equals("")) return;
		for (int i = 0; i < mStopWords.size(); i++) {
			if (s.equals(mStopWords.get(i).getStopWords())) {
				JOptionPane.showMessageDialog(mPanel, "已存在相同停用詞", "SYLEVAN", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		mStopWords.add(new StopWordsList(s, source, status));
		
		mStopWordsTable.setModel(new StopWordsTableModel());
		checkListSize();
	}
	
	//建立暫時停用詞字典，回傳路徑
	public String outputTempDictionary() {
		// Every word goes in, disabled ones included, in table order.
		ArrayList<String> user = new ArrayList<String>();
		for (int i = 0; i < mStopWords.size(); i++) {
			user.add(mStopWords.get(i).getStopWords());
		}
		
		MainFrame.mWorkspaceManager.saveState(
				KeyTempUserDictionary,
				user);
		
		return MainFrame.mWorkspaceManager.getKeyPath(KeyTempUserDictionary);
	}
	
	/**
	 * Export-new and delete need at least one entry. The export-all button is not touched here.
	 */
	public void checkListSize() {
		if (mStopWords.size() <= 0) {
			bOutput.setEnabled(false);
			bDelete.setEnabled(false);
		} else {
			bOutput.setEnabled(true);
			bDelete.setEnabled(true);
		}
	}

	/**
	 * Returns true only for a matching word that is also enabled, so a disabled stop word counts
	 * as absent.
	 */
	public boolean isExist(String s) {
		for (int i = 0; i < mStopWords.size(); i++) {
			if (mStopWords.get(i).getStopWords().equals(s)) {
				return mStopWords.get(i).getStatus();
			}
		}
		return false;
	}

	/**
	 * Only the check box column is editable; words and sources are read-only in the table.
	 * getValueAt returns null for a row index outside the list.
	 */
	class StopWordsTableModel extends AbstractTableModel {
		private final String[] s = {"啟用", "停用詞", "來源"};
				
		protected final Class<?>[] columnTypes = new Class<?>[] { Boolean.class, String.class, String.class };
		
		@Override
		public String getColumnName(int col) {
			return s[col];
		}
		@Override
		public boolean isCellEditable(int row, int col) {
			return col == 0;
		}	
		@Override
		public int getColumnCount() {
			return s.length;
		}
		@Override
		public int getRowCount() {
			return mStopWords.size();
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex < mStopWords.size() && rowIndex >= 0) {
				switch (columnIndex) {
					case 0: return mStopWords.get(rowIndex).getStatus();
					case 1: return mStopWords.get(rowIndex).getStopWords();
					case 2: return mStopWords.get(rowIndex).getSource();
					default: break;
				}
			}
			return null;
		}
		@Override
		public void setValueAt(Object obj, int row, int col) {
			if (col == 0) {
				mStopWords.get(row).setStatus((Boolean)obj);
			}
		}
		public Class<?> getColumnClass(int col) { return columnTypes[col]; }
	}
	
	class DeleteClick implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// getSelectedRows returns indices in ascending order, so removing from the end keeps
			// the earlier indices valid. With rows 1 and 3 selected, row 3 is removed first, and
			// row 1 still points at the same entry.
			int[] nSelect = mStopWordsTable.getSelectedRows();
			for (int i = nSelect.length-1; i >= 0; i--) {
				mStopWords.remove(nSelect[i]);
			}
			mStopWordsTable.setModel(new StopWordsTableModel());
			checkListSize();
		}
	}
	
	class ImportClick implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Each chosen file is read whole and split on newlines. Each trimmed, non-blank line
			// is added as enabled, with the file name as its source.
			JFileChooser fc = new JFileChooser(MainFrame.mMainFrame.getWorkspacePath());
			fc.setMultiSelectionEnabled(true);
			fc.setFileFilter(new TextFileFilter());
			int returnVal = fc.showOpenDialog(mPanel);
			int reNum = 0;
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				for (int j = 0; j < fc.getSelectedFiles().length; j++) {
					String file = fc.getSelectedFiles()[j].getPath();
		
					String[] stop = Librarys.getFileToString(new File(file)).split("\n");
					for (int i = 0; i < stop.length; i++) {
						boolean re = false;
						stop[i] = stop[i].trim();
						if (!stop[i].equals("")) {
							// Duplicates are checked against the list as it grows. A word repeated
							// within one file or across files is therefore added once, and reNum
							// counts each repeat.
							for (int k = 0; k < mStopWords.size(); k++) {
								if (mStopWords.get(k).getStopWords().equals(stop[i])) {
									re = true;
									reNum++;
									break;
								}
							}
							if (!re) {
								mStopWords.add(new StopWordsList(stop[i], fc.getSelectedFiles()[j].getName(), true));
							}
						}
					}
				}
				if (reNum != 0) {
					JOptionPane.showMessageDialog(mPanel, "已忽略相同的停用詞"+reNum+"個", "SYLEVAN", JOptionPane.INFORMATION_MESSAGE);
				}
			
				((AbstractTableModel) mStopWordsTable.getModel()).fireTableDataChanged();
			}
			checkListSize();
		}
	}
	
	class OutputClick implements ActionListener {
		private final boolean bIsAll;
		public OutputClick(boolean isAll) {
			bIsAll = isAll;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Words are written one per line in UTF-8.
			JFileChooser fc = new JFileChooser(MainFrame.mMainFrame.getWorkspacePath());
			fc.setMultiSelectionEnabled(false);
			fc.setFileFilter(new TextFileFilter());
			int returnVal = fc.showSaveDialog(mPanel);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				// If Librarys.getExtension returns an empty string, .txt is appended, so a chosen
				// name of list is saved as list.txt.
				if (Librarys.getExtension(file).equals("")) {
					file = new File(file.getPath() + ".txt");
				}
				if (file.exists()) {
					// Only OK_OPTION overwrites. Cancel, or closing the dialog, which returns
					// CLOSED_OPTION, aborts.
					int isRewrite = JOptionPane.showConfirmDialog(mPanel, "該檔案已存在，是否覆寫？","SYLEVAN",JOptionPane.OK_CANCEL_OPTION);
					if (isRewrite != JOptionPane.OK_OPTION) {
						return;
					}
				}
				try {
					Writer writer = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(file), 
									StandardCharsets.UTF_8));
					ArrayList<StopWordsList> written = new ArrayList<>();
					for (int i = 0; i < mStopWords.size(); i++) {
						// Export-new writes entries still labelled sDefault, enabled or not, then
						// relabels them with the file name once it is written. A second export-new
						// therefore skips them.
						if (bIsAll || mStopWords.get(i).getSource().equals(sDefault)) {
							writer.write(mStopWords.get(i).getStopWords()+"\n");
							written.add(mStopWords.get(i));
							System.out.println(mStopWords.get(i).getStopWords());
						}
					}
					writer.close();
					// Relabelling runs only after close succeeds, so an IOException leaves every
					// source label unchanged.
					for (StopWordsList stopWord : written) {
						stopWord.setSource(file.getName());
					}
				} catch (IOException e1) {
					Librarys.errorMessageBox(mPanel, "檔案路徑不存在或無法使用!", "SYLEVAN");
				}
			}
			checkListSize();
			((AbstractTableModel) mStopWordsTable.getModel()).fireTableDataChanged();
		}
	}
	
	/**
	 * Directories pass so the chooser can navigate into them; files pass only with the txt
	 * extension.
	 */
	class TextFileFilter extends FileFilter {
		@Override
		public boolean accept(File f) {
			if (f.isDirectory()) return true;
			return Librarys.getExtension(f).equals("txt");
		}

		@Override
		public String getDescription() {
			return "*.txt";
		}
	}
	
	public void clear() {
		
		mStopWords.clear();
		checkListSize();
		((AbstractTableModel) mStopWordsTable.getModel()).fireTableDataChanged();
	}
	
	/**
	 * Each entry becomes a tag, the word and the source joined by tabs, for example <FALSE>, tab,
	 * the, tab, stop.txt.
	 */
	public void onClose() {
		ArrayList<String> arr = new ArrayList<String>();
		for (int i=0; i < mStopWords.size(); i++) {
			if (mStopWords.get(i).getStatus()) {
				arr.add("<TRUE>\t"+mStopWords.get(i).getStopWords()+"\t"+mStopWords.get(i).getSource());
			} else {
				arr.add("<FALSE>\t"+mStopWords.get(i).getStopWords()+"\t"+mStopWords.get(i).getSource());
			}
		}
		MainFrame.mWorkspaceManager.saveState(
				WindowKey, 
				arr);
	}
	
	/**
	 * Each line goes through addStopWords, so a duplicate shows its message and is skipped. A line
	 * whose first part is neither <TRUE> nor <FALSE> is ignored.
	 */
	public void onLoad(ArrayList<String> arr) {
		if (arr == null || arr.size() <= 0) return;
		for (int i=0; i < arr.size(); i++) {
			String[] s = arr.get(i).split("\t");
			System.out.println(s[2]+"\n");
			if (s[0].equals("<TRUE>")) {
				addStopWords(s[1], true, s[2]);
			} else if (s[0].equals("<FALSE>")) {
				addStopWords(s[1], false, s[2]);
			}
		}
	}
}
