/*
 * Recognizes lines of Vulkan layer output by matching each one against a whole-line regular
 * expression, and keeps the result of the last match for callers to read back. A caller passes
 * lines one at a time to processAPIStartLine, processAPINameLine or processErrorLine. The last two
 * match through RegexErrorPattern with the given ErrorParserManager, and on success they overwrite
 * the description and key name that the getters return. Every pattern ends in a newline, so lines
 * must be passed with their terminator. The inherited processLine entry point returns false for
 * every line.
 */
package org.eclipse.cdt.dsf.gdb.errorparsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IErrorParser;
import org.eclipse.cdt.core.errorparsers.RegexErrorParser;
import org.eclipse.cdt.core.errorparsers.RegexErrorPattern;

public class VulkanLayerInfoSimpleParser extends RegexErrorParser  implements IErrorParser {
	static final String APIStartPattern = "[Tt]hread [0-9]+, [Ff]rame [0-9]+:\n";

	static final String APINamePattern = "(vk.*)\\(.*\\) returns (.*):\n";

	/**
	 * Groups in the VUID- form are: 1 the vk function inside the VUID, 4 the severity tag, 7 the
	 * number and 8 the vk function after it. processErrorLine uses group 1 as the key expression.
	 */
	static final String ErrorPattern1 = "VUID-(vk.*)-(.*)-(.*)\\((ERROR) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)\n";
	
	/**
	 * Without the VUID prefix the groups shift: 2 is the severity tag, 5 the number and 6 the vk
	 * function, which is why processErrorLine uses $6 here instead of $1.
	 */
	static final String ErrorPattern2 = "UNASSIGNED-(.*)\\((ERROR) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)\n";

	static final String WarnPattern1 = "VUID-(vk.*)-(.*)-(.*)\\((WARN) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)\n";

	static final String WarnPattern2 = "UNASSIGNED-(.*)\\((WARN) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)\n";

	static final String InfoPattern1 = "VUID-(vk.*)-(.*)-(.*)\\((INFO) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)\n";

	static final String InfoPattern2 = "UNASSIGNED-(.*)\\((INFO) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)\n";

	static final String VerbosePattern1 = "VUID-(vk.*)-(.*)-(.*)\\((VERBOSE) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)\n";

	static final String VerbosePattern2 = "UNASSIGNED-(.*)\\((VERBOSE) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)\n";

	static final String vkid = "org.eclipse.cdt.dsf.gdb.VulkanLayerInfoSimpleParser";
	
	static final String vkname = "VulkanLayerInfoSimpleParser";

	/**
	 * These hold the result of the most recent successful match. A failed match leaves them
	 * unchanged, so earlier values survive until the next hit. fLine and fFile change only through
	 * their setters.
	 */
	private String fDesc = "";
	private String fVar = "";
	private long   fLine = 0;
	private String fFile = null;

	/**
	 * Registers under this class's own id and name; the two-argument form lets the caller choose
	 * both.
	 */
	public VulkanLayerInfoSimpleParser () {
		super(vkid, vkname);// Global Regex Pattern Parser
	}

	public VulkanLayerInfoSimpleParser (String id, String name) {
		super(id, name);// Global Regex Pattern Parser
	}

	/**
	 * True only when the first match covers the whole string: a match can be no longer than the
	 * input, so equal length means it runs from index 0 to the end. For example, APIStartPattern
	 * accepts "Thread 2, Frame 15:\n" but rejects the same text without the newline or with a
	 * leading space. The pattern is compiled again on every call.
	 */
	boolean matchRegexLine (String regex, String matchLine)
	{
		boolean foundit = false;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(matchLine);
		if (m.find() && (m.group(0).length() == matchLine.length()) )
			foundit = true;
		return foundit;
	}

	/**
	 * Only tests the shape of the line; no state changes and the manager is not used.
	 */
	public boolean processAPIStartLine(String line,
			ErrorParserManager errorParserManager) {
		return matchRegexLine(APIStartPattern, line);
	}

	public boolean processAPINameLine(String line, ErrorParserManager errorParserManager) {
		RegexErrorPattern nameptn = new RegexErrorPattern(APINamePattern,
												null, null,
												"$0", "$1", 0, false);
		
		// Any exception from matching or from the manager becomes a logged false, so a malformed
		// line never reaches the caller as an exception.
		try {
            if (!nameptn.processLine(line, errorParserManager))
                  return false;

			setDescription("[Layer][API dump]-" +line.replaceFirst(APINamePattern, nameptn.getDescriptionExpression()));
			setKeyName(line.replaceFirst(APINamePattern, nameptn.getVarNameExpression()));
		} catch (Exception e) {
			CCorePlugin.log("Error parsing line [" + line +"]", e);
			return false;
		}

		return true;
	}

	public boolean processErrorLine(String line, ErrorParserManager errorParserManager) {
		testPattern();
		
		//group(0) is for full match.
		RegexErrorPattern errptn1 = new RegexErrorPattern(ErrorPattern1,
												null, null,
												"$0", "$1", 2, false);
		RegexErrorPattern errptn2 = new RegexErrorPattern(ErrorPattern2,
												null, null,
												"$0", "$6", 2, false);
		try {
            // The VUID form is tried first and the UNASSIGNED form only if it misses. The
            // description keeps the whole raw line after the prefix.
            if (errptn1.processLine(line, errorParserManager)) {
				setDescription("[Layer][Error]-"+line);
				setKeyName(line.replaceFirst(ErrorPattern1, errptn1.getVarNameExpression()));
				return true;
			} else if (errptn2.processLine(line, errorParserManager)) {
				setDescription("[Layer][Error]-"+line);
				setKeyName(line.replaceFirst(ErrorPattern2, errptn2.getVarNameExpression()));
				return true;
			}
		} catch (Exception e) {
			CCorePlugin.log("Error parsing line [" + line +"]", e);
			return false;
		}

		return false;
	}
	
	void testPattern()
	{
		Pattern p1 = Pattern.compile("[Aa]");
		Matcher m1 = p1.matcher("Aa");
		m1.find();
		m1.start();
		m1.find();
		m1.start();
		m1.end();
		m1.group(0);

		Pattern p2 = Pattern.compile("(ERROR)|(WARN)|(INFO)|(VERBOSE) /");
		Matcher m2 = p2.matcher("ERROR /");
		m2.find();
		String result2 = "ERROR /".substring(m2.start(), m2.end());
		Matcher m3 = p2.matcher("WARN /");
		m3.find();
		String result3 = "WARN /".substring(m3.start(), m3.end());
		Matcher m4 = p2.matcher("INFO /");
		m4.find();
		String result4 = "INFO /".substring(m4.start(), m4.end());
		Matcher m5 = p2.matcher("VERBOSE /");
		m5.find();
		String result5 = "VERBOSE /".substring(m5.start(), m5.end());
		
		Pattern p3 = Pattern.compile("[0-9]+");
		Matcher m6 = p3.matcher("12ab34");
		m6.find();
		m6.start();
		m6.find();
		m6.start();
		m6.group(0);
		
		Pattern p4 = Pattern.compile("\\((ABC).*-.*");
		Matcher m7 = p4.matcher("(ABC123-234");
		m7.find();
		String str7 = m7.group(1);
		
		Pattern p5 = Pattern.compile("\\((ABC)\\).*-.*");
		Matcher m8 = p5.matcher("(ABC)123-234");
		m8.find();
		String str8 = m8.group(1);

		Pattern p6 = Pattern.compile("\\(");
		Matcher m9 = p6.matcher("(((((");
		m9.find();
		m9.start();
		m9.find();
		m9.start();
		m9.find();
		m9.start();
	}

	public boolean processLine(String line, ErrorParserManager errorParserManager) {
		return false;
	}

	public String getDescription() {
		return fDesc;
	}

	public void setDescription(String str) {
		fDesc = str;
	}
	
	public String getKeyName() {
		return fVar;
	}
	
	public void setKeyName(String var) {
		fVar = var;
	}

	public long getLineNumber() {
		return fLine;
	}

	public void setLineNumber(long line) {
		fLine = line;
	}

	public String getFileName() {
		return fFile;
	}

	public void setFileName(String file) {
		fFile = file;
	}
}
