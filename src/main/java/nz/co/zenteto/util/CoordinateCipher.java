/*
 * Turns a number into a short string and back, and shifts characters of a string through a fixed
 * character table. encode moves the value with a fixed offset and factor, prints it as 14
 * characters and swaps each digit for a character from the row in alphabets that matches its
 * position; decode reverses both steps. scramble works on its own and uses only its seed argument.
 */
package nz.co.zenteto.util;

import java.util.Locale;

/**
 * Ciphers and deciphers coordinates, and scrambles strings with a seed.
 */
public class CoordinateCipher {

    /**
     * Set through setSeed and read by getSeed; scramble takes its own seed argument and never
     * reads this field.
     */
    private long seed;
    /**
     * One row per digit position: the digit d at position i is written as the character at index d
     * of row i, so each row needs at least ten characters.
     */
    String[] alphabets = new String[]{
            "17>HIMNT]{",
            ",4<>HOU_kx",
            "$)014689^~",
            "#%/0BKLhtv",
            ",PTVX[dv|~",
            "*1=HMVXino",
            "*1;<V]^bew",
            "*;AEUVfm|}",
            "!#()2<Ckxz",
            "*@GVYfgpr}",
            ",9HIReijs|",
            "!./0=CDGLe",
            "%+1<CNPQis",
            ")7DHJSTej{",
            "$%)C[invx}"
    };

    /**
     * Rebuilds the digit string by looking up each character's index in the row for its position,
     * puts a decimal point before the fourth character, then undoes encode's offset and factor. A
     * character missing from its row adds "-1", and text that then fails to parse gives 0.0.
     */
    public double decode(String text) {
        // The literal "0.0" is mapped straight to 0.0 before any row lookup.
        if (text.equalsIgnoreCase("0.0")) {
            return 0.0;
        }

        char[] aEncoded = text.toCharArray();
        String adjustedNumber = "";
        int pos = 0;
        for (char c : aEncoded) {
            if (pos == 3) {
                adjustedNumber += ".";
            }
            adjustedNumber += alphabets[pos].indexOf(c);
            pos++;
        }

        double value;

        try {
            value = Double.parseDouble(adjustedNumber);
        } catch (NumberFormatException e) {
            return 0.0;
        }

        // Inverse of encode: for example 492.9538271578 / 2.38 - 207.123456789 gives about 0.0.
        value = (value / 2.38) - 207.123456789;
        return value;
    }

    /**
     * The value is first moved to (value + 207.123456789) * 2.38; for 0.0 this is 492.95382715782,
     * printed as "492.9538271578".
     */
    public String encode(double value) throws CypherException {
        String original = "";
        value = (value + 207.123456789) * 2.38;
        try {
            // Zero-padded to width 14 with ten decimals, so the result only has the form
            // "ddd.dddddddddd" for moved values from 0 up to below 1000, about -207.12 to 213.04
            // before the move; a minus sign, or a fourth integer digit that pushes the point past
            // index 3, makes parseInt throw and ends in CypherException.
            original = String.format(Locale.US, "%014.10f", value);
            char[] aValue = original.toCharArray();
            String reducedNumber = "";
            int pos = 0;
            int alphabetIndex = 0;
            for (char c : aValue) {
                // the decimal point at position 3 is not encoded
                if (pos++ != 3) {
                    String alphabet = alphabets[alphabetIndex];
                    // Takes the single character at the digit's index, so the 13 digits use rows 0
                    // to 12.
                    reducedNumber += alphabet.substring(Integer.parseInt(c + ""), Integer.parseInt(c + "") + 1);
                    alphabetIndex++;
                }
            }

            return reducedNumber;

        } catch (NumberFormatException excp) {
            throw new CypherException("NumberFormatException when ciphering", excp, original);
        }
    }


    /**
     * Only the first 195 characters of the lookup table are searched; a match at index p is
     * replaced by the character at p plus the offset (wrapped into 0..194) in the other table.
     * Characters not found pass through unchanged and do not move the offset. An empty or null
     * input gives "".
     */
    public String scramble(String unscrambledString, long seed, boolean reverse) {
        String scrambledString = "";
        if ((unscrambledString == null) || (unscrambledString.length() < 1))
            return scrambledString;

        String normal = "z/>\u0101\u4e00\u00e9\u0113\u201c\u201d\u4e8b\u751f\u53ef\u5c0f\u90e8\u5176\u53d1\u9762\u73b0\u4e4b\u90a3\u6765\u5f00\u5929\u5e74\u5230\u5979\u5206\u770b\u014d\u5b9e\u4eec\u5fc3\u5b9a\u5730\u8fc7\u4eba\u79cd\u5bf9\u4ece\u80fd\u7406\u548c\u662f\u7740\u53bb\u4f46\u51fa\u7136\u65b9\u5f97\u591a\u4e86\u012b\u5b66\u7528\u5927\u6211\u5f53\u4e2a\u60f3\u016b\u800c\u4ed6\u65f6\u4f5c\u5c31\u6cd5\u4e3b\u5728\u56fd\u4e0a\u6210\u4e48\u540e\u8fd9\u8fdb\u4e2d\u4e0d\u4f60\u2019\u6ca1\u4f1a\u56e0\u6837\u7684\u8d77\u7ecf\u5b50\u4e9b\u8fd8\u672c\u884c\u52a8\u4ee5\u81ea\u8981\u53ea\u5bb6\u8bf4\u4e8e\u524d\u6709\u4e0b\u597d\u5982\u90fd\u2018\u91cc\u4e5f\u540c\u4e3a\u9053\u624015*mfHZDbjuv%6I@-VWBq&Ch\":YR]?S2yrcdl'GLONn(,P=Kk$!0FxMT8 Jo.UpX^t<eAga7QE)ws3i94[[Vve\u016b\u014d\u4e00\u2019\u201d\u5176\u884c\u4e0d\u7406\u8fc7\u52a8\u8fd8\u00e9\u548c\u5230\u597d\u8981\u5f00\u4e2a\u540e\u8bf4\u2018\u012b\u5728\u4e48\u65b9\u5b9a\u5bb6\u5982\u5929\u53ea\u5bf9\u4f46\u4e0a\u0101\u6765\u4e86\u6211\u90fd\u91cc\u5b9e\u81ea\u201c\u6210\u591a\u4e3a\u53ef\u51fa\u79cd\u4f5c\u662f\u80fd\u6837\u4e8b\u4e8e\u5f53\u5927\u53bb\u7684\u4ed6\u4e4b\u5730\u7136\u53d1\u56e0\u65f6\u4e2d\u5b66\u4f60\u5979\u5f97\u6240\u4e3b\u90a3\u770b\u540c\u751f\u60f3\u4ee5\u672c\u6cd5\u524d\u9762\u5b50\u8fd9\u5e74\u5c0f\u9053\u4eec\u4ece\u4eba\u0113\u5fc3\u7528\u90e8\u5c31\u6ca1\u4f1a\u5206\u8d77\u7ecf\u8fdb\u4e9b\u6709\u56fd\u800c\u73b0\u4e0b\u7740\u4e5f\"5&UD0Fn2'uEC->cH%K/kwIXZ4bGN1 YQOP@W(t]S,y=mAl7fzRh9sqxJ3^r*<?jp$agTB.6diM8!oL):";

        String base = normal;
        // The second table starts at index 195; reverse swaps the two tables and subtracts the
        // offset instead of adding it.
        String search = normal.substring(195);

        if (reverse) {
            base = search;
            search = normal;

        }

        int inputStringLength = unscrambledString.length();

        // The offset starts at seed % 9 and rises by one for each matched character, going back to
        // 0 after 8; for seed 20 the offsets are 2, 3, …, 8, 0, 1. A negative seed gives a
        // negative start that climbs up to 8 before it wraps.
        float multiplier = (float) (seed % 9);
        char ch;

        for (int ix = 0; ix < inputStringLength; ix++) {
            ch = unscrambledString.charAt(ix);
            int sPos;
            for (sPos = 0; sPos < 195; sPos++) {
                if (base.charAt(sPos) == ch)
                    break;
            }
            if (sPos < 195) {
                if (reverse)
                    sPos -= multiplier;
                else sPos += multiplier;

                // Offsets stay between -8 and 8, so one add or subtract of 195 is enough to bring
                // the index back into range.
                if (sPos < 0) sPos += 195;
                else if (sPos >= 195) sPos -= 195;
                scrambledString += search.charAt(sPos);
                multiplier++;
                if (multiplier == 9)
                    multiplier = 0;
            } else {
                scrambledString += ch;
            }
        }
        return (new StringBuilder(scrambledString)).toString();
    }

    public long getSeed() {
        return seed;
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }
}
