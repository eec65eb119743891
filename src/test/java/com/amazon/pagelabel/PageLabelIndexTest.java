/*
 * Tests an index built from a page map string and a page count, looking up labels by 1-based page
 * and pages by label. Unknown pages give an empty label and unknown labels give page 0. It also
 * checks which style mixes count as decimal-only and which map strings are rejected.
 */
package com.amazon.pagelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PageLabelIndexTest
{
	@Test
	public void labelsAndFindsPages() throws PageLabelException
	{
		// With 12 pages, pages 1-3 are roman from iii (iii, iv, v), pages 4-8 arabic from 1 (1 to
		// 5), pages 9-10 use style i and come back empty, and pages 11-12 take the listed labels
		// Front and Back.
		PageLabelIndex index = new PageLabelIndex("(1,r,3),(4,a,1),(9,i),(11,c,Front|Back)", 12);
		assertEquals("iii", index.getPageLabel(1));
		assertEquals("v", index.getPageLabel(3));
		assertEquals("1", index.getPageLabel(4));
		assertEquals("", index.getPageLabel(10));
		assertEquals("Front", index.getPageLabel(11));
		assertEquals("", index.getPageLabel(0));
		assertEquals("", index.getPageLabel(13));
		assertEquals(2, index.findPageIndex("iv"));
		assertEquals(8, index.findPageIndex("5"));
		assertEquals(12, index.findPageIndex("Back"));
		assertEquals("5", index.getLastPageLabel());
		assertFalse(index.hasOnlyDecimalRanges());
		assertTrue(new PageLabelIndex("(1,i),(2,a,1)", 4).hasOnlyDecimalRanges());
	}

	@Test
	public void findPageIndexDropsLabelsOutsideTheirRange() throws PageLabelException
	{
		PageLabelIndex index = new PageLabelIndex("(1,r,3),(4,a,1),(9,i),(11,c,Front|Back)", 12);
		// "99" and "7" lie past the arabic labels 1 to 5, and "vi" would only fall on page 4,
		// which belongs to the arabic range.
		assertEquals(0, index.findPageIndex("99"));
		assertEquals(0, index.findPageIndex("vi"));
		assertEquals(0, index.findPageIndex("7"));
		// Pages 1-4 are labelled 1 to 4, pages 5-6 are unlabelled and pages 7-10 resume at 7, so
		// "6" has no page while "8" is page 8.
		PageLabelIndex resumed = new PageLabelIndex("(1,a,1),(5,i),(7,a,7)", 10);
		assertEquals(0, resumed.findPageIndex("6"));
		assertEquals(8, resumed.findPageIndex("8"));
		assertEquals(3, resumed.findPageIndex("3"));
	}

	@Test
	public void rejectsMalformedIndexes()
	{
		// In order: blank text, a missing opening parenthesis, a missing closing parenthesis,
		// style x, and ranges whose start pages go down.
		String[] malformed = {" ", "1,a,1)", "(1,r,1", "(1,x,1)", "(5,a,1),(3,r,1)"};
		for (String text : malformed)
		{
			try
			{
				new PageLabelIndex(text, 10);
				fail(text);
			}
			catch (PageLabelException expected)
			{
			}
		}
	}
}
