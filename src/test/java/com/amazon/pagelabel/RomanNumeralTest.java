/*
 * Checks that 1994 formats as MCMXCIV, that lowercase text parses to the same value, and that IIII
 * is not a valid numeral.
 */
package com.amazon.pagelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RomanNumeralTest
{
	@Test
	public void formatsParsesAndRejectsNonCanonical()
	{
		assertEquals("MCMXCIV", new RomanNumeral(1994).toString());
		assertEquals(1994, RomanNumeral.parse("mcmxciv").getValue());
		assertFalse(RomanNumeral.isValid("IIII"));
	}
}
