package com.amazon.pagelabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One run of consecutive pages sharing a numbering scheme, from startOrdinal up to endOrdinal
 * inclusive.
 */
public class PageLabelSegment
{

    /* List of strings used for custom labeling scheme. */
    private List customLabels = null;

    private int startOrdinal;
    private NumberingScheme scheme;
    // label number corresponding to the starting page of the segment
    private int startLabel;
    private int endOrdinal;

    /**
     * Parses one encoded page label segment, the text found between the
     * parentheses of a page label index string.
     * <P>
     * <code>
     *  <segment> ::= <ordinal> ',' <scheme> [',' <start>]
     *  <ordinal> ::= <digit>+
     *  <scheme> ::= 'r' | 'a' | 'i' | 'c'
     *  <start> ::= <digit>+ | <label> ['|' <label>]*
     *  <digit> ::= '0'..'9'
     * </code>
     * </P>
     * <P>
     * Here, <i>ordinal</i> is the ordinal page number of the start of the
     * segment, <i>scheme</i> is a single character indicating the numbering
     * scheme (Roman, decimal, unnumbered or custom), and <i>start</i> is the
     * starting page label in the segment. Unnumbered segments have no
     * <i>start</i>.
     * 
     * <P>
     * In the case of <i>custom</i> scheme, list all page label sequence with
     * '|' as delimiter. For example: "0,c,pre|ix1|ix2|ix3"
     * </P>
     *
     * @param encodedPageLabels
     *            encoded page label segment
     * @throws PageLabelException
     *             thrown if the numbering scheme is unknown
     */
    public PageLabelSegment(String encodedPageLabels) throws PageLabelException
    {
        /*
         * Parse the string with the following format:
         * <ordinal> ',' <scheme> ',' <start> ['|' values]*
         */
        String[] entries;
        // A missing scheme field makes entries[1] throw ArrayIndexOutOfBoundsException, and a
        // non-numeric ordinal throws NumberFormatException, not PageLabelException.
        entries = splitFields(encodedPageLabels, ',');
        startOrdinal = Integer.parseInt(entries[0]);
        // Provisional end; the owning index later calls setEndOrdinal once it knows where the next
        // segment begins.
        endOrdinal = startOrdinal;
        
        scheme = NumberingScheme.fromCode(entries[1].charAt(0));
        if (scheme == null)
        {
            throw new PageLabelException("Unknown page numbering scheme " + entries[1]);
        }

        startLabel = 0;
        customLabels = null;

        if (scheme == NumberingScheme.CUSTOM)
        {
            customLabels = new ArrayList();
            customLabels.addAll(Arrays.asList(splitFields(entries[2], '|')));
            // Custom labels are addressed from 1, so labelNumber 1 maps to customLabels index 0.
            startLabel = 1;
        }
        else if (scheme != NumberingScheme.NONE)
        {
            // Roman segments also carry a decimal start, for example "5,r,3" begins at label iii.
            startLabel = Integer.parseInt(entries[2]);
        }

    }

    public String toEncodedString()
    {
        // Custom labels are not written back, so a custom segment encodes as just its start
        // ordinal, "c" and 1.
        return startOrdinal + "," + scheme.getCode() + ',' + startLabel;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return toEncodedString();
    }

    public int getStartOrdinal()
    {
        return startOrdinal;
    }

    public int getStartLabel()
    {
        return startLabel;
    }

    public NumberingScheme getScheme()
    {
        return scheme;
    }

    /**
     * Get the page label for a given label number within the range.
     * This returns the appropriate label by taking into account the scheme.
     * Special cases are taken into account, such as unnumbered pages, which
     * return the empty string.
     * @return Page label.
     * @param labelNumber
     *            label number
     */
	public String formatLabel(int labelNumber)
	{
		String result = "";

		if (scheme == NumberingScheme.ARABIC)
		{
			result = Integer.toString(labelNumber);
		}
		else if (scheme == NumberingScheme.ROMAN)
		{
			result = new RomanNumeral(labelNumber).toString().toLowerCase(Locale.US);
		}
		else if (scheme == NumberingScheme.NONE)
		{
			result = "";
		}
		else if (scheme == NumberingScheme.CUSTOM)
		{
			// Labels past the end of the custom list come out empty rather than throwing.
			if ((labelNumber - 1) < customLabels.size())
			{
				result = (String)customLabels.get(labelNumber - 1);
			}
			else
			{
				result = "";
			}
		}

		return result;
	}

    /**
     * Gives the ordinal page for a label in this segment, or -1 when the label does not fit the
     * scheme or is below the start label. No upper bound is checked here, so callers must check
     * it. Example: segment "10,a,1" maps label "5" to 10 + (5 - 1) = 14.
     */
    public int ordinalOfLabel(String label)
    {
        int num = 0;
        boolean found = false;

        if (this.scheme == NumberingScheme.ARABIC)
        {
            try
            {
                num = Integer.parseInt(label);
                // we can only use the label, if it is greater than
                // the starting page number
                found = num >= getStartLabel();
            }
            catch (NumberFormatException e)
            {
                // not a number, so no match
            }
        }
        if (this.scheme == NumberingScheme.ROMAN)
        {
            if (RomanNumeral.isValid(label))
            {
                num = RomanNumeral.parse(label).getValue();
                found = num >= getStartLabel();
            }
        }

        // Custom labels are matched exactly against the list, so with duplicate labels only the
        // first one is found.
        if (this.scheme == NumberingScheme.CUSTOM && this.customLabels != null)
        {
            num = this.customLabels.indexOf(label);
            num++; // index start from 0 => page number starts from 1
            if (num > 0)
            {
                found = true;
            }
        }

        int iOrdinal = -1;
        if (found)
            iOrdinal = getStartOrdinal() + (num - getStartLabel());

        return iOrdinal;
    }

    public int getEndOrdinal()
    {
        return endOrdinal;
    }

    // Special case. In this application labels have the same type
    // (decimal or roman) and are sequential.

    public int getEndLabel()
    {
        // Assumes each page adds one to the label. Example: start label 3, ordinals 5 to 9 give
        // end label 7.
        return startLabel + (endOrdinal - startOrdinal);
    }

    /**
     * Equal start and end is allowed and means a segment of one page.
     */
    public void setEndOrdinal(int value) throws PageLabelException
    {
        if (value < startOrdinal)
            throw new PageLabelException(
                "ending ordinal page number must be >= than starting ordinal page number"
                    + ",endingOrdinalPageNumber" + "  = " + value + ", " + "startingOrdinalPageNumber"
                    + " = " + startOrdinal);
        endOrdinal = value;
    }

    public int[] getLabelBounds()
    {
        return new int[] {getStartLabel(), getEndLabel()};
    }

    /**
     * Splits on every separator and keeps empty fields between separators, but a trailing
     * separator gives a null last element, because the array is sized for it and the loop stops at
     * the string's end.
     */
    private static String[] splitFields(String input, char sep)
    {
        String[] fields;
        int pos, oldpos, nextpos, n;

        /* Count number of record separators */
        n = 0;
        for (pos = 0; pos != -1;)
        {
            if ((pos = input.indexOf(sep, pos)) != -1)
            {
                n++;
                pos++;
            }
        }

        /* Create list of fields */
        fields = new String[n + 1];
        pos = 0;
        n = 0;
        while (pos < input.length())
        {
            /* Get next field */
            oldpos = pos;
            if ((pos = input.indexOf(sep, pos)) == -1)
            {
                /* No more record separators */
                pos = input.length();
            }
            fields[n++] = input.substring(oldpos, pos);

            /* Ignore record separator */
            pos = pos + 1;
        }

        return fields;
    }
    
    public boolean isNumbered()
    {
    	boolean bResult = true;
    	
    	if (getScheme() == NumberingScheme.NONE)
    	{
    		bResult = false;
    	}
    	
    	return bResult;
    }
}
