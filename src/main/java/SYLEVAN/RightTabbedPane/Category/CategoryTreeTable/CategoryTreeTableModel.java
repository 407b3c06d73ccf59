package SYLEVAN.RightTabbedPane.Category.CategoryTreeTable;

import javax.swing.tree.TreeModel;

/**
 * A tree model that also supplies table columns. Cell values are looked up by tree node rather
 * than by row index.
 */
public interface CategoryTreeTableModel extends TreeModel {
    int getColumnCount();

    // Names of the columns.
    String getColumnName(int column);
    

    Class<?> getColumnClass(int column);

    // The values to be displayed in the columns.
    Object getValueAt(Object node, int column);

    public boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);
}
