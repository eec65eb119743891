package com.amazon.pagelabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Parses an index such as "(1,r,1),(5,a,1)" into segments sorted by start ordinal, each running to
 * the page before the next segment starts, with the last one running to totalPages.
 */
public class PageLabelIndex
{
	private int totalPages;
	private List ranges;
	private final String indexString;
	private final int[] rangeStartOrdinals;
	private final WeakHashMap labelCache;
	private final static int CACHE_CAPACITY = 50;

	public PageLabelIndex(String pageLabelIndexString, int totalPages)
	throws PageLabelException
	{
		if (isBlank(pageLabelIndexString))
		{
			throw new PageLabelException("pageLabelIndexString cannot be blank, pageLabelIndexString = " + pageLabelIndexString);
		}
		if (totalPages < 0)
		{
			throw new PageLabelException("totalPages cannot be less than 0, total pages = " + totalPages);
		}

		this.indexString = pageLabelIndexString;
		this.totalPages = totalPages;

		// WeakHashMap keys are boxed Integers that callers never keep, so entries can be dropped
		// at any garbage collection; the cache only saves work and is never relied on.
		labelCache =  new WeakHashMap(Math.min(totalPages, CACHE_CAPACITY));

		PageLabelSegment currentSegment = null;
		SortedMap segmentsMap = new TreeMap();

		for (int currentOffset = 0; currentOffset < pageLabelIndexString.length();) {
			// get open paren, signifying start of segment
			if (pageLabelIndexString.charAt(currentOffset) != '(') {
				throw new PageLabelException("Each page number scheme must start with '('; was given: " + pageLabelIndexString.substring(currentOffset));
			} else {
				currentOffset++;
			}
			
			// get close paren, signifying end of segment
			int closeParenOffset = pageLabelIndexString.indexOf(')', currentOffset);
			
			// A segment with no closing parenthesis ends parsing, and the text after the last '('
			// is ignored; the check after the loop rejects an index with no complete segment.
			if (closeParenOffset < 0) {
				//error state : we shouldn't get here if the index string is well formed
				break;
			}
			
			// we have a segment within parens
			String encodedSegment = pageLabelIndexString.substring(currentOffset, closeParenOffset);
			
			PageLabelSegment seg = new PageLabelSegment(encodedSegment);
			
			if (currentSegment != null) {
				// Segments are assumed to appear in ascending order; a start that does not exceed
				// the previous start makes setEndOrdinal throw.
				currentSegment.setEndOrdinal(seg.getStartOrdinal() - 1);
			}
			
			// A repeated start ordinal replaces the earlier segment in the map, but that earlier
			// segment's end ordinal has already been changed.
			segmentsMap.put(new Integer(seg.getStartOrdinal()), seg);
			currentSegment = seg;
			currentOffset = closeParenOffset + 1;

			if (currentOffset < pageLabelIndexString.length() && pageLabelIndexString.charAt(currentOffset) == ',') {
				currentOffset++;
			}
		}


		// Null when the first segment has no closing parenthesis.
		if (currentSegment == null)
		{
			throw new PageLabelException("Each page number scheme must end with ')'; was given: " + pageLabelIndexString);
		}
		currentSegment.setEndOrdinal(totalPages);
		// Sorted by start ordinal, so the positions in rangeStartOrdinals match the positions in
		// ranges, which findRange depends on.
		this.ranges = Collections.unmodifiableList(new ArrayList(segmentsMap.values()));
		rangeStartOrdinals = new int[segmentsMap.size()];
		for (int i = 0; i < ranges.size(); i++)
		{
			PageLabelSegment seg = (PageLabelSegment)ranges.get(i);
			rangeStartOrdinals[i] = seg.getStartOrdinal();
		}
	}

	private boolean isBlank(String str)
	{
		if (str == null || str.trim().length() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public String getIndexString()
	{
		return indexString;
	}

	public Collection<PageLabelSegment> getRanges()
	{
		return ranges;
	}

	public int getTotalPages()
	{
		return totalPages;
	}

	public boolean hasOnlyDecimalRanges()
	{
		boolean bAllDecimal = true;

		for (Iterator it = ranges.iterator(); bAllDecimal && it.hasNext(); )
		{
			PageLabelSegment seg = (PageLabelSegment) it.next();

			bAllDecimal = (
					seg.getScheme() == NumberingScheme.ARABIC ||
					seg.getScheme() == NumberingScheme.NONE
			);
		}

		return bAllDecimal;
	}

	public int maxOrdinalOf(NumberingScheme scheme)
	{
		int cMax = 0;

		Iterator it;

		for (it = ranges.iterator(); it.hasNext(); )
		{
			PageLabelSegment seg = (PageLabelSegment) it.next();

			if (seg.getScheme() == scheme && seg.getEndOrdinal() > cMax)
			{
				cMax = seg.getEndOrdinal();
			}
		}

		return cMax;
	}

	/**
	 * Prefers the highest Arabic page and falls back to Roman; if neither exists, the result is
	 * empty.
	 */
	public String getLastPageLabel()
	{
		String result = "";

		// get the maximum decimal or roman ordinal, in this order of preference

		int cMax = maxOrdinalOf(NumberingScheme.ARABIC);

		if (cMax == 0)
		{
			cMax = maxOrdinalOf(NumberingScheme.ROMAN);
		}

		if (cMax > 0)
		{
			result = getPageLabel(cMax);
		}

		return result;
	}

	// can return null if out of range
	public PageLabelSegment findRange(int iOrdinalPageNumber)
	{
		PageLabelSegment resultSegment = null;

		if (iOrdinalPageNumber >= 1 && iOrdinalPageNumber <= this.totalPages)
		{
			// we know iOrdinalPageNumber is within the bound
			int pos = Arrays.binarySearch(rangeStartOrdinals, iOrdinalPageNumber);
			if (pos < 0)
			{
				// A miss gives -(insertion point) - 1; this turns it into the index of the last
				// start below the ordinal. Example: starts {1,5}, ordinal 7 gives pos -3, which
				// becomes 1.
				pos = -(pos + 1) - 1;
			}
			// Pages before the first segment's start give -1 and so no segment.
			resultSegment = (pos < 0) ? null : (PageLabelSegment)ranges.get(pos);
		}
		return resultSegment;
	}

	// Never null
	public String getPageLabel(int cOrdinalPageNumber)
	{
		String result = "";
		Integer pageNumber = new Integer(cOrdinalPageNumber);
		String cachedResult = (String) this.labelCache.get(pageNumber);

		if (cachedResult != null)
		{
			result = cachedResult;
		}
		else
		{
			PageLabelSegment segment = findRange(cOrdinalPageNumber);
			if (segment != null)
			{
				int offsetInRange = cOrdinalPageNumber - segment.getStartOrdinal();
				int labelNumber = segment.getStartLabel() + offsetInRange;

				result = segment.formatLabel(labelNumber);
				labelCache.put(pageNumber, result);
			}
		}

		return result;
	}

	/**
	 * Returns 0 when nothing matches; ordinals start at 1, so 0 never names a page.
	 */
	public int findPageIndex(String fullLabel)
	{
		String searchText = fullLabel.trim();

		// Cycle through the ranges in order to see which one owns the
		// searched-for text and return its offset if found.
		PageLabelSegment range = null;
		int offset = 0;
		int returnValue = 0;

		for (Iterator it = this.ranges.iterator(); it.hasNext(); )
		{
			PageLabelSegment current = (PageLabelSegment) it.next();

			// process by applying this algorithm:
			// we keep the last positive match we had, then

			// 1) if the previous match lies at or past the start of this
			// range, it ran beyond its own range, so drop it
			if (current.getStartOrdinal() <= offset)
			{
				range = null;
			}

			if (!current.isNumbered())
				continue; // skip, we can't compute offset in un-numbered
			// pages

			int algoOffset = current.ordinalOfLabel(searchText);

			// 2) if we find a next occurrence in the new range
			// --> we suppose false-positive in old range, switch to new range
			if (algoOffset >= 0)
			{
				offset = algoOffset;
				range = current;
			}
		}

		// A match can still run past the last page, since ordinalOfLabel has no upper bound.
		if (range != null && offset <= totalPages)
		{
			returnValue = offset;
		}

		return returnValue;
	}

	private String getRawIndexString()
	{
		return indexString;
	}

	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		String pageLabelIndexString = getRawIndexString();
		result = prime * result + ((pageLabelIndexString == null) ? 0 : pageLabelIndexString.hashCode());
		result = prime * result + getTotalPages();
		return result;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof PageLabelIndex))
		{
			return false;
		}

		PageLabelIndex other = (PageLabelIndex) obj;
		String lhsIndexString = getRawIndexString();
		String rhsIndexString = other.getRawIndexString();

		if (lhsIndexString == null)
		{
			if (rhsIndexString != null)
			{
				return false;
			}
		}
		else if (!lhsIndexString.equals(rhsIndexString))
		{
			return false;
		}

		if (getTotalPages() != other.getTotalPages())
		{
			return false;
		}

		return true;
	}

	public String toString()
	{
		return "PageLabelIndex [pageLabelIndexString=" +
		indexString + ", totalPages=" +
		totalPages + "]";
	}
}
