/*
 * Converts between integers and Roman numeral strings. The constructor builds the text greedily
 * from SYMBOLS. parse sums the first matching symbol at each position, then accepts the string
 * only if rebuilding text from that sum reproduces the normalized input exactly. isValid wraps
 * parse, turning its NumberFormatException into false.
 */
package com.amazon.pagelabel;

import com.ibm.icu.text.Normalizer;

import java.util.Locale;

public class RomanNumeral
{
    private static final Normalizer.Mode NORMALIZATION_FORM = Normalizer.NFKC;

    /**
     * Ordered from largest to smallest value, with each subtractive pair just before its smaller
     * neighbour, so both the encoder and the parser try CM before D and C.
     */
    private static final RomanNumeralDigit[] SYMBOLS =
    {
        RomanNumeralDigit.THOUSAND, RomanNumeralDigit.CM_900, RomanNumeralDigit.D_500,
        RomanNumeralDigit.CD_400, RomanNumeralDigit.C_100, RomanNumeralDigit.XC_90,
        RomanNumeralDigit.L_50, RomanNumeralDigit.XL_40, RomanNumeralDigit.X_10,
        RomanNumeralDigit.IX_9, RomanNumeralDigit.V_5, RomanNumeralDigit.IV_4,
        RomanNumeralDigit.I_1
    };

    private final int value;
    private final String text;

    public static RomanNumeral parse(String romanNumberText)
    {
        if (romanNumberText == null)
        {
            throw new NumberFormatException("romanNumberText cannot be null");
        }

        RomanNumeral result = null;

        // Trimmed, upper-cased and NFKC-normalized, so " xiv " is read as "XIV".
        String input = normalize(romanNumberText.trim().toUpperCase(Locale.US));
        int value = 0;

        for (int iStart = 0; iStart < input.length();)
        {
            int iStop = iStart;
            for (int i = 0; i < SYMBOLS.length; i++)
            {
                String symbol = SYMBOLS[i].getSymbol();
                if (input.startsWith(symbol, iStart))
                {
                    value += SYMBOLS[i].getValue();
                    iStop = iStart + symbol.length();
                    break;
                }
            }

            // Scanning stops at the first unrecognised character; the round-trip check then fails
            // because the rebuilt text is shorter.
            if (iStop == iStart) // we did not find anything in SYMBOLS
            {
                // just break
                break;
            }
            iStart = iStop;
        }

        result = new RomanNumeral(value);
        // Rejects non-canonical forms: "IIII" sums to 4, whose text is "IV", so it throws.
        if (!input.equals(result.toString()))
        {
            throw new NumberFormatException(romanNumberText
                + " does not represent a valid RomanNumber");
        }

        return result;
    }

    private static String normalize(String str)
    {
        return Normalizer.normalize(str, NORMALIZATION_FORM);
    }

    public static boolean isValid(String text)
    {
        boolean isValid = true;
        try
        {
            parse(text);
            isValid = true;
        }
        catch (NumberFormatException nfe)
        {
            isValid = false;
        }

        return isValid;
    }

    public RomanNumeral(int value)
    {
        this.value = value;
        this.text = computeText();
    }

    /**
     * Greedy encoding: 14 takes X (10), leaving 4, then IV, giving "XIV"; zero or negative values
     * yield empty text.
     */
    private String computeText()
    {
        StringBuffer buffer = new StringBuffer();
        int leftOverValue = this.value;

        while (leftOverValue > 0)
        {
            int tempValue;

            for (int i = 0; i < SYMBOLS.length; i++)
            {
                if ((tempValue = SYMBOLS[i].getValue()) <= leftOverValue)
                {
                    leftOverValue -= tempValue;
                    buffer.append(SYMBOLS[i].getSymbol());
                    break;
                }
            }
        }
        return buffer.toString();
    }

    public String toString()
    {
        return this.text;
    }

    public int getValue()
    {
        return this.value;
    }
}
