/*
 * Wraps a stream and raises Percentage as bytes pass through read or skip, each override feeding
 * its returned count to Progress.
 */
package com.lanleza.utility;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read from the wrapped stream; Percentage is the part of
 * the expected length read so far (0-100).
 */
public class ProgressFilterInputStream extends FilterInputStream {

	public float Percentage = 0;
	private long Length;
	private long Total = 0;

	public ProgressFilterInputStream(InputStream in, long Length) {
		super(in);
		this.Length = Length;
	}

	/**
	 * Counts of -1 at end of stream and 0 are ignored; with Length of 0 or less Percentage stays
	 * 0. Example: 250 of 1000 bytes gives 25, and 1200 of 1000 is capped at 100.
	 */
	private void Progress(long count) {
		if (count > 0) {
			Total += count;
			if (Length > 0)
				Percentage = Math.min(100f, 100f * Total / Length);
		}
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1)
			Progress(1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = super.read(b, off, len);
		Progress(count);
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		long count = super.skip(n);
		Progress(count);
		return count;
	}
}
