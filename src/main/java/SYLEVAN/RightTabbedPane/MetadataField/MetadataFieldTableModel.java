/*
 * Table model over the Metadata list that MetadataField owns, with a Boolean enable column and a
 * String word column. Both columns are editable, and every accepted edit is handed to
 * MetadataField.updateList, which changes the list and refreshes the dependent views.
 */
package SYLEVAN.RightTabbedPane.MetadataField;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class MetadataFieldTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -5192256578440489049L;
	
	protected static final String[] columns = { "啟用", "Word" };
	protected static final Class<?>[] columnTypes = new Class<?>[] {
			Boolean.class, String.class };
	
	/**
	 * Holds the same reference passed in, so row counts and values are read live from
	 * MetadataField's list.
	 */
	ArrayList<Metadata> MetadataList;
	
	protected MetadataField m;
	
	public MetadataFieldTableModel(ArrayList<Metadata> MetadataList, MetadataField m) {
		this.MetadataList = MetadataList;
		this.m = m;
	}
	
	@Override
	public int getColumnCount() {
		return MetadataFieldTableModel.columns.length;
	}
	
	@Override
	public int getRowCount() {
		return MetadataList.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		switch (columnIndex) {
			case MetadataField.CHECK_BOX_COL:
				return MetadataList.get(rowIndex).getFlag();
			case MetadataField.WORD_COL:
				return MetadataList.get(rowIndex).getWord();
			default:
				;
		}
		
		return null;
	}

	@Override
	public String getColumnName(int column) {
		return MetadataFieldTableModel.columns[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return MetadataFieldTableModel.columnTypes[column];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return true;
	}

	@Override
	public void setValueAt(Object obj, int row, int col) {
		
		// First Column is Boolean, no need to check duplicate
		if (obj instanceof Boolean || (!((String)obj).trim().isEmpty() && !m.isExist(((String) obj).trim())) ) {
			m.updateList(obj, row, col);
			super.setValueAt(obj, row, col);			
		}

	}
	
}
