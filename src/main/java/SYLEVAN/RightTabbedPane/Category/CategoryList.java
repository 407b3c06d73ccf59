/*
 * Keeps the list of categories (each a name with words and per-item selection states) and shows it
 * in a JavaFX tree table embedded in a Swing panel, with buttons to add, edit, delete, import and
 * export. The editor sends changes back through setCategory, which uses editingIndex to choose
 * between replacing the category being edited and merging in a new one. After each change,
 * setCategoryTableWithoutUpdate drops categories left without words, stamps categoryTimeStamp and
 * resets editingIndex. getCategoryList returns a filtered copy of the checked items and rebuilds
 * it only when that timestamp has moved; onClose and onLoad save and restore the list as
 * tab-separated lines.
 */
package SYLEVAN.RightTabbedPane.Category;

import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryRoot;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;

import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CategoryList{


    private final JPanel mPanel;
    private final JFXPanel jfxPanel;

    private final JSylevanButton bAdd;
    private final JSylevanButton bEdit;
    private final JSylevanButton bDelete;
    private final JSylevanButton bImport;
    private final JSylevanButton bExport;


    private final CategoryEditor cEditor;
    private final CategoryFileManager cFileManager;
    private final CategoryTreeTableView mCategoryTreeTableView;
    private final CategoryRoot mCategoryRoot;

    /**
     * Index in mCategory of the category open in the editor, or -1 when the editor is adding a new
     * one; the table refresh methods reset it to -1 after every save.
     */
    protected int editingIndex;
    protected int editingID;

    /**
     * Next category ID to hand out; it only ever increments, and clear does not reset it, so IDs
     * keep rising across deletes and reloads.
     */
    private int IDSerial;
    /**
     * Replaced or updated whenever the list changes; getCategoryList compares it to cloneTimeStamp
     * to tell whether its cached copy is stale.
     */
    private Timestamp categoryTimeStamp;
    private Timestamp cloneTimeStamp;

    /**
     * Column indexes of the tree table; setCategoryFlag reacts only to edits in CHECKBOX_COL.
     */
    public static final int LINE_NUMBER_COL = 0;
    public static final int CHECKBOX_COL = 1;
    public static final int CATEGORY_COL = 2;
    public static final int WORD_COL = 3;
    public static final int SOURCE_COL = 4;
    public static final int ID_COL = 5;

    /**
     * Key under which onClose saves this list's state and under which onLoad looks for the state
     * file.
     */
    public static final String WindowKey = "Category";
    /**
     * State tokens written by onClose and matched by onLoad; word entries only ever use selected
     * or no_selected.
     */
    private final String selected = "selected";
    private final String half_selected = "half_selected";
    private final String no_selected = "no_selected";

    /**
     * The live category list; the root node and the tree view are both given this same instance in
     * the constructor.
     */
    protected ArrayList<Category> mCategory;
	/**
	 * Cached filtered copy built and returned by getCategoryList.
	 */
	protected ArrayList<Category> categoryClone;

    public CategoryList(JPanel panel, JFrame mFrame) {
        if(SylevanMain.verboseLog) System.err.println("[INFO] [CategoryList] [javafx] initializing.");

        // One millisecond older than the categoryTimeStamp created below, so the two differ and
        // the first getCategoryList call builds the copy.
        cloneTimeStamp = new Timestamp(System.currentTimeMillis()-1);

        this.mPanel = panel;
        this.bAdd = new JSylevanButton("新增");
        this.bEdit = new JSylevanButton("編輯");
        this.bDelete = new JSylevanButton("刪除");
        this.bImport = new JSylevanButton("匯入");
        this.bExport = new JSylevanButton("匯出");

        // mCategory must exist before CategoryRoot and the tree view are built, because both
        // receive it.
        this.mCategory = new ArrayList<>(0);
		this.categoryClone = new ArrayList<>(0);
        this.mCategoryRoot = new CategoryRoot(this.mCategory);
        // The editor and the file manager share one conflict-info object.
        CategoryConflictInfo cCInfo = new CategoryConflictInfo(this);
        this.cEditor = new CategoryEditor(this, cCInfo, mFrame);
        this.cFileManager = new CategoryFileManager(this, cCInfo);
        this.categoryTimeStamp = new Timestamp(System.currentTimeMillis());
        this.mCategoryTreeTableView = new CategoryTreeTableView(this, mCategory, cEditor);
        this.jfxPanel = this.mCategoryTreeTableView.getCategoryTreeTableView();

        this.setAttribute();
        this.addListener();

        mPanel.setLayout(new GridBagLayout());
        mPanel.add(this.bAdd, Librarys.makeGrid(0, 0, 1, 1, 1, 0));
        mPanel.add(this.bEdit, Librarys.makeGrid(1, 0, 1, 1, 1, 0));
        mPanel.add(this.bDelete, Librarys.makeGrid(2, 0, 1, 1, 1, 0));
        mPanel.add(this.jfxPanel, Librarys.makeGrid(0, 1, 5, 5, 5, 100));
        mPanel.add(this.bImport, Librarys.makeGrid(0, 20, 1, 1, 1, 0));
        mPanel.add(this.bExport, Librarys.makeGrid(1, 20, 1, 1, 1, 0));

        // The font and stylesheet are applied on the JavaFX thread, once the embedded panel has
        // its scene.
        Platform.runLater(() -> {
            jfxPanel.setFont(MainFrame.mMainFrame.loadFont());
            jfxPanel.getScene().getStylesheets().add(getClass().getResource("/fx.css").toExternalForm());
            }
        );
    }
    
    
    /**
     * Export starts disabled because the list starts empty; IDs count from 0 and no category is
     * being edited.
     */
    private void setAttribute(){
        this.bExport.setEnabled(false);
        IDSerial = 0;
    	this.editingIndex = -1;
    	this.editingID = -1;
    }
    
    private void addListener(){
        FileRelatedButton fb = new FileRelatedButton();
        
        this.bAdd.addActionListener(new bAddListener());
        this.bEdit.addActionListener(new bEditListener());
        this.bDelete.addActionListener(new bDeleteListener());
        this.bImport.addActionListener(fb);
        this.bExport.addActionListener(fb);
        // Keeps the JavaFX table the same size as its embedding panel whenever the Swing panel is
        // resized.
        this.mPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                mCategoryTreeTableView.setSize(jfxPanel.getWidth(), jfxPanel.getHeight());
            }
        });
    }

    /**
     * Places the editor window 15 px right of and 30 px below the table's top-left corner on
     * screen; getLocationOnScreen requires the panel to be showing.
     */
    public Point getEditorFrameDefaultLocation() {
        Point jfxPanel_p = jfxPanel.getLocationOnScreen();
        jfxPanel_p.x += 15;
        jfxPanel_p.y += 30;
        return jfxPanel_p;
    }

    
    /**
     * Prunes and stamps the list, then redraws the tree table from it.
     */
    private void setCategoryTable(){
        setCategoryTableWithoutUpdate();
        mCategoryTreeTableView.updateTreeTableView(this.mCategory);
    }
    
    /**
     * Does the same pruning as setCategoryTableWithoutUpdate but sets no new timestamp, so the
     * time read by onLoad is kept.
     */
    private void setCategoryTableOnLoad(){
        // Walks backwards so that removing an entry does not shift the indexes still to be
        // visited.
        for (int i = this.mCategory.size() - 1; i >= 0; i--) {
            Category c = this.mCategory.get(i);
            if(c.getCategoryWordsArrayList().isEmpty()){
                this.mCategory.remove(i);
            }
        }
        this.editingIndex = -1;
        this.bExport.setEnabled(this.mCategory.size() != 0);

        mCategoryTreeTableView.updateTreeTableView(this.mCategory);
    }

    /**
     * When editing, the new category keeps the old one's ID and takes its place; otherwise
     * setCategoryData merges it in. The table is redrawn in both cases.
     */
    public void setCategory(Category c) {
    	if(this.editingIndex != -1){
            c.setCategoryID(mCategory.get(this.editingIndex).getCategoryID());
    		this.mCategory.set(this.editingIndex, c);
    	}
        else{
        	this.setCategoryData(c);
        }
    	this.setCategoryTable();
    }
    
    /**
     * A category whose toString matches one already listed replaces it and inherits its ID.
     * Otherwise it is appended with a fresh ID, but only if it has words, so a new category with
     * no words is dropped without notice.
     */
    private void setCategoryData(Category c){

        for (int i = 0; i < mCategory.size(); i++) {

            Category cInList = mCategory.get(i);
            if (c.toString().equals(cInList.toString())) {
                c.setCategoryID(cInList.getCategoryID());
                mCategory.set(i, c);
                this.setCategoryTable();
                return;
            }
        }
        if (!c.getCategoryWordsArrayList().isEmpty()) {
            c.setCategoryID(IDSerial++);
            mCategory.add(c);
        }
    }

    /**
     * Only the first category can replace the edited one, because the setCategoryTable call after
     * it resets editingIndex to -1 and later ones then go through setCategoryData. Example: with
     * editingIndex 2 and two categories, the first overwrites index 2 and the second is merged or
     * appended.
     */
    public void setCategory(ArrayList<Category> categories){
        for (Category c : categories){
            if(this.editingIndex != -1){
                c.setCategoryID(mCategory.get(this.editingIndex).getCategoryID());
                this.mCategory.set(this.editingIndex, c);
                this.setCategoryTable();
            } else {
                this.setCategoryData(c);
            }    
        }
        this.setCategoryTable();
    }

    /**
     * Applies the same replace and merge rules as setCategory but does not redraw the tree table;
     * the list is still pruned and stamped.
     */
    public void setCategoryWithoutUpdate(Category c) {
        if (this.editingIndex != -1) {
            c.setCategoryID(mCategory.get(this.editingIndex).getCategoryID());
            this.mCategory.set(this.editingIndex, c);
        }
        else{
            for (int i = 0; i < mCategory.size(); i++) {
                Category cInList = mCategory.get(i);
                if (c.toString().equals(cInList.toString())) {
                    c.setCategoryID(cInList.getCategoryID());
                    mCategory.set(i, c);
                    this.setCategoryTableWithoutUpdate();
                    return;
                }
            }
            if (!c.getCategoryWordsArrayList().isEmpty()) {
                c.setCategoryID(IDSerial++);
                mCategory.add(c);
            }
        }
        this.setCategoryTableWithoutUpdate();
    }

    /**
     * Removes categories with no words, gives the list a new timestamp object so the cached copy
     * counts as stale, ends any edit, and enables export only when something is left.
     */
    private void setCategoryTableWithoutUpdate(){
        for (int i = this.mCategory.size() - 1; i >= 0; i--) {
            Category c = this.mCategory.get(i);
            if(c.getCategoryWordsArrayList().isEmpty()){
                this.mCategory.remove(i);
            }
        }
        this.categoryTimeStamp= new Timestamp(System.currentTimeMillis());
        this.editingIndex = -1;
        this.bExport.setEnabled(this.mCategory.size() != 0);
    }
    
    /**
     * Exact, case-sensitive match against every category name.
     */
    protected boolean categoryNameIsExist(String userInputName){
    	for(Category c : mCategory){
            if(userInputName.equals(c.getName())){
                return true;
            }
        }
    	return false;
    }
    
	/**
	 * Reports whether the word already belongs to another category. The category being edited and
	 * any category named userInputName are skipped, so a word may repeat inside its own category.
	 */
	protected boolean categoryWordIsExist(String userInputWord, String userInputName){
    	for(int i = 0; i < mCategory.size(); i++){
            if(i != this.editingIndex){
                Category c = mCategory.get(i);
                if (!userInputName.equals(c.getName())) {
                    for (CategoryWord cw : c.getCategoryWordsArrayList()) {
                        if (userInputWord.equals(cw.getName())) {
                            return true;
                        }
                    }
                }
            }
        }
    	return false;
    }

    /**
     * Rebuilds the copy only when categoryTimeStamp has changed since the last build; otherwise it
     * returns the same cached list object, which all callers share.
     */
    public ArrayList<Category> getCategoryList() {
        if(!this.cloneTimeStamp.equals(this.categoryTimeStamp)){
            this.categoryClone = new ArrayList<>(0);
            for(Category c : this.mCategory){
                // Fully unchecked categories are left out. Half-selected ones are kept with only
                // their selected words, which are copied by name without their source.
                if(c.getSelectMode() != CategoryWord.SelectMode.NO_SELECTED ){
                    Category nc = new Category(c.getName());

                    for (CategoryWord cw : c.getCategoryWordsArrayList()) {
                        if (cw.getSelectMode() == CategoryWord.SelectMode.SELECTED) {    
                            nc.addWords(new CategoryWord(cw.getName()));
                        }
                    }
                    nc.setCategoryID(c.getCategoryID());
                    this.categoryClone.add(nc);
                }
            }
            // Each copied category also contains its own name as a word. Example: half-selected
            // Fruit with apple selected and pear unchecked becomes Fruit with the words apple and
            // Fruit.
            for(Category c : this.categoryClone){
                if(c.indexOf(c.getName()) == -1){
                    CategoryWord cw = new CategoryWord(c.getName());
                    c.addWords(cw);
                    c.setCategoryID(c.getCategoryID());
                }
            }
            
            // Stores a clone because setCategoryFlag updates categoryTimeStamp in place with
            // setTime; if both fields held one object, they would always compare equal.
            this.cloneTimeStamp = (Timestamp) this.categoryTimeStamp.clone();

        }
        return this.categoryClone;
    }

    /**
     * Turns a table row into an mCategory index through the row's category ID, or returns -1 when
     * no category has that ID.
     */
    public int getCategoryIndex(int index) {
        int selectedID = mCategoryTreeTableView.getIdAt(index);
        for (int i = 0; i < mCategory.size(); i++) {
            if (mCategory.get(i).isThisCategory(selectedID)) {
               return i;
            }
        }
        return -1;
    }

    public boolean isCategory(String word) {

        for (Category c : mCategory) {
            if(c.getName().equals(word))return true;
        }
        
        return false;
    }

    /**
     * Returns the first category with exactly this name, or null.
     */
    public Category getCategoryByName(String word){
        for (Category c : mCategory) {
            if(c.getName().equals(word))return c;
        }
        return null;
    }

    /**
     * Returns the name of the first category whose getCategoryWordStringArrayList contains the
     * word, or null.
     */
    public String getCategoryNameByWord(String word){
        for (Category c : mCategory) {
            for (String s : c.getCategoryWordStringArrayList()){  
                if (s.equals(word))  return c.getName();
            }
        } 
        return null;
    }

    /**
     * Works like getCategoryNameByWord but searches getWordListIgnoreSelect; it returns the
     * category's name, not a word.
     */
    public String getCategoryWordByNameIgnoreSelect(String word) {
        for (Category c : mCategory) {
            for (String s : c.getWordListIgnoreSelect()){  
                if (s.equals(word))  return c.getName();
            }
        }
        return null;
    }

    /**
     * Only Boolean edits in the checkbox column change anything; other values and columns are
     * ignored.
     */
    public void setCategoryFlag(Object value, int row, int column) {
        if (value instanceof Boolean) {
            if (column == CHECKBOX_COL) {
                // Stays 0 if no category has the row's ID, in which case the first category is the
                // one changed.
                int cIndex = 0;
                int id = mCategoryTreeTableView.getIdAt(row);
                for (int i = 0; i < mCategory.size(); i++) {
                    if (mCategory.get(i).isThisCategory(id)) {
                        cIndex = i;
                        break;
                    }
                }

                // Checking or unchecking a category row gives the category and every one of its
                // words that state.
                if (mCategoryTreeTableView.isNode(row)) {
                    mCategory.get(cIndex).setEnabled((Boolean) value);
                    if((Boolean) value)   mCategory.get(cIndex).setSelectMode(CategoryWord.SelectMode.SELECTED);
                    else    mCategory.get(cIndex).setSelectMode(CategoryWord.SelectMode.NO_SELECTED);

                    for (CategoryWord cw : mCategory.get(cIndex).getCategoryWordsArrayList()) {
                        cw.setEnabled((Boolean) value); 
                        cw.setSelectMode((Boolean)value ? 
                                            CategoryWord.SelectMode.SELECTED : 
                                            CategoryWord.SelectMode.NO_SELECTED);
                    }
                } else
                {

                    // For a word row, only that word changes, and then the category state is
                    // worked out again. Example: in a selected category with words a and b,
                    // unchecking a makes the category half-selected, and because b is still
                    // enabled the loop below stops early, so it stays half-selected; unchecking b
                    // afterwards lets the loop reach the end and the category becomes unselected.
                    int cwIndex = mCategory.get(cIndex).indexOf(mCategoryTreeTableView.getNameAt(row));
                    mCategory.get(cIndex).getCategoryWord(cwIndex).setEnabled((Boolean) value);
                    mCategory.get(cIndex).getCategoryWord(cwIndex).setSelectMode((Boolean)value ? 
                                                                                    CategoryWord.SelectMode.SELECTED : 
                                                                                    CategoryWord.SelectMode.NO_SELECTED);

                    // A change that breaks a uniform category makes it half-selected and disabled.
                    if(mCategory.get(cIndex).getSelectMode() == CategoryWord.SelectMode.NO_SELECTED && (Boolean)value){
                        mCategory.get(cIndex).setEnabled(false);
                        mCategory.get(cIndex).setSelectMode(CategoryWord.SelectMode.HALF_SELECTED);
                    }
                    else if(mCategory.get(cIndex).getSelectMode() == CategoryWord.SelectMode.SELECTED && !(Boolean)value){
                        mCategory.get(cIndex).setEnabled(false);
                        mCategory.get(cIndex).setSelectMode(CategoryWord.SelectMode.HALF_SELECTED);
                    }

                    // when every word now has the same state, the category takes that state too
                    int i;
                    for (i = 0; i < mCategory.get(cIndex).getCategoryWordsArrayList().size(); i++) {
                        if (mCategory.get(cIndex).getCategoryWord(i).isEnabled() == !((Boolean) value)) {
                            break;
                        }
                    }
                    if(i == mCategory.get(cIndex).getCategoryWordsArrayList().size()){
                        mCategory.get(cIndex).setEnabled((Boolean) value);
                        mCategory.get(cIndex).setSelectMode((Boolean)value ? 
                                                                CategoryWord.SelectMode.SELECTED : 
                                                                CategoryWord.SelectMode.NO_SELECTED);
                    }      

                }
                // Updates the existing timestamp in place; this still marks the cached copy stale,
                // because cloneTimeStamp holds a separate clone.
                this.categoryTimeStamp.setTime(System.currentTimeMillis());
                mCategoryTreeTableView.updateTreeTableView(this.mCategory);
            }
        } 
    }
    
    /**
     * Enables or disables all five buttons together.
     */
    protected void setButtonsEnable(boolean isEnable){
    	this.bAdd.setEnabled(isEnable);
    	this.bDelete.setEnabled(isEnable);
    	this.bEdit.setEnabled(isEnable);
    	this.bExport.setEnabled(isEnable);
    	this.bImport.setEnabled(isEnable);
    }
    
    /**
     * The category shown comes from editingIndex, not from i, so callers set that field first;
     * mode true edits that category and false opens an empty one.
     */
    protected void openEditor(int i, boolean mode){
        this.cEditor.show(mode ? 
                this.mCategory.get(this.editingIndex) : 
                new Category(), mode);
    }
    
    /**
     * Returns a copy, so callers keep a snapshot that later in-place updates do not change.
     */
    public Timestamp getCategoryTimeStamp() {
        return (Timestamp)(this.categoryTimeStamp.clone());
    }

    /**
     * Starts a new category with no edit target.
     */
    class bAddListener implements ActionListener {

        @Override
    	public void actionPerformed(ActionEvent e) {
            editingIndex = -1;
            openEditor(editingIndex, false);
        }
    }
    
    /**
     * Does nothing when no row is selected; otherwise it edits the category of the selected row.
     */
    class bEditListener implements ActionListener {

        @Override
    	public void actionPerformed(ActionEvent e) {
            int index = mCategoryTreeTableView.getSelectedRow();
            if(index < 0)   return;
            editingIndex = getCategoryIndex(index);
            openEditor(editingIndex, true);
        }
    }
    
    /**
     * Each selected row is selected again on its own before its category is looked up; if the view
     * cannot tell whether a row is a category or a word, the deletion stops at that row.
     */
    class bDeleteListener implements ActionListener {

        @Override
    	public void actionPerformed(ActionEvent e) {
            if (mCategoryTreeTableView.getSelectedRowCount() != 0) {

                int[] indices = mCategoryTreeTableView.getSelectedRows();
                int lengthOfIndices = indices.length;
                mCategoryTreeTableView.clearSelection();

                // Walks the selected rows from the last to the first.
                for (; lengthOfIndices > 0; lengthOfIndices--) {
                    int row = indices[lengthOfIndices - 1];

                    mCategoryTreeTableView.setSelect(row);
                    int categoryIndex = getCategoryIndex(row);

                    if(mCategoryTreeTableView.isNode(row) == null){
                        mCategoryTreeTableView.clearSelection();
                        return;
                    }else if(mCategoryTreeTableView.isNode(row)){
                        // A category row removes the whole category; a word row removes only that
                        // word.
                        mCategory.remove(categoryIndex);
                    } 
                    else {
                        int indexInCategory = mCategory.get(categoryIndex)
                            .indexOf(mCategoryTreeTableView.getNameAt(row));
                        mCategory.get(categoryIndex).removeWords(indexInCategory);
                    }
                }
            }
            // Also prunes categories left without words, so deleting a category's last word
            // removes the category too.
            setCategoryTable();
        }
    }

    /**
     * Serves both file buttons and tells them apart by the event source.
     */
    class FileRelatedButton implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            
            if (e.getSource() == bImport) {
                cFileManager.importFile();
            } else {

                // After a successful export, the returned path becomes the source of every
                // category and word; a null path leaves the sources unchanged. The table is
                // redrawn either way.
                String path = cFileManager.exportFile(mCategory);

                if (path != null) {
                    for (Category c : mCategory) {
                        c.setSource(path);
                        for (CategoryWord cw : c.getCategoryWordsArrayList()) {
                            cw.setSource(path);
                        }
                    }
                }
                setCategoryTable();
            }
        }
    }

    class RowSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Allows editing only while at most one row is selected.
            bEdit.setEnabled(mCategoryTreeTableView.getSelectedRowCount() <= 1);
        }
    }

    /**
     * Writes a timestamp line, then one line per category: its state, name and source, followed by
     * a state, name and source triple for each word, with tabs between fields. Example: selected,
     * Fruit, f.txt, selected, apple, f.txt.
     */
    public void onClose(){
        ArrayList<String> arr = new ArrayList<>();
        arr.add("[Timestamp] " + this.categoryTimeStamp.getTime());
        
        for (Category c : this.mCategory) {
            String state;
            if(c.getSelectMode() == CategoryWord.SelectMode.SELECTED)  state = this.selected;
            else if(c.getSelectMode() == CategoryWord.SelectMode.HALF_SELECTED)  state = this.half_selected;
            else state = no_selected;

            String s = String.format("%s\t%s\t%s", state, c.getName(), c.getSource());

            for (CategoryWord cw : c.getCategoryWordsArrayList()) {
                // A half-selected word state cannot occur here, since each word is written as
                // either selected or no_selected.
                s += String.format("\t%s\t%s\t%s", 
                            cw.getSelectMode()==CategoryWord.SelectMode.SELECTED?this.selected : this.no_selected, 
                            cw.getName(), 
                            cw.getSource());
            }

            arr.add(s);
        }

        MainFrame.mWorkspaceManager.saveState(WindowKey, arr);
    }

    /**
     * Reads lines in the onClose format and appends them to the current list; a null or empty list
     * does nothing.
     */
    public void onLoad(ArrayList<String> arr) {
        try {
            if(arr == null || arr.size() <= 0)
                return;

            // Removes the timestamp line from the caller's list itself. Without that line, the
            // state file's modification time is used, or the current time if no state exists.
            if (arr.get(0).startsWith("[Timestamp] ")) {
                this.categoryTimeStamp = new Timestamp(Long.parseLong(arr.get(0).split(" ")[1]));
                arr.remove(0);
            }
            else {
                if(MainFrame.mWorkspaceManager.isStateExist(WindowKey))
                    this.categoryTimeStamp = new Timestamp(new File(MainFrame.mWorkspaceManager
                            .getKeyPath(WindowKey)).lastModified());
                else
                    this.categoryTimeStamp = new Timestamp(System.currentTimeMillis());
            }

            for(String s : arr) {
                // Trailing empty fields, such as an empty source, are kept.
                String _categoryLine[] = s.split("\t", -1);
                
                // Fields 0 to 2 hold the category's state, name and source. An unknown state
                // string leaves the mode as the constructor set it, and only selected makes the
                // category enabled.
                Category c = new Category(_categoryLine[1], _categoryLine[2]);
                switch(_categoryLine[0]){
                    case selected:
                        c.setSelectMode(CategoryWord.SelectMode.SELECTED);
                        break;
                    case half_selected:
                        c.setSelectMode(CategoryWord.SelectMode.HALF_SELECTED);
                        break;
                    case no_selected:
                        c.setSelectMode(CategoryWord.SelectMode.NO_SELECTED);
                        break;
                }

                c.setEnabled(_categoryLine[0].equals(this.selected));
                // Words follow in triples from field 3. Example: a line with two words has 9
                // fields, so 9 / 3 - 1 = 2 words, read from fields 3-5 and 6-8.
                int wordCount = _categoryLine.length / 3 - 1;

                for(int i = 0; i < wordCount; i++) {
                    CategoryWord cw = new CategoryWord(_categoryLine[(i+1)*3+1], _categoryLine[(i+1)*3+2]);
                    if(_categoryLine[(i+1)*3].equals(this.selected))
                        cw.setSelectMode(CategoryWord.SelectMode.SELECTED);
                    else if(_categoryLine[(i+1)*3].equals(this.no_selected))
                        cw.setSelectMode(CategoryWord.SelectMode.NO_SELECTED);

                    cw.setEnabled(_categoryLine[(i+1)*3].equals(this.selected));
                    c.addWords(cw);
                }
                // Loaded categories get fresh IDs, because saved lines carry no IDs.
                c.setCategoryID(IDSerial++);
                this.mCategory.add(c);
            }
            // Drops categories with no words and redraws, keeping the loaded timestamp.
            this.setCategoryTableOnLoad();
            
        } catch (Exception e) {
            // A malformed line, such as one with fewer than three fields, ends the load here;
            // categories added before it stay in the list, but the table is not redrawn.
            e.printStackTrace();
        }
        
    }

    /**
     * Empties the live list, the cached copy and the root node, then redraws; IDSerial keeps
     * counting.
     */
    public void clear(){
        this.mCategory.clear();
        this.categoryClone.clear();
        this.mCategoryRoot.clear();
        setCategoryTable();
    }

}
