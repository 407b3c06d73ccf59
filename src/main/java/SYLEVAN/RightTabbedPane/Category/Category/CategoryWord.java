/*
 * Holds one named word of a category tree: a trimmed name, a source label, a category ID, an
 * enabled flag, a selection mode and a parent. Its container methods return empty or self results
 * so that Category, which extends it, can override them.
 */
package SYLEVAN.RightTabbedPane.Category.Category;

import java.util.ArrayList;

public class CategoryWord {
    private final String mName;
    private String mSource;
    private int CategoryID;
    private Category parent;
    private boolean isEnabled;
    private SelectMode mode;
    public static enum SelectMode{
    	SELECTED,
    	HALF_SELECTED,
    	NO_SELECTED
    }

    /**
     * Each constructor starts with ID -1, enabled and SELECTED; this one leaves the name empty.
     */
    public CategoryWord(){
    	mName = "";
        mSource = "本次新增";
        CategoryID = -1;
        isEnabled = true;
        mode =SelectMode.SELECTED;
    }
    public CategoryWord(String sName){
        // Trimming makes " tree " and "tree" the same name for equals and Category.isExist.
        mName = sName.trim();
        mSource = "本次新增";
        CategoryID = -1;
        isEnabled = true;
        mode =SelectMode.SELECTED;
    }
    public CategoryWord(String sName, String sSource){
        mName = sName.trim();
        mSource = sSource;
        CategoryID = -1;
        isEnabled = true;
        mode =SelectMode.SELECTED;
    }

    public String getCategoryString(){
    	//CategoryWord does not contain any categoryWord
        return "";
    }
    public CategoryWord getCategoryWord(int index) {
    	return this;
    }
    public ArrayList<CategoryWord> getCategoryWordsArrayList(){    
        //CategoryWord does not contain any categoryWord
        return new ArrayList<CategoryWord>(0);
    }
    
    public CategoryWord getParent() {
    	return parent;
    }
    
    public void setparent(Category c) {
    	parent = c;
    }

    /**
     * Compares names only, and overloads rather than overrides Object.equals, so
     * ArrayList.remove(Object) and contains still match by identity.
     */
    public boolean equals(CategoryWord cw){
        return cw.toString().equals(mName);
    }
    @Override
    public String toString(){
        return mName;
    }

    public String getSource() {
        return mSource;
    }
    public String getName() {
        return mName;
    }
    public boolean isEnabled(){
        return isEnabled;
    }
    
    public void setEnabled(boolean isEnabled){
        this.isEnabled = isEnabled;
    }
    
    public SelectMode getSelectMode() {
    	return mode;
    }
    
    public void setSelectMode(SelectMode mode) {
    	this.mode = mode;
    }

    public void setSource(String path){
        mSource = path;
    }
    public int getCategoryID(){
        return CategoryID;
    }
    /**
     * Set through Category.setCategoryID, which copies the category's ID onto each of its words.
     */
    protected void setCategoryID(int id){
        CategoryID = id;
    }
}
