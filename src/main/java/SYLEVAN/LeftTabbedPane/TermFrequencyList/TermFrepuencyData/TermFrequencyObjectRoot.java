/*
 * The top of the term frequency tree, holding its rows in its own list, apart from the child list
 * inherited from TermFrequencyCategory. It reports zero frequencies, empty info and no parent.
 * sortNode sorts the rows, then each category's children, with one shared comparator.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData;

import java.util.ArrayList;

import javax.swing.RowSorter;

public class TermFrequencyObjectRoot extends TermFrequencyCategory {
    /**
     * Rows live here. Inherited members that are not overridden, such as isEmpty and
     * getTermFrequencyObjectList, read the separate inherited list, which add and remove in this
     * class never touch.
     */
    private final ArrayList<TermFrequencyObject> mTermFrequencyRow;
    private final TermFrequencyObjectComparator<TermFrequencyObject> mComparator;
    public TermFrequencyObjectRoot() {
        super();
        this.mTermFrequencyRow = new ArrayList<> (0);
        this.mComparator = new TermFrequencyObjectComparator<>();
    }

    public TermFrequencyObjectRoot(ArrayList<TermFrequencyObject> t){
        // Stores the given list itself, not a copy, so later add, remove and sortNode change the
        // caller's list.
        this.mTermFrequencyRow = t;
        this.mComparator = new TermFrequencyObjectComparator<>();
    }
    public int getTermFreq(){
	return 0;
    }
    public int getDocFreq() { return 0; }
    public String getCategoryInfo() { return ""; }
    public ArrayList<TermFrequencyObject> getTermFrequencyRowList() {
        return (ArrayList<TermFrequencyObject>) this.mTermFrequencyRow.clone();
    }
    public int indexOf(TermFrequencyObject t){
        return this.mTermFrequencyRow.indexOf(t);
    }
    public TermFrequencyObject getChild(int index){
        return this.mTermFrequencyRow.get(index);
    }
    public TermFrequencyObject getParent(){
        return null;
    }
    /**
     * A null key leaves the order as it is. Only the rows and one level of category children are
     * sorted.
     */
    public void sortNode(RowSorter.SortKey mSortKey) {
	    if(mSortKey == null)
	        return;
        this.mComparator.setSortKey(mSortKey);
        this.mTermFrequencyRow.sort(this.mComparator);
        for (TermFrequencyObject t: mTermFrequencyRow) {
            if (t instanceof TermFrequencyCategory) {
                ((TermFrequencyCategory) t).sortNode(this.mComparator);
            }
        }
    }
    public void add(TermFrequencyObject t) { this.mTermFrequencyRow.add(t); }
    public void remove (int index) { this.mTermFrequencyRow.remove(index); }
    public void remove (String word) {
        for (int i = 0; i < this.mTermFrequencyRow.size(); i++) {
            if (this.mTermFrequencyRow.get(i).getWord().equals(word)) {
                this.mTermFrequencyRow.remove(i);
                return;
            }
        }
    }
}
