/*
 * Checks that building ranges over 11 pages gives one roman range (i to vi, taken from pages 3-4
 * and 6-7) before one arabic range (1 to 21), and leaves out the custom and style-i pages.
 */
package com.amazon.pagelabel;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class PageLabelRangesTest
{
	@Test
	public void mergesRomanThenArabicAndLeavesOthersOut() throws PageLabelException
	{
		PageLabelIndex index = new PageLabelIndex("(1,a,1),(3,r,1),(5,i),(6,r,5),(8,c,X|Y),(10,a,20)", 11);
		assertEquals(Arrays.asList(new PageLabelRange("i", "vi"), new PageLabelRange("1", "21")),
				PageLabelRanges.buildLabelRanges(index));
	}
}
