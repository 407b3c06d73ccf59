/*
 * Suggests groups of related terms from the term-frequency list and lets the user add selected
 * groups as categories. Each line of filterList.txt maps an origin string to a replacement; terms
 * containing an origin string are rewritten with every mapping and lowercased, and terms that end
 * up identical form one suggestion row headed by the rewritten form. The first show() runs the
 * whole pipeline and builds the dialog; later calls only rebuild the suggestions and conflict
 * flags. addSelection writes chosen rows into MainFrame.mCategoryList, drops them and recomputes,
 * so suggestList and categoryConflictList must stay index-aligned with the table rows.
 */
package SYLEVAN.RightTabbedPane.Category;

import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData.TermFrequencyObject;
import SYLEVAN.Librarys;
import SYLEVAN.LoadingFrame;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class EnSugget {

	/**
	 * Origin-to-replacement pairs in file order; the order matters because the replacements are
	 * applied one after another.
	 */
	private ArrayList<CorrespondWordSet> WordSetList;
	/**
	 * Terms that contain at least one origin string, each added once; index i pairs with index i
	 * of wordsAfterFilter.
	 */
	private ArrayList<String> wordsToBeFilter;
	private ArrayList<String> wordsAfterFilter;
	/**
	 * Each row holds the rewritten head at index 0 and then the original terms; it is never
	 * cleared, so later rebuilds only append.
	 */
	private ArrayList<ArrayList<String>> suggestList;
	/**
	 * Row index to conflict flag, rebuilt from scratch by makeCategoryConflictList.
	 */
	private LinkedHashMap<Integer, Boolean> categoryConflictList;
	/**
	 * Read from the working directory; when the file is absent no terms match and no rows are
	 * suggested.
	 */
	private final String listPath = System.getProperty("user.dir")+"/filterList.txt";
	private Boolean initialized = false;

	private JDialog enSuggestDialog;
	private JTable suggestTable;
	private JSylevanButton addSelect;
	private SuggestListTableModel suggestListTableModel;
	private LoadingFrame loadingFrame;

	/**
	 * One origin/replacement pair taken from a tab-separated line.
	 */
	class CorrespondWordSet{

		private String _originWord;
		private String _correspondWord;

		public CorrespondWordSet(String originWord, String correspondWord) {
			this.set_oriWord(originWord);
			this.set_corWord(correspondWord);
		}
		public String get_oriWord() {
			return _originWord;
		}
		public void set_oriWord(String _originWord) {
			this._originWord = _originWord;
		}
		public String get_corWord() {
			return _correspondWord;
		}
		public void set_corWord(String _correspondWord) {
			this._correspondWord = _correspondWord;
		}
	}

	public EnSugget(){
		initialize();
	}

	private void initialize(){

		WordSetList = new ArrayList<>();
		wordsToBeFilter = new ArrayList<>();
		wordsAfterFilter = new ArrayList<>();
		suggestList = new ArrayList<>();
		loadingFrame = new LoadingFrame(enSuggestDialog);
	}

	private void makeGUI(){

		enSuggestDialog = new JDialog(MainFrame.mFrame, "建議同類詞");

		suggestListTableModel = new SuggestListTableModel();
		suggestTable = new JTable(suggestListTableModel);
		addSelect = new JSylevanButton("加入選取欄位至同類詞");
		JPanel mPanel = new JPanel();

		addSelect.addActionListener(e -> addSelection());

		mPanel.setLayout(new BorderLayout());

		enSuggestDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		enSuggestDialog.setSize(750,400);
		enSuggestDialog.setIconImage(Librarys.getMainIcon());
		enSuggestDialog.setLocationRelativeTo(null);

		suggestTable.getTableHeader().setReorderingAllowed(false);
		suggestTable.setRowHeight(20);
		suggestTable.setPreferredScrollableViewportSize(new Dimension(750,400));
		// Column 0 is the head, 1 the full list and 2 the short status text.
		suggestTable.getColumnModel().getColumn(0).setMaxWidth(200);
		suggestTable.getColumnModel().getColumn(0).setMinWidth(100);
		suggestTable.getColumnModel().getColumn(2).setMaxWidth(70);
		suggestTable.getColumnModel().getColumn(2).setMinWidth(70);

		mPanel.add(addSelect, BorderLayout.NORTH);
		mPanel.add(new JLabel(),BorderLayout.CENTER);
		mPanel.add(new JScrollPane(suggestTable), BorderLayout.CENTER);

		enSuggestDialog.add(mPanel);
	}

	/**
	 * The first branch loads filters and builds the GUI before flagging itself as initialized;
	 * later calls reuse the loaded data.
	 */
	public void show(){
		if(!initialized){
			new Thread(()-> {
    			loadingFrame.setVisible(true);
    			getFilterList();
    			getToBeFilterList();
    			doFiltering();
    			makeSuggestList();
    			makeCategoryConflictList();
    			makeGUI();
    			loadingFrame.setVisible(false);
    			enSuggestDialog.setVisible(true);
    			initialized = true;
	            }).start();

		}else {
			new Thread(() -> {
	            loadingFrame.setVisible(true);
	            makeSuggestList();
    			makeCategoryConflictList();
    			refresh();
    			loadingFrame.setVisible(false);
    			enSuggestDialog.setVisible(true);
            }).start();
		}
	}

	private void getFilterList(){

		File file = new File(listPath);
		if(!file.exists()){
			System.out.println("File not found at path:\n" + listPath);
			return;
		}

		String filterList = Librarys.getFileToString(file);

		// Lines are split on CRLF only, and each line must be "origin<TAB>replacement".
		String[] buf = filterList.split("\r\n");

		for(String buff : buf) {

			String[] tmpStr = buff.split("\t");

			// A line without a tab throws on tmpStr[1]; that line is reported and skipped.
			try {
				WordSetList.add(new CorrespondWordSet(tmpStr[0], tmpStr[1]));
			} catch (Exception e) {
				System.out.println("Problem splitting filterList!!");
				e.printStackTrace();
			}

		}
	}

	private void getToBeFilterList() {

		LinkedHashMap<String, TermFrequencyObject> termFreqMap = MainFrame.mTermFreqList.getTermFreqMap();

		ArrayList<String> keys = new ArrayList<>(termFreqMap.keySet());
		ArrayList<String> wordSet = new ArrayList<>();

		for(CorrespondWordSet sets: WordSetList) {
			wordSet.add(sets.get_oriWord());
		}

		// The break adds a term only once even when it contains several origin strings.
		for(String key: keys) {
			for(String set: wordSet) {
				if(key.contains(set)) {
					wordsToBeFilter.add(key);
					break;
				}
			}
		}

	}

	private void doFiltering() {

		for(String word:wordsToBeFilter) {

			for(CorrespondWordSet sets: WordSetList) {
				// The replacements chain: with "our"→"or", "Colour" becomes "Color" and then
				// "color" after lowercasing.
				word = word.replace(sets.get_oriWord(), sets.get_corWord());
			}

			wordsAfterFilter.add(word.toLowerCase());

		}

	}

	//suggest list 2d arraylist
	private void makeSuggestList() {

		// Indexes already grouped under an earlier equal word, so they are not used to start a new
		// group.
		ArrayList<Integer> usedKeys = new ArrayList<>();

		LinkedHashMap<String, Integer> wordsAfterFilterMap = new LinkedHashMap<>(0);

		for(String word: wordsAfterFilter) {
			if(!wordsAfterFilterMap.containsKey(word)) {
				wordsAfterFilterMap.put(word, 1);
			}else {
				wordsAfterFilterMap.put(word, wordsAfterFilterMap.get(word)+1);
			}
		}

		for(int k = 0; k < wordsAfterFilter.size(); k++) {
			if(!usedKeys.contains(k)) {

				// Words whose rewritten form occurs once cannot form a group.
				if(wordsAfterFilterMap.get(wordsAfterFilter.get(k)) != 1) {

					// Skips a word already present in an earlier row, which keeps rebuilds from
					// adding the same group twice.
					if(!isInSuggestList(wordsAfterFilter.get(k))) {

						ArrayList<String> bufferList = new ArrayList<>();
						ArrayList<Integer> bufferKey = new ArrayList<>();
						String word;
						bufferKey.add(k);

						for(int j = k + 1; j < wordsAfterFilter.size(); j++) {
							if(wordsAfterFilter.get(k).equals(wordsAfterFilter.get(j))) {
								bufferKey.add(j);
								usedKeys.add(j);
							}
						}

						if(bufferKey.size() > 1) {

							// For originals "colour" and "Colour" this gives [color, colour,
							// Colour]; an original equal to the head is not repeated.
							String head = wordsAfterFilter.get(bufferKey.get(0));
							bufferList.add(head);

							for(int key: bufferKey) {

								word = wordsToBeFilter.get(key);

								if(!word.equals(head))
									bufferList.add(word);

							}

							// Drops groups that already match an existing category word for word,
							// in the same order.
							if(notInCategory(bufferList))
								suggestList.add(bufferList);

						}
					}
				}
			}
		}
	}

	private boolean notInCategory(ArrayList<String> bufferList){
		ArrayList<Category> categoryList = MainFrame.mCategoryList.getCategoryList();

		// The head is added both as the name and as the first word, matching how addSelection
		// builds categories.
		Category newCategory = new Category(bufferList.get(0));
		for(String word: bufferList)
			newCategory.addWords(new CategoryWord(word));

		for(Category category: categoryList) {
			if(newCategory.equals(category))
				return false;
		}

		return true;
	}

	private boolean isInSuggestList(String word) {

		for(ArrayList<String> list: suggestList) {
			if(list.contains(word))
				return true;
		}
		return false;
	}

	private void makeCategoryConflictList(){

		categoryConflictList = new LinkedHashMap<>(0);

		for(int i = 0; i < suggestList.size(); i++){

			categoryConflictList.put(i, false);

			// A row conflicts if its head is reported by isCategory, or if any of its words is
			// reported as an existing category name or category word.
			if(MainFrame.mCategoryList.isCategory(suggestList.get(i).get(0))){

				categoryConflictList.put(i, true);

			}else {

				for(String word: suggestList.get(i)){

					if(MainFrame.mCategoryList.categoryNameIsExist(word) ||
							MainFrame.mCategoryList.categoryWordIsExist(word, suggestList.get(i).get(0))){

						categoryConflictList.put(i, true);

					}
				}
			}
		}
	}

	/**
	 * ["color", "colour"] becomes "[color, colour]\n"; an empty list gives null.
	 */
	private String makeListFormat(ArrayList<String> list){
        if(list.size() <=  0){
            return null;
        }
        StringBuilder category = new StringBuilder("["+list.get(0));
        for (int i = 1; i < list.size(); i++) {
            category.append(", ").append(list.get(i));
        }
        category.append("]\n");
        return category.toString();
    }

	class SuggestListTableModel extends AbstractTableModel {

        private final String[] colName = new String[]{"標題","同義詞","狀態"};

        public SuggestListTableModel(){

        }

        @Override
        public String getColumnName(int col) {
            return colName[col];
        }
        @Override
        public int getRowCount() {
            // Reads suggestList live, so each change to it needs fireTableDataChanged in refresh.
            return suggestList.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if(columnIndex == 0)
                return suggestList.get(rowIndex).get(columnIndex);
            else if (columnIndex == 2) {
                return categoryConflictList.get(rowIndex) ? "有衝突":"可以加入";
            }else
                return makeListFormat(suggestList.get(rowIndex));
        }

    }

	private void refresh(){

		suggestTable.clearSelection();
		suggestListTableModel.fireTableDataChanged();

	}

	/**
	 * Runs off the calling thread with the dialog disabled so the selection cannot change while
	 * rows are added.
	 */
	private void addSelection(){

		new Thread(() -> {
            loadingFrame.setVisible(true);
            enSuggestDialog.setEnabled(false);

			int[] selection = suggestTable.getSelectedRows();

			if(selection.length == 0) {
    			enSuggestDialog.setEnabled(true);
    			loadingFrame.setVisible(false);
    			return;
    		}

			ArrayList<Integer> deleteList = new ArrayList<>();

			for(int index:selection) {

				// Only rows whose head isCategory does not report are added; the others show a
				// notice and stay in the list.
				if(!MainFrame.mCategoryList.isCategory(suggestList.get(index).get(0))){

					Category newCategory = new Category(suggestList.get(index).get(0));

					for (String word : suggestList.get(index))
						newCategory.addWords(new CategoryWord(word));

					MainFrame.mCategoryList.setCategory(newCategory);

					deleteList.add(index);
				}
				else {
				    // The loading frame is hidden while the notice is shown and restored
				    // afterwards.
				    loadingFrame.setVisible(false);
                    JOptionPane.showMessageDialog(new JPanel(), "已有重複的同類詞組合!!", "同類詞", JOptionPane.INFORMATION_MESSAGE);
                    loadingFrame.setVisible(true);
                }

			}

			// getSelectedRows is ascending, so removing from the end keeps indexes valid: for rows
			// 1 and 3, removing 1 first would shift the old row 4 into index 3.
			for(int i = deleteList.size()-1; i >= 0; i--) {
				suggestList.remove((int)deleteList.get(i));
			}

			//重新建議同類詞
			makeSuggestList();
			//衝突判定
			makeCategoryConflictList();

			// Input is re-enabled only after the suggestions and conflict flags are rebuilt, and
			// refresh then redraws the table.
			enSuggestDialog.setEnabled(true);
			loadingFrame.setVisible(false);
			refresh();
        }).start();

	}
}
