/*
 * Stand-in for CDT's org.eclipse.cdt.core.ProblemMarkerInfo, which no registry serves. It holds
 * the constructor that this plug-in calls and the fields that its addMarker reads.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class ProblemMarkerInfo {
	public int lineNumber;
	public String description;
	public int severity;
	public String variableName;
	public IPath externalPath;

	/**
	 * The file is not kept: this plug-in always passes null and puts its markers on a project.
	 */
	public ProblemMarkerInfo(IResource file, int lineNumber, String description, int severity, String variableName,
			IPath externalPath) {
		this.lineNumber = lineNumber;
		this.description = description;
		this.severity = severity;
		this.variableName = variableName;
		this.externalPath = externalPath;
	}
}
