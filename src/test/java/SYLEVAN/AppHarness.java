/*
 * Test driver for the whole GUI. start launches JavaFX and the program once, opens a workspace in
 * a temporary folder and waits until the main frame shows. The other helpers find windows and
 * components by type or text, run work on the Swing event thread, the JavaFX thread or a worker
 * thread, and poll with waitFor until a condition gives a non-null result. Actions that open modal
 * dialogs are queued with invokeLater, so the test thread stays free to find and answer the
 * dialog.
 */
package SYLEVAN;

import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javafx.application.Platform;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test JVM as SylevanMain.start does, and opens a workspace in a
 * temporary folder through the 選擇工作區 window.
 */
public final class AppHarness {
	/**
	 * Set by start to the temporary folder that holds the workspace; workspace() builds paths from
	 * it.
	 */
	public static File workspaceParent;

	private AppHarness() {}

	private static boolean started;
	/**
	 * Scales waitFor, which polls 100 × TIMEOUT times 100 ms apart, so the default of 6 gives
	 * about 60 seconds; the harness.timeout system property overrides it.
	 */
	static int TIMEOUT = Integer.getInteger("harness.timeout", 6);

	public static synchronized void start() throws Exception {
		if (started)
			return;
		// The flag is set before anything can fail, so later calls do not retry a failed start;
		// Platform.startup may run only once per JVM.
		started = true;
		Platform.startup(() -> {});
		// SylevanMain.start is given a null stage; the workspace chooser it opens is the window
		// waited for next.
		Platform.runLater(() -> new SylevanMain().start(null));
		Frame chooser = (Frame) waitFor(() -> window(w -> w instanceof Frame && "選擇工作區".equals(((Frame) w).getTitle())));
		workspaceParent = Files.createTempDirectory("sylevan-ws").toFile();
		openWorkspace(chooser, workspaceParent);
		// Gives true once the main frame is visible; null keeps waitFor polling.
		waitFor(() -> MainFrame.mFrame.isVisible() ? true : null);
	}

	/** Picks the folder in the chooser's combo box and presses 開啟. */
	@SuppressWarnings("unchecked")
	public static void openWorkspace(Frame chooser, File folder) throws Exception {
		onEdt(() -> {
			JComboBox<String> combo = (JComboBox<String>) find(chooser, c -> c instanceof JComboBox);
			// The folder is put first in the combo box and selected before 開啟 is pressed.
			combo.insertItemAt(folder.getPath(), 0);
			combo.setSelectedIndex(0);
			button(chooser, "開啟").doClick();
			return null;
		});
	}

	public static String workspace() {
		// Example: a parent of /tmp/sylevan-ws1 gives /tmp/sylevan-ws1/SYLEVAN Workspace/.
		return workspaceParent.getPath() + "/SYLEVAN Workspace/";
	}

	/** A frame by its title, shown or hidden. */
	public static Frame frame(String title) {
		// Frame.getFrames also lists hidden frames, so the first frame with this title is returned
		// whether or not it shows.
		for (Frame f : Frame.getFrames())
			if (title.equals(f.getTitle()))
				return f;
		return null;
	}

	/** The panel of the main window's tab with this title. */
	public static Container tab(String title) throws Exception {
		return onEdt(() -> {
			// Takes the first tabbed pane holding the title and selects that tab before returning
			// its panel; the title must exist there.
			JTabbedPane pane = (JTabbedPane) find(MainFrame.mFrame, c -> c instanceof JTabbedPane && ((JTabbedPane) c).indexOfTab(title) >= 0);
			pane.setSelectedIndex(pane.indexOfTab(title));
			return (Container) pane.getComponentAt(pane.indexOfTab(title));
		});
	}

	/** Clicks a main-window menu item; the click runs later, so a modal dialog it opens does not block the test. */
	public static void menu(String text) {
		// The loop continues after a match, so every item with this text in any menu is clicked.
		SwingUtilities.invokeLater(() -> {
			JMenuBar bar = MainFrame.mFrame.getJMenuBar();
			for (int m = 0; m < bar.getMenuCount(); m++)
				for (int i = 0; i < bar.getMenu(m).getItemCount(); i++)
					if (text.equals(bar.getMenu(m).getItem(i).getText()))
						bar.getMenu(m).getItem(i).doClick();
		});
	}

	/** Waits for the shown dialog with this title. */
	public static JDialog dialog(String title) throws Exception {
		return waitFor(() -> (JDialog) window(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle())));
	}

	/** Answers the option pane of the dialog with this title, as a click on one of its buttons would. */
	public static void answer(String title, Object value) throws Exception {
		JDialog d = dialog(title);
		onEdt(() -> {
			((JOptionPane) find(d, c -> c instanceof JOptionPane)).setValue(value);
			return null;
		});
		// Gives true only once the dialog is hidden, and null while it still shows.
		waitFor(() -> d.isVisible() ? null : true);
	}

	/** Exports with the button to a file that exists, closes the overwrite box and checks that the file is kept. */
	public static void closeTheOverwriteBox(Container panel, String button, File out) throws Exception {
		// The file gets known content first, so any overwrite can be detected.
		Files.writeString(out.toPath(), "kept");
		SwingUtilities.invokeLater(() -> button(panel, button).doClick());
		choose(out);
		// CLOSED_OPTION is the value a box closed by its window button reports.
		answer("SYLEVAN", JOptionPane.CLOSED_OPTION);
		// Gives the program time to act on the answer before the file is read back.
		Thread.sleep(500);
		if (!"kept".equals(onEdt(() -> Librarys.getFileToString(out))))
			throw new AssertionError("overwritten: " + out);
	}

	/** Types the texts into the panel's text fields, in order, and presses the button. */
	public static void typeAndPress(Container panel, String button, String... texts) throws Exception {
		onEdt(() -> {
			List<Component> fields = new ArrayList<>();
			// The predicate adds each text field and returns false, so find never stops early and
			// collects every field in component order; texts are matched to fields by that order.
			find(panel, c -> c instanceof JTextField && !fields.add(c));
			for (int i = 0; i < texts.length; i++)
				((JTextField) fields.get(i)).setText(texts[i]);
			button(panel, button).doClick();
			return null;
		});
	}

	/** Picks the files in the file chooser that the program shows, and approves. */
	public static void choose(File... files) throws Exception {
		JFileChooser fc = (JFileChooser) waitFor(() -> {
			// Waits for a visible dialog that contains a JFileChooser, then takes that chooser.
			Window w = window(x -> x instanceof JDialog && find((Container) x, c -> c instanceof JFileChooser) != null);
			return w == null ? null : find((Container) w, c -> c instanceof JFileChooser);
		});
		onEdt(() -> {
			// A single-selection chooser takes only the first file.
			if (fc.isMultiSelectionEnabled())
				fc.setSelectedFiles(files);
			else
				fc.setSelectedFile(files[0]);
			fc.approveSelection();
			return null;
		});
	}

	/** Runs the task on the JavaFX thread and waits for it. */
	public static void onFx(Runnable task) throws Exception {
		// The latch lets the test thread block until the task has run, even if the task throws.
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		Platform.runLater(() -> {
			try {
				task.run();
			} finally {
				done.countDown();
			}
		});
		done.await();
	}

	/** Imports the files into a corpus as the import dialog does, with its method index. */
	public static void importFiles(SYLEVAN.LeftTabbedPane.Corpus.CorpusFrame cf, int method, File... files) throws Exception {
		ArrayList<String> paths = new ArrayList<>();
		for (File f : files)
			paths.add(f.getAbsolutePath());
		onWorker(() -> cf.importCorpus(paths, method));
	}

	/** Runs the task on a worker thread, as the program's buttons do, and waits for it. */
	public static void onWorker(Runnable task) throws Exception {
		Thread t = new Thread(task);
		t.start();
		// Waits at most 120 seconds; join returns after that even if the task is still running.
		t.join(120000);
	}

	/** Sets a category of these words through the category list, as the program's tabs do. */
	public static void setCategory(String name, String... words) throws Exception {
		Category c = new Category(name, "test");
		for (String w : words)
			c.addWords(new CategoryWord(w, "test"));
		onEdt(() -> {
			MainFrame.mCategoryList.setCategory(c);
			return null;
		});
	}

	/** Writes a UTF-8 text file in a fresh temporary folder. */
	public static File text(String name, String content) throws Exception {
		File f = new File(Files.createTempDirectory("sylevan").toFile(), name);
		// Each call makes its own temporary folder, so several tests can use the same name;
		// writeString writes UTF-8 by default.
		Files.writeString(f.toPath(), content);
		return f;
	}

	public static int rows(Container panel) throws Exception {
		return onEdt(() -> ((JTable) find(panel, c -> c instanceof JTable)).getRowCount());
	}

	public static Window window(Predicate<Window> p) {
		// Only visible windows are tested, so a hidden window that matches is skipped.
		for (Window w : Window.getWindows())
			if (w.isVisible() && p.test(w))
				return w;
		return null;
	}

	public static Component find(Container root, Predicate<Component> p) {
		// Depth first: a component's children are searched before its later siblings, and the
		// first match wins.
		for (Component c : root.getComponents()) {
			if (p.test(c))
				return c;
			if (c instanceof Container) {
				Component found = find((Container) c, p);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		return (AbstractButton) find(root, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
	}

	public static <T> T onEdt(Callable<T> task) throws Exception {
		// Runs directly when already on the event thread, because invokeAndWait must not be called
		// from it.
		if (SwingUtilities.isEventDispatchThread())
			return task.call();
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				// An exception from the task is caught on the event thread and rethrown below on
				// the caller's thread.
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Polls until the task returns non-null, for at most 60 seconds. */
	public static <T> T waitFor(Callable<T> task) throws Exception {
		// With TIMEOUT 6 this makes 600 polls 100 ms apart, about 60 seconds plus the time the
		// task itself takes.
		for (int i = 0; i < 100 * TIMEOUT; i++) {
			T t = task.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
