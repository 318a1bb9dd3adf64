/*
 * Two integration tests of the packaged build. The first runs the example/run script as a child
 * process with --break and a made-up validation log, then checks the printed settings, the copied
 * lines and the marker lines. The second starts a framework through Launcher.start and reaches the
 * plug-in's parser and the workspace only by reflection, because those classes belong to the
 * bundle class loaders, not to the test's. It then checks that lines for a project that does not
 * exist still reach the console, are logged and add no markers.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * Runs after packaging: the example as its README command starts it, and the plug-in's bundle in
 * a framework that Launcher starts here.
 */
public class ExampleIT {
	/**
	 * Sample layer lines, one each of error, warning and info severity, a plain warning, and a
	 * line that matches no form.
	 */
	static final String ERROR = "VUID-vkCreateFramebuffer-pFramebuffer-parameter(ERROR / SPEC): msgNum: 0 - vkCreateFramebuffer: required parameter pFramebuffer specified as NULL.";
	static final String WARN = "UNASSIGNED-CoreValidation-DrawState-InvalidImageLayout(WARN / SPEC): msgNum: 1 - vkCmdCopyBufferToImage: layout does not match.";
	static final String INFO = "VUID-vkCmdDraw-None-02699(INFO / SPEC): msgNum: 2 - vkCmdDraw: descriptor set not bound.";
	static final String WARNING = "Warning: You are calling vkCmdDraw with an instanceCount of Zero.";
	static final String OTHER = " Objects: 1";

	@Test
	public void exampleShowsSettingsCopiedLinesAndMarkers() throws Exception {
		Path log = Files.createTempFile("validation", ".log");
		// The empty line between ERROR and OTHER is left out of the expected copy below, so blank
		// input lines must not be copied; ERROR is written twice.
		Files.writeString(log, String.join("\n", ERROR, "", OTHER, WARN, INFO, WARNING, ERROR) + "\n");
		Process process = new ProcessBuilder("sh", "example/run", "--break", "demo", log.toString())
				.redirectErrorStream(true).start();
		// All output is read to end of stream before waitFor, so a child that fills its output
		// pipe cannot stall while nobody reads it.
		String output = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		// The whole output is the failure message, so a failing run shows what the example
		// printed.
		assertEquals(output, 0, process.exitValue());

		assertTrue(output, output.contains("khronos_validation.debug_action=VK_DBG_LAYER_ACTION_BREAK"));
		assertTrue(output, output.contains(String.join("\n", ERROR, OTHER, WARN, INFO, WARNING, ERROR) + "\n"));
		// Host prints markers sorted by id, so this list is in creation order. The two ERROR lines
		// are expected to give a single marker, OTHER none, and severities 2, 1 and 0 are
		// IMarker's error, warning and info.
		List<String> markers = output.lines().filter(line -> line.startsWith("Marker ")).collect(Collectors.toList());
		assertEquals(List.of("Marker org.eclipse.cdt.core.vklayer_error_VUID severity 2: " + ERROR,
				"Marker org.eclipse.cdt.core.vklayer_warn_UNASSIGED severity 1: " + WARN,
				"Marker org.eclipse.cdt.core.vklayer_info_VUID severity 0: " + INFO,
				"Marker org.eclipse.cdt.core.vklayer_warning severity 1: " + WARNING), markers);
	}

	@Test
	public void missingProjectGetsNoMarkerAndReadingGoesOn() throws Exception {
		List<File> jars = new ArrayList<>();
		// The file's trailing newline is trimmed; otherwise the last class path entry would end in
		// a line break.
		for (String entry : Files.readString(Path.of("target/classpath.txt")).trim().split(File.pathSeparator))
			jars.add(new File(entry));
		// The packaged plug-in jar in target is added to the dependency jars; Launcher.start
		// installs only jars whose manifest names a bundle.
		try (DirectoryStream<Path> bundles = Files.newDirectoryStream(Path.of("target"), "*.jar")) {
			bundles.forEach(bundle -> jars.add(bundle.toFile()));
		}
		Path workspace = Files.createTempDirectory("workspace");
		Framework framework = Launcher.start(workspace.toFile(), jars);
		try {
			Bundle plugin = Launcher.bundle(framework, "org.eclipse.cdt.dsf.gdb");
			Class<?> parserClass = plugin.loadClass("org.eclipse.cdt.dsf.gdb.errorparsers.VulkanLayerInfoParser");
			Path pipe = workspace.resolve("validation.log");
			// The project name "missing" is never created in the fresh workspace.
			Object parser = parserClass.getConstructor(String.class, int.class, String.class)
					.newInstance(pipe.toString(), 0, "missing");
			ByteArrayOutputStream console = new ByteArrayOutputStream();
			parserClass.getMethod("setConsoleOutputStream", OutputStream.class).invoke(parser, console);
			parserClass.getMethod("start").invoke(parser);
			// Opening the FIFO as a writer lets the parser's open go on, and closing it after the
			// two lines ends the input.
			Files.writeString(pipe, ERROR + "\n" + WARNING + "\n");
			// fReading is private, and this test's class cannot see the bundle's class, so the
			// field is read by reflection.
			Field reading = parserClass.getDeclaredField("fReading");
			reading.setAccessible(true);
			Thread thread = (Thread) reading.get(parser);
			// The join is bounded at 10 s; the assertion then tells a finished thread from one
			// left hanging.
			thread.join(10000);
			assertFalse(thread.isAlive());

			String nl = System.lineSeparator();
			// Lines are read with "\n" but written to the console with the platform line
			// separator.
			assertEquals(ERROR + nl + WARNING + nl, console.toString());
			String platformLog = Files.readString(workspace.resolve(".metadata/.log"));
			// Splitting into three pieces means the message occurs exactly twice, matching the two
			// lines written.
			assertEquals(platformLog, 3, platformLog.split("!MESSAGE Resource '/missing' does not exist").length);
			Object resources = plugin.loadClass("org.eclipse.core.resources.ResourcesPlugin").getMethod("getWorkspace").invoke(null);
			Object root = plugin.loadClass("org.eclipse.core.resources.IWorkspace").getMethod("getRoot").invoke(resources);
			// The depth argument 2 is the value of IResource.DEPTH_INFINITE, so markers are sought
			// on the whole workspace tree.
			Object[] markers = (Object[]) plugin.loadClass("org.eclipse.core.resources.IResource")
					.getMethod("findMarkers", String.class, boolean.class, int.class).invoke(root, null, true, 2);
			assertEquals(0, markers.length);
		} finally {
			// Stopping happens in finally, so a failed assertion still shuts the framework down.
			framework.stop();
			framework.waitForStop(10000);
		}
	}
}
