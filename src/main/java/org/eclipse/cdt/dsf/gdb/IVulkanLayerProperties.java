/*
 * Holds the string constants used to build Vulkan layer settings: layer name prefixes, setting
 * keys and the values each key accepts, plus one Java boolean default. Each key is followed by its
 * allowed values, so a setting is assembled by picking a prefix, a key and one of that key's
 * values. The interface declares no methods, and its fields are implicitly static and final, so
 * code only reads these constants and no state changes at run time.
 */
package org.eclipse.cdt.dsf.gdb;

/**
 * Set of named keys and values for Vulkan debug/tracing.
 */
public interface IVulkanLayerProperties {

	// Valid namespaces used in config static fields
	// --------------------------------------------------------------------------------
	public static final String VDLAYER_PREFIX_KHRONOS_VALIDATION = "khronos_validation"; //$NON-NLS-1$
	/**
	 * Although it sits with the namespace prefixes, this is a key name; its accepted values are
	 * VALUE_OUTPUT_FORMAT_TEXT and VALUE_OUTPUT_FORMAT_HTML further down.
	 */
	public static final String APIKEY_OUTPUT_FORMAT = "output_format"; //$NON-NLS-1$

	// Common keys used by all layers.
	// --------------------------------------------------------------------------------
	// Supported keys are:
	// debug_action, report_flags, log_filename

	// This string indicates how to apply and report validation by this layer.
	static final String VDKEY_DEBUG_ACTION = "debug_action"; //$NON-NLS-1$
	// Supported values for "debug_action" key
	static final String VALUE_DEBUG_ACTION_VALUE_IGNORE = "VK_DBG_LAYER_ACTION_IGNORE"; //$NON-NLS-1$
	static final String VALUE_DEBUG_ACTION_VALUE_LOG_MSG = "VK_DBG_LAYER_ACTION_LOG_MSG"; //$NON-NLS-1$
	/**
	 * This refers to the same string as VALUE_DEBUG_ACTION_VALUE_LOG_MSG, so a value compared with
	 * either constant gives the same result; to change the default, point this at another constant
	 * rather than editing a literal.
	 */
	static final String VALUE_DEBUG_ACTION_VALUE_DEFAULT = VALUE_DEBUG_ACTION_VALUE_LOG_MSG;
	static final String VALUE_DEBUG_ACTION_VALUE_CALLBACK = "VK_DBG_LAYER_ACTION_CALLBACK"; //$NON-NLS-1$
	static final String VALUE_DEBUG_ACTION_VALUE_DEBUG_OUTPUT = "VK_DBG_LAYER_ACTION_DEBUG_OUTPUT"; //$NON-NLS-1$
	static final String VALUE_DEBUG_ACTION_VALUE_BREAK = "VK_DBG_LAYER_ACTION_BREAK"; //$NON-NLS-1$

	// Identifies how reported messages will be handled.
	static final String VDKEY_REPORT_FLAGS = "report_flags"; //$NON-NLS-1$
	// Supported values for "report_flags"
	static final String VALUE_REPORT_FLAGS_ITEM_INFO = "info"; //$NON-NLS-1$
	/**
	 * Each report_flags value is a single lowercase item, and nothing here joins several of them
	 * into one value.
	 */
	static final String VALUE_REPORT_FLAGS_ITEM_ERROR = "error"; //$NON-NLS-1$
	static final String VALUE_REPORT_FLAGS_ITEM_WARN = "warn"; //$NON-NLS-1$
	static final String VALUE_REPORT_FLAGS_ITEM_PERF = "perf"; //$NON-NLS-1$
	static final String VALUE_REPORT_FLAGS_ITEM_DEBUG = "debug"; //$NON-NLS-1$

	// identifies the file to send debug reports to.
	static final String VDKEY_LOG_FILENAME = "log_filename"; //$NON-NLS-1$
	// Supported values for "log_filename"
	static final String VALUE_LOG_FILENAME_STDOUT = "stdout"; //$NON-NLS-1$
	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------
	// Other VDLAYER_PREFIX values
	static final String VDLAYER_PREFIX_LUNARG_CORE_VALIDATION = "lunarg_core_validation"; //$NON-NLS-1$
	/**
	 * These prefixes are lowercase identifiers with underscores, in the same form as
	 * VDLAYER_PREFIX_KHRONOS_VALIDATION.
	 */
	static final String VDLAYER_PREFIX_LUNARG_OBJECT_TRACKER = "lunarg_object_tracker"; //$NON-NLS-1$
	static final String VDLAYER_PREFIX_LUNARG_PARAMETER_VALIDATION = "lunarg_parameter_validation"; //$NON-NLS-1$
	static final String VDLAYER_PREFIX_GOOGLE_THREADING = "google_threading"; //$NON-NLS-1$
	static final String VDLAYER_PREFIX_GOOGLE_UNIQUE_OBJECTS = "google_unique_objects"; //$NON-NLS-1$
	static final String VDLAYER_PREFIX_LUNARG_API_DUMP = "lunarg_api_dump"; //$NON-NLS-1$
	// --------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------
	// khronos_validation layer extra support keys
	// key + values:
	// "output_format": ["Text", "Html"]

	// Supported values for VDLAYER_PREFIX_LUNARG_API_DUMP prefix output_format keys
	static final String VALUE_OUTPUT_FORMAT_TEXT = "Text"; //$NON-NLS-1$
	static final String VALUE_OUTPUT_FORMAT_HTML = "Html"; //$NON-NLS-1$

	/**
	 * From here on, the keys are bare names with no layer prefix attached.
	 */
	static final String APIKEY_DETAILED = "detailed"; // B //$NON-NLS-1$
	static final String APIKEY_NO_ADDR = "no_addr"; // B //$NON-NLS-1$
	static final String APIKEY_FILE = "file"; // B //$NON-NLS-1$
	static final String APIKEY_FLUSH = "flush"; // B //$NON-NLS-1$
	static final String APIKEY_SHOW_TYPES = "show_types"; // B //$NON-NLS-1$
	static final String APIKEY_USE_SPACES = "use_spaces"; // B //$NON-NLS-1$
	static final String APIKEY_SHOW_SHADER = "show_shader"; // B //$NON-NLS-1$

	// Supported values for Boolean VDLAYER_PREFIX_LUNARG_API_DUMP data
	static final String VALUE_BOOL_TRUE = "TRUE"; //$NON-NLS-1$
	/**
	 * Boolean settings are written in uppercase, so Java's Boolean.toString output ("true" or
	 * "false") does not match them, and SHOW_SHADER_DEFAULT must be mapped to one of these two
	 * strings.
	 */
	static final String VALUE_BOOL_FALSE = "FALSE"; //$NON-NLS-1$

	// pre-defined defaults for Boolean VDLAYER_PREFIX_LUNARG_API_DUMP keys
	public static final boolean SHOW_SHADER_DEFAULT = false;

	/**
	 * This has the same text as VDKEY_LOG_FILENAME, so either constant produces the identical key.
	 */
	static final String APIKEY_LOG_FILENAME = "log_filename"; // S //$NON-NLS-1$
	static final String APIKEY_INDENT_SIZE = "indent_size"; // I //$NON-NLS-1$
	static final String APIKEY_NAME_SIZE = "name_size"; // I //$NON-NLS-1$
	static final String APIKEY_TYPE_SIZE = "type_size"; // I //$NON-NLS-1$
	// --------------------------------------------------------------------------------
}
