/*
 * Builds a keyword-in-context search panel: each hit of the search words in the corpus is listed
 * with its left context, the matched words, its right context and its source file. ExecuteClick
 * splits the search text into word groups and can widen them with category members and English
 * word forms. It then scans every segmented corpus file and appends each hit to five parallel
 * lists. KeywordTableModel shows those lists 10000 rows per page, KeywordRenderer colours each
 * search target, TableClick opens a hit in the file viewer, and ExportClick writes every hit out
 * as tab-separated lines.
 */
package SYLEVAN.LeftTabbedPane.KeywordView;

import SYLEVAN.SylevanMain;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * All search results live in fields of this object, and the table model, renderer and listeners
 * are inner classes that read them directly, so a new search shows up only after
 * fireTableDataChanged.
 */
public class KeywordView {
	
	JPanel mPanel;
	TableModel mKeywordModel;
	private JTextField mSearchTarget;
	private JTextField mLeftNum;
	private JTextField mRightNum;
	private JTable mKeywordTable;
	private JLabel mStatue;
	private JComboBox<String> mBoundList;
	private JCheckBox mIsCategoryEnable;
	private JCheckBox mIsStopWordsEnable;
	private JCheckBox mIsEngMorphEnable;
	
	/**
	 * The five lists from here to mFileSourceList are parallel: entry n of each describes the same
	 * hit, they are appended together and cleared together, and the model, click handler and
	 * export read them by the same index. mSearchIndex holds the hit's ordinal within its file for
	 * its target.
	 */
	private final ArrayList<Integer> mSearchIndex;
	private final ArrayList<String> mLeftList;
	private final ArrayList<String> mTarget;
	private final ArrayList<String> mRightList;
	private final ArrayList<String> mFileSourceList;
	/**
	 * Holds the exclusive end index of each coloured block of hits. For example, target A with 3
	 * hits and then B with 2 gives [3, 5], so getColor paints rows 0 to 2 with colour 0 and rows 3
	 * to 4 with colour 1.
	 */
	private final ArrayList<Integer> mColorChangeIndex;
	/**
	 * Keyed by the displayed target text, including any category tags; the renderer uses it to
	 * colour the keyword column and the matching words in the context columns.
	 */
	private final HashMap<String, Color> mDisplayColor;
	
	/**
	 * Zero-based page; table row r maps to list index mPageNum * 10000 + r.
	 */
	private int mPageNum;
	private final int mPageDisplayNum = 10000;
	/**
	 * Paired by index with selectedColor; both hold nine entries, and getColor picks from
	 * selectedColor at the same index when the row is selected.
	 */
	public final static Color[] defaultColor = {new Color(255, 127, 39), new Color(63, 72, 204), new Color(136, 0, 21), new Color(34, 177, 76), new Color(127, 127, 127), 
			new Color(255, 242, 0), new Color(163, 73, 164), new Color(237, 28, 36), new Color(0, 162, 232)};
	public final static Color[] selectedColor = {new Color(255, 201, 14), new Color(112, 146, 190), new Color(185, 122, 97), new Color(181, 230, 29), 
			new Color(195, 195, 195), new Color(239, 228, 176), new Color(200, 191, 231), new Color(255, 174, 201), new Color(153, 217, 234)};

	/**
	 * @param panel panel that holds the keyword view
	 */
	public KeywordView(JPanel panel)
	{
		if(SylevanMain.verboseLog)
			System.err.println("[INFO] [KeywordView] initializing.");
		this.mPanel = panel;
		
		mSearchIndex = new ArrayList<Integer>();
		mLeftList = new ArrayList<String>();
		mTarget = new ArrayList<String>();
		mRightList = new ArrayList<String>();
		mFileSourceList = new ArrayList<String>();
		mColorChangeIndex = new ArrayList<Integer>();
		mDisplayColor = new HashMap<String, Color>();
		
		mPageNum = 0;
		
		// makeGUI places its parts at NORTH, CENTER and SOUTH, so the BorderLayout must be set
		// before it runs.
		panel.setLayout(new BorderLayout());
		makeGUI();
	}
	
	/**
	 * Make new GUI components and add to panel.
	 */
	private void makeGUI()
	{
		JButton mExecute = new JButton("執行");
		JButton mExport = new JButton("匯出");
		mSearchTarget = new JTextField();
		// Both context widths start at 2 and are read with Integer.parseInt only when a search
		// runs.
		mLeftNum = new JTextField("2", 3);
		mRightNum = new JTextField("2", 3);
		// The selected index of this combo, from 0 to 3, is passed as the bound to
		// Librarys.getSegmentWords, so this order sets how files are split into segments.
		String[] sBound = {"文章", "段落", "句子", "標點"};
		mBoundList = new JComboBox<String>(sBound);
		mIsCategoryEnable = new JCheckBox("同類詞");
		mIsStopWordsEnable = new JCheckBox("停用詞");
		mIsEngMorphEnable = new JCheckBox("忽略變形");
		
		// The model keeps no rows of its own; it reads the result lists and the current page every
		// time it is asked.
		mKeywordModel = new KeywordTableModel();
		mKeywordTable = new JTable(mKeywordModel)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				if(this.getRowCount() == 0)
					Librarys.PaintNoResultPlaceHolder(this, g);
			}
		};
		JScrollPane spKeywordTable = new JScrollPane(mKeywordTable);
		mStatue = new JLabel(" ");
		JButton mNextPage = new JButton("下一頁");
		JButton mPrePage = new JButton("上一頁");
		
		// Widths are set by model column 0 to 3; the last column takes the remaining space.
		mKeywordTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		mKeywordTable.setFillsViewportHeight(true);
		Librarys.setColumnWidth(mKeywordTable, 0, 50);
		Librarys.setColumnWidth(mKeywordTable, 1, 150);
		Librarys.setColumnWidth(mKeywordTable, 2, 75);
		Librarys.setColumnWidth(mKeywordTable, 3, 150);
		// Only columns 1 to 3 get KeywordRenderer, because its alignment table is indexed by
		// column minus one and has just three entries.
		mKeywordTable.getColumnModel().getColumn(1).setCellRenderer(new KeywordRenderer());
		mKeywordTable.getColumnModel().getColumn(2).setCellRenderer(new KeywordRenderer());
		mKeywordTable.getColumnModel().getColumn(3).setCellRenderer(new KeywordRenderer());
		mLeftNum.setHorizontalAlignment(JTextField.RIGHT);
		mRightNum.setHorizontalAlignment(JTextField.RIGHT);
		
		mKeywordTable.addMouseListener(new TableClick());
		// Pressing Enter in the search field runs the same search as the execute button.
		mSearchTarget.addActionListener(new ExecuteClick());
		mNextPage.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						changePageNum(1);
					}
				});
		mPrePage.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						changePageNum(-1);
					}
				});
		mExecute.addActionListener(new ExecuteClick());
		mExport.addActionListener(new ExportClick());
		
		JPanel pTop = new JPanel(new GridBagLayout());
		JPanel pSearch = new JPanel(new BorderLayout());
		pSearch.add(new JLabel("　搜尋詞："), BorderLayout.WEST);
		pSearch.add(mSearchTarget, BorderLayout.CENTER);
		pSearch.add(mExecute, BorderLayout.EAST);
		JPanel pLeftNum = new JPanel(new BorderLayout());
		pLeftNum.add(new JLabel("　左數："), BorderLayout.WEST);
		pLeftNum.add(mLeftNum, BorderLayout.CENTER);
		pLeftNum.setMinimumSize(new Dimension(150, 0));
		JPanel pRightNum = new JPanel(new BorderLayout());
		pRightNum.add(new JLabel("　右數："), BorderLayout.WEST);
		pRightNum.add(mRightNum, BorderLayout.CENTER);
		pRightNum.setMinimumSize(new Dimension(150, 0));
		// Row 0 holds the search box across six grid columns; the empty panel in column 6 has
		// weight 1, so it takes any extra width and the controls on row 1 stay packed to the left.
		pTop.add(pSearch, Librarys.makeGrid(0, 0, 6, 1, 0, 0));
		pTop.add(new JPanel(), Librarys.makeGrid(6, 0, 1, 1, 1d, 0));
		pTop.add(pLeftNum, Librarys.makeGrid(0, 1, 1, 1, 0, 0));
		pTop.add(pRightNum, Librarys.makeGrid(1, 1, 1, 1, 0, 0));
		pTop.add(mBoundList, Librarys.makeGrid(2, 1, 1, 1, 0, 0));
		pTop.add(mIsCategoryEnable, Librarys.makeGrid(3, 1, 1, 1, 0, 0));
		pTop.add(mIsStopWordsEnable, Librarys.makeGrid(4, 1, 1, 1, 0, 0));
		pTop.add(mIsEngMorphEnable, Librarys.makeGrid(5, 1, 1, 1, 0, 0));
		//****** make pBottom*****
		JPanel pBottom = new JPanel(new BorderLayout());
		JPanel pBottomRight = new JPanel(new GridLayout(1, 2));
		pBottomRight.add(mPrePage);
		pBottomRight.add(mNextPage);
		
		pBottom.add(mExport, BorderLayout.WEST);
		pBottom.add(mStatue, BorderLayout.CENTER);
		pBottom.add(pBottomRight, BorderLayout.EAST);
		this.mPanel.add(pTop, BorderLayout.NORTH);
		this.mPanel.add(spKeywordTable, BorderLayout.CENTER);
		this.mPanel.add(pBottom, BorderLayout.SOUTH);
	}
	
	/**
	 * To modify {@link #mStatue} for a string parameter.
	 * @param s a string shows at {@link #mStatue}
	 */
	private void setStatue(String s)
	{
		this.mStatue.setText(s);
	}
	
	/**
	 * Drops the results, which name files of the corpus as it was.
	 */
	public void clear()
	{
		// Every list is cleared in the same step so that the parallel lists keep equal lengths,
		// and the model is notified so that its row count is read again.
		mSearchIndex.clear();
		mLeftList.clear();
		mTarget.clear();
		mRightList.clear();
		mFileSourceList.clear();
		mColorChangeIndex.clear();
		mDisplayColor.clear();
		mPageNum = 0;
		((AbstractTableModel) mKeywordModel).fireTableDataChanged();
		setStatue(" ");
	}

	/**
	 * @param nChange number of pages to move; one page holds 10000 rows
	 */
	private void changePageNum(int nChange)
	{
		// A move is accepted only if the new page is not negative and its first index is at most
		// the hit count. With 25000 hits, pages 0, 1 and 2 are reachable, and page 3 (start 30000)
		// is refused. The table is refreshed either way.
		if(mPageNum + nChange >= 0 && (mPageNum + nChange) * mPageDisplayNum <= mTarget.size())
			mPageNum += nChange;
		((AbstractTableModel) mKeywordModel).fireTableDataChanged();
	}
	
	/**
	 * Automatically adjust the width of corresponding table column.
	 * @param column column of table
	 */
	private void autoColumnWidth(int column)
	{
		// Starts from the column's minimum width and widens it to the widest rendered cell plus
		// the intercell spacing, stopping at the column's maximum width. Only rows on the current
		// page are measured, since getRowCount is limited to the page.
		TableColumn tableColumn = mKeywordTable.getColumnModel().getColumn(column);
		int preferredWidth = tableColumn.getMinWidth();
		int maxWidth = tableColumn.getMaxWidth();
		
		for(int row = 0; row < mKeywordTable.getRowCount(); row ++)
		{
			TableCellRenderer cellRenderer = mKeywordTable.getCellRenderer(row, column);
			Component c = mKeywordTable.prepareRenderer(cellRenderer, row, column);
			int width = c.getPreferredSize().width + mKeywordTable.getIntercellSpacing().width;
			preferredWidth = Math.max( preferredWidth, width );
			
			if(preferredWidth >= maxWidth)
			{
				preferredWidth = maxWidth;
				break;
			}
		}
		
		tableColumn.setPreferredWidth( preferredWidth );
	}
	
	/**
	 * add double click listener to listen click.
	 */
	class TableClick extends MouseAdapter
	{
		@Override
		public void mousePressed(MouseEvent me)
		{
			if(me.getClickCount() == 2)
			{
				// Model column 4 shows the source file's name, so the segmented file is found by
				// resolving each entry of getSegFileList to its source file and comparing names;
				// the first match wins.
				int nColumnSource = 4;
				JTable table = (JTable) me.getSource();
				Point p = me.getPoint();
				int row = table.rowAtPoint(p);
				Object sSource = table.getValueAt(row, nColumnSource);
				ArrayList<String> mFileList = MainFrame.mCorpusFrame.getSegFileList();
				int i;
				for(i = 0; i < mFileList.size(); i ++)
				{
					File f = MainFrame.mCorpusFrame.getSourceFile(new File(mFileList.get(i)));
					if(sSource.toString().equals(f.getName()))
						break;
				}
				// If no file matched, the loop ran to the end; the method prints a message and
				// leaves the viewer unchanged.
				if(i == mFileList.size())
				{
					System.out.println("KeywordView Error[155]: not in file list");
					return;
				}
				File tmp = new File(mFileList.get(i));
				// Reloads the viewer on every click, since another tab may have shown another file.
				MainFrame.mFileViewer.setFile(tmp, MainFrame.mCorpusFrame.getSourceFile(tmp));
				// A category tag is appended as "[name]", so text from the first "[" on is cut
				// before the word is handed to the viewer.
				// The row is on the current page; the lists hold every page.
				int index = mPageNum * mPageDisplayNum + row;
				String s = mTarget.get(index);
				if(s.indexOf("[") > -1)
					s = s.substring(0, s.indexOf("["));
				// The viewer gets both the word and the hit's ordinal within the file, which was
				// counted the same way in ExecuteClick.
				MainFrame.mFileViewer.setSearchTarget(s);
				MainFrame.mFileViewer.setSearchIndex(mSearchIndex.get(index));
				// The right pane switches to tab 3 only after the viewer has been given the file,
				// the word and the index.
				MainFrame.setRightTabView(3);
			}
			
			return;
		}
	}
	
	/**
	 * Set display attribute in table.
	 */
	class KeywordTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;
		/**
		 * These five headers fix the column count, and getValueAt, getColumnClass and the renderer
		 * all rely on the same five positions.
		 */
		private final String[] s = {"#", "左方出現詞", "關鍵詞", "右方出現詞", "來源文章"};

		@Override
		public String getColumnName(int col)
		{
			return s[col];
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		@Override
		public int getColumnCount()
		{
			return s.length;
		}

		@Override
		public int getRowCount()
		{
			// Every page shows 10000 rows except the last one. With 25000 hits, page 2 shows 25000
			// - 20000 = 5000 rows.
			if(mTarget.size() < mPageNum * mPageDisplayNum + mPageDisplayNum)
				return mTarget.size() - mPageNum * mPageDisplayNum;
			else
				return mPageDisplayNum;
		}
		
		@Override
		public Class<?> getColumnClass(int column)
		{
			Class<?>[] returnVal = { Integer.class, String.class, String.class, String.class, String.class };
			return returnVal[column];
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			int convertIndex = mPageNum * mPageDisplayNum + rowIndex;
			switch(columnIndex)
			{
				case 0:
					// Numbers are 1-based and count across all pages, so row 0 of page 1 shows
					// 10001.
					return convertIndex + 1;
				case 1:
					return mLeftList.get(convertIndex);
				case 2:
					return mTarget.get(convertIndex);
				case 3:
					return mRightList.get(convertIndex);
				case 4:
					//**return real source file name**//
					return MainFrame.mCorpusFrame.getSourceFile(new File(mFileSourceList.get(convertIndex))).getName();
				default:
					return null;
			}
		}
	}
	
	/**
	 * Change font color
	 */
	class KeywordRenderer extends DefaultTableCellRenderer
	{
		final int nLeft = 1;
		final int nSearchTargetCol = 2;
		final int nRight = 3;
		/**
		 * Left context is right-aligned, the keyword centred and the right context left-aligned,
		 * so that each keyword sits next to its surrounding words.
		 */
		final int[] align = {JLabel.RIGHT, JLabel.CENTER, JLabel.LEFT};
		
		public KeywordRenderer()
		{
			super();
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			//get original component and modify it//
			Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			// Columns can be dragged to other places, so the model column is the one that counts.
			col = table.convertColumnIndexToModel(col);
			if(col == nSearchTargetCol)
			{
				// The row passed in is the table's row on the current page, so the page offset is
				// added to reach the hit's index in the lists.
				int convertIndex = mPageNum * mPageDisplayNum + row;
				Color c = getColor(convertIndex, isSelected);
				cell.setForeground(c);
				cell.setForeground(mDisplayColor.get(value));
			}
			else if(col == nLeft || col == nRight)
			{
				// Each display key found in the context is wrapped in a coloured span. For
				// example, Color(255, 127, 39) is formatted as "#ff7f27". Keys are tried in
				// HashMap order.
				String contexts = ((String) value).trim();
				for(String s : mDisplayColor.keySet())
				{
					if(contexts.contains(s))
					{
						Color c = mDisplayColor.get(s);
						String color = String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
						contexts = contexts.replace(s, "<span style = \"color:"+ color + "\">" + s +"</span>");
					}
				}
				// The text is wrapped in html so that the label renders the spans; setValue
				// replaces the plain text the superclass set.
				String s = "<html><p style = \"padding-top:-1\">" + contexts + "</p></html>";
				setValue(s);
			}
			
			setHorizontalAlignment(align[col - 1]);
			
			return cell;
		}
	}
	
	/**
	 * Get color of parameter {@literal row}.
	 * @param row which row
	 * @param isSelected selected or not
	 * @return a Color for setting font color
	 */
	private Color getColor(int row, boolean isSelected)
	{
		// With no blocks recorded there is no colouring, and black is returned. Otherwise the loop
		// counts how many block ends the row has reached. With [3, 5], row 4 passes 3 but not 5,
		// so colorFlag is 1.
		if(mColorChangeIndex.isEmpty())
			return Color.BLACK;
		int colorFlag = 0;
		while(row >= mColorChangeIndex.get(colorFlag))
			colorFlag ++;
		// The block number is taken modulo nine, so the colours repeat after nine targets.
		if(isSelected)
			return selectedColor[colorFlag % defaultColor.length];
		else
			return defaultColor[colorFlag % defaultColor.length];
	}

	/**
	 * Listen whether search button is clicked.
	 */
	class ExecuteClick implements ActionListener
	{

		/**
		 * Search target string and display at the scroll pane on the class {@link KeywordView}.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			String searchText = mSearchTarget.getText().trim();
			ArrayList<ArrayList<String>> searchTextParse = new ArrayList<ArrayList<String>>();
			ArrayList<String> searchTargets = new ArrayList<String>();
			boolean isStopWordsEnable = mIsStopWordsEnable.isSelected();
			boolean isCategoryEnable = mIsCategoryEnable.isSelected();
			boolean isEngMorphEnable = mIsEngMorphEnable.isSelected();
			int nSearchTargetsLength = 1;
			int leftNum = 0;
			int rightNum = 0;
			
			// An empty search or an unparsable left or right number shows an error and returns
			// before clear(), so the previous results stay on screen.
			if(searchText.isEmpty())
			{
				Librarys.errorMessageBox(mPanel, "請輸入搜尋目標", "錯誤");
				return;
			}
			try
			{
				leftNum = Integer.parseInt(mLeftNum.getText());
				rightNum = Integer.parseInt(mRightNum.getText());
			}
			catch(Exception e1)
			{
				Librarys.errorMessageBox(mPanel, "請輸入左右數", "錯誤");
				return;
			}
			// Each inner list is one search target's words, and it is joined with single spaces to
			// match the segmented text.
			searchTextParse = Librarys.splitSearchWords(searchText);
			LinkedHashMap<String, ArrayList<String>> morphMap = MainFrame.mEngSameWordDiffTense.getEngMorphMap();			
			for(ArrayList<String> tagList : searchTextParse)
			{
				nSearchTargetsLength = tagList.size();
				
//				此配後文category設定改變
//				更改searchTxt為目前搜料詞的詞素陣列，將目前搜料詞設為tmpList此一陣列內的第一個Element
				String searchTxt = String.join(" ", tagList);
				// Each word position that names a category replaces every string built so far with
				// one copy per category member, which gives all combinations. For example, "A B",
				// where A has x and y and B has p and q, becomes x p, x q, y p and y q. When stop
				// words are enabled, combinations containing a stop word are dropped.
				if(isCategoryEnable)
				{
//					搜尋目標拆詞成別(ex:"大 雨" 拆成 "大" 和 "雨")存在tmpList此一ArrayList內
//					"大Adj 雨N" == 使用者搜尋目標的拆詞，"大Adj"、"雨N" == 存起來的
					ArrayList<String> tmpList = new ArrayList<String>();
					tmpList.add(searchTxt);
					
//					建立同類詞檔時產生的搜尋目標內的詞素個數(Ex:搜尋目標為"大 雨"，建立同類詞檔時產生"大Adj 雨N"一個詞的種類但是有兩個詞素" 大"和"雨"
					
					for(int i = 0; i< nSearchTargetsLength;i++ )
					{
//						此用法為檢查tagList.get(i)(目前搜尋目標的詞素陣列內的第i個Element)
//						是否為同類詞檔案內任一詞別名稱，Ex:猜測傳入之參數i 是詞別"大"的詞素
//						測試"大"這個詞素是否為"大"這個詞別名稱
						if(isCategoryName(tagList.get(i)))
						{
//							取得"大"這個詞別是指同類詞檔內的哪些詞素(ex:存在category陣列內)
							String[] categoryList = getCategoryList(tagList.get(i));
							ArrayList<String> tmpList2 = new ArrayList<String>();
//							搜尋同類詞檔案各詞別內的各詞素(外圈迴圈)，測試是否有存在於目前搜尋目標的拆詞
							for(String s : tmpList)
							{
								String[] tmp = s.split(" ");
//								內圈迴圈為
//									將詞素集合中其他非同類詞檔案內詞別的詞素橫向移開，並將原詞別- 該位置的詞素更改為該詞別名下目前領的詞素
//									若移動、更改詞素後的詞素陣列不存在於停用詞檔時，將移動、更改詞素後的詞素陣列儲存在另一個ArrayList
//								最終產生tmpList2(此詞素集合儲存所有和原始搜尋目標有相同詞別但是不同詞素的詞素集合
								for(String categoryWord : categoryList)
								{
									// Reusing tmp for each member works because String.join copies
									// its current contents into toAdd straight away.
									tmp[i] = categoryWord;
									String toAdd = String.join(" ", tmp);
									if(!isStopWordsEnable || !isIncludeStopWords(toAdd))
										tmpList2.add(toAdd);
								}
							}
//							將含有不同詞素的詞素陣列儲存集合，指派給儲存原始搜尋目標的ArrayList，舊原始搜尋目標的ArrayList會被Garbage Collection機制所刪除
							tmpList = tmpList2;
						}
					}
					searchTargets.addAll(tmpList);
				}
				else
				{
					searchTargets.add(searchTxt);
				}
				// The word-form map is looked up with the joined group text, not with its category
				// expansions, and only forms not already among the targets are added.
				if (isEngMorphEnable) {
					ArrayList<String> words=morphMap.get(searchTxt);
					if(words!=null){
						words.forEach(word ->{
							if (searchTargets.contains(word)==false) {
								searchTargets.add(word);
							}
						});		
					}
				}
			}
			
			//Add search result
			clear();
			
			// colorFlag walks through the nine default colours, one for each target that adds
			// hits.
			int colorFlag = 0;
			ArrayList<String> mFileList = MainFrame.mCorpusFrame.getSegFileList();
			for(String searchTarget : searchTargets)
			{
				// The word count comes from each target itself, because category members and word
				// forms may have a different number of words than the typed group.
				nSearchTargetsLength = searchTarget.split(" ").length;
				String displaySearchTarget = makeCategoryTag(searchTarget);
				// Word forms and targets added without category expansion have not been checked
				// for stop words yet, so each target is checked here before the scan.
				if(isIncludeStopWords(searchTarget) && isStopWordsEnable)
				{
					continue;
				}
				else
				{
					for(int i = 0; i < mFileList.size(); i++)
					{
						File jtFile = new File(mFileList.get(i));
						String sFileContent = Librarys.getFileToString(jtFile);
						String[][] sAllSeg = null;
						int nBound = mBoundList.getSelectedIndex();
						
						// Each row of sAllSeg is one segment of words at the chosen bound, and the
						// matching below never joins words across two segments.
						sAllSeg = Librarys.getSegmentWords(sFileContent, nBound);
						
						// Counts the hits through the whole file, as the viewer does. That count is
						// what the viewer receives as the search index.
						int fileIndex = 0;
						for(int k = 0; k < sAllSeg.length; k++)
						{
							for(int j = 0; j < sAllSeg[k].length; j++)
							{
								String tSeg = sAllSeg[k][j];
								// Joins the next n - 1 words onto word j. Near the end of a
								// segment fewer words fit, so the string is shorter and cannot
								// equal the target.
								for(int l = 1; l < nSearchTargetsLength; l++)
								{
									if(j + l < sAllSeg[k].length)
										tSeg += " " + sAllSeg[k][j + l];
								}
								
								if(tSeg.equals(searchTarget))
								{
									// Prepends up to leftNum earlier words from the same segment,
									// keeping their order. With j = 1 and leftNum = 2, only word 0
									// is taken. A value of zero or less leaves the context empty.
									String left = "";
									for(int l = 0; l < leftNum; l ++)
									{
										if(l < j)
											left  = makeCategoryTag(sAllSeg[k][j - l - 1]) + " " + left;
									}
									String right = "";
									for(int l = 0; l < rightNum; l ++)
									{
										// The right context begins after the last matched word,
										// which is why the target's word count is added.
										int tIndex = l + j + nSearchTargetsLength;
										if(tIndex < sAllSeg[k].length)
											right += " " + makeCategoryTag(sAllSeg[k][tIndex]);
									}
									// fileIndex starts again at zero for each file and each
									// target, and counts hits across all segments of that file.
									mSearchIndex.add(fileIndex ++);
									mLeftList.add(left);
									mTarget.add(displaySearchTarget);
									mRightList.add(right);
									mFileSourceList.add(jtFile.getName());
								}
							}
						}
					}
					// A block end and a colour are recorded only when this target added hits, or
					// when no block exists yet. For example, A with 3 hits, B with 0 and C with 2
					// give [3, 5]: A gets colour 0, C gets colour 1 and B gets none.
					if((mColorChangeIndex.size()>0 && mColorChangeIndex.get(mColorChangeIndex.size() -1)!=mLeftList.size()) || mColorChangeIndex.size()==0 ){
						mColorChangeIndex.add(mLeftList.size());
					mDisplayColor.put(displaySearchTarget, defaultColor[colorFlag]);
					colorFlag = (colorFlag + 1) % defaultColor.length;
					}
				}				
			}
			// A new search always opens on the first page.
			mPageNum = 0;
			((AbstractTableModel) mKeywordModel).fireTableDataChanged();
			setStatue("搜尋到" + mLeftList.size() + "筆結果");
			// The context and keyword columns are sized from the rows on the first page, and the
			// keyword column is kept at least 54 pixels wide.
			for(int i = 1; i <= 3; i++)
			{
				autoColumnWidth(i);
			}
			if(mKeywordTable.getColumnModel().getColumn(2).getPreferredWidth() < 54)
				mKeywordTable.getColumnModel().getColumn(2).setPreferredWidth(54);
		}
		
		/**
		 * If one is a stop word, whole is stop word.
		 * @param s String to search
		 * @return is stop word or not
		 */
		private boolean isIncludeStopWords(String s)
		{
			// A phrase counts as a stop word if any one of its space-separated words is in the
			// stop-word list.
			String[] list = s.split(" ");
			for(String ss : list)
			{
				if(isInStopWords(ss))
					return true;
			}
			return false;
		}
		
		private boolean isInStopWords(String s)
		{
			return MainFrame.mStopWords.isExist(s);
		}
		
		private boolean isCategoryName(String searchText)
		{
			// Compares exact names with every category in list order.
			ArrayList<Category> mCategory = MainFrame.mCategoryList.getCategoryList();
			for(Category c : mCategory)
			{
				if(c.getName().equals(searchText))
					return true;
			}
			
			return false;
		}
		
		private String[] getCategoryList(String searchText)
		{
			ArrayList<Category> mCategory = MainFrame.mCategoryList.getCategoryList();
			for(Category c : mCategory)
			{
				if(c.getName().equals(searchText))
				{
					// The code expects the category string to be bracketed and comma-space
					// separated; for example, "[a, b]" gives {"a", "b"}. A name that matches no
					// category gives back just itself.
					String s = c.getCategoryString();
					s = s.substring(1, s.length() - 1);
					return s.split(", ");
				}
			}
			return new String[] {searchText};
		}
		
		private String makeCategoryTag(String s)
		{
			// Tags are added only while the category box is checked, so the same text can be
			// displayed differently depending on that box.
			if(!mIsCategoryEnable.isSelected())
				return s;
			ArrayList<Category> mCategory = MainFrame.mCategoryList.getCategoryList();
			String[] seg = s.split(" ");
			for(int i = 0; i < seg.length; i++)
			{
				for(Category c : mCategory)
				{
					// Appends "[name]" to a word found in a category; TableClick later cuts the
					// text from the first "[" before passing the word to the viewer.
					if(c.isExist(new CategoryWord(seg[i])))
						seg[i] = seg[i] + "[" + c.getName() + "]";
				}
			}
			return String.join(" ", seg);
		}
	}

	class ExportClick implements ActionListener
	{
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Exports every hit across all pages, not only the page shown. The last field is the
			// source File's string form, its path, where the table shows only the file name.
			ArrayList<String> sExportArr = new ArrayList<String>();
			
			sExportArr.add("#\t左方出現詞\t關鍵詞\t右方出現詞\t來源文章");
			for(int i = 0; i < mTarget.size(); i++)
			{
				String sExport = String.format("%d\t%s\t%s\t%s\t%s", 
						(i + 1), 
						mLeftList.get(i), 
						mTarget.get(i),
						mRightList.get(i),
						MainFrame.mCorpusFrame.getSourceFile(new File(mFileSourceList.get(i))));
				sExportArr.add(sExport);
			}
			
			Librarys.dataExport(mPanel, sExportArr);
		}
		
	}
	
	/**
	 * Modify numbers of line if result is sorted.
	 */
	class MyRowSorterListener implements RowSorterListener
	{

		@Override
		public void sorterChanged(RowSorterEvent e)
		{
			// Writes 1 to n into column 0 in the table's current view order.
			for(int i = 0; i < mKeywordTable.getRowCount(); i++)
				mKeywordTable.setValueAt(i + 1, i, 0);
		}
	}

}
