/*
 * Tests reading a page numbering sidecar: its header, per-edition metadata, page counts and
 * position arrays, from a sample file and from files built by a helper. The helper writes a
 * 12-byte header and then one edition block holding a version, metadata length, position count,
 * bit width, metadata and big-endian positions. Further tests cover concurrent reads of different
 * editions and the rejection of unsupported versions, widths, out-of-range edition indexes and
 * positions too large for an int.
 */
package com.amazon.pagelabels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;

import org.junit.Test;

public class PageNumberingFileTest
{
	static final File SAMPLE = new File("src/test/resources/sample.sidecar");

	/**
	 * Writes a sidecar with no header metadata bytes and one edition at offset 12.
	 */
	static File write(int headerVersion, int headerMetadataLength, int editionVersion, int width,
			String editionMetadata, long... positions) throws IOException
	{
		File file = File.createTempFile("sidecar", ".bin");
		file.deleteOnExit();
		byte[] metadata = editionMetadata.getBytes("UTF-8");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeShort(headerVersion);
		out.writeShort(1);
		// The header is 2+2+4+4 = 12 bytes, so the edition block starts right after it.
		out.writeInt(12);
		// No header metadata bytes are written, so a nonzero length here disagrees with the
		// edition placed at offset 12.
		out.writeInt(headerMetadataLength);
		out.writeShort(editionVersion);
		out.writeShort(metadata.length);
		out.writeShort(positions.length);
		out.writeShort(width);
		out.write(metadata);
		for (long position : positions)
		{
			// Each position takes width/8 bytes, most significant first: width 32 uses shifts 24,
			// 16, 8, 0, and width 40 writes five bytes.
			for (int shift = width - 8; shift >= 0; shift -= 8)
			{
				out.write((int) (position >>> shift));
			}
		}
		out.close();
		return file;
	}

	@Test
	public void readsHeaderEditionsAndPositions() throws IOException
	{
		PageNumberingFile pnf = new PageNumberingFile(SAMPLE);
		assertEquals(1, pnf.getHeaderVersion());
		assertEquals("Sample page label sidecar", pnf.getMetadata());
		assertEquals(2, pnf.getEditionCount());
		assertEquals(12, pnf.getPageCount(0));
		assertEquals("{\"pageMap\":\"(1,r,1),(4,a,1),(9,i),(11,c,Front|Back)\"}", pnf.getEditionMetadata(0));
		int[] positions = pnf.getPagePositions(0);
		// Edition 0 has 12 pages and 13 positions, and edition 1 has 6 pages and 7 positions, one
		// position more than the page count in both.
		assertEquals(13, positions.length);
		assertEquals(16800000, positions[1]);
		assertEquals(16827500, positions[12]);
		assertEquals(6, pnf.getPageCount(1));
		assertArrayEquals(new int[] {0, 1200, 2400, 3600, 4800, 6000, 7200}, pnf.getPagePositions(1));
		pnf.close();
	}

	@Test
	public void givesEachThreadItsOwnEditionsPositions() throws Exception
	{
		final PageNumberingFile pnf = new PageNumberingFile(SAMPLE);
		// One counter per thread; -1 records an IOException. The joins below make the writes
		// visible before the assertion.
		final int[] wrongLengths = new int[2];
		Thread[] threads = new Thread[2];
		for (int edition = 0; edition < 2; edition++)
		{
			final int index = edition;
			threads[index] = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						for (int i = 0; i < 100000; i++)
						{
							// Each thread keeps asking for its own edition, so a wrong length
							// shows that a result came from the other thread's edition.
							if (pnf.getPagePositions(index).length != (index == 0 ? 13 : 7))
							{
								wrongLengths[index]++;
							}
						}
					}
					catch (IOException e)
					{
						wrongLengths[index] = -1;
					}
				}
			});
			threads[index].start();
		}
		for (Thread thread : threads)
		{
			thread.join();
		}
		assertArrayEquals(new int[] {0, 0}, wrongLengths);
		pnf.close();
	}

	@Test
	public void rejectsUnsupportedVersionsAndBadLayouts() throws IOException
	{
		// Header version 2 is rejected, and so is a header metadata length of 1000 with no such
		// bytes present.
		assertFalse(new PageNumberingFile(write(2, 0, 1, 32, "")).isValid());
		assertFalse(new PageNumberingFile(write(1, 1000, 1, 32, "")).isValid());

		// An edition of version 2 is invalid, yet its version number can still be read.
		PageNumberingFile newerEdition = new PageNumberingFile(write(1, 0, 2, 32, ""));
		assertFalse(newerEdition.isEditionValid(0));
		assertEquals(2, newerEdition.getEditionFormatVersion(0));

		// A position width of 40 bits is rejected for the edition.
		assertFalse(new PageNumberingFile(write(1, 0, 1, 40, "")).isEditionValid(0));

		try
		{
			new PageNumberingFile(SAMPLE).getPageCount(2);
			fail();
		}
		catch (IndexOutOfBoundsException expected)
		{
		}

		// 0x80000000 is 2147483648, one more than Integer.MAX_VALUE, so the second position cannot
		// be held in the int array.
		PageNumberingFile tooFar = new PageNumberingFile(write(1, 0, 1, 32, "", 0x7FFFFFFFL, 0x80000000L));
		try
		{
			tooFar.getPagePositions(0);
			fail();
		}
		catch (IOException expected)
		{
			// An oversized position must raise a plain IOException, not the InvalidObjectException
			// subtype.
			assertFalse(expected instanceof InvalidObjectException);
			assertEquals("Unsupported pagination position 2147483648 exceeding the maximum in-memory position 2147483647",
					expected.getMessage());
		}
	}
}
