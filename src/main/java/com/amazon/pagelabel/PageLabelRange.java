/*
 * Holds an immutable pair of non-blank label strings, the lower and upper ends of a range.
 * Equality and the hash code use both labels. The constructor rejects null or whitespace-only
 * labels with IllegalArgumentException.
 */
package com.amazon.pagelabel;

public final class PageLabelRange
{
    private final String lowerRangeLabel;
    private final String upperRangeLabel;

    public PageLabelRange(String lowerLabel, String upperLabel)
    {
        // Both checks run before any field is set, so no instance holds a blank label, which lets
        // hashCode and equals dereference the fields without null tests.
        requireNotBlank(lowerLabel, "lowerRangeLabel");
        requireNotBlank(upperLabel, "upperRangeLabel");
        this.lowerRangeLabel = lowerLabel;
        this.upperRangeLabel = upperLabel;
    }

    public String getLowerRangeLabel()
    {
        return lowerRangeLabel;
    }

    public String getUpperRangeLabel()
    {
        return upperRangeLabel;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + lowerRangeLabel.hashCode();
        result = prime * result + upperRangeLabel.hashCode();
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof PageLabelRange))
            return false;
        PageLabelRange other = (PageLabelRange) obj;
        if (!lowerRangeLabel.equals(other.lowerRangeLabel))
            return false;
        if (!upperRangeLabel.equals(other.upperRangeLabel))
            return false;
        return true;
    }

    public String toString()
    {
        return "PageLabelRange [lowerRangeLabel=" + lowerRangeLabel
            + ", upperRangeLabel=" + upperRangeLabel + "]";
    }

    /**
     * A value counts as blank when it is null or trims to nothing, so "  " is rejected; valueName
     * only builds the message.
     */
    private void requireNotBlank(String value, String valueName)
    {
        if (value == null || value.trim().equals(""))
        {
            throw new IllegalArgumentException(valueName + " cannot be blank");
        }
    }
}
