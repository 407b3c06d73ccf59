package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable;

import javax.swing.tree.TreeModel;

/**
 * 詞頻階層資料所需實作的 Model
 */
public interface TermFrequencyTreeTableModel extends TreeModel {
	/** 取得全部欄位數目 */
    int getColumnCount();
    
    /** 取得欄位名稱 */
    String getColumnName(int column);
    
    /** 取得欄位資料的資料型態 */
    Class<?> getColumnClass(int column);
    
    /** 取得某一欄位資料 
     * @param node    所屬的樹狀節點
     * @param column  要取得的欄位數
     */
    Object getValueAt(Object node, int column);
    
    /** 判斷某一欄位是否可編輯 */
    boolean isCellEditable(Object node, int column);
    
    /** 設定某一欄位資料
     * @param aValue  欲存入的新值
     * @param node    所屬的樹狀節點
     * @param column  要存入的欄位數
     */
    void setValueAt(Object aValue, Object node, int column);
}
