/*
 * Starts the app and checks that the workspace folders exist, that the frame title ends with the
 * workspace parent path, and that both tabbed panes are built.
 */
package SYLEVAN;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class StartupTest {
	@Test
	void opensWorkspaceAndShowsEveryTab() throws Exception {
		AppHarness.start();
		assertTrue(new File(AppHarness.workspace() + "States").isDirectory());
		assertTrue(new File(AppHarness.workspace() + "Reference/wSegOrgin").isDirectory());
		assertTrue(MainFrame.mFrame.getTitle().endsWith(AppHarness.workspaceParent.getPath() + "/"));
		// The panes are found by tab count alone, 12 and 8; the eighth tab title of the smaller
		// one is checked only for the length of 共現觀察.
		int[] tabs = AppHarness.onEdt(() -> new int[] {
				((JTabbedPane) AppHarness.find(MainFrame.mFrame, c -> c instanceof JTabbedPane && ((JTabbedPane) c).getTabCount() == 12)).getTabCount(),
				((JTabbedPane) AppHarness.find(MainFrame.mFrame, c -> c instanceof JTabbedPane && ((JTabbedPane) c).getTabCount() == 8)).getTitleAt(7).length() });
		assertEquals(12, tabs[0]);
		assertEquals("共現觀察".length(), tabs[1]);
	}
}
