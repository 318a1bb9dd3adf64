/*
 * Unit tests of VulkanLayerInfoParser on real FIFOs in temporary directories. They cover copying
 * lines to the console and a file, dropping blank lines, stopping at a NUL line, end() freeing the
 * reading thread with or without a writer, and failure to make the pipe. Being in the parser's
 * package lets them read fReading directly.
 */
package org.eclipse.cdt.dsf.gdb.errorparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.eclipse.core.runtime.CoreException;
import org.junit.Test;

public class VulkanLayerInfoParserTest {
	static final String NL = System.lineSeparator();
	static final String START = "Thread 0, Frame 0:";
	static final String NAME = "vkCreateInstance(pCreateInfo, pAllocator, pInstance) returns VkResult VK_SUCCESS (0):";

	/**
	 * A fresh directory keeps the path free, so the parser's constructor makes the FIFO there.
	 */
	static Path pipePath() throws Exception {
		return Files.createTempDirectory("pipe").resolve("api_dump.log");
	}

	/**
	 * Starts an API dump parser for project "p" that copies to the console only.
	 */
	static VulkanLayerInfoParser start(Path pipe, OutputStream console) throws CoreException {
		VulkanLayerInfoParser parser = new VulkanLayerInfoParser(pipe.toString(), VulkanLayerInfoParser.API_DUMP, "p");
		parser.setConsoleOutputStream(console);
		parser.start();
		return parser;
	}

	@Test
	public void linesFromThePipeGoToConsoleAndFile() throws Exception {
		Path pipe = pipePath();
		Path copy = Files.createTempFile("copy", ".log");
		VulkanLayerInfoParser parser = new VulkanLayerInfoParser(pipe.toString(), VulkanLayerInfoParser.API_DUMP, "p");
		// isOther holds for a FIFO, which is neither a regular file, a directory nor a link.
		assertTrue(Files.readAttributes(pipe, BasicFileAttributes.class).isOther());
		assertEquals(VulkanLayerInfoParser.API_DUMP, parser.getParserCategory());
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		parser.setConsoleOutputStream(console);
		parser.setFileOutputStream(new FileOutputStream(copy.toFile()));
		parser.start();
		// The blank line between START and NAME is expected to be dropped from both copies.
		Files.writeString(pipe, START + "\n\n" + NAME + "\n");
		parser.fReading.join(10000);
		assertFalse(parser.fReading.isAlive());
		assertEquals(START + NL + NAME + NL, console.toString());
		assertEquals(START + NL + NAME + NL, Files.readString(copy));
	}

	@Test
	public void lineWithSingleNulEndsReading() throws Exception {
		Path pipe = pipePath();
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		VulkanLayerInfoParser parser = start(pipe, console);
		// The "\0" line is the end-of-reading line; NAME after it must never reach the console.
		Files.writeString(pipe, START + "\n\0\n" + NAME + "\n");
		parser.fReading.join(10000);
		assertFalse(parser.fReading.isAlive());
		assertEquals(START + NL, console.toString());
	}

	@Test
	public void endLetsTheReadingThreadFinish() throws Exception {
		// No writer ever opens this pipe, so end() must free a reader still blocked in opening it.
		VulkanLayerInfoParser unopened = start(pipePath(), new ByteArrayOutputStream());
		unopened.end();
		unopened.fReading.join(10000);
		assertFalse(unopened.fReading.isAlive());

		Path pipe = pipePath();
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		VulkanLayerInfoParser silent = start(pipe, console);
		// The writer stays open, so the reader blocks in a read instead of seeing end of input.
		try (OutputStream writer = new FileOutputStream(pipe.toFile())) {
			writer.write((START + "\n").getBytes());
			writer.flush();
			// Polls for at most 100 × 50 ms = 5 s until START reaches the console, so end() finds
			// an opened stream.
			for (int i = 0; i < 100 && console.size() == 0; i++)
				Thread.sleep(50);
			silent.end();
			silent.fReading.join(10000);
			assertFalse(silent.fReading.isAlive());
		}
		assertEquals(START + NL, console.toString());
	}

	@Test(expected = CoreException.class)
	public void constructorFailsWhereNoPipeCanBeMade() throws Exception {
		// The parent directory does not exist, so the pipe cannot be made and the constructor must
		// throw CoreException.
		new VulkanLayerInfoParser(pipePath().resolve("no-such-dir/pipe").toString(), VulkanLayerInfoParser.VALIDATION, "p");
	}
}
