/*
 * Packs the compiled program classes into a jar, runs it with java -jar in a fresh temporary
 * folder, and checks what the launcher leaves behind. The first process must exit with 0 after
 * starting a second process on the same jar. The tests find that second process by its command
 * line, check the options and output it was given, and then kill it.
 */
package SYLEVAN;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LaunchTest {
	/** The program's classes as a jar whose manifest names the dependencies, as the packaged jar runs. */
	private static Path jar(Path dir) throws Exception {
		Path classes = Path.of("target/classes").toAbsolutePath();
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "SYLEVAN.Launcher");
		// Only the .jar entries of the test's own class path are kept, written as file URIs joined
		// by spaces, because a manifest Class-Path is a space-separated list of URLs. Class
		// folders are left out because their classes are packed into the jar below.
		mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
				.filter(p -> p.endsWith(".jar")).map(p -> new File(p).toURI().toString()).collect(Collectors.joining(" ")));
		Path jar = dir.resolve("sylevan.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), mf); Stream<Path> files = Files.walk(classes)) {
			// The stream is turned into an Iterable so the loop body may throw the checked
			// IOException from readAllBytes.
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Entry names are relative to target/classes and always use '/', as jar entries
				// need, whatever the platform's separator is.
				out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(p));
			}
		}
		return jar;
	}

	@Test
	void relaunchHandsOnTheStartUpOptions() throws Exception {
		Path dir = Files.createTempDirectory("sylevan-launch");
		Path jar = jar(dir);
		// The working directory is the temporary folder, so the log folder checked below is
		// created there.
		Process parent = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-jar", jar.toString(), "--force-memory", "-v")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		assertEquals(0, parent.waitFor());
		// The parent has already exited, so the only processes still naming this jar are the ones
		// it started. A process whose command line the platform hides gives "" and never matches.
		Optional<ProcessHandle> child = ProcessHandle.allProcesses()
				.filter(p -> p.info().commandLine().orElse("").contains(jar.toString())).findFirst();
		assertTrue(child.isPresent());
		String command = child.get().info().commandLine().get();
		// The process is killed before the assertions so that a failing check cannot leave the
		// relaunched program running.
		child.get().destroyForcibly();
		assertTrue(command.contains("-Dfile.encoding=UTF-8"));
		assertTrue(command.contains(" --force-memory"));
		assertTrue(command.contains(" -v"));
		String[] logs = dir.resolve("log").toFile().list();
		assertEquals(1, logs.length);
		// The relaunch must name the single log file that the first process created in the working
		// folder, without its .log suffix; for example, log/abc.log gives --append-log=abc.
		assertTrue(command.contains("--append-log=" + logs[0].replace(".log", "")));
	}

	@Test
	void debugFlagShowsTheRelaunchedOutputOnTheConsole() throws Exception {
		Path dir = Files.createTempDirectory("sylevan-debug");
		Path jar = jar(dir), console = dir.resolve("console.txt");
		// This test expects an empty debug.flag file in the working folder to make the relaunched
		// output reach console.txt.
		Files.writeString(dir.resolve("debug.flag"), "");
		Process parent = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-jar", jar.toString())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(console.toFile()).start();
		assertEquals(0, parent.waitFor());
		try {
			// Splitting with limit -1 keeps trailing empty strings, so "X\nX" split on X gives
			// three parts even though the text ends with the phrase. More than two parts therefore
			// means the phrase was written at least twice.
			AppHarness.waitFor(() -> Files.readString(console).split("Verbose logging is activated", -1).length > 2 ? true : null);
		} finally {
			// This runs whether or not the wait succeeded and kills every process still running
			// this jar.
			ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(jar.toString())).forEach(ProcessHandle::destroyForcibly);
		}
	}
}
