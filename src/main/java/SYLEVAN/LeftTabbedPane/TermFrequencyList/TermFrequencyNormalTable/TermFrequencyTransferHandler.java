/*
 * Lets the plain term-frequency JTable act as a drag source, with copy as the only action. The
 * transferable joins the words of all selected rows, each followed by a newline, and tags them
 * with TermFrequencyList.sourceText. For example, selecting "cat" and "dog" sends "cat\ndog\n".
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyNormalTable;

import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyList;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * 詞頻列表擴展 JTable 使用的拖移(Drag)的 TransferHandler
 */
public class TermFrequencyTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 7031078324529101174L;

	public TermFrequencyTransferHandler() {
	   // Passes the "text" property name to the base handler; createTransferable is overridden, so
	   // exporting does not read that property.
	   super("text");
	}
	
	/** 設定可執行拖移動作 */
    @Override
    public int getSourceActions(final JComponent c) {
       return COPY;
    }

    /**
     * 包裝欲拖移的選取的詞為 Transferable 物件
     */
    @Override
    public Transferable createTransferable(final JComponent c) {
       JTable table = (JTable) c;
       int[] sRows = table.getSelectedRows();
       String s = "";
       for (int i : sRows) {
        	// View rows are converted to model rows before reading column 1, so sorting does not
        	// change which words are sent.
        	int j = table.convertRowIndexToModel(i);
			s += table.getModel().getValueAt(j, 1) + "\n";
		}
       return new TermFrequencyStringSelection(TermFrequencyList.sourceText, s);
    }
 
    @Override
    public void exportDone(final JComponent c, final Transferable t,
		   final int action) {
	   // do nothing
	}
}
