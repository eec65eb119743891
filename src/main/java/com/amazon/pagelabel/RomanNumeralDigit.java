/*
 * Defines the thirteen fixed symbol/value pairs used to write Roman numerals, including the six
 * two-letter subtractive forms such as CM and IV. The private constructor makes these constants
 * the only instances.
 */
package com.amazon.pagelabel;

public final class RomanNumeralDigit
{
    public static final RomanNumeralDigit THOUSAND = new RomanNumeralDigit("M", 1000);
    public static final RomanNumeralDigit CM_900 = new RomanNumeralDigit("CM", 900);
    public static final RomanNumeralDigit D_500 = new RomanNumeralDigit("D", 500);
    public static final RomanNumeralDigit CD_400 = new RomanNumeralDigit("CD", 400);
    public static final RomanNumeralDigit C_100 = new RomanNumeralDigit("C", 100);
    public static final RomanNumeralDigit XC_90 = new RomanNumeralDigit("XC", 90);
    public static final RomanNumeralDigit L_50 = new RomanNumeralDigit("L", 50);
    public static final RomanNumeralDigit XL_40 = new RomanNumeralDigit("XL", 40);
    public static final RomanNumeralDigit X_10 = new RomanNumeralDigit("X", 10);
    public static final RomanNumeralDigit IX_9 = new RomanNumeralDigit("IX", 9);
    public static final RomanNumeralDigit V_5 = new RomanNumeralDigit("V", 5);
    public static final RomanNumeralDigit IV_4 = new RomanNumeralDigit("IV", 4);
    public static final RomanNumeralDigit I_1 = new RomanNumeralDigit("I", 1);

    /**
     * symbol is the exact uppercase text matched or emitted for this digit, and value is what it
     * adds to a numeral's total.
     */
    private final String symbol;
    private final int value;

    private RomanNumeralDigit(String symbol, int value)
    {
        this.symbol = symbol;
        this.value = value;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public int getValue()
    {
        return value;
    }
}
