/*
 * Stand-in for CDT's org.eclipse.cdt.core.errorparsers.RegexErrorPattern, which no registry serves.
 * It matches a whole line against a regular expression and expands the description and variable
 * name expressions with the groups of the line last matched.
 */
package org.eclipse.cdt.core.errorparsers;

import java.util.Objects;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.ErrorParserManager;

public class RegexErrorPattern {
	private static final Pattern GROUP_REFERENCE = Pattern.compile("\\$(\\d+)"); //$NON-NLS-1$

	private final Pattern pattern;
	private final String descriptionExpression;
	private final String varNameExpression;
	private MatchResult lastMatch;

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
	 * True when the pattern matches the whole line, which then becomes the line last matched.
	 */
	public boolean processLine(String line, ErrorParserManager epm) {
		Matcher matcher = pattern.matcher(line);
		if (!matcher.matches())
			return false;
		lastMatch = matcher.toMatchResult();
		return true;
	}

	public String getDescriptionExpression() {
		return expand(descriptionExpression);
	}

	public String getVarNameExpression() {
		return expand(varNameExpression);
	}

	/**
	 * Replaces each $n in the expression with group n of the line last matched.
	 */
	private String expand(String expression) {
		if (expression == null || lastMatch == null)
			return expression;
		return GROUP_REFERENCE.matcher(expression).replaceAll(reference -> Matcher.quoteReplacement(
				Objects.toString(lastMatch.group(Integer.parseInt(reference.group(1))), ""))); //$NON-NLS-1$
	}
}
