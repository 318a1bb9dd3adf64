/*
 * Stand-in for CDT's org.eclipse.cdt.core.IErrorParser, which no registry serves. It holds only
 * the member that this plug-in calls.
 */
package org.eclipse.cdt.core;

public interface IErrorParser {
	/**
	 * Parses one line of output; true when the line was recognised.
	 */
	boolean processLine(String line, ErrorParserManager eoParser);
}
