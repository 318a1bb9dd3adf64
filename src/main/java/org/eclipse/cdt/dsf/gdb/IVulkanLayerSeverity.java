/*
 * Maps four severity names to the consecutive integers 0 to 3, with ERROR lowest and VERBOSE
 * highest.
 */
package org.eclipse.cdt.dsf.gdb;

/**
 * Subset of Severity Values to be supported for Vulkan debug/tracing.
 */
public interface IVulkanLayerSeverity {
	public static final int VK_SEVERITY_ERROR = 0;
	public static final int VK_SEVERITY_WARN = 1;
	public static final int VK_SEVERITY_INFO = 2;
	public static final int VK_SEVERITY_VERBOSE = 3;
}
