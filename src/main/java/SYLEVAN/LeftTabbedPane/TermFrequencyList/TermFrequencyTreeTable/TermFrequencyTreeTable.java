/*
 * Builds a JTable that displays a TermFrequencyDataModel through a tree. A cell-renderer tree is
 * made from the model, and an adapter built from the model, the tree and this table becomes the
 * table model. One selection model object is shared, so the tree and the table read the same
 * selection. The constructor and changeData wire these pieces in the same order, and changeData
 * replaces all of them when new data arrives.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyTreeTable;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.tree.TreeSelectionModel;

/**
 * 詞頻樹狀表格
 */
public class TermFrequencyTreeTable extends JTable {
	private static final long serialVersionUID = -627275371553240052L;
	/**
	 * This renderer is also the tree itself; changeData replaces it, so references to the old
	 * instance go stale.
	 */
	protected TermFrequencyTreeTableCellRenderer tree;
	
	/** 建構子
	 * @param treeTableModel 詞頻階層資料
	 */
	public TermFrequencyTreeTable(TermFrequencyDataModel treeTableModel) {
		super();       
        tree = new TermFrequencyTreeTableCellRenderer(this, treeTableModel);       
        
        // 樹狀結構只允許單一選取
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);  
        // The adapter takes the tree, so the tree must be created before the model is set.
        super.setModel(new TermFrequencyTreeTableModelAdapter(treeTableModel, tree, this));       
        
        // The tree gets this selection model and the table gets its list selection model, which
        // ties both selections to one object.
        TermFrequencyTreeTableSelectionModel selectionModel = new TermFrequencyTreeTableSelectionModel(tree);
        tree.setSelectionModel(selectionModel);
        setSelectionModel(selectionModel.getListSelectionModel());
      
       
        // Renderer and editor are keyed by column class, so they apply only to columns whose
        // getColumnClass reports TermFrequencyTreeTableModel.
        setDefaultRenderer(TermFrequencyTreeTableModel.class, tree);       
        setDefaultEditor(TermFrequencyTreeTableModel.class, new TermFrequencyTreeTableCellEditor(tree, this));
        // No grid lines and zero cell spacing let the tree column's cells sit flush against each
        // other.
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
	}
	
	/** 改變詞頻樹狀表格的階層資料
	 * @param treeTableModel 詞頻階層資料
	 */
	public void changeData(TermFrequencyDataModel treeTableModel){
		// Repeats the constructor's wiring with a fresh renderer, adapter, selection model and
		// editor; the grid settings from construction stay as they are.
		tree = new TermFrequencyTreeTableCellRenderer(this, treeTableModel);
		
		super.setModel(new TermFrequencyTreeTableModelAdapter(treeTableModel, tree, this));       
		
        TermFrequencyTreeTableSelectionModel selectionModel = new TermFrequencyTreeTableSelectionModel(tree);
        tree.setSelectionModel(selectionModel);
        setSelectionModel(selectionModel.getListSelectionModel());       
             
        setDefaultRenderer(TermFrequencyTreeTableModel.class, tree);       
        setDefaultEditor(TermFrequencyTreeTableModel.class, new TermFrequencyTreeTableCellEditor(tree, this));
	}
}
