/*
 * Builds Vulkan layer settings as key/value properties and writes them to a temporary settings
 * file whose path is exposed to callers. The constructor reads the breakpoint option from the
 * launch configuration and reserves unique temporary names for the settings file and two logs. It
 * then fills the properties for six validation layers and the API dump layer. Every validation
 * layer points at the same validation log name, and the API dump points at a separate one. Nothing
 * reaches disk until applySettings stores the properties, so setters called afterwards take effect
 * only if applySettings runs again.
 */
package org.eclipse.cdt.dsf.gdb.errorparsers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import static org.eclipse.cdt.dsf.gdb.IVulkanLayerProperties.*;

import org.eclipse.cdt.dsf.gdb.IGDBLaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class VulkanLayerSettings {
	//property info.
	private Properties fProp;
	/**
	 * Set in the constructor and read only there, for the breakpoint attribute.
	 */
	private ILaunchConfiguration fLaunch;
	//Property file
	private static final String fSetPrefix = "vls";						//Vulkan Layer configuration
	private static final String fSetPostfix = ".txt";
	/**
	 * Temporary file that applySettings overwrites with the stored properties; getSettingsFile
	 * exposes its absolute path.
	 */
	private File fSetFile;
	//Log redirection to pipe.
	private static final String fFifoPrefix = "vff";					//Vulkan layer Fifo file
	private static final String fFifoPostfix = ".log";
	/**
	 * Created only to obtain a unique name and then deleted by the constructor, so no file exists
	 * at that path once construction ends.
	 */
	private File fFifo;
	/**
	 * Written as log_filename for every validation layer. It is the absolute path on most systems,
	 * or fFifoPreWin plus the bare file name when os.name contains "win".
	 */
	private String fFifoName;
	private static final String fAPIFifoPrefix = "vaff";					//Vulkan api dump Fifo file
	private static final String fAPIFifoPostfix = ".log";
	/**
	 * Same scheme as fFifo and fFifoName, but for the API dump log.
	 */
	private File fAPIFifo;
	private String fAPIFifoName;
	private static final String fFifoPreWin = "";						//Fifo file windows prefix
	/**
	 * Starts at the shared default and is replaced by the launch attribute in the constructor. It
	 * chooses between the BREAK and LOG_MSG debug actions for every validation layer.
	 */
	private boolean fTriggerBreakpoint = IGDBLaunchConfigurationConstants.DEBUGGER_TRIGGER_BREAKPOINT_DEFAULT;

	/*
	 key : <layername>.<prop tag> ;  result e.g.: khronos_validation.log_filename -> value  ; equivalent vk_layer_settings.txt for each layer and property tags
	 */
	public void initKhronosLayerSettings()
	{
		//for debug action - breakpoint \ log
		if (fTriggerBreakpoint)
			setValidationDebugAction(VDLAYER_PREFIX_KHRONOS_VALIDATION, VALUE_DEBUG_ACTION_VALUE_BREAK);
		else
			setValidationDebugAction(VDLAYER_PREFIX_KHRONOS_VALIDATION, VALUE_DEBUG_ACTION_VALUE_LOG_MSG);
		//Report Type - error, warning, perf - khronos_validation
		setValidationReportFlag(VDLAYER_PREFIX_KHRONOS_VALIDATION, "error,warn,perf");
		//Log Pipe - khronos_validation
		setValidationLogFile(VDLAYER_PREFIX_KHRONOS_VALIDATION, getValidationFifoName());
	}

	/**
	 * Sets the same three values as the Khronos layer under the lunarg_core_validation prefix: the
	 * debug action from fTriggerBreakpoint, the error,warn,perf report flags and the shared
	 * validation log name.
	 */
	public void initCoreLayerSettings()
	{
		//for debug action - breakpoint \ log
		if (fTriggerBreakpoint)
			setValidationDebugAction(VDLAYER_PREFIX_LUNARG_CORE_VALIDATION, VALUE_DEBUG_ACTION_VALUE_BREAK);
		else
			setValidationDebugAction(VDLAYER_PREFIX_LUNARG_CORE_VALIDATION, VALUE_DEBUG_ACTION_VALUE_LOG_MSG);
		//Report Type - error, warning, perf  - LunarG Core Validation
		setValidationReportFlag(VDLAYER_PREFIX_LUNARG_CORE_VALIDATION, "error,warn,perf");
		//Log Pipe - LunarG core Validation
		setValidationLogFile(VDLAYER_PREFIX_LUNARG_CORE_VALIDATION, getValidationFifoName());
	}

	/**
	 * Relies on fFifoName being set before the call, as the constructor ensures; otherwise
	 * setProperty would be handed a null value.
	 */
	public void initObjectTrackerSettings()
	{
		//for debug action - breakpoint \ log
		if (fTriggerBreakpoint)
			setValidationDebugAction(VDLAYER_PREFIX_LUNARG_OBJECT_TRACKER, VALUE_DEBUG_ACTION_VALUE_BREAK);
		else
			setValidationDebugAction(VDLAYER_PREFIX_LUNARG_OBJECT_TRACKER, VALUE_DEBUG_ACTION_VALUE_LOG_MSG);
		//Report Type - error, warning, perf - LunarG Object Tracker
		setValidationReportFlag(VDLAYER_PREFIX_LUNARG_OBJECT_TRACKER, "error,warn,perf");
		//Log Pipe - LunarG Object Tracker
		setValidationLogFile(VDLAYER_PREFIX_LUNARG_OBJECT_TRACKER, getValidationFifoName());
	}

	public void initParameterLayerSettings()
	{
		//for debug action - breakpoint \ log
		if (fTriggerBreakpoint)
			setValidationDebugAction(VDLAYER_PREFIX_LUNARG_PARAMETER_VALIDATION, VALUE_DEBUG_ACTION_VALUE_BREAK);
		else
			setValidationDebugAction(VDLAYER_PREFIX_LUNARG_PARAMETER_VALIDATION, VALUE_DEBUG_ACTION_VALUE_LOG_MSG);
		//Report Type - error, warning, perf - LunarG Parameter Validation
		setValidationReportFlag(VDLAYER_PREFIX_LUNARG_PARAMETER_VALIDATION, "error,warn,perf");
		//Log Pipe - LunarG Parameter Validation
		setValidationLogFile(VDLAYER_PREFIX_LUNARG_PARAMETER_VALIDATION, getValidationFifoName());
	}

	public void initThreadingSettings()
	{
		//for debug action - breakpoint \ log
		if (fTriggerBreakpoint)
			setValidationDebugAction(VDLAYER_PREFIX_GOOGLE_THREADING, VALUE_DEBUG_ACTION_VALUE_BREAK);
		else
			setValidationDebugAction(VDLAYER_PREFIX_GOOGLE_THREADING, VALUE_DEBUG_ACTION_VALUE_LOG_MSG);
		//Report Type - error, warning, perf - Google Threading
		setValidationReportFlag(VDLAYER_PREFIX_GOOGLE_THREADING, "error,warn,perf");
		//Log Pipe - Google Threading
		setValidationLogFile(VDLAYER_PREFIX_GOOGLE_THREADING, getValidationFifoName());
	}

	public void initUniqueObjectSettings()
	{
		//for debug action - breakpoint \ log
		if (fTriggerBreakpoint)
			setValidationDebugAction(VDLAYER_PREFIX_GOOGLE_UNIQUE_OBJECTS, VALUE_DEBUG_ACTION_VALUE_BREAK);
		else
			setValidationDebugAction(VDLAYER_PREFIX_GOOGLE_UNIQUE_OBJECTS, VALUE_DEBUG_ACTION_VALUE_LOG_MSG);
		//Report Type - error, warning, perf - Google Unique Object
		setValidationReportFlag(VDLAYER_PREFIX_GOOGLE_UNIQUE_OBJECTS, "error,warn,perf");
		//Log Pipe - Google Unique Object
		setValidationLogFile(VDLAYER_PREFIX_GOOGLE_UNIQUE_OBJECTS, getValidationFifoName());
	}

	/**
	 * Writes only lunarg_api_dump keys, all as strings; for example the first call stores
	 * lunarg_api_dump.output_format=Text. The log name comes from getDumpFifoName, so it targets
	 * the API dump log, not the validation one.
	 */
	public void initAPIDumpSettings()
	{
		//for dump file output pipe
		//lunarg_api_dump.output_format = Text / HTML / JSON
		setAPIDumpOutputFormat(VALUE_OUTPUT_FORMAT_TEXT);
		//lunarg_api_dump.detailed = TRUE / FALSE
		setAPIDumpDetailed(VALUE_BOOL_TRUE);
		//lunarg_api_dump.file = TRUE
		setAPIDumpFile(VALUE_BOOL_TRUE);
		//lunarg_api_dump.log_filename = redirect file path
		setAPIDumpLogFilename(getDumpFifoName());
		//lunarg_api_dump.flush = TRUE
		setAPIDumpFlush(VALUE_BOOL_TRUE);
		//lunarg_api_dump.indent_size = 2
		setAPIDumpIndentSize("2");
		//lunarg_api_dump.show_types = TRUE
		setAPIDumpShowTypes(VALUE_BOOL_TRUE);
		//lunarg_api_dump.name_size = 32
		setAPIDumpNameSize("32");
		//lunarg_api_dump.type_size = 0
		setAPIDumpTypeSize("0");
		//lunarg_api_dump.use_spaces = TRUE
		setAPIDumpUseSpaces(VALUE_BOOL_TRUE);
		//lunarg_api_dump.show_shader = TRUE
		setAPIDumpShowShader(VALUE_BOOL_TRUE);
	}
	
	public VulkanLayerSettings (ILaunchConfiguration launch) {
		// Lowercasing lets the "win" test match an os.name such as "Windows".
		String osName = System.getProperty("os.name").toLowerCase();
		boolean isWindows = osName.indexOf("win") >= 0;
		// Order matters here. The names are fixed before fProp exists, and fProp is created before
		// the init calls, because every setter does nothing while fProp is null and the log
		// settings read the names. An IOException or CoreException is only printed, which leaves
		// the later fields unset.
		try {
			this.fLaunch = launch;
			//Get debug breakpoint option
			fTriggerBreakpoint = launch.getAttribute("org.eclipse.cdt.dsf.gdb.VK_DEBUGGER_TRIGGER_BREAKPOINT",
					IGDBLaunchConfigurationConstants.DEBUGGER_TRIGGER_BREAKPOINT_DEFAULT);
			//layer configure file
			fSetFile = File.createTempFile(fSetPrefix, fSetPostfix);
			//layer log file pipe
			fFifo = File.createTempFile(fFifoPrefix, fFifoPostfix);
			//api dump output log file pipe
			fAPIFifo = File.createTempFile(fAPIFifoPrefix, fAPIFifoPostfix);
			//for Fifo file name format.
			if (isWindows)  {
				// On Windows only the file name is used, prefixed by fFifoPreWin, instead of the
				// absolute path.
				fFifoName = fFifoPreWin + fFifo.getName();
				fAPIFifoName = fFifoPreWin + fAPIFifo.getName();
			}
			else  {
				fFifoName = fFifo.getAbsolutePath();
				fAPIFifoName = fAPIFifo.getAbsolutePath();
			}
			// The temp files served only to pick unique names; removing them leaves nothing at
			// those paths.
			if (fFifo.exists())
				fFifo.delete();
			if (fAPIFifo.exists())
				fAPIFifo.delete();
			fProp = new Properties();
			//Init for khronos validation layer settings.
			initKhronosLayerSettings();
			//Init for lunarg core validation layer settings.
			initCoreLayerSettings();
			//Init for lunarg object tracker validation layer settings.
			initObjectTrackerSettings();
			//Init for lunarg parameter validation layer settings.
			initParameterLayerSettings();
			//Init for google threading validation layer settings.
			initThreadingSettings();
			//Init for google unique object validation layer settings.
			initUniqueObjectSettings();
			//Init for lunarg api dump settings.
			initAPIDumpSettings();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the settings file with every property set so far, using Properties.store, which
	 * escapes characters such as backslash and colon in keys and values. Write failures are
	 * printed, not thrown.
	 */
	public boolean applySettings() {
		boolean rc = false;
		try (FileOutputStream out = new FileOutputStream(fSetFile)) {
			fProp.store(out, "");
			rc = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return rc;
	}
	
	public String getValidationFifoName()
	{
		return fFifoName;
	}

	public String getDumpFifoName()
	{
		return fAPIFifoName;
	}

	//debug_action option
	public void setValidationDebugAction (String layer, String option) {
		// The null guard covers a constructor that failed before fProp was created; in that case
		// the call is ignored. Example: layer khronos_validation gives key
		// khronos_validation.debug_action.
		if (fProp == null)
			return;
		String key = layer+"."+VDKEY_DEBUG_ACTION;
		fProp.setProperty(key, option);
	}

	//report_flags option
	public void setValidationReportFlag (String layer, String flag) {
		if (fProp == null)
			return;
		String key = layer+"."+VDKEY_REPORT_FLAGS;
		fProp.setProperty(key, flag);
	}

	//log_filename option
	public void setValidationLogFile (String layer, String log_file) {
		if (fProp == null)
			return;
		String key = layer+"."+VDKEY_LOG_FILENAME;
		fProp.setProperty(key, log_file);
	}

	//lunarg_api_dump.output_format = Text / HTML / JSON
	public void setAPIDumpOutputFormat (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_OUTPUT_FORMAT;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.detailed = TRUE / FALSE
	public void setAPIDumpDetailed (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_DETAILED;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.no_addr = TRUE / FALSE
	public void setAPIDumpNoAddr (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_NO_ADDR;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.file = TRUE / FALSE
	public void setAPIDumpFile (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_FILE;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.log_filename = path of output info
	public void setAPIDumpLogFilename (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_LOG_FILENAME;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.flush = TRUE / FALSE
	public void setAPIDumpFlush (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_FLUSH;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.indent_size = 2
	public void setAPIDumpIndentSize (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_INDENT_SIZE;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.show_types = TRUE / FALSE
	public void setAPIDumpShowTypes (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_SHOW_TYPES;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.name_size = 32
	public void setAPIDumpNameSize (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_NAME_SIZE;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.type_size = 0
	public void setAPIDumpTypeSize (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_TYPE_SIZE;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.use_spaces = TRUE / FALSE
	public void setAPIDumpUseSpaces (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_USE_SPACES;
		fProp.setProperty(key, value);
	}

	//lunarg_api_dump.show_shader = TRUE / FALSE
	public void setAPIDumpShowShader (String value) {
		if (fProp == null)
			return;
		String key = VDLAYER_PREFIX_LUNARG_API_DUMP+"."+APIKEY_SHOW_SHADER;
		fProp.setProperty(key, value);
	}
	
	/**
	 * The file holds only what the last applySettings call wrote. This throws if construction
	 * failed before the file was created.
	 */
	public String getSettingsFile() {
		return fSetFile.getAbsolutePath();
	}
}
