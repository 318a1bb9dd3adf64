/*
 * Reads Vulkan validation-layer text from a named pipe on a background ReadingThread, copies each
 * non-empty line to optional console and file writers, and turns lines that match error, warning
 * or info patterns into problem markers on a workspace project. The constructor opens the pipe and
 * builds the thread, start() runs it, and end() closes the pipe stream it reads. Each line is
 * classified through matchRegexLine, which leaves its Matcher in the shared matcher field so the
 * thread can read the captured groups right after a match. Recognized header lines begin a new
 * text block in info, later unrecognized lines are appended to it, and each finished block is
 * pushed onto infoList. processLine and the other addMarker overloads do nothing, so only the
 * thread creates markers.
 */
package org.eclipse.cdt.dsf.gdb.errorparsers;

import com.verisilicon.vdt.base.NamedPipeStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IErrorParser;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.cdt.core.errorparsers.RegexErrorParser;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * This parser handles the output of Vulkan graphics validation layer.
 * It reads the layer output from a named pipe, writes it to the console and
 * file streams if set, and adds problem markers for errors, warnings and infos.
 *
 */
public class VulkanLayerInfoParser extends RegexErrorParser implements IErrorParser, IMarkerGenerator {

	public static final int VALIDATION = 0;
	public static final int API_DUMP = 1;

	private Map fColorProviders;

	// log switch
	@SuppressWarnings("unused")
	private boolean DEBUG = false;

	/**
	 * Current message block: a header line followed by the unrecognized lines after it, joined
	 * with no separator; it is moved to infoList when the next header arrives.
	 */
	String info = "";
	/**
	 * Finished blocks, cleared when run() starts; the last block is appended once the read loop
	 * ends normally.
	 */
	ArrayList<String> infoList = new ArrayList<String>();
	ArrayList<Pattern> patternList = new ArrayList<Pattern>();
	
	/**
	 * Written by the reading thread for each matched line and left holding the last value;
	 * addMarker receives problemType as the marker type.
	 */
	public String  problemType = "";
	public int severity = 0;
	
	// OUTPUT PAREN
	static final String APIStartPattern = "[Tt]hread [0-9]+, [Ff]rame [0-9]+:";
	/**
	 * Used only in the final negated check of run(), so lines matching it are neither marked nor
	 * added to info.
	 */
	static final String APINamePattern = "(vk.*)\\(.*\\) returns (.*):";
	/**
	 * Group 1 is VUID or UNASSIGNED and picks the marker type; group 5 holds the severity word, so
	 * the error, warning, info and verbose variants differ only in that literal.
	 */
	static final String ErrorPattern1 = "(VUID)-(vk.*)-(.*)-(.*)\\((ERROR) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)";
	static final String ErrorPattern2 = "(UNASSIGNED)-(.*)-(.*)-(.*)\\((ERROR) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)";
	
	static final String WarnPattern1 = "(VUID)-(vk.*)-(.*)-(.*)\\((WARN) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)";
	static final String WarnPattern2 = "(UNASSIGNED)-(.*)-(.*)-(.*)\\((WARN) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)";
	/**
	 * Because matchRegexLine requires the match to cover the whole line, this only accepts lines
	 * that begin with "Warning: ".
	 */
	static final String WarnPattern3 = "(Warning): (.*)";
	
	static final String InfoPattern1 =  "(VUID)-(vk.*)-(.*)-(.*)\\((INFO) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)";
	static final String InfoPattern2 =  "(UNASSIGNED)-(.*)-(.*)-(.*)\\((INFO) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)";
	static final String VerbosePattern1 = "(VUID)-(vk.*)-(.*)-(.*)\\((VERBOSE) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)";
	static final String VerbosePattern2 = "(UNASSIGNED)-(.*)-(.*)-(.*)\\((VERBOSE) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)";
	
	/**
	 * Passed to the RegexErrorParser constructor as the parser id and name.
	 */
	static final String vkid = "org.eclipse.cdt.dsf.gdb.VulkanLayerInfoParser";
	static final String vkname = "VulkanLayerInfoParser";
	
	String fPipeName;
	int  fCategory;
    String fProject;
    
    //log switch
    void log_msg(String s) {
        if (DEBUG) {
        	System.out.print(s); 
        }
    }

    void log_msgln(String s) {
        if (DEBUG) {
        	System.out.print(s + System.lineSeparator());
        }
    }


	static final String log_msg = "VUID-vkCreateFramebuffer-pFramebuffer-parameter(ERROR / SPEC): msgNum: 0 - vkCreateFramebuffer: required parameter pFramebuffer specified as NULL. The Vulkan spec states: pFramebuffer must be a valid pointer to a VkFramebuffer handle(https://www.khronos.org/registry/vulkan/specs/1.1-extensions/html/vkspec.html#VUID-vkCreateFramebuffer-pFramebuffer-parameter)\r\n" +
			"\r\n" +
			" Objects: 1\r\n" +
			"    [0] 0, type: 0, name: NULL\r\n" +
			"VUID-vkCreateFramebuffer-pFramebuffer-parameter(INFO / SPEC): msgNum: 0 - vkCreateFramebuffer: required parameter pFramebuffer specified as NULL. The Vulkan spec states: pFramebuffer must be a valid pointer to a VkFramebuffer handle(https://www.khronos.org/registry/vulkan/specs/1.1-extensions/html/vkspec.html#VUID-vkCreateFramebuffer-pFramebuffer-parameter)\r\n" +
			"\r\n" +
			" Objects: 1\r\n" +
			"    [0] 0, type: 0, name: NULL\r\n" +
			"VUID-vkCreateFramebuffer-pFramebuffer-parameter(WARN / SPEC): msgNum: 0 - vkCreateFramebuffer: required parameter pFramebuffer specified as NULL. The Vulkan spec states: pFramebuffer must be a valid pointer to a VkFramebuffer handle(https://www.khronos.org/registry/vulkan/specs/1.1-extensions/html/vkspec.html#VUID-vkCreateFramebuffer-pFramebuffer-parameter)\r\n" +
			"\r\n" +
			" Objects: 1\r\n" +
			"    [0] 0, type: 0, name: NULL\r\n" +
			"Warning: You are calling vkCmdDraw with an instanceCount of Zero.";
	
	ReadingThread fReading;

	private String fDesc = "";

	private String fVar = "";

	private long fLine = 0;

	private String fFile = null;
	/**
	 * Overwritten by every matchRegexLine call, including failed ones, so group() is only
	 * meaningful directly after a call that returned true.
	 */
	private Matcher matcher;



   
	String fName = "";



	String infoStart = "";

	Pattern pattern6 = Pattern.compile("VUID-(vk.*)-(.*)-(.*)\\((ERROR) / (.*)\\): (.*): ([0-9]+) - (vk.*): (.*)");
	Matcher matcher6 = pattern6.matcher("VUID-vkCmdCopyBufferToImage-dstImageLayout-00180"
			+"(ERROR / SPEC):"
			+ " msgNum: 0 - vkCmdCopyBufferToImage(): Cannot use VkImage 0x15[] (layer=0 mip=0)"
			+ " with specific layout VK_IMAGE_LAYOUT_GENERAL that doesn't match the previous known layout VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL."
			+ " The Vulkan spec states: dstImageLayout must specify the layout of the image subresources of dstImage specified in pRegions at the time this command is executed on a VkDevice"
			+ " (https://www.khronos.org/registry/vulkan/specs/1.1-extensions/html/vkspec.html#VUID-vkCmdCopyBufferToImage-dstImageLayout-00180)");
    boolean find6 = matcher6.find();

	/**
	 * The pipe is made here, so a pipe failure surfaces from the constructor; the thread is
	 * built but not started until start().
	 */
	public VulkanLayerInfoParser(String pipeName, int category, String proj) throws CoreException {
		super(vkid, vkname);
		log_msgln("VK info parser!");
		// Open the named pipe
		NamedPipeStream input = new NamedPipeStream(pipeName);
		log_msgln("Named pipe ok");
		// Save info
		this.fPipeName = pipeName;
		// Returned as-is by getParserCategory.
		this.fCategory = category;
		this.fProject = proj;
		
		//Create reading thread
		fReading = new ReadingThread(input, proj);
		log_msg("Reading thread ok");
	}

	public int getParserCategory() {
		return fCategory;
	}

	/**
	 * Both output setters forward to the thread, which checks its writers for null on every line,
	 * so output is copied only for lines read after a setter has run.
	 */
	public void setConsoleOutputStream(OutputStream output) {
		fReading.setConsoleOutputStream(output);

	}
	
	public void setFileOutputStream(OutputStream output) {
		fReading.setFileOutputStream(output);

	}

	public void start() {
		log_msgln("Start parser");
		fReading.start();
	}

	/**
	 * Closes the stream run() blocks on; run() swallows any IOException from the read and returns,
	 * and if the thread has already finished, run() has closed the stream itself.
	 */
	public void end() {
		if (fReading.isAlive()) {
			fReading.closeInputStream();
		}
	}

	/**
	 * Compiles sregex on every call and returns true only if the first match found covers the
	 * whole line, which means it starts at index 0 and reaches the end. For example "Warning: x"
	 * against WarnPattern3 gives true, while "  Warning: x" finds a match starting at index 2
	 * whose length 10 differs from 12, so it gives false.
	 */
	boolean matchRegexLine(String sregex, String sline) {
		boolean ret = false;
		Pattern p = Pattern.compile(sregex);
		matcher = p.matcher(sline);
		if ((matcher.find()) && (matcher.group(0).length() == sline.length())) {
			ret = true;
		}
		return ret;
	}

	// Get error message description
	public String getDescription() {
		return fDesc;
	}

	// Set error message description
	public void setDescription(String desc) {
		fDesc = desc;
	}

	// Get error message key name
	public String getKeyName() {
		return fVar;
	}

	// Set error message key name
	public void setKeyName(String var) {
		fVar = var;
	}

	// Get error message line number
	public long getLineNumber() {
		return fLine;
	}

	// Set error message line number
	public void setLineNumber(long line) {
		fLine = line;
	}

	// Get error message file name
	public String getFileName() {
		return fFile;
	}

	// Set error message file name
	public void setFileName(String file) {
		fFile = file;
	}
	
	/**
	 * Lines are not parsed here; the reading thread handles the pipe output.
	 */
	public boolean processLine(String line, ErrorParserManager eoaManager) {

		// Returning false tells ErrorParserManager that no build-output line was consumed.
		return false;
	}

	
	
	/** 
	 * this function to be called reading thread
	 * @param projectname Name of the project to add the marker to
	 * @param info Problem marker info
	 * @param marketype Marker type
	 */
	public void addMarker(String projectname, ProblemMarkerInfo info, String marketype) {
		try {
			// getProject returns a handle even for a missing project; findMarkers then throws
			// CoreException, which the catch below logs.
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().getProject(projectname);
			// Looks for existing markers of the same type on the project and its direct children,
			// so a repeated message is not marked twice.
			IMarker[] oldMarkers = resource.findMarkers(marketype, true, IResource.DEPTH_ONE);
			String externalLocation = null;
			if ((info.externalPath != null) && !info.externalPath.isEmpty())  {
				externalLocation = info.externalPath.toOSString();
			}
			if (oldMarkers != null && oldMarkers.length > 0) {
				for (IMarker marker : oldMarkers) {
					// Markers created below always set LINE_NUMBER and SEVERITY, which these casts
					// read back.
					int oldLine = (Integer) marker.getAttribute(IMarker.LINE_NUMBER);
					int oldSeverity = (Integer) marker.getAttribute(IMarker.SEVERITY);
					String oldMessage = (String) marker.getAttribute(IMarker.MESSAGE);
					String oldVariable = (String) marker.getAttribute("problem.externalLocation");
					// A marker counts as a duplicate when line, mapped severity, message and
					// external location all agree; two null locations also count as equal.
					if (oldLine == info.lineNumber && oldSeverity == mapMarkerSeverity(info.severity) 
							&& oldMessage.equals(info.description)
							&& ((oldVariable == externalLocation) || ((oldVariable != null && oldVariable.equals(externalLocation))))) {
						return;
					}
				}
			}
			// Character range -1 means the marker points to no text span inside the resource.
			IMarker marker = resource.createMarker(marketype);

			marker.setAttribute(IMarker.MESSAGE, info.description);
			marker.setAttribute(IMarker.SEVERITY, mapMarkerSeverity(info.severity));
			marker.setAttribute(IMarker.LINE_NUMBER, info.lineNumber);
			marker.setAttribute(IMarker.CHAR_START, -1);
			marker.setAttribute(IMarker.CHAR_END, -1);
			if (info.variableName != null) {
				marker.setAttribute("problem.variable", info.variableName);
			}
			if (externalLocation != null) {
				// Location attributes are set only when the external path parses as a URI with a
				// scheme.
				if (URIUtil.toURI(externalLocation).getScheme() != null) {
					marker.setAttribute("problem.externalLocation", externalLocation);
					marker.setAttribute(IMarker.LOCATION, NLS.bind(CCorePlugin.getResourceString("ACBuilder.ProblemsView.Location"), //$NON-NLS-1$
											Integer.valueOf(info.lineNumber), externalLocation));
				}
			} else {
				if (info.lineNumber == 0) {
					marker.setAttribute(IMarker.LOCATION, " ");
				}
			}
		} catch (CoreException e) {
			// unable to add marker, simply log.
			CCorePlugin.log(e.getStatus());
		}
	}


	/** 
	 * Does nothing; markers are added by addMarker(String, ProblemMarkerInfo, String).
	 */
	public void addMarker(IResource resource, int lineNumber, String message, int severity, String variableLocation ) {
     	
	}	
	

	/**
	 * Maps an IMarkerGenerator severity to the IMarker one: info and warning keep their kind, and
	 * both error severities or any other value become IMarker.SEVERITY_ERROR. The reading thread
	 * passes SEVERITY_INFO, SEVERITY_WARNING or SEVERITY_ERROR_RESOURCE.
	 */
	int mapMarkerSeverity(int severity) {
		switch(severity) {
		case SEVERITY_INFO:  
			return IMarker.SEVERITY_INFO;
		case SEVERITY_WARNING: 
			return IMarker.SEVERITY_WARNING;
		case SEVERITY_ERROR_RESOURCE: 
			return IMarker.SEVERITY_ERROR;
		case SEVERITY_ERROR_BUILD: 
			return IMarker.SEVERITY_ERROR;
		default:
			return IMarker.SEVERITY_ERROR;
		}
	}

	/** 
	 * Does nothing; markers are added by addMarker(String, ProblemMarkerInfo, String).
	 */
	public void addMarker(ProblemMarkerInfo info) {

	}

	/**
	 * Handles reading from the log bytestream.
	 */
	public class ReadingThread extends Thread {
		/**
		 * The named pipe stream from the outer constructor; closeInputStream closes it from
		 * another thread.
		 */
		InputStream fInputStream;

		OutputStream fOutputStream;

		BufferedWriter fWriter;

		OutputStream fConsoleOutputStream;
		
		OutputStream fFileOutputStream;

		/**
		 * Null until the matching setter runs; both writers use the platform default charset and
		 * are flushed after every line.
		 */
		BufferedWriter fConsoleWriter;
		
		BufferedWriter fFileWriter;

		DsfSession fSession;

		String fProjectName = "";

		/**
		 * Constant false, so the rlog_ methods print nothing.
		 */
		private static final boolean RDBG = false;

		void rlog_msg(String s) {
			if (RDBG) {
				System.out.print(s);
			}
		}

		void rlog_str(String s) {
			if (RDBG) {
				System.out.print(s);
			}
		}

		void rlog_msgln(String s) {
			if (RDBG) {
				System.out.print(s + System.lineSeparator());
			}
		}

		/**
		 * Create a new reading thread.
		 * 
		 * @param iStream InputStream to read data from.
		 * @param project Name of project that this reading thread belongs to.
		 */
		public ReadingThread(InputStream iStream, String project) {
			super("Read Vulkan Layer Info Thread");
			// Writers start as null so run() copies nothing until a setter is called.
			this.fInputStream = iStream; // in pipe
			this.fConsoleOutputStream = null;
			this.fFileOutputStream = null;
			this.fProjectName = project;
			fConsoleWriter = null;
			fFileWriter = null;
		}

		public void setConsoleOutputStream(OutputStream str) {
			this.fConsoleOutputStream = str;
			this.fConsoleWriter = new BufferedWriter(new OutputStreamWriter(fConsoleOutputStream));

		}
		
		public void setFileOutputStream(OutputStream str) {
			this.fFileOutputStream =  str;
			this.fFileWriter = new BufferedWriter( new OutputStreamWriter(fFileOutputStream));
		}
		
		
		public void closeInputStream() {
			rlog_msgln("Close input stream!");
			try {
				this.fInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {

			rlog_msgln("Run VK parser thread");
			String sLine;

			// Decodes the pipe bytes with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(fInputStream));

			rlog_msgln("Reader " + reader);
			try {
				rlog_msgln("File " + fInputStream.toString());
				rlog_msgln("To read line");

				// Drops blocks left from an earlier run so infoList only holds this run's output.
				if (!infoList.isEmpty()) {
					infoList.clear();
				}

				/*
				 * Read line from input stream.
				 */
				while ((sLine = reader.readLine()) != null) {

					// Empty lines are skipped before echoing, so they reach neither the writers
					// nor info.
					if (sLine.length() == 0) {
						continue;
					}

					// a single NUL character ends the stream
					if ((sLine.length() == 1) && (sLine.charAt(0) == '\0')) {
						break;
					}

					rlog_msg("READLINE: ");
					rlog_msgln(sLine);

					/*
					 * write to console and file stream if set
					 */
					if (fConsoleWriter != null) {
						rlog_msgln("fConsoleWriter " + fConsoleWriter.toString());
						rlog_msgln("[WR] " + sLine);
						fConsoleWriter.write(sLine);
						fConsoleWriter.write(System.lineSeparator());
						fConsoleWriter.flush();
					}
					
					if (fFileWriter != null) {
						rlog_msgln("fFileWriter " + fFileWriter.toString());
						rlog_msgln("[WR] " + sLine);
						fFileWriter.write(sLine);
						fFileWriter.write(System.lineSeparator());
						fFileWriter.flush();
					}

					{
						// choose the marker type by message type: errors, infos, warnings
						
						if (matchRegexLine(ErrorPattern1, sLine) || matchRegexLine(ErrorPattern2, sLine)) {
							severity = SEVERITY_ERROR_RESOURCE;
							ProblemMarkerInfo markerInfo = new
								ProblemMarkerInfo(null,0,sLine,severity,fProjectName,null);
							// group(1) decides between the VUID and UNASSIGED marker types for
							// errors; the info and warning branches below do the same.
							if (matcher.group(1).equals("VUID")) {
								problemType =  "org.eclipse.cdt.core.vklayer_error_VUID";
							}else { 
								problemType =  "org.eclipse.cdt.core.vklayer_error_UNASSIGED";
							}
							
							addMarker(fProjectName, markerInfo, problemType);

							// Each header closes the previous block and starts a new one with this
							// line.
							if (!info.isEmpty()) {
								infoList.add(info);
								info = "";
							}
							info += sLine;

						} else if (matchRegexLine(InfoPattern1, sLine) 
									|| matchRegexLine(InfoPattern2, sLine)) {
							severity = SEVERITY_INFO;
							ProblemMarkerInfo markerInfo = new
									ProblemMarkerInfo(null,0,sLine,severity,fProjectName,null);
								if (matcher.group(1).equals("VUID")) {
									problemType =  "org.eclipse.cdt.core.vklayer_info_VUID";
								}else { 
									problemType =  "org.eclipse.cdt.core.vklayer_info_UNASSIGED";
								}
								
								addMarker(fProjectName, markerInfo, problemType);
							if (!info.isEmpty()) {
								infoList.add(info);
								info = "";
							}
							info += sLine;
						} else if (matchRegexLine(WarnPattern1, sLine) 
										|| matchRegexLine(WarnPattern2, sLine)) {
							severity = SEVERITY_WARNING;
							ProblemMarkerInfo markerInfo = new
									ProblemMarkerInfo(null,0,sLine,severity,fProjectName,null);
								if (matcher.group(1).equals("VUID")) {
									problemType =  "org.eclipse.cdt.core.vklayer_warn_VUID";
								}else { 
									problemType =  "org.eclipse.cdt.core.vklayer_warn_UNASSIGED";
								}
								
								addMarker(fProjectName, markerInfo, problemType);

								if (!info.isEmpty()) {
									infoList.add(info);
									info = "";
								}
								info += sLine;
						} else if (
								  matchRegexLine(WarnPattern3, sLine)) {
								// Lines such as "Warning: You are calling vkCmdDraw..." have no
								// VUID group, so they get a single warning marker type.
								severity = SEVERITY_WARNING;
								ProblemMarkerInfo markerInfo = new ProblemMarkerInfo(null,0,sLine,severity,fProjectName,null);
								problemType =  "org.eclipse.cdt.core.vklayer_warning";

								addMarker(fProjectName, markerInfo, problemType);
							if (!info.isEmpty()) {
								infoList.add(info);
								info = "";
							}
							info += sLine;
						} else if (matchRegexLine(APIStartPattern, sLine)) {
							// start to save API info
								if (!info.isEmpty()) {
									infoList.add(info);
									info = "";
								}
								info += sLine;

						} else if (
								!matchRegexLine(APINamePattern, sLine) &&
								!matchRegexLine(APIStartPattern, sLine) &&
								!matchRegexLine(ErrorPattern1, sLine)  && 
								!matchRegexLine(ErrorPattern2, sLine)  && 
								!matchRegexLine(InfoPattern1, sLine)   &&
								!matchRegexLine(InfoPattern2, sLine)   &&
								!matchRegexLine(WarnPattern1, sLine)   &&
								!matchRegexLine(WarnPattern2, sLine)	  &&
								!matchRegexLine(WarnPattern3, sLine)) {
							// not procced , just save the info to
							// infomation
							info += sLine;
						}
					}

				}

				rlog_msgln("Quit loop");

				// Stores the last block even when it is empty; an IOException skips this, so a
				// failed read loses that block.
				infoList.add(info);
			} catch (IOException e) {
			} finally {
				closeInputStream();
			}

		}

	}

}
