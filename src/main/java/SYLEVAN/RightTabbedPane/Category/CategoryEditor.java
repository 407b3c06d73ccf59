/*
 * Edits one synonym category in a reusable dialog. show fills the name field and the word area
 * from a Category; Complete or Cancel then closes the window by dispatching a closing event. The
 * window listener writes the result only if isComplete was set, rebuilding the category from the
 * text and storing it through CategoryList.setCategory. Words already found in another category
 * are filtered out and listed through CategoryConflictInfo. A focus listener checks the name for
 * being empty or taken, and the word area accepts text dropped from the term-frequency tables.
 */
package SYLEVAN.RightTabbedPane.Category;

import SYLEVAN.Librarys;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * One instance is reused for every add and edit. show resets the visible fields, but repeatWords,
 * isNameExist and isNameEmpty keep their values until they are overwritten.
 */
public class CategoryEditor {
	/** 編輯同義詞類別的視窗框架 */
	private final JDialog editorFrame;
	/** 編輯同義詞類別的面板 */ 
	private final JPanel mPanel;
	/** 名稱標籤 (標籤文字為「類別標籤」) */
	private final JLabel nameLabel;
	/** 字彙標籤 (標籤文字為「同類詞集合」)*/
	private final JLabel wordLabel;
	/** 類別標籤警告標籤 */
	private final JLabel categoryNameAlertLabel;
	/** 類別標籤編輯欄 */
	private final JTextField categoryNameField;
	/** 同義詞類別編輯欄 */
	protected JTextArea categoryWordsField;
	/** 顯示同義詞類別 */
	protected JList<String> categoryWordList;
	/** 完成按鈕 */
	private final JButton mbComplete;
	/** 取消按鈕 */
	private final JButton mbCancel;
	/** 按鈕監聽器 */
	private final ActionListener mButtonListener;
	/** 編輯前的同義詞類別資料 */
	private Category paramCategory;
	/** 編輯後的同義詞類別資料 */
	private Category edittedCategory;
	/** 同義詞類別列表 */
	private final CategoryList mCategoryList;
	/** 輸出重複同義詞資訊 */
	private final CategoryConflictInfo cci;
	/** 同義詞類別編輯欄的捲軸面板 */
	private final JScrollPane mScrollPane;
	
	/** 暫存類別修改前的類別標籤，方便比對修改前後類別標籤內容是否相同 */
	private String tempName;
	/** 關閉視窗時是否寫入編輯結果 */
	private boolean isComplete;
	/** 類別標籤是否已存在同義詞類別中 */
	private boolean isNameExist;
	/** 類別標籤是否為空 */
	private boolean isNameEmpty;
	
	/** 重複詞集合 */  
	protected ArrayList<String> repeatWords;

	/**
	 * 編輯同義詞類別(Category)的編輯器，使用對話框來當作容器方便實作
	 * @param cL 同義詞類別列表(CategoryList)
	 * @param cci 重複同義詞資訊(CategoryConflictInfo)
	 * @param mFrame 主UI
	 */
	public CategoryEditor(CategoryList cL, CategoryConflictInfo cci, JFrame mFrame) 
	{
		// The title set here is replaced by show each time the dialog opens.
		editorFrame = new JDialog(mFrame, "新增同類詞");	      
		mPanel = new JPanel();          	  
    	this.cci = cci;
		
		categoryNameAlertLabel = new JLabel(" ");
		nameLabel = new JLabel("  類別標籤");
		wordLabel = new JLabel("  同類詞集合");
		
		mbComplete = new JButton("完成");
		mbCancel = new JButton("取消");
		mButtonListener = new ButtonListener();
		categoryNameField = new JTextField("");
		categoryWordsField = new JTextArea("");
		mScrollPane = new JScrollPane(categoryWordsField);
		
		isComplete = false;
		// An empty placeholder until show supplies the category being edited.
		paramCategory = new Category();	
		mCategoryList = cL;		  
		repeatWords = new ArrayList<String>();
		tempName = ""; 
		
		// Layout and listeners use the components created above, so these calls must stay after
		// them.
		setAttribute();
		addListener();
	}
	
	/** 加入所有監聽器 */
	private void addListener(){
		mbComplete.addActionListener(mButtonListener);
		mbCancel.addActionListener(mButtonListener);	  
		categoryNameField.addFocusListener(new CategoryNameCheckListener());
		categoryNameField.addActionListener(new NameFieldEnterClick());
	}
		
	/** 設定此 Editor 的各種屬性，例如位置、尺寸、子面板、視窗框架等等 */
	private void setAttribute(){    
	  editorFrame.setSize(360, 480);    
	  // Closing only hides the dialog, so the same instance and its components are used again by
	  // the next show.
	  editorFrame.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE); 
	  editorFrame.setLocationRelativeTo(null);             	  
      editorFrame.addWindowListener(new EdtiorFrameListener());
		
      categoryNameAlertLabel.setFont(new Font("微軟正黑體", Font.BOLD, 16));
      categoryNameAlertLabel.setForeground(Color.RED);
	  // The custom handler makes dropped words append to the area instead of replacing its
	  // selection.
	  categoryWordsField.setTransferHandler(new TextAreaTransferHandler());
	
	  mPanel.setLayout(new GridBagLayout());
	  mPanel.setPreferredSize(new Dimension(editorFrame.getWidth(), editorFrame.getHeight()));
	  mPanel.add(nameLabel, Librarys.makeGrid(0, 0, 1, 1, 1, 0));
	  mPanel.add(categoryNameField, Librarys.makeGrid(1, 0, 5, 1, 20, 1));
	  mPanel.add(mbComplete, Librarys.makeGrid(6, 0, 1, 1, 1, 0));
	  mPanel.add(wordLabel, Librarys.makeGrid(0, 1, 1, 1, 1, 1));
	  mPanel.add(categoryNameAlertLabel, Librarys.makeGrid(1, 1, 5, 1, 20, 1));	  	  
      mPanel.add(mbCancel, Librarys.makeGrid(6, 1, 1, 1, 1, 1));	
      mPanel.add(mScrollPane, Librarys.makeGrid(0, 3, 7, 100, 1, 100));

	  editorFrame.add(mPanel);
	  editorFrame.setAlwaysOnTop(true);
	}
	
	/** 顯示編輯器，此編輯器會依據傳進來的 Category 直接在 JTextField 或 JTextArea 上作更新，關閉視窗後才正式寫入同義詞類別列表
	 * @param category     目前所選取要編輯的Category
	 * @param isEditMode   是否為編輯狀態
	 */
	public void show(Category category, boolean isEditMode){
		if(isEditMode){
			editorFrame.setTitle("編輯同類詞");
		} else{
			editorFrame.setTitle("新增同類詞");
		}	    
	    // The position is fetched from the list on every show, so wherever the user last moved the
	    // dialog is not kept.
	    editorFrame.setLocation(mCategoryList.getEditorFrameDefaultLocation());	    
	    editorFrame.setVisible(true);
	    // The original category is kept as paramCategory; createNewCategory compares the rebuilt
	    // category against it and reuses its CategoryWord objects for words that remain.
	    paramCategory = category;  	    
	    categoryNameField.setText(paramCategory.toString()); 	    
	    isComplete = false;
	    
	    // Each word goes on its own line, for example "a\nb\n", which is the line format
	    // createNewCategory splits back apart.
	    String sTextArea = ""; 
		ArrayList<CategoryWord> tempArrayList = paramCategory.getCategoryWordsArrayList();
	    for(CategoryWord c : tempArrayList){
	    	sTextArea += c.toString() + "\n";   
	    }
	    categoryWordsField.setText(sTextArea);
      // Clears any warning left from a previous opening; isNameEmpty and isNameExist are not reset
      // here and change only when the name field loses focus.
      categoryNameAlertLabel.setText("");	
      nameLabel.transferFocus();
      // The list's buttons stay disabled while the editor is open; windowClosing re-enables them
      // after both Complete and Cancel.
      mCategoryList.setButtonsEnable(false);
	}
	
    /** 實際執行同義詞(Category)的修改，
     * 將已存在於其他類別的詞列為重複詞並過濾後，存入同義詞類別列表  
     */
	private void createNewCategory(){
    	// Cleared on every save, so showConflict lists only this save's duplicates.
    	repeatWords.clear();
		
		String sName = categoryNameField.getText();
		// Trimming the whole text drops blank leading and trailing lines. Splitting on \n or \r
		// separately turns a \r\n break into an empty element, which the second loop skips; for
		// example, "a\r\nb" gives "a", "", "b".
		String[] sWords = categoryWordsField.getText().trim().split("[\n\r]");
		edittedCategory = new Category(sName);
		
		for(int i=0; i < sWords.length; i++){
			// Each word is trimmed first, so a line of spaces is skipped like an empty one and a
			// padded word matches its entry.
			sWords[i] = sWords[i].trim();
			// A word reported as existing for this name goes to repeatWords and is blanked, so the
			// second loop leaves it out.
			if(mCategoryList.categoryWordIsExist(sWords[i], sName)){
				repeatWords.add(sWords[i]);
				sWords[i] = "";
			}
		} 				
    	// Empty entries and words already added are skipped, so a word typed twice is kept once. A
    	// word that was in the original category reuses its CategoryWord; any other word gets a
    	// new one.
    	for(String s : sWords){
    		if(s.equals("")) continue;      		
			int index = paramCategory.indexOf(s);
			CategoryWord cWords = new CategoryWord(s);
			if(edittedCategory.isExist(cWords)){
				continue;			
			}else{
				if(index == -1){
					edittedCategory.addWords(cWords);
				}else{
					edittedCategory.addWords(paramCategory.getCategoryWord(index));
				}				
			}
    	}		
		// When the rebuilt category equals the original, nothing is stored and the duplicate list
		// is not shown either.
		if(edittedCategory.equals(paramCategory)){
			return;
		}
		// In edit mode a name taken by another category overwrites that category, as the user
		// confirmed, so it goes and the edited slot takes the name.
		if(mCategoryList.editingIndex != -1){
			for(int i = 0; i < mCategoryList.mCategory.size(); i++){
				if(i != mCategoryList.editingIndex && mCategoryList.mCategory.get(i).toString().equals(edittedCategory.toString())){
					mCategoryList.mCategory.remove(i);
					// Removing an entry before the edited slot shifts that slot down by one; for
					// example, editing index 3 and removing index 1 leaves the edited category at
					// 2.
					if(i < mCategoryList.editingIndex) mCategoryList.editingIndex--;
					break;
				}
			}
		}
		mCategoryList.setCategory(edittedCategory);	
		showConflict();
	}
	
	/** 列出目前重複的同義詞 */
	private void showConflict(){
		// The conflict window appears only when at least one word was filtered out.
		if(repeatWords.isEmpty()) return;		 
		String s = "";    	
		for(String ss : repeatWords){
			s += ss + "\n";
		}		
		cci.show(s);       
	}
	
	/**
	 * 判斷類別標籤的修改是否合法且無重複的 FocusListener
	 */
	class CategoryNameCheckListener implements FocusListener{
		@Override
		public void focusGained(FocusEvent arg0) {
		}

		@Override
		public void focusLost(FocusEvent arg0) {  			
			// The field is written back trimmed, so after leaving it the name shows no outer
			// spaces.
			String _categoryName = categoryNameField.getText().trim();
			categoryNameField.setText(_categoryName);
			isNameExist = mCategoryList.categoryNameIsExist(_categoryName);
			isNameEmpty = _categoryName.isEmpty();			
			if(isNameEmpty){
				categoryNameAlertLabel.setText("同類詞名稱不應為空");
				// The caret listener clears the warning as soon as the text differs from tempName.
				categoryNameField.addCaretListener(new NameCaretListener());
			} else if(isNameExist && !paramCategory.toString().equals(categoryNameField.getText().trim())){
				categoryNameAlertLabel.setText("同類詞名稱已經被使用");
				categoryNameField.setForeground(Color.RED);
				categoryNameField.addCaretListener(new NameCaretListener());
			} else{
				isNameEmpty = false;
				categoryNameAlertLabel.setText("");
			}
			// Records the checked name so NameCaretListener can detect later edits.
			tempName = _categoryName;
		}		
	}
	
	/**
	 * 類別標籤編輯欄按下 Enter 後，將焦點移到取消按鈕之後的元件
	 */
	class NameFieldEnterClick implements ActionListener{
      	@Override
		public void actionPerformed(ActionEvent arg0){
			// Enter moves focus past Cancel instead of pressing a button; leaving the field this
			// way still runs the name check.
			mbCancel.transferFocus();		
	    }
	}
	
	/**
	 * mbComplete 問題通知與按鈕動作反映
	 */
	class ButtonListener implements ActionListener{
	    @Override
	    public void actionPerformed(ActionEvent e){
	      // Complete runs three checks in order: the empty-name flag, then blank words or a blank
	      // name, then confirmation for overwriting a taken name. Any failed check returns with
	      // the dialog still open.
	      if(e.getSource() == mbComplete){
	        if(isNameEmpty){
	          JOptionPane.showMessageDialog(null, "同類詞名稱不可為空", "SYLEVAN", JOptionPane.WARNING_MESSAGE);
	          return;
	        }
	        // Removing all whitespace tests whether any word text remains; for example, " \n\t"
	        // counts as empty.
	        if(categoryWordsField.getText().replaceAll("[\\s\\t\\n]+", "").isEmpty() || categoryNameField.getText().trim().isEmpty()){
	          JOptionPane.showMessageDialog(null, "同類詞字彙不可為空", "SYLEVAN", JOptionPane.WARNING_MESSAGE);
	          isComplete = false;
	          return;
	        }  
	        //類別標籤已被使用時，詢問是否覆蓋原有類別
	        if(isNameExist && !paramCategory.toString().equals(categoryNameField.getText().trim())){ 		  
	        	int isOverride = JOptionPane.showConfirmDialog(null, "將會覆蓋原有的同義詞類別\n確定要繼續嗎?" , "SYLEVAN", JOptionPane.OK_CANCEL_OPTION);    
	        	// Only OK proceeds; cancel or closing the confirm box aborts.
	        	if(isOverride != JOptionPane.OK_OPTION){
		          isComplete = false;
		          return;        		
	        	}
	        }
	        isComplete = true;
	      }
	      else {
	        // The only other source is Cancel, which closes without saving.
	        isComplete = false;
	      }	      
	      // Closing goes through a WINDOW_CLOSING event so the window listener performs the save,
	      // after which the dialog's HIDE_ON_CLOSE hides it.
	      editorFrame.dispatchEvent(new WindowEvent(editorFrame, WindowEvent.WINDOW_CLOSING));
	    }
	}	
	
	/**
	 * CategoryEditor 視窗監聽器，當視窗關閉時寫入編輯結果並回復按鈕狀態
	 */
	class EdtiorFrameListener implements WindowListener{

		@Override
		public void windowActivated(WindowEvent arg0) {
		}

		@Override
		public void windowClosed(WindowEvent arg0) {
		}

		@Override
		public void windowClosing(WindowEvent arg0) {
			// The title-bar close button also arrives here; since show resets isComplete to false,
			// that path discards the edits.
			if(isComplete) createNewCategory();
			// Reset only after the save, because createNewCategory reads editingIndex.
			mCategoryList.editingIndex = -1;
			mCategoryList.setButtonsEnable(true);
		}

		@Override
		public void windowDeactivated(WindowEvent arg0) {
			
		}

		@Override
		public void windowDeiconified(WindowEvent arg0) {
			
		}

		@Override
		public void windowIconified(WindowEvent arg0) {
			
		}

		@Override
		public void windowOpened(WindowEvent arg0) {
			
		}		
	}
	
	/**
	 * 及時更新 caretUpdate()，如果類別標籤改變則將警告標籤的內容更新
	 */
	class NameCaretListener implements CaretListener{
		@Override
	    public void caretUpdate(CaretEvent e){
	      // The raw text is compared with tempName, the trimmed name recorded on focus loss. Once
	      // they differ, the colour and warning are reset and the listener at index 0 of
	      // getCaretListeners is removed.
	      String _categoryName = categoryNameField.getText();
	      if(!_categoryName.equals(tempName)){
	    	  categoryNameField.setForeground(Color.BLACK);
	    	  categoryNameAlertLabel.setText("");
	          CaretListener[] c = categoryNameField.getCaretListeners();
	          categoryNameField.removeCaretListener(c[0]);
	      }				
	    }
	}   
	
	/**
	 * categoryWordsField 自訂義的的 TransferHandler
	 */
	class TextAreaTransferHandler extends TransferHandler{
		private static final long serialVersionUID = 7616773024588956512L;
		private String dragedData = "";
		
		public TextAreaTransferHandler(){}
		
		@Override
		public boolean canImport(TransferSupport sup){
			// Only drops are accepted, so pasting through this handler is refused; the dropped
			// data must also offer the string flavor.
			if(!sup.isDrop()){
				return false;
			}
			
			return sup.isDataFlavorSupported(DataFlavor.stringFlavor);
		}
		
		@Override
		public boolean importData(TransferSupport sup){
			try{
                dragedData =
                   (String)sup.getTransferable().
                       getTransferData(DataFlavor.stringFlavor);
            }catch(UnsupportedFlavorException e){
                return false;
            }catch(IOException e){
                return false;
            }
			// If the first line contains [TermFreqTable], that line is dropped. For example,
			// "[TermFreqTable]\nfoo\n" appends "foo\n". Dropped text always goes at the end, not
			// at the caret, on a line of its own.
			int firstLinelength = dragedData.indexOf('\n');
			String words = categoryWordsField.getText();
			// An empty area gets no leading newline; for example, "a" plus a dropped "b\n" gives
			// "a\nb\n".
			if(!words.isEmpty() && !words.endsWith("\n")) words += "\n";
			// 第一行含有 [TermFreqTable] 標頭時略過該行
			if(firstLinelength >= 0 && dragedData.substring(0, firstLinelength).contains("[TermFreqTable]")){
				categoryWordsField.setText(words + dragedData.substring(firstLinelength + 1));
			} else {
				categoryWordsField.setText(words + dragedData);
			}
			return true;
		}
		
	    @Override
	    public int getSourceActions(JComponent c){
	      return COPY;
	    }

	    @Override
	    public Transferable createTransferable(JComponent c) {
	        // Dragging out of the area exports only the selected text, and exportDone leaves the
	        // area unchanged, matching the copy-only action.
	        return new StringSelection(((JTextArea) c).getSelectedText());
	    }

	    @Override
	    public void exportDone(JComponent c, Transferable t,
	            int action){}
	}
	
}
