package SYLEVAN;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javafx.application.Platform;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test JVM as SylevanMain.start does, and opens a workspace in a
 * temporary folder through the 選擇工作區 window.
 */
public final class AppHarness {
	public static File workspaceParent;

	private AppHarness() {}

	public static synchronized void start() throws Exception {
		if (MainFrame.mMainFrame != null && MainFrame.mFrame.isVisible())
			return;
		Platform.startup(() -> {});
		Platform.runLater(() -> new SylevanMain().start(null));
		Frame chooser = waitFor(() -> frame("選擇工作區"));
		workspaceParent = Files.createTempDirectory("sylevan-ws").toFile();
		openWorkspace(chooser, workspaceParent);
		waitFor(() -> MainFrame.mFrame.isVisible() ? true : null);
	}

	/** Picks the folder in the chooser's combo box and presses 開啟. */
	@SuppressWarnings("unchecked")
	public static void openWorkspace(Frame chooser, File folder) throws Exception {
		onEdt(() -> {
			JComboBox<String> combo = (JComboBox<String>) find(chooser, c -> c instanceof JComboBox);
			combo.insertItemAt(folder.getPath(), 0);
			combo.setSelectedIndex(0);
			button(chooser, "開啟").doClick();
			return null;
		});
	}

	public static String workspace() {
		return workspaceParent.getPath() + "/SYLEVAN Workspace/";
	}

	public static Frame frame(String title) {
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && title.equals(f.getTitle()))
				return f;
		return null;
	}

	public static Window window(Predicate<Window> p) {
		for (Window w : Window.getWindows())
			if (w.isVisible() && p.test(w))
				return w;
		return null;
	}

	public static Component find(Container root, Predicate<Component> p) {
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
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Polls until the task returns non-null, for at most 60 seconds. */
	public static <T> T waitFor(Callable<T> task) throws Exception {
		for (int i = 0; i < 600; i++) {
			T t = task.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
