/*
 * Table model that lists each word's keyness data from the map Keyness.getCurrentDataMap returns,
 * in that map's iteration order. fireTableDataChanged must run before any rows appear: it reloads
 * the map and snapshots its keys before notifying listeners, and until then getRowCount returns 0.
 * keynessKind selects log-likelihood or chi-square for the keyness and p-value columns. The cell
 * renderer reads isCategoryMode to pick which Keyness map to consult.
 */
package SYLEVAN.LeftTabbedPane.Keyness;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

//キーネス単語リスト
public class KeynessWordsTableModel extends AbstractTableModel {
	/**
	 * Nine columns; the last has an empty header, and getValueAt returns null for it.
	 */
	final public static String columns[] = { "#", "詞", "詞頻(標的)", "%(標的)", "詞頻(參照)", "%(參照)", "keyness",
			"p-Value", "" };
	/**
	 * The keyness and p-value columns are typed String because KeynessData stores those values as
	 * formatted strings, including "∞".
	 */
	final public static Class<?>[] colClass = { Integer.class, String.class, Integer.class, Double.class, Integer.class,
			Double.class, String.class, String.class, String.class };
	// カラムの定数
	protected static final int LineNumberColumn = 0;
	protected static final int WordColumn = 1;
	protected static final int KeynessColumn = 6;
	protected static final int P_ValueCol = 7;
	protected static final int SubTermCol = 2;
	protected static final int SubTermPercentCol = 3;
	protected static final int RefTermCol = 4;
	protected static final int RefTermPercentCol = 5;

	protected JTable table;
	protected Keyness mKeyness;
	protected boolean isCategoryMode;
	protected int keynessKind;

    /**
     * The key snapshot lets a model row index be turned into a map key with keys.get(row).
     */
    private ArrayList<String> keys;
    protected LinkedHashMap<String, KeynessData> kMap;

    // **************************************************************
	// コンストラクタ
	// **************************************************************
	public KeynessWordsTableModel(JTable table, Keyness k) {
		this.table = table;
		isCategoryMode = false;
		keynessKind = 0;
        
		mKeyness = k;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int col) {
		return columns[col];
	}

	public int getRowCount() {
		return kMap == null ? 0 : kMap.size();
	}

	public Object getValueAt(int row, int col) {
        KeynessData kData = kMap.get(keys.get(row));
        
		switch (col) {
		case LineNumberColumn:
			// row is a model index here, so the shown number comes from the row's view position.
			// Numbering then stays 1..n after sorting.
			return table.convertRowIndexToView(row) + 1;
		case WordColumn:
			return kData.getWord();
		case SubTermCol:
			return kData.getSubCorpusFreq();
		case SubTermPercentCol:
			return kData.getSubCorpusPercent();
		case RefTermCol:
			return kData.getRefCorpusFreq();
		case RefTermPercentCol:
			return kData.getRefCorpusPercent();
		case KeynessColumn:
			return kData.getKeyness(keynessKind);
		case P_ValueCol:
			return kData.getP_Value(keynessKind);
		}
		return null;
	}

	public Class<?> getColumnClass(int col) {
		return colClass[col];
	}

	/**
	 * データモデルが変更されたことをリスナーに通達します。
	 */
	public void fireTableDataChanged() {
        kMap = mKeyness.getCurrentDataMap();
        // The key list is rebuilt before super notifies listeners, so repaints that follow never
        // see a stale row count.
        keys = new ArrayList<>(kMap.keySet());
		super.fireTableDataChanged();
	}
}
