/*
 * Runs the displayer's main on a file path with standard output captured in a buffer, and checks
 * the printed text. For the sample it checks the header, edition count and per-page positions with
 * labels. For a file whose edition metadata lacks a pageMap key it checks the error message.
 */
package com.amazon.pagelabels;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SidecarDisplayerTest
{
	private static String run(String path)
	{
		PrintStream original = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try
		{
			SidecarDisplayer.main(new String[] {path});
		}
		finally
		{
			// Restoring in finally keeps a failing main from leaving System.out redirected for
			// later tests.
			System.setOut(original);
		}
		return captured.toString();
	}

	@Test
	public void printsSampleAndMissingPageMap() throws Exception
	{
		String printed = run(PageNumberingFileTest.SAMPLE.getPath());
		assertTrue(printed, printed.contains("Header Version: 1\n"));
		assertTrue(printed, printed.contains("Number of Editions: 2\n"));
		assertTrue(printed, printed.contains("ordinal page: 3, position: 16805000, page label: \"iii\""));
		assertTrue(printed, printed.contains("ordinal page: 8, position: 16817500, page label: \"5\""));
		assertTrue(printed, printed.contains("ordinal page: 12, position: 16827500, page label: \"Back\""));
		assertTrue(printed, printed.contains("ordinal page: 6, position: 7200, page label: \"5\""));

		// A one-edition file with a single 16-bit position whose metadata has labels but no
		// pageMap key.
		printed = run(PageNumberingFileTest.write(1, 0, 1, 16, "{\"labels\":\"(1,a,1)\"}", 10).getPath());
		assertTrue(printed, printed.contains("doesn't contain appropriate metadata (missing pageMap)."));
	}
}
