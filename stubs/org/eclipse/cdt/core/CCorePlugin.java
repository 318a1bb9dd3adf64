/*
 * Stand-in for CDT's org.eclipse.cdt.core.CCorePlugin, which no registry serves. It holds only the
 * static members that this plug-in calls: the log hands on to the Eclipse platform log where the
 * platform runs, and resource strings come from CCorePlugin.properties beside this class.
 */
package org.eclipse.cdt.core;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class CCorePlugin {
	private static final String PLUGIN_ID = "org.eclipse.cdt.core"; //$NON-NLS-1$

	public static void log(IStatus status) {
		if (Platform.isRunning()) {
			Platform.getLog(CCorePlugin.class).log(status);
		} else {
			System.err.println(status);
		}
	}

	public static void log(String message, Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}

	public static String getResourceString(String key) {
		return ResourceBundle.getBundle(CCorePlugin.class.getName()).getString(key);
	}
}
