/*
 * Holds the frequency map and a list of the strings whose count passes the threshold; row r is
 * mKeySet.get(r), and its count is read from mData. Column 0 numbers each row by its place in the
 * table's sorted view, so setTable must be called before rows are shown.
 */
package SYLEVAN.LeftTabbedPane.SubStringFrequency;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class SubStringFrequencyTableModel extends AbstractTableModel {
    String[] sCols = {"#", "字串",  "頻率", ""};
    HashMap<String,Integer> mData = new HashMap<>();
    ArrayList<String> mKeySet = new ArrayList<>();
    JTable mTable;
    int mLowerBound;

    public SubStringFrequencyTableModel(){}

    /**
     * Keeps the map by reference and fires no event, so the caller must fire one.
     */
    public void setData(HashMap<String, Integer> data, int lowerBound) {
        mLowerBound = lowerBound;
        mData = data;
        mKeySet.clear();
        for(String s : mData.keySet()){
            // Strictly greater: with lowerBound 2, a count of 3 is kept and 2 dropped; the default
            // 0 keeps every counted string.
            if(mData.get(s) > lowerBound) mKeySet.add(s);
        }
    }

    public void setTable(JTable table){
        mTable = table;
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // The fourth column has an empty name and getValueAt returns null for it.
        Class<?>[] colClass = new Class<?>[]{Integer.class, String.class, Integer.class, String.class};
        return colClass[col];
    }

    @Override
    public int getColumnCount() {
        return sCols.length;
    }

    @Override
    public int getRowCount() {
        return mKeySet.size();
    }

    @Override
    public String getColumnName(int col) {
        return sCols[col];
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (col){
            case 0:
                // The view index plus one gives a 1-based rank that follows the current sort.
                return mTable.convertRowIndexToView(row)+1;
            case 1:
                return mKeySet.get(row);
            case 2:
                return mData.get(mKeySet.get(row));
        }
        return null;
    }
}
