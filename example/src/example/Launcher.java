/*
 * Starts the example from a plain class path: an Equinox framework, on a fresh workspace, with
 * every bundle on the class path (the Eclipse platform, the CDT stand-ins, the plug-in and the
 * example). Then it runs Host inside the example bundle, stops the framework and exits with the
 * code that Host returned.
 */
package example;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class Launcher {

	public static void main(String[] args) throws Exception {
		List<File> jars = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) //$NON-NLS-1$
			jars.add(new File(entry));
		int rc = 1;
		Framework framework = start(Files.createTempDirectory("workspace").toFile(), jars); //$NON-NLS-1$
		try {
			rc = (Integer) bundle(framework, "example").loadClass("example.Host") //$NON-NLS-1$ //$NON-NLS-2$
					.getMethod("run", String[].class).invoke(null, (Object) args); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} finally {
			framework.stop();
			framework.waitForStop(10000);
			System.exit(rc);
		}
	}

	/**
	 * Starts a framework on the workspace folder with every bundle among the jars; org.eclipse.osgi
	 * is left out, as it is the framework itself.
	 */
	public static Framework start(File workspace, List<File> jars) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put("osgi.instance.area", workspace.toURI().toString()); //$NON-NLS-1$
		config.put("osgi.configuration.area", Files.createTempDirectory("configuration").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		List<Bundle> bundles = new ArrayList<>();
		for (File jar : jars) {
			String name = null;
			if (jar.isFile()) {
				try (JarFile file = new JarFile(jar)) {
					Manifest manifest = file.getManifest();
					name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
				}
			}
			if (name != null && !name.split(";")[0].trim().equals("org.eclipse.osgi")) //$NON-NLS-1$ //$NON-NLS-2$
				bundles.add(framework.getBundleContext().installBundle("reference:" + jar.toURI())); //$NON-NLS-1$
		}
		for (Bundle bundle : bundles) {
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null)
				bundle.start(Bundle.START_ACTIVATION_POLICY);
		}
		return framework;
	}

	public static Bundle bundle(Framework framework, String symbolicName) {
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName()))
				return bundle;
		}
		throw new IllegalStateException("No bundle " + symbolicName); //$NON-NLS-1$
	}
}
