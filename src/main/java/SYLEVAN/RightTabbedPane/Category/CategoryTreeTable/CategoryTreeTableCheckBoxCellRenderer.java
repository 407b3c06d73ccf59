/*
 * Paints the Boolean column of the category tree table as a centered checkbox whose icon follows
 * each row's node: selected, unselected or half selected. One instance paints every such cell, so
 * each call sets the checked state, icon and background for its row before returning itself.
 */
package SYLEVAN.RightTabbedPane.Category.CategoryTreeTable;

import SYLEVAN.Librarys;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord.SelectMode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class CategoryTreeTableCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = -7817267312614656181L;

	final private ImageIcon halfSelectedIcon;
	final private Icon selectedIcon;
	final private Icon unselectedIcon;
	final private CategoryTreeTableModelAdapter tableModel;

	public CategoryTreeTableCheckBoxCellRenderer(final CategoryTreeTableModelAdapter tableModel) {
		this.tableModel = tableModel;
		this.halfSelectedIcon = Librarys.getImageIcon("images/halfSelect.png");
		// Read before any icon is set, so setting these back later drops the half-selected image
		// and returns to the checkbox's normal look.
		this.unselectedIcon = this.getIcon();
		this.selectedIcon = this.getSelectedIcon();
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.setBorderPainted(true);
		this.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int col) {
		if (value != null) {
			this.setSelected((Boolean) value);
		}
		final SelectMode mode = this.getSelectMode(row);
		if (mode == SelectMode.SELECTED) {
			this.setIcon(this.selectedIcon);
		}
		else if(mode == SelectMode.NO_SELECTED) {
			this.setIcon(this.unselectedIcon);
		}
		else if(mode == SelectMode.HALF_SELECTED) {
			this.setIcon(this.halfSelectedIcon);
		}
		if (isSelected) {
			this.setBackground(new Color(57,105,138));
		}
		else {
			// Unselected rows alternate stripes: row 0 white, row 1 light gray, row 2 white again.
			if((row%2)==0) {
				this.setBackground(Color.WHITE);
			}
			else {
				this.setBackground(new Color(242,242,242));
			}
		}
		return this;
	}

	/**
	 * Looks up the row's node through the adapter; every row's node must be a CategoryWord or the
	 * cast fails.
	 */
	public CategoryWord.SelectMode getSelectMode(final int row) {
		return ((CategoryWord)this.tableModel.nodeForRow(row)).getSelectMode();
	}

}
