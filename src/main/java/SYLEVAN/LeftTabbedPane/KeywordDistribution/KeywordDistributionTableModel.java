/*
 * Table model over a list of KeywordDistributionData rows, with columns for the distribution
 * graph, hit count, total words and source file name. Column 0 returns the data object itself, and
 * getColumnClass reports that class so a renderer keyed on it can draw the graph.
 */
package SYLEVAN.LeftTabbedPane.KeywordDistribution;

import SYLEVAN.MainFrame;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class KeywordDistributionTableModel extends AbstractTableModel {
    private final String[] sColName = new String[]{"分布圖", "出現次數", "文章總詞數", "檔案來源"};
    private ArrayList<KeywordDistributionData> mKeywordDistributionDataList = new ArrayList<>(0);

    KeywordDistributionTableModel(){

    }

    /**
     * Stores the list by reference and fires no change event.
     */
    void setKeywordDistributionList(ArrayList<KeywordDistributionData> list){
        mKeywordDistributionDataList = list;
    }


    @Override
    public int getColumnCount() {
        return sColName.length;
    }

    @Override
    public String getColumnName(int col) {
        return sColName[col];
    }

    @Override
    public int getRowCount() {
        return mKeywordDistributionDataList.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        KeywordDistributionData data = mKeywordDistributionDataList.get(row);
        switch(col){
            case 0:
                return data;
            case 1:
                return data.getWordAppearNums();
            case 2:
                return data.getTotalWords();
            case 3:
                // The stored file is mapped through the corpus frame before its name is shown.
                return MainFrame.mCorpusFrame.getSourceFile(data.getSourceFile()).getName();
        }
        return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex){
        return (columnIndex==0? KeywordDistributionData.class: String.class);
    }
}
