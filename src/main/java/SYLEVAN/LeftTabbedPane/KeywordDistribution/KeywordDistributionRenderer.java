/*
 * Draws the distribution column: each cell is a label that, when painted, puts one translucent dot
 * per stored position across its width. The colour of a key comes from its index in
 * MainFrame.mKeywordDistribution.mLegend, taken from KeywordView's normal or selected palette.
 * getTableCellRendererComponent stores the row's data in a renderer field, and the returned
 * component reads that field when it is painted, so painting must follow its own get call.
 */
package SYLEVAN.LeftTabbedPane.KeywordDistribution;

import SYLEVAN.MainFrame;
import SYLEVAN.LeftTabbedPane.KeywordView.KeywordView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class KeywordDistributionRenderer implements TableCellRenderer{

    private KeywordDistributionData distributionData;
    /**
     * Alpha out of 255, so overlapping dots of different keys stay visible.
     */
    private final static int ALPHA = 160;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int col) {
        // Column 0 of KeywordDistributionTableModel returns the data object itself, so the value
        // casts directly.
        distributionData = (KeywordDistributionData) value;
        DistributeComponent cell = new DistributeComponent(isSelected);

        if(isSelected){
            cell.setBackground(new Color(57, 105, 138));
        } else {
            // Odd rows get light grey for striping when not selected.
            if(row % 2 == 1){
                cell.setBackground(new Color(242, 242, 242));
            } else {
                cell.setBackground(Color.WHITE);
            }
        }
        return cell;
    }

    class DistributeComponent extends JLabel {
        private final boolean isSelected;
        DistributeComponent(boolean isSelected) {
            this.setOpaque(true);
            this.isSelected = isSelected;
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            // The cell height is the dot diameter.
            int h = this.getHeight();
            HashMap<String, ArrayList<Integer>> map = distributionData.getKeywordDistribution();
            ArrayList<String> keys = new ArrayList<>(map.keySet());
            for (int k = 0; k < keys.size(); k++) {
                // Colour follows the key's place in the legend and wraps around the palette, so a
                // keyword has the same colour in every row.
                int i = Math.max(0, MainFrame.mKeywordDistribution.mLegend.indexOf(keys.get(k)));
                // A key missing from the legend gets index -1, clamped to 0 by the max above, so
                // it takes the first colour.
                Color c = (!isSelected ? KeywordView.defaultColor[i%KeywordView.defaultColor.length]
                        : KeywordView.selectedColor[i%KeywordView.selectedColor.length]);
                Color newColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), KeywordDistributionRenderer.ALPHA);
                g.setColor(newColor);
                for (Integer j : map.get(keys.get(k))) {
                    // Offsetting by width minus h keeps dots inside the cell: width 300, h 20,
                    // position 500 gives x = 500*280/1000 = 140.
                    g.fillOval(j*(this.getWidth()-h)/1000, 0, h, h);
                }
            }
        }
    }
}
