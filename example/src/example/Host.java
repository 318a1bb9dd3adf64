/*
 * Does the host's part for the Vulkan layer plug-in, as CDT's debugger launch would, inside a
 * running Eclipse platform: it makes the project and a launch configuration, writes the layer
 * settings, reads the two layer pipes, and prints the settings, the copied lines and the markers.
 * It also stands in for the Vulkan program and its layers: it writes each given log file into its
 * pipe and closes that pipe.
 */
package example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.dsf.gdb.errorparsers.VulkanLayerInfoParser;
import org.eclipse.cdt.dsf.gdb.errorparsers.VulkanLayerSettings;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class Host {
	static final String LAUNCH_TYPE = "org.eclipse.cdt.launch.applicationLaunchType"; //$NON-NLS-1$

	public static int run(String[] args) throws Exception {
		List<String> arguments = new ArrayList<>(Arrays.asList(args));
		boolean triggerBreakpoint = arguments.remove("--break"); //$NON-NLS-1$
		if (arguments.size() < 2 || arguments.size() > 3) {
			System.err.println("usage: example/run [--break] <project> <validation-log> [<api-dump-log>]"); //$NON-NLS-1$
			return 2;
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(arguments.get(0));
		project.create(null);
		project.open(null);

		ILaunchConfigurationWorkingCopy launch = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(LAUNCH_TYPE).newInstance(null, project.getName());
		launch.setAttribute("org.eclipse.cdt.dsf.gdb.VK_DEBUGGER_TRIGGER_BREAKPOINT", triggerBreakpoint); //$NON-NLS-1$
		VulkanLayerSettings settings = new VulkanLayerSettings(launch.doSave());
		if (!settings.applySettings())
			return 1;
		System.out.println("Settings file " + settings.getSettingsFile() + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println(Files.readString(Path.of(settings.getSettingsFile())));

		String[] pipes = { settings.getValidationFifoName(), settings.getDumpFifoName() };
		int[] categories = { VulkanLayerInfoParser.VALIDATION, VulkanLayerInfoParser.API_DUMP };
		VulkanLayerInfoParser[] parsers = new VulkanLayerInfoParser[2];
		Thread[] readers = new Thread[2];
		File[] copies = new File[2];
		for (int i = 0; i < 2; i++) {
			parsers[i] = new VulkanLayerInfoParser(pipes[i], categories[i], project.getName());
			parsers[i].setConsoleOutputStream(System.out);
			copies[i] = File.createTempFile("vulkan-layer-", ".log"); //$NON-NLS-1$ //$NON-NLS-2$
			parsers[i].setFileOutputStream(new FileOutputStream(copies[i]));
			readers[i] = startReading(parsers[i]);
		}
		// The Vulkan program's part: each log given goes into its pipe.
		for (int i = 0; i + 1 < arguments.size(); i++) {
			try (OutputStream pipe = new FileOutputStream(pipes[i])) {
				Files.copy(Path.of(arguments.get(i + 1)), pipe);
			}
			readers[i].join();
		}
		for (int i = 0; i < 2; i++) {
			parsers[i].end();
			readers[i].join();
			System.out.println("Log copy " + copies[i]); //$NON-NLS-1$
		}

		IMarker[] markers = project.findMarkers(null, true, IResource.DEPTH_INFINITE);
		Arrays.sort(markers, Comparator.comparingLong(IMarker::getId));
		for (IMarker marker : markers) {
			System.out.println("Marker " + marker.getType() + " severity " //$NON-NLS-1$ //$NON-NLS-2$
					+ marker.getAttribute(IMarker.SEVERITY, -1) + ": " + marker.getAttribute(IMarker.MESSAGE, "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return 0;
	}

	/**
	 * Starts the parser and returns its reading thread, which the parser does not hand out.
	 */
	static Thread startReading(VulkanLayerInfoParser parser) {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		parser.start();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof VulkanLayerInfoParser.ReadingThread && !before.contains(thread))
				return thread;
		}
		throw new IllegalStateException("No reading thread"); //$NON-NLS-1$
	}
}
