/*
 * Drives the 關鍵詞分布 tab: a search with a quoted phrase and a single word, the legend order, and the
 * colour of each keyword's dot. The dot is read by painting a row's renderer into an image and
 * taking one pixel. That pixel is compared with the legend colour blended over the row background
 * in the same way. It also checks that a stop word that is listed but unticked does not block a
 * phrase, even with the stop-word box on.
 */
package SYLEVAN.LeftTabbedPane.KeywordDistribution;

import static SYLEVAN.AppHarness.*;
import static SYLEVAN.LeftTabbedPane.CoOccurrenceToolsTest.check;
import static SYLEVAN.LeftTabbedPane.CoOccurrenceToolsTest.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SYLEVAN.MainFrame;
import SYLEVAN.LeftTabbedPane.KeywordView.KeywordView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KeywordDistributionTest {
	@BeforeAll
	static void startProgram() throws Exception {
		start();
		// The two files hold the same two sentences in swapped order, so 貓 跳 begins kd2 but sits
		// in the middle of kd1.
		importFiles(MainFrame.mCorpusFrame, 1, text("kd1.txt", "狗 叫 。 貓 跳 。\n"), text("kd2.txt", "貓 跳 。 狗 叫 。\n"));
	}

	/** The colour at a keyword's dot in a row, as the renderer paints it. */
	static int colourAt(JTable t, int row, int perMille) throws Exception {
		return onEdt(() -> {
			Component c = t.getCellRenderer(row, 0).getTableCellRendererComponent(t, t.getValueAt(row, 0), false, false, row, 0);
			c.setSize(1020, 20);
			BufferedImage img = new BufferedImage(1020, 20, BufferedImage.TYPE_INT_RGB);
			c.paint(img.getGraphics());
			return img.getRGB(perMille + 10, 10);
		});
	}

	@Test
	void distributionMatchesPhrasesColoursByTheLegendAndKeepsDisabledStopWords() throws Exception {
		Container kd = tab("關鍵詞分布");
		typeAndPress(tab("停用詞"), "新增", "跳");
		JTable stops = table(tab("停用詞"));
		// Unticking 跳 leaves it in the stop-word list but disabled, so the phrase 貓 跳 must still
		// be found once the box is on.
		onEdt(() -> {
			for (int r = 0; r < stops.getRowCount(); r++)
				if ("跳".equals(stops.getValueAt(r, 1)))
					stops.setValueAt(false, r, 0);
			return null;
		});
		check(kd, "啟用停用詞", true);
		typeAndPress(kd, "　搜尋　", "\"貓 跳\" 狗");
		JTable t = table(kd);
		// One row per file, and the legend keeps the phrase as one entry, in the order it was
		// typed.
		assertEquals(2, t.getRowCount());
		assertEquals(List.of("貓 跳", "狗"), MainFrame.mKeywordDistribution.mLegend);
		String header = onEdt(() -> t.getColumnModel().getColumn(0).getHeaderValue().toString());
		assertTrue(header.indexOf("貓 跳") < header.indexOf("狗"));
		for (int row = 0; row < 2; row++) {
			// For kd2, 貓 is token 0 of six, so its dot is expected at 0; for kd1, 貓 is token 3 of
			// six, which gives 500.
			boolean catFirst = MainFrame.mCorpusFrame.getSourceFile(((KeywordDistributionData) t.getValueAt(row, 0)).getSourceFile()).getName().startsWith("kd2");
			// defaultColor[0] is the colour of the first legend entry, the phrase 貓 跳.
			assertEquals(colourAt(t, row, catFirst ? 0 : 500), colourOf(KeywordView.defaultColor[0], row));
		}
		check(kd, "啟用停用詞", false);
	}

	/** A legend colour painted over the row's background as the renderer does. */
	static int colourOf(Color c, int row) {
		// Alternate rows have a light grey background of 242 and even rows a white one; the legend
		// colour is laid over it with alpha 160, as in the renderer. The single pixel this gives
		// is the expected RGB.
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(row % 2 == 1 ? new Color(242, 242, 242) : Color.WHITE);
		g.fillRect(0, 0, 1, 1);
		g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 160));
		g.fillRect(0, 0, 1, 1);
		return img.getRGB(0, 0);
	}
}
