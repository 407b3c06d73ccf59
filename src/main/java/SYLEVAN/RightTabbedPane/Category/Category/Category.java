package SYLEVAN.RightTabbedPane.Category.Category;

import java.util.ArrayList;

/**
 * Class that represents a category
 *	and can be a part of categoryRoot
 *
 */
public class Category extends CategoryWord {

    /**
     * Words are kept in insertion order; equals compares them position by position.
     */
    private final ArrayList<CategoryWord> categoryWords = new ArrayList<>(0);
    private CategoryRoot parent;

    public Category(){}

    public Category(String sName){
        super(sName);
    }
    public Category(String sName,String sSource){
        super(sName,sSource);
    }

    public void addWords(CategoryWord cWords){
        categoryWords.add(cWords);
    }
    public void removeWords(int indexToRemove){
        categoryWords.remove(indexToRemove);
    }
    /**
     * Removes only that same instance, because equals(CategoryWord) does not override
     * Object.equals.
     */
    public void removeWords(CategoryWord CategoryToRemove){
        categoryWords.remove(CategoryToRemove);
    }
    public CategoryWord getCategoryWord(int index){
        return categoryWords.get(index);
    }
    public ArrayList<CategoryWord> getCategoryWordsArrayList(){
        return categoryWords;
    }

    @Override
    public String getCategoryString(){
        return categoryWords.toString();
    }
    /**
     * Returns only SELECTED words, plus the category's own name appended when it is not already
     * among them.
     */
    public ArrayList<String> getCategoryWordStringArrayList(){
        ArrayList<String> temp = new ArrayList<>();
        for (int i = 0; i < categoryWords.size(); i++) {
            if(categoryWords.get(i).getSelectMode() == SelectMode.SELECTED)
                temp.add(categoryWords.get(i).getName());
        }
        if(!temp.contains(getName()))
            temp.add(getName());

        return temp;
    }

    /**
     * Also pushes the ID to every current word; words added later keep -1 until this is called
     * again.
     */
    @Override
    public void setCategoryID(int id){
        super.setCategoryID(id);
        for (int i = 0; i < categoryWords.size(); i++) {
            categoryWords.get(i).setCategoryID(id);
        }
    }
    
    /**
     * Sets this class's own parent field, which getParent returns, and points each word at this
     * category. The inherited setparent(Category) writes a different field.
     */
    public void setParent(CategoryRoot cr) {
    	parent = cr;
    	for(CategoryWord cw:categoryWords) {
    		cw.setparent(this);
    	}
    }
    public CategoryWord getParent() {
    	return parent;
    }

    /**
     * @return true if this category contains the same names in its CategoryWords as in the parameter
     *         otherwise false
     */
    public boolean isExist(CategoryWord cWords){
        String s = cWords.toString();
        for (CategoryWord c : categoryWords) {
        	if(s.equals(c.toString())) return true;
        }
        return false;
    }
    /**
     * @return true if this category contains the same names in its CategoryWords as in the parameter
     *         otherwise false
     */
    public boolean isExist(String word){
        for (CategoryWord c : categoryWords) {
        	if(word.equals(c.toString())) return true;
        }
        return false;
    }

    /**
     * @param s the name to look for
     * @return the index of the CategoryWord with that name in the array,
     *         -1 if the name doesn't exist in this category
     */
    public int indexOf(String s){
        for (int i = 0; i < categoryWords.size(); i++) {
        	CategoryWord c = categoryWords.get(i);
        	if(s.equals(c.getName()))return i;
        }
        return -1;
    }

    public boolean isThisCategory(int ID){
        return getCategoryID() == ID;
    }
    /**
     * This is an overload, not an override of Object.equals. It is true only with the same name
     * and the same word names in the same order; source, ID and select mode are ignored.
     */
    public boolean equals(Category c){
        if(!c.toString().equals(toString())){
            return false;
        }
        ArrayList<CategoryWord> CWList = c.getCategoryWordsArrayList();
        if(CWList.size() != categoryWords.size()) return false;

        for (int i = 0; i < CWList.size(); i++) {
            if(!CWList.get(i).equals(categoryWords.get(i))) return false;
        }
        return true;
    }
    
    /**
     * Same as getCategoryWordStringArrayList, but keeps words in every select mode.
     */
    public ArrayList<String> getWordListIgnoreSelect(){
    	ArrayList<String> temp = new ArrayList<>();
    	for(CategoryWord categoryWord:categoryWords) {
    		temp.add(categoryWord.getName());
    	}
    	if(!temp.contains(getName())) {
    		temp.add(getName());
    	}
    	return temp;
    }

}
