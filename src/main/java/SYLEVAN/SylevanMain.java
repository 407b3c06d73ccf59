/*
 * Starts the application. launchSylevan reads flags and sends standard error to a log file. When
 * the JVM lacks the UTF-8 encoding option (or, on Linux, the antialiasing options), it restarts
 * itself from its jar with them and exits. A lock file in the working directory stops a restarted
 * child that still lacks them from relaunching again. Otherwise JavaFX is launched, and start
 * builds the Swing MainFrame, with a start-up banner shown around it except on macOS.
 */
package SYLEVAN;

import SYLEVAN.BiGramModel.Library;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;

/**
 * The Class SylevanMain.
 */
public class SylevanMain extends Application {

    /**
     * The start up banner.
     */
    private static StartUpBanner startUpBanner;
    private static MainFrame mainFrame;

    /**
     * The verbose log.
     */
    public static boolean verboseLog = false;

    /**
     * The force memory calculation.
     */
    public static boolean forceMemoryCalculation = false;
    private static final String LOCK_FILE = Library.fixPath(System.getProperty("user.dir")) + "relaunch.lock";

    /**
     * Called by JavaFX after launch(args); the UI work is queued with Platform.runLater, so it
     * runs on the JavaFX thread after start returns.
     */
    @Override
    public void start(final Stage stage) {
        // Load the CJK font before building the UI
        Font.loadFont(getClass().getResourceAsStream("NotoSansCJKtc-Regular.otf"), 14);

        Platform.runLater(() -> {
            // On macOS no banner is made, so startUpBanner stays null and the dispose step is
            // skipped as well.
            if (SystemUtils.IS_OS_MAC_OSX) {
                System.err.println("[INFO] Skipping start up banner for macOS.");
            } else {
                SwingUtilities.invokeLater(() -> {
                    if (verboseLog) {
                        System.err.println("[INFO] [SylevanMain] Show start up banner.");
                    }
                    startUpBanner = new StartUpBanner();
                });
            }

            mainFrame = new MainFrame();
            if (!SystemUtils.IS_OS_MAC_OSX) {
                // Queued on the Swing event queue after the banner's creation task, so it runs
                // once that task is done; the null check covers a banner that was never made.
                SwingUtilities.invokeLater(() -> {
                    if (startUpBanner != null) {
                        if (verboseLog) {
                            System.err.println("[INFO] [SylevanMain] Dispose start up banner.");
                        }
                        startUpBanner.dispose();
                    }
                });
            }
            System.err.println("[INFO] [SylevanMain] Finish initializing, showing UI.");
            mainFrame.run();
        });

    }

    /**
     * Launches SYLEVAN, relaunching the JVM with the needed arguments if they are missing.
     *
     * @param args the arguments
     * @throws URISyntaxException the URI syntax exception
     * @throws IOException        Signals that an I/O exception has occurred.
     */
    public static void launchSylevan(String[] args) throws URISyntaxException, IOException {
        HashSet<String> argSet = new HashSet<>(Arrays.asList(args));
        String appendLog = null;

        // Check log settings before doing anything else
        if (argSet.contains("-v") || argSet.contains("--verbose")) {
            verboseLog = true;
        }
        forceMemoryCalculation = argSet.contains("--force-memory") || argSet.contains("-fm");

        // With several --append-log= arguments, which one is used depends on HashSet iteration
        // order.
        List<String> appendLogArgList = argSet.stream().filter(arg -> arg.startsWith("--append-log=")).collect(Collectors.toList());
        if (appendLogArgList.size() > 0) {
            // Splitting on the prefix leaves an empty first element, so index 1 is the value:
            // --append-log=run1 gives run1, while a bare --append-log= has no index 1 and throws.
            appendLog = appendLogArgList.get(0).split("--append-log=")[1];
        }

        String curLogFile = null;
        try {
            // If opening the log fails, standard error stays on the console and curLogFile stays
            // null, so no log name is passed to a relaunch.
            curLogFile = setLog(appendLog);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set after setLog, so on macOS or with a debug.flag file, verbose output starts only from
        // here on.
        verboseLog |= SystemUtils.IS_OS_MAC_OSX | Files.exists(Paths.get("debug.flag"));
        if (verboseLog) {
            System.err.println("[INFO] Verbose logging is activated.");
        }


        // Try to get runtime environment information
        String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        File currentJar = new File(SylevanMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Relaunch detection, we need the following arguments to run sylevan
        boolean missingArg = false;

        // These are JVM options, not program arguments; contains needs exact strings, so for
        // example -Dfile.encoding=utf-8 does not count and causes a relaunch.
        HashSet<String> argList = new HashSet<>(ManagementFactory.getRuntimeMXBean().getInputArguments());

        String memoryOption = argList.stream().filter(arg -> arg.startsWith("-Xmx")).findFirst().orElse(null);

        if (!argList.contains("-Dfile.encoding=UTF-8") || (SystemUtils.IS_OS_LINUX && !argList.contains("-Dawt.useSystemAAFontSettings=on")) || (SystemUtils.IS_OS_LINUX && !argList.contains(
                "-Dswing.aatext=true"))) {
            if (verboseLog) {
                System.err.println("[INFO] JVM arguments missing, trying to relaunch");
            }
            missingArg = true;
            // Only a jar can be restarted; otherwise the warnings below are printed and startup
            // continues.
            if (currentJar.getName().endsWith(".jar")) {
                ArrayList<String> command = new ArrayList<>();
                command.add(javaBin);
                command.add("-Dfile.encoding=UTF-8");
                if (SystemUtils.IS_OS_LINUX)
                    command.add("-Dawt.useSystemAAFontSettings=on");
                if (SystemUtils.IS_OS_LINUX)
                    command.add("-Dswing.aatext=true");

                // JVM options must come before -jar; an existing -Xmx setting is kept, otherwise
                // the child gets -Xmx4G.
                command.add(memoryOption == null ? "-Xmx4G" : memoryOption);
                command.add("-jar");
                command.add(currentJar.getAbsolutePath());

                // Verbose mode, forced memory counting and the current log name are passed on so the child appends to the
                // same log.
                if (verboseLog) {
                    command.add("-v");
                }
                if (forceMemoryCalculation) {
                    command.add("--force-memory");
                }
                if (curLogFile != null) {
                    command.add("--append-log=" + curLogFile);
                }

                // A lock already present is taken to mean this process is a relaunched child still
                // lacking the options. It is removed so a later start can try again, and the
                // process exits with status 1 instead of relaunching once more.
                if (Files.exists(Paths.get(LOCK_FILE))) {
                    // We have problem relaunching.
                    Files.delete(Paths.get(LOCK_FILE));
                    System.err.println("[ERROR] Failed to relaunch.");
                    System.exit(1);
                }
                // The lock is written before the child is started on this process's console, so the
                // child cannot look for it or clear it too early, and then the parent exits.
                Files.writeString(Paths.get(LOCK_FILE), "");
                new ProcessBuilder(command).inheritIO().start();
                // The parent does not wait; inheritIO keeps the child on the same console.
                System.exit(0);
            }
        }
        // Reached only when no relaunch happened, so a child started with all options clears its
        // parent's lock here.
        Files.deleteIfExists(Paths.get(LOCK_FILE));
        if (missingArg) {
            System.err.println("[WARN] WARNING!! Missing necessary arguments!!");
            System.err.println("[WARN] Please make sure the followings are in JVM arguments if SYLEVAN failed to start:");
            System.err.println("[WARN] \t-Dfile.encoding=UTF-8");
            System.err.println("[WARN] \t-Dawt.useSystemAAFontSettings=on");
            System.err.println("[WARN] \t-Dswing.aatext=true");
            System.err.println("[WARN] \t--module-path={javafx-path} ## not needed for jar");
            System.err.println("[WARN] \t--add-modules=javafx.controls,javafx.swing ## not needed for jar");
        }
        launch(args);
    }

    /**
     * Returns the log name to hand on with --append-log, or null when debug.flag exists and output
     * stays on the console. For example, run1 and run1.log both point at run1.log in the log
     * folder under the working directory.
     */
    private static String setLog(String appendLog) throws IOException {
        if (Files.exists(Paths.get("debug.flag"))) {
            // Let log output to console when debugging
            return null;
        }

        String logFileName = appendLog;
        String logFile;
        if (appendLog != null) {
            appendLog = Library.fixPath(System.getProperty("user.dir")) + "log/" + appendLog + (appendLog.endsWith(".log") ? "" : ".log");
        }
        // A missing or non-regular target falls back to a new timestamped file, and that new name
        // is returned instead of the requested one.
        if (appendLog != null && Files.exists(Paths.get(appendLog)) && Files.isRegularFile(Paths.get(appendLog))) {
            logFile = appendLog;
        } else {
            String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss.SSS").format(new Date());
            logFileName = timestamp;
            logFile = String.format("%slog/%s.log", Library.fixPath(System.getProperty("user.dir")), timestamp);
        }
        // The folder must exist before the stream opens, since FileOutputStream does not create
        // missing parent folders.
        Files.createDirectories(Paths.get(Library.fixPath(System.getProperty("user.dir")) + "log"));

        // Append mode lets a relaunched child add to its parent's log; the stream stays installed
        // as System.err for the rest of the process.
        PrintStream out = new PrintStream(new FileOutputStream(logFile, true));
        System.setErr(out);
        return logFileName;
    }
}
