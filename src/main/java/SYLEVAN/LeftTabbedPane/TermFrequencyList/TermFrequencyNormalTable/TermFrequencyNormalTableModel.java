/*
 * Feeds a Swing JTable with term-frequency rows. A LinkedHashMap from word to TermFrequencyObject
 * holds the data, and a separate list of its keys fixes the row order, so model row r is the r-th
 * key. Column 0 is a running number taken from the table's current view order. Columns 1–3 come
 * from the object's word, term frequency and document frequency, and column 4 is always null.
 * fireTableDataChanged is overridden to pull a fresh map from MainFrame.mTermFreqList before
 * notifying listeners, so firing that event is how the table is refreshed.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyNormalTable;

import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData.TermFrequencyObject;
import SYLEVAN.MainFrame;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 支援 TermFrequencyTable 所使用的 TableModel
 */
public class TermFrequencyNormalTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 1L; 
	/**
	 * getValueAt and getWordFreqInfoText look entries up here by the strings in keys, so this map
	 * and keys must always be replaced together.
	 */
	private LinkedHashMap<String, TermFrequencyObject> TermFrequencyMap; // 詞頻資料
    /**
     * A copy of the map's keys in iteration order, whose index is the model row index. Because it
     * is a copy, later changes to the map do not appear until fireTableDataChanged rebuilds it.
     */
    private ArrayList<String> keys = new ArrayList<String>(); // 存放 TermFrequencyMap 的 keys 的 ArrayList  
    private final String[] columns = { "#", "詞", "詞頻", "文件頻率", "" }; // 欄位名稱
    /**
     * Read only by column 0 of getValueAt to convert indices; the no-argument constructor leaves
     * it null.
     */
    private JTable table = null;                                          // 所屬 JTable
    
    /** 建構子 */
    public TermFrequencyNormalTableModel() {
        // Starts with an empty map and an empty key list, so getRowCount reports 0 rows.
        TermFrequencyMap = new LinkedHashMap<String, TermFrequencyObject>(0);
    }  
    
    /** 建構子
     * @param map    詞頻資料                           
     * @param table  所屬 JTable
     * */    
    public TermFrequencyNormalTableModel(LinkedHashMap<String, TermFrequencyObject> map, JTable table) {
        TermFrequencyMap = map;
        // Rows follow the map's insertion order, because a LinkedHashMap iterates in that order.
        keys.addAll(TermFrequencyMap.keySet());       
        this.table = table;      
    }
    
    /** 取得欄位數目 */
    @Override
    public int getColumnCount() {
        return columns.length;
    }
    
    /** 取得欄位名稱 */
    @Override
    public String getColumnName(int col) {
        return columns[col];
    }

    /** 取得列數目 */
    @Override
    public int getRowCount() {
        return keys == null? 0: keys.size();
    }
    
    /** 設定是否可編輯，目前一律無法編輯 */
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    /** 設定各欄輸出資料型態 */
    @Override
    public Class<?> getColumnClass(int col) {
    	// Declaring Integer for columns 0, 2 and 3 lets JTable sort them as numbers rather than
    	// text; for example, 10 sorts after 9 instead of before 2.
    	switch(col){
    		case 0:
    			return Integer.class;
    		case 1:
    			return String.class;
    		case 2:
    			return Integer.class;
    		case 3:
    			return Integer.class;
    		default:
    			return String.class;
    	}
    }

    /** 透過列與欄位取出詞頻資料 
     * @param  row  列
     * @param  col  欄位
     * */
    @Override
    public Object getValueAt(int row, int col) {
        // row is a model index; the object is found through the key list, not by position in the
        // map.
        TermFrequencyObject t = TermFrequencyMap.get(keys.get(row));       
        switch(col){
        	case 0:
        		// Shows the row's position in the current view plus one, so the numbering follows
        		// sorting: whichever model row is displayed first reads 1.
        		return table.convertRowIndexToView(row) + 1;
        	case 1:
        		return t.getWord();
        	case 2:
        		return t.getTermFreq();       		
        	case 3:        		
        		return t.getDocFreq();
        	default:
        		return null;
        }
    }       
    
    /** 重新從 MainFrame 的詞頻列表取得詞頻資料 */
    @Override
    public void fireTableDataChanged() {
        // The map and keys are replaced before listeners are notified, so repaints triggered by
        // the event read the new rows rather than a stale key list.
        TermFrequencyMap = MainFrame.mTermFreqList.getTermFreqMap();           
        keys = new ArrayList<String>(TermFrequencyMap.keySet());
        super.fireTableDataChanged();
    }    
    
    /** 用來顯示有多少種詞及總詞頻數目 */
    public String getWordFreqInfoText() {      	
    	// Sums term frequency over every row; for example, a (3) and b (5) give "共有 2 種詞，詞頻總數: 8".
    	int totalFreq = 0;
    	for(String key : keys){
    		totalFreq += TermFrequencyMap.get(key).getTermFreq();
    	}
        return "共有 " + keys.size() + " 種詞，詞頻總數: " + totalFreq;
    } 
}
