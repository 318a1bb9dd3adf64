/*
 * Checks the line recognisers of VulkanLayerInfoSimpleParser on sample lines that keep their
 * trailing "\n", passing a null manager each time, and checks the description and key name that a
 * match leaves behind.
 */
package org.eclipse.cdt.dsf.gdb.errorparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VulkanLayerInfoSimpleParserTest {
	static final String START = "Thread 0, Frame 12:\n";
	static final String NAME = "vkCreateInstance(pCreateInfo, pAllocator, pInstance) returns VkResult VK_SUCCESS (0):\n";
	static final String VUID = "VUID-vkCreateFramebuffer-pFramebuffer-parameter(ERROR / SPEC): msgNum: 0 - vkCreateFramebuffer: required parameter pFramebuffer specified as NULL.\n";
	static final String UNASSIGNED = "UNASSIGNED-CoreValidation-DrawState-InvalidImageLayout(ERROR / SPEC): msgNum: 1 - vkCmdCopyBufferToImage: layout does not match.\n";
	static final String WARNING = "Warning: You are calling vkCmdDraw with an instanceCount of Zero.\n";

	@Test
	public void apiStartLine() {
		VulkanLayerInfoSimpleParser parser = new VulkanLayerInfoSimpleParser();
		assertTrue(parser.processAPIStartLine(START, null));
		// A leading space makes the line fail, so a start line must begin at the first character.
		assertFalse(parser.processAPIStartLine(" " + START, null));
		assertFalse(parser.processAPIStartLine(NAME, null));
	}

	@Test
	public void apiNameLineGivesDescriptionAndFunction() {
		VulkanLayerInfoSimpleParser parser = new VulkanLayerInfoSimpleParser();
		assertTrue(parser.processAPINameLine(NAME, null));
		// The description is the prefix followed by the whole line, newline included; the key is
		// the function name before "(".
		assertEquals("[Layer][API dump]-" + NAME, parser.getDescription());
		assertEquals("vkCreateInstance", parser.getKeyName());
		// A failed match leaves the key name from the last match unchanged.
		assertFalse(parser.processAPINameLine(START, null));
		assertEquals("vkCreateInstance", parser.getKeyName());
	}

	@Test
	public void errorLineInBothFormsGivesDescriptionAndFunction() {
		VulkanLayerInfoSimpleParser parser = new VulkanLayerInfoSimpleParser();
		assertTrue(parser.processErrorLine(VUID, null));
		assertEquals("[Layer][Error]-" + VUID, parser.getDescription());
		assertEquals("vkCreateFramebuffer", parser.getKeyName());
		// The UNASSIGNED form carries no function in its ID, so the key vkCmdCopyBufferToImage
		// must come from the text after "msgNum: 1 - ".
		assertTrue(parser.processErrorLine(UNASSIGNED, null));
		assertEquals("[Layer][Error]-" + UNASSIGNED, parser.getDescription());
		assertEquals("vkCmdCopyBufferToImage", parser.getKeyName());
		assertFalse(parser.processErrorLine(WARNING, null));
		// A plain warning and a WARN severity are both rejected, and the description stays as the
		// last error line set it.
		assertFalse(parser.processErrorLine(VUID.replace("ERROR", "WARN"), null));
		assertEquals("[Layer][Error]-" + UNASSIGNED, parser.getDescription());
	}
}
