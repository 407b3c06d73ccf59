/*
 * Lets the tree table act as a drag source with copy only. It sends the words of the selected rows
 * as newline-terminated text, tagged with TermFrequencyList.sourceText.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable;

import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyList;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyNormalTable.TermFrequencyStringSelection;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * TreeTable詞頻樹狀表格的 TransferHandler
 */
public class TermFreqTreeTableTransferHandler extends TransferHandler {
	private static final long serialVersionUID = -7783667223127081024L;

	@Override
    public int getSourceActions(final JComponent c) {
        return COPY;
    }

	/**
     * 製作欲拖移的 Transferable 物件，並傳送選取的資料
     */
    @Override
    public Transferable createTransferable(final JComponent c) {
       JTable table = (JTable) c;      
        int[] sRows = table.getSelectedRows();   
        String s = "";
        for (int i : sRows) { 
        	// Only rows whose model column 4 equals the empty string contribute their column 1
        	// word; other rows are skipped, so a selection with none of these rows yields an empty
        	// string.
        	if(table.getModel().getValueAt(table.convertRowIndexToModel(i), 4).equals("")){
        		s += table.getModel().getValueAt(table.convertRowIndexToModel(i), 1) + "\n";
        	}        
		}
        return  new TermFrequencyStringSelection(TermFrequencyList.sourceText, s);
    }
 
    @Override
    public void exportDone(final JComponent c, final Transferable t,
		   final int action) {
	   // do nothing
	}
}
