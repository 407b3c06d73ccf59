package SYLEVAN.RightTabbedPane.Category.Category;

import java.util.ArrayList;

/**
 * Top-level holder of categories. Its own name and source are "", and it has no parent or words of
 * its own.
 */
public class CategoryRoot extends Category{
	
	private final ArrayList<Category> mCategory;//組成類別

	@Override
	public Category getParent() {
		return null;
	}
	public CategoryRoot() {
    	super("","");
		mCategory = new ArrayList<>();
	}
	/**
	 * Keeps the given list itself, so changes made through either reference are shared.
	 */
	public CategoryRoot(ArrayList<Category> cList) {
		super("","");
		mCategory = cList;
	}
	
	public Category getCategory(int index) {
		// An index past the end yields a new empty Category instead of throwing; a negative index
		// still throws.
		if(index >= mCategory.size()) return new Category();
		return mCategory.get(index);
	}
	
	@Override
	public CategoryWord getCategoryWord(int index) {
		// Always returns a fresh empty word, because the root holds categories, not words.
		return new CategoryWord();
	}
	public ArrayList<Category> getCategoryList(){
		return mCategory;
	}
	
	/**
	 * 
	 * @return the number of categories in this CategoryRoot
	 */
	public int size() {
		return mCategory.size();
	}
	
	public void addCategory(Category c) {
		mCategory.add(c);
	}
	/**
	 * @param index the index of category to be removed
	 */
	public void remove(int index) {
		mCategory.remove(index);
	}
	
	/**
	 * 繼承,沒用處,只會return空的ArrayList
	 */
	@Override
	public ArrayList<CategoryWord> getCategoryWordsArrayList() {
		return new ArrayList<CategoryWord>(0);
	}
	
	/**
	 * 繼承,就是toString();
	 */
	@Override
	public String getCategoryString(){
        return mCategory.toString();
    }
	
	/**
	 * remove all categories in this categoryRoot
	 */
	public void clear() {
		mCategory.clear();
	}
	
	/**
	 * @param index the index of the category
	 * @param c the new category to replace the old one
	 * 設定category index = [index]的內容物成c
	 */
	public void set(int index,Category c) {
		mCategory.set(index, c);
	}
	
	/**
	 * @param categoryIndex the index of the category
	 * @param wordIndex the index of the word
	 * 將categoryIndex的category內的,index int=wordIndex的categoryWord移除
	 */
	public void removeCategoryWords(int categoryIndex,int wordIndex) {
		mCategory.get(categoryIndex).removeWords(wordIndex);
	}
	
	/**
	 * @return the index of the category, -1 when not found
	 */
	public int indexOf(Category c) {
		// Uses Category.equals(Category), so a match needs the same name and word names in the
		// same order.
		for (int i = 0; i < mCategory.size(); i++) {
			if(mCategory.get(i).equals(c))return i;
		}
		return -1;
	}
	
	/**
	 * Calls the inherited setparent, which writes the field CategoryWord.getParent reads, not the
	 * one Category.getParent returns.
	 */
	public void setParent() {
		for(Category c:mCategory) {
			c.setparent(this);
		}
	}
}
