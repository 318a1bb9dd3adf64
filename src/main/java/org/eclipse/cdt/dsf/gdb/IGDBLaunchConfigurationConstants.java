/*
 * Launch configuration constants of the GDB debugger launch that the Vulkan layer support reads.
 */
package org.eclipse.cdt.dsf.gdb;

public interface IGDBLaunchConfigurationConstants {
	/**
	 * Default of the launch attribute org.eclipse.cdt.dsf.gdb.VK_DEBUGGER_TRIGGER_BREAKPOINT: the
	 * layers log their messages (VALUE_DEBUG_ACTION_VALUE_DEFAULT) rather than break.
	 */
	public static final boolean DEBUGGER_TRIGGER_BREAKPOINT_DEFAULT = false;
}
