/*
 * Defines four fixed numbering-scheme constants, each tied to a one-character code. fromCode maps
 * a code character back to its shared instance, so callers can compare schemes with ==.
 */
package com.amazon.pagelabel;

public final class NumberingScheme
{
	public static final NumberingScheme ROMAN = new NumberingScheme("r");
	public static final NumberingScheme ARABIC = new NumberingScheme("a");
	public static final NumberingScheme NONE = new NumberingScheme("i");
	public static final NumberingScheme CUSTOM = new NumberingScheme("c");

	private String code;

	private NumberingScheme(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * Returns null for any character other than the four codes, so callers must test the result.
	 */
	public static NumberingScheme fromCode(char code)
	{
		NumberingScheme result = null;
		switch(code)
		{
		case 'i':
		{
			result = NONE;
			break;
		}
		case 'r':
		{
			result = ROMAN;
			break;
		}
		case 'a':
		{
			result = ARABIC;
			break;
		}
		case 'c':
		{
			result = CUSTOM;
			break;
		}
		}
		return result;
	}
}
