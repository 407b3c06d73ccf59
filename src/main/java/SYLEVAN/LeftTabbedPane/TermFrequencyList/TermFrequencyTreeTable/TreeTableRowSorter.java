/*
 * A row sorter whose sort does nothing, so rows always stay in model order; for example, clicking
 * a column header does not reorder them.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * 不執行排序的 RowSorter
 */
public class TreeTableRowSorter  extends TableRowSorter<TableModel> {
	public boolean flag;

	public TreeTableRowSorter(TableModel model){
        super(model);
    }

    @Override
    public void sort(){
       //do nothing
    }
}
