/*
 * Swing window demonstrating drag and drop: a text field at the top and a table in the centre act
 * as copy-only drag sources, and a text field at the bottom accepts dropped strings. Each
 * component gets its own TransferHandler: the sources turn their selection into a StringSelection,
 * and the target reads the string flavour and shows it in brackets.
 */
package SYLEVAN.TestField;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

public class DndDemo extends JFrame
{
    public DndDemo()
    {
        super("DndDemo");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(400, 300);

        String[][] sData={
        	{"Tomo", "21", "aaa"},
        		{"Rand", "35", "ccc"},
        			{"Vick", "47", "kkk"}
        };
		String[] sColName = {"Name", "Num", "Data"};
        JTable mDragableTable = new JTable(sData, sColName);
        JScrollPane jsp = new JScrollPane(mDragableTable);
        JTextField mDragableText = new JTextField();
        JTextField mDropableText = new JTextField();

        // Without drag enabled these components never start a drag gesture, so their handlers'
        // export methods are not reached.
        mDragableTable.setDragEnabled(true);
        mDragableText.setDragEnabled(true);

		// The drop is located as an insertion point, but importData ignores it and replaces the
		// whole text.
		mDropableText.setDropMode(DropMode.INSERT);

        mDragableText.setTransferHandler(new TransferHandler()
       {
            public int getSourceActions(JComponent c)
			{
                return COPY;
            }

            public Transferable createTransferable(JComponent c)
			{
                // Joins the selected words with commas, e.g. selecting "red blue" exports "red,
                // blue".
                String s = ((JTextField) c).getSelectedText();
                s = s.replaceAll(" ", ", ");
                return new StringSelection(s);
            }

            public void exportDone(JComponent c, Transferable t, int action)
			{
                if (action == MOVE)
                {
                    	((JTextField)c).setText("Clear After Move");
                }
            }
        });
		mDragableTable.setTransferHandler(new TransferHandler()
		{
			public int getSourceActions(JComponent c)
			{
                return COPY;
            }

            public Transferable createTransferable(JComponent c)
			{
                JTable table = (JTable) c;
				// Each selected row becomes its cells read from the model, each followed by a
				// space, then "; ", so selecting the first row yields "Tomo 21 aaa ; ".
				int[] sRows = table.getSelectedRows();
				String s = "";
				for (int i: sRows)
				{
					for (int j = 0; j < table.getColumnCount(); j++)
					{
						s += table.getModel().getValueAt(i, j) + " ";
					}
					s += "; ";
				}
                return new StringSelection(s);
            }
            public void exportDone(JComponent c, Transferable t, int action)
			{
                if (action == MOVE)
                {
                    	((JTextField)c).setText("Clear After Move");
                }
            }
			});
        mDropableText.setTransferHandler(new TransferHandler()
		{
            public boolean canImport(TransferHandler.TransferSupport sup)
			{
                // Accepts only drag-and-drop, not clipboard paste, and only data offered as a
                // string.
                if(!sup.isDrop())
				{
                    return false;
                }
				return sup.isDataFlavorSupported(DataFlavor.stringFlavor);
            }

            public boolean importData(TransferHandler.TransferSupport sup)
			{
                if(!canImport(sup))
				{
                    return false;
                }
                String s = null;
                try
				{
                    s = (String)sup.getTransferable().getTransferData(DataFlavor.stringFlavor);
                }
				catch(Exception e)
				{
                    e.printStackTrace();
                    return false;
                }
				// The dropped string, wrapped in brackets, replaces the field's text; e.g.
				// dragging "Tomo 21 aaa ; " shows "[Tomo 21 aaa ; ]".
				s = "[" + s + "]";
				mDropableText.setText(s);
                return true;
            }
		});
		add(mDragableText, BorderLayout.NORTH);
		add(jsp, BorderLayout.CENTER);
		add(mDropableText, BorderLayout.SOUTH);
    }

    public static void main(String[] args)
	{
        DndDemo demo = new DndDemo();
        demo.setVisible(true);
    }
}
