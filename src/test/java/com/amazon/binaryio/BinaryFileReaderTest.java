/*
 * Tests a reader over a temporary file built from the given byte values, opened through a helper
 * that passes mode "r" and 4, checking big-endian int and short values, seeking backwards, the
 * end-of-file signals and reading after close.
 */
package com.amazon.binaryio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

public class BinaryFileReaderTest
{
	private static BinaryFileReader open(int... bytes) throws IOException
	{
		File file = File.createTempFile("reader", ".bin");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		for (int b : bytes)
		{
			out.write(b);
		}
		out.close();
		return new BinaryFileReader(file, "r", 4);
	}

	@Test
	public void readsBigEndianAcrossBufferEnd() throws IOException
	{
		BinaryFileReader reader = open(9, 9, 0, 0, 1, 2, 0xFF, 0xFE);
		reader.seek(2);
		// Offset 2 holds 0,0,1,2, giving 1*256+2 = 258; the next bytes 0xFF,0xFE read as a signed
		// short give -2.
		assertEquals(258, reader.readInt());
		assertEquals(-2, reader.readShort());
		reader.seek(1);
		assertEquals(9, reader.readUnsignedByte());
	}

	@Test
	public void reportsEndOfFileAndClosed() throws IOException
	{
		BinaryFileReader reader = open(1, 2);
		reader.seek(2);
		// At the end of a 2-byte file a single-byte read returns -1, while the int read below
		// throws EOFException because only two bytes exist.
		assertEquals(-1, reader.readUnsignedByte());
		reader.seek(0);
		try
		{
			reader.readInt();
			fail();
		}
		catch (EOFException expected)
		{
		}
		reader.close();
		try
		{
			reader.readUnsignedByte();
			fail();
		}
		catch (IOException expected)
		{
		}
	}
}
