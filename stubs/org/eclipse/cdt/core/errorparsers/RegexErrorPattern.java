/*
 * Stand-in for CDT's org.eclipse.cdt.core.errorparsers.RegexErrorPattern, which no registry serves.
 * It matches a whole line against a regular expression and hands back the description and variable
 * name expressions as they were given.
 */
package org.eclipse.cdt.core.errorparsers;

import java.util.regex.Pattern;

import org.eclipse.cdt.core.ErrorParserManager;

public class RegexErrorPattern {
	private final Pattern pattern;
	private final String descriptionExpression;
	private final String varNameExpression;

	/**
	 * The file and line expressions, the severity and eatProcessedLine are not used by this
	 * plug-in's callers.
	 */
	public RegexErrorPattern(String pattern, String fileExpression, String lineExpression, String descriptionExpression,
			String varNameExpression, int severity, boolean eatProcessedLine) {
		this.pattern = Pattern.compile(pattern);
		this.descriptionExpression = descriptionExpression;
		this.varNameExpression = varNameExpression;
	}

	/**
	 * True when the pattern matches the whole line.
	 */
	public boolean processLine(String line, ErrorParserManager epm) {
		return pattern.matcher(line).matches();
	}

	public String getDescriptionExpression() {
		return descriptionExpression;
	}

	public String getVarNameExpression() {
		return varNameExpression;
	}
}
