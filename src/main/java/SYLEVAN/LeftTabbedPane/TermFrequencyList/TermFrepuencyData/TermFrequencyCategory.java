/*
 * Groups TermFrequencyObject children under one name, used for category rows in the term frequency
 * tree. Its term frequency is computed, never stored: basicTermFreq plus the sum of its children's
 * term frequencies, so setTermFreq has no effect. Its document frequency is stored as given, in
 * basicDocFreq. Filters move the counts of rows they hide into basicTermFreq through addBasicFreq,
 * which keeps the total unchanged and lets getCategoryInfo detect hidden rows.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData;

import java.util.ArrayList;

public class TermFrequencyCategory extends TermFrequencyObject {   //Term Frequency 的「類別項目」
    private final ArrayList<TermFrequencyObject> mTermFrequencyObject;
    /**
     * Term frequency of children that were filtered out; counted in getTermFreq but not listed.
     */
    private int basicTermFreq;
    private int basicDocFreq;

    public TermFrequencyCategory() {
        basicTermFreq = basicDocFreq = 0;
        mTermFrequencyObject = new ArrayList<>(0);
    }
    public TermFrequencyCategory(String word) {
        basicTermFreq = basicDocFreq = 0;
        mTermFrequencyObject = new ArrayList<>(0);
        this.setWord(word);
    }

    @Override
    public void setTermFreq(int i) {}

    @Override
    public void setDocFreq(int doc) { basicDocFreq = doc; }

    public void add (TermFrequencyObject t) {
        this.mTermFrequencyObject.add(t);
    }

    @Override
    public int getTermFreq() {
        int sum = basicTermFreq;
        for (TermFrequencyObject t: mTermFrequencyObject) {
            sum += t.getTermFreq();
        }
        return sum;
    }

    @Override
    public int getDocFreq() {
        return basicDocFreq;
    }

    @Override
    public String getCategoryInfo() {
        if (this.mTermFrequencyObject.size() == 0)
            return "";
        String s = "";
        for (TermFrequencyObject t: mTermFrequencyObject) {
            // Each child is written as word[term,doc] followed by a comma, and the trailing comma
            // is cut. Example: child a (8, 2) with basic count 3 gives a[8,2] plus the
            // hidden-items note, since 11 differs from 8.
            s = s + t.getWord() + "[" + t.getTermFreq() + "," + t.getDocFreq() + "]"+",";
        }
        s = s.substring(0, s.length() - 1);

        int freq = getTermFreq();
        int curFreq = 0;
        for(TermFrequencyObject t: this.mTermFrequencyObject)
            curFreq += t.getTermFreq();

        if (freq != curFreq)
            s = s + " (不符條件者已被隱藏)";
        return s;
    }
    /**
     * Returns a shallow copy, so callers may change the category while iterating it, but adding to
     * the copy does not change the category.
     */
    public ArrayList<TermFrequencyObject> getTermFrequencyObjectList () { return (ArrayList<TermFrequencyObject>) this.mTermFrequencyObject.clone(); }
    public void sortNode(TermFrequencyObjectComparator<TermFrequencyObject> mComparator) {
        this.mTermFrequencyObject.sort(mComparator);
    }
    public void addBasicFreq(int term) { this.basicTermFreq += term; }
    public void remove (int index) { this.mTermFrequencyObject.remove(index); }
    /**
     * Removes only the first child with that word.
     */
    public void remove (String word) {
        for (int i = 0; i < this.mTermFrequencyObject.size(); i++) {
            if (this.mTermFrequencyObject.get(i).getWord().equals(word)) {
                this.mTermFrequencyObject.remove(i);
                return;
            }
        }
    }
    public boolean isEmpty() { return this.mTermFrequencyObject.isEmpty(); }
}
