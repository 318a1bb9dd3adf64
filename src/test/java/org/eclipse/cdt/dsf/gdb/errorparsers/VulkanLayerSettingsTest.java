/*
 * Tests VulkanLayerSettings against a proxy launch configuration. They check the properties
 * written for each breakpoint setting, that applySettings makes no pipes, that a setter takes
 * effect only when settings are applied again, and that a failed write gives false.
 */
package org.eclipse.cdt.dsf.gdb.errorparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Properties;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.Test;

public class VulkanLayerSettingsTest {
	static final String BREAKPOINT = "org.eclipse.cdt.dsf.gdb.VK_DEBUGGER_TRIGGER_BREAKPOINT";
	static final String[] LAYERS = { "khronos_validation", "lunarg_core_validation", "lunarg_object_tracker",
			"lunarg_parameter_validation", "google_threading", "google_unique_objects" };

	/** A launch configuration that holds the given attributes; VulkanLayerSettings reads one. */
	static ILaunchConfiguration launch(Map<String, Object> attributes) {
		// Every call is answered as getAttribute(name, default), giving the map's value or the
		// passed default, so only two-argument calls of that shape work.
		return (ILaunchConfiguration) Proxy.newProxyInstance(VulkanLayerSettingsTest.class.getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class },
				(proxy, method, args) -> attributes.getOrDefault(args[0], args[1]));
	}

	static Properties load(VulkanLayerSettings settings) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(settings.getSettingsFile())) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	public void settingsFileFollowsTheBreakpointAttribute() throws IOException {
		// With the attribute absent the layers log, as with an explicit false.
		Object[][] cases = { { Map.of(BREAKPOINT, true), "VK_DBG_LAYER_ACTION_BREAK" },
				{ Map.of(BREAKPOINT, false), "VK_DBG_LAYER_ACTION_LOG_MSG" },
				{ Map.of(), "VK_DBG_LAYER_ACTION_LOG_MSG" } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			VulkanLayerSettings settings = new VulkanLayerSettings(launch((Map<String, Object>) c[0]));
			assertTrue(settings.applySettings());
			Properties properties = load(settings);
			for (String layer : LAYERS) {
				assertEquals(c[1], properties.get(layer + ".debug_action"));
				assertEquals("error,warn,perf", properties.get(layer + ".report_flags"));
				assertEquals(settings.getValidationFifoName(), properties.get(layer + ".log_filename"));
			}
			assertEquals(settings.getDumpFifoName(), properties.get("lunarg_api_dump.log_filename"));
			assertEquals("Text", properties.get("lunarg_api_dump.output_format"));
			// Six layers × 3 keys = 18, plus 11 other keys, of which the two api_dump keys are
			// checked, makes 29.
			assertEquals(6 * 3 + 11, properties.size());
			assertNotEquals(settings.getValidationFifoName(), settings.getDumpFifoName());
			// applySettings only names the pipes; the parsers make the FIFOs.
			assertFalse(new File(settings.getValidationFifoName()).exists());
			assertFalse(new File(settings.getDumpFifoName()).exists());
		}
	}

	@Test
	public void setterTakesEffectWhenAppliedAgainAndFailedWriteGivesFalse() throws IOException {
		VulkanLayerSettings settings = new VulkanLayerSettings(launch(Map.of()));
		assertTrue(settings.applySettings());
		// The setter changes the settings held in memory only; the file keeps LOG_MSG until the
		// next applySettings.
		settings.setValidationDebugAction("khronos_validation", "VK_DBG_LAYER_ACTION_IGNORE");
		assertEquals("VK_DBG_LAYER_ACTION_LOG_MSG", load(settings).get("khronos_validation.debug_action"));
		assertTrue(settings.applySettings());
		assertEquals("VK_DBG_LAYER_ACTION_IGNORE", load(settings).get("khronos_validation.debug_action"));

		File file = new File(settings.getSettingsFile());
		// A directory at the settings path makes the write fail, and applySettings reports false
		// instead of throwing.
		assertTrue(file.delete() && file.mkdir());
		assertFalse(settings.applySettings());
		// Removes the empty directory left at the settings path.
		file.delete();
	}
}
