/*
 * Stand-in for CDT's org.eclipse.cdt.core.errorparsers.RegexErrorParser, which no registry serves.
 * This plug-in's parsers only call its constructor; they do their own matching.
 */
package org.eclipse.cdt.core.errorparsers;

public class RegexErrorParser {
	public RegexErrorParser(String id, String name) {
	}
}
