/*
 * Stand-in for CDT's org.eclipse.cdt.core.ErrorParserManager, which no registry serves. This
 * plug-in only passes it along, so it has no members.
 */
package org.eclipse.cdt.core;

public class ErrorParserManager {
}
