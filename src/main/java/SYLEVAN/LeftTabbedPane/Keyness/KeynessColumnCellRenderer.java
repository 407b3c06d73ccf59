/*
 * Renders the keyness table's cells as right-aligned, opaque labels. The text color shows the sign
 * of the row's keyness, and the background shows selection or alternating stripes. For each cell
 * it reads the row's word from the table and looks up that word's KeynessData. The lookup uses the
 * category map or the plain map of the shared Keyness object, chosen by the model's isCategoryMode
 * flag. One instance serves every cell it is installed on, so each call resets the text,
 * foreground and background.
 */
package SYLEVAN.LeftTabbedPane.Keyness;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class KeynessColumnCellRenderer extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;
    protected Keyness mKeyness;

    public KeynessColumnCellRenderer(Keyness k) {
        setHorizontalAlignment(RIGHT);
        setOpaque(true);
        setFont(UIManager.getFont("Table.font"));

        mKeyness = k;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // row is a view index here, and JTable.getValueAt takes view indexes. Column 1 is
        // therefore the word column only while the columns stay in model order.
        String word = (String) table.getValueAt(row, 1);
        KeynessData kd;
        if (((KeynessWordsTableModel) table.getModel()).isCategoryMode) {
            kd = mKeyness.CategoryKeynessDataMap.get(word);
        } else {
            kd = mKeyness.KeynessDataMap.get(word);
        }

        // 正のキーネス、負のキーネスで表示色を変える
        if (isSelected) {
            // Positive keyness shows white on the selection color and negative shows yellow;
            // unselected rows use black and red.
            setForeground(kd.isPositiveKeyness() ? Color.WHITE : Color.YELLOW);
        } else {
            setForeground(kd.isPositiveKeyness() ? Color.BLACK : Color.RED);
        }

        if (value instanceof Double) {
            // Doubles are written out without an exponent and cut to their first five characters
            // without rounding, so 12.3456 shows as "12.34" and 5.0E-5 as "0.000".
            String plain = Double.isFinite((Double) value) ? BigDecimal.valueOf((Double) value).toPlainString() : value.toString();
            value = plain.length() > 5 ? plain.substring(0, 5) : plain;
        }

        setText(" " + value.toString() + " ");

        // 選択時の背景色を変える
        if (isSelected) {
            // Selected cells get a fixed blue background whatever the row parity.
            setBackground(new Color(57, 105, 138));
        } else {
            // 行ごとに背景色を変える
            if (row % 2 == 0) {
                setBackground(Color.WHITE);
            } else {
                setBackground(new Color(242, 242, 242));
            }
        }
        return this;
    }

}
