/*
 * Orders term frequency rows by the current RowSorter sort key: column 1 by word, 2 by term
 * frequency, 3 by document frequency, and any other column as equal. DESCENDING reverses the sign.
 * UNSORTED makes every pair equal, so a stable List.sort leaves the order unchanged.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData;

import java.util.Comparator;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

public class TermFrequencyObjectComparator<T extends TermFrequencyObject> implements Comparator<TermFrequencyObject> {
    /**
     * Starts as column 0 and UNSORTED, so sorting before setSortKey changes nothing.
     */
    private RowSorter.SortKey mSortKey = new RowSorter.SortKey(0, SortOrder.UNSORTED);

    public void setSortKey (RowSorter.SortKey sortKey) {
        this.mSortKey = sortKey;
    }

    @Override
    public int compare(TermFrequencyObject o1, TermFrequencyObject o2) {
        int result = 0;
        if (mSortKey.getColumn() == 1) { // Word
            result = o1.getWord().compareTo(o2.getWord());
        }
        else if (mSortKey.getColumn() == 2) { // Freq
            result = Integer.compare(o1.getTermFreq(), o2.getTermFreq());
        }
        else if (mSortKey.getColumn() == 3) { // Doc Freq
            result = Integer.compare(o1.getDocFreq(), o2.getDocFreq());
        }
        if (mSortKey.getSortOrder() == SortOrder.DESCENDING) {
            result *= -1; //descending
        }
        else if (mSortKey.getSortOrder() == SortOrder.UNSORTED) {
            result = 0;
        }
        return result;
    }
}
