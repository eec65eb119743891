/*
 * Summarizes a PageLabelIndex into at most two label ranges, one for Roman and one for Arabic
 * segments. Each range spans the smallest start label and largest end label across all segments of
 * that scheme, and other schemes are skipped. Roman bounds become lower-case numerals and Arabic
 * bounds decimal strings. The Roman range, when present, comes first in the returned unmodifiable
 * list.
 */
package com.amazon.pagelabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class PageLabelRanges
{
    private PageLabelRanges()
    {
    }

    public static List buildLabelRanges(PageLabelIndex index)
    {
        // Bounds start as MAX/MIN sentinels so the first merged segment replaces both ends. The
        // found flags ensure untouched sentinels are never turned into labels.
        int[] arabicBounds = newBounds();
        int[] romanBounds = newBounds();
        boolean foundRoman = false, foundArabic = false;

        for (Iterator segIterator = index.getRanges().iterator(); segIterator
            .hasNext();)
        {
            PageLabelSegment seg = (PageLabelSegment) segIterator.next();
            int[] segBounds = seg.getLabelBounds();
            if (seg.getScheme().equals(NumberingScheme.ARABIC))
            {
                mergeBounds(arabicBounds, segBounds);
                foundArabic = true;
            }
            else if (seg.getScheme().equals(NumberingScheme.ROMAN))
            {
                mergeBounds(romanBounds, segBounds);
                foundRoman = true;
            }
        }

        List result = new ArrayList(2);
        if (foundRoman)
        {
            result.add(new PageLabelRange(
                new RomanNumeral(romanBounds[0]).toString().toLowerCase(Locale.US),
                new RomanNumeral(romanBounds[1]).toString().toLowerCase(Locale.US)));
        }

        if (foundArabic)
        {
            result.add(new PageLabelRange(Integer.toString(arabicBounds[0]),
                Integer.toString(arabicBounds[1])));
        }

        return Collections.unmodifiableList(result);
    }

    /**
     * Widens target in place: target {5, 9} with source {3, 7} becomes {3, 9}.
     */
    private static void mergeBounds(int[] target, int[] source)
    {
        if (source[0] < target[0])
        {
            target[0] = source[0];
        }
        if (source[1] > target[1])
        {
            target[1] = source[1];
        }
    }

    private static int[] newBounds()
    {
        int[] bounds = new int[2];
        bounds[0] = Integer.MAX_VALUE;
        bounds[1] = Integer.MIN_VALUE;
        return bounds;
    }
}
