/*
 * An InputStream over a named pipe (FIFO). The constructor makes the FIFO where nothing is at the
 * path but does not open it: opening a FIFO for reading blocks until a writer comes, so that
 * happens on the first read, in the reading thread. close() lets that thread finish, also when no
 * writer ever opened the pipe.
 */
package com.verisilicon.vdt.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class NamedPipeStream extends InputStream {
	/**
	 * A line that holds a single NUL: the reading loop stops there.
	 */
	private static final byte[] END_OF_READING = { 0, '\n' };

	private final File fPipe;
	private InputStream fInput;
	/**
	 * Opened by close() for reading and writing, which does not block on a FIFO and counts as a
	 * writer, so that a reader waiting in open() goes on.
	 */
	private RandomAccessFile fWaker;
	private boolean fClosed;

	public NamedPipeStream(String pipeName) throws CoreException {
		fPipe = new File(pipeName);
		if (fPipe.exists())
			return;
		int rc = -1;
		Exception cause = null;
		try {
			rc = new ProcessBuilder("mkfifo", pipeName).inheritIO().start().waitFor(); //$NON-NLS-1$
		} catch (IOException | InterruptedException e) {
			cause = e;
		}
		if (rc != 0)
			throw new CoreException(Status.error("Cannot create named pipe " + pipeName, cause)); //$NON-NLS-1$
	}

	@Override
	public int read() throws IOException {
		return open().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return open().read(b, off, len);
	}

	/**
	 * Opens the pipe on the first read. This blocks until a writer opens it, or until close();
	 * after close() the stream is closed, so the read throws.
	 */
	private InputStream open() throws IOException {
		if (fInput == null) {
			InputStream input = new FileInputStream(fPipe);
			synchronized (this) {
				fInput = input;
				if (fClosed) {
					fWaker.close();
					input.close();
				}
			}
		}
		return fInput;
	}

	/**
	 * A reader that waits for a writer is let go through fWaker. A reader that is open gets the
	 * end-of-reading line, for a read that is blocked on a silent writer, and its stream is closed.
	 */
	@Override
	public synchronized void close() throws IOException {
		if (fClosed)
			return;
		fClosed = true;
		fWaker = new RandomAccessFile(fPipe, "rw"); //$NON-NLS-1$
		if (fInput != null) {
			fWaker.write(END_OF_READING);
			fWaker.close();
			fInput.close();
		}
	}
}
