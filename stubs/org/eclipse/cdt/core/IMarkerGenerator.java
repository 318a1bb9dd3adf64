/*
 * Stand-in for CDT's org.eclipse.cdt.core.IMarkerGenerator, which no registry serves. It holds
 * only the two addMarker forms that this plug-in implements.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IResource;

public interface IMarkerGenerator {
	void addMarker(IResource file, int lineNumber, String errorDesc, int severity, String errorVar);

	void addMarker(ProblemMarkerInfo problemMarkerInfo);
}
