/*
 * Measures how many leading characters of a string form a special token: Arabic, full-width or Han
 * numbers, signed and decimal numbers, fractions, percentages, ordinals, times, dates, currency
 * amounts, addresses, HTML character references, e-mail addresses, URLs, IPv4 addresses and domain
 * names. Each match method takes the text starting at the current position and returns the length
 * of the prefix it accepts, or 0 when there is none. matchAllLongest tries the matchers and keeps
 * the largest length. Most matchers are small state machines built on matchIntStr and
 * matchDigitStr, and they look characters up in fixed sets, some filled in the constructor from
 * list files under dict/word_tokens in the working directory.
 */
package SYLEVAN.BiGramModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * Holds only lookup sets, filled by field initializers and the constructor and afterwards only
 * read by the matchers.
 */
public class SpecialWordValidator {

    /**
     * Runs each matcher on the same word and keeps the largest length, so the widest reading wins:
     * for "3.14%", matchNumberStr gives 4 and matchPercentageStr gives 5, so 5 is returned. Dates
     * are reached through matchDateStrSep, which reads a year, a month or a day on its own.
     */
    public int matchAllLongest(String word) {
        // Words of zero or one character return 0 at once, which also keeps the matchers'
        // substring(0, 1) calls from failing on an empty word.
        if (word.length() <= 1) return 0;
        int len = 0;
        // Several matchers read past the end of a short word through substring; the exception is
        // caught for each matcher separately, so that matcher counts as no match and the rest
        // still run. Example: matchOrderNumberStr("(3") asks for the character after "3" and
        // throws.
        try {
            len = Math.max(matchHTMLEntityCode(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchHTMLNumberCode(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchEmail(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchUrl(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchIPv4(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchDomainName(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchNumberStr(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchIntStrPosNeg(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchOrderNumberStr(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchPercentageStr(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchTimeStr(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchDateStrSep(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchFractionStr(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchCurrencyStr(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        try {
            len = Math.max(matchAddressStr(word), len);
        } catch (java.lang.StringIndexOutOfBoundsException ignore) { }
        // A length of 1 is turned into 0, so only matches of two or more characters count.
        return len > 1 ? len : 0;
    }

    /**
     * Built from the user.dir system property, the JVM's working directory, so the dictionaries
     * are looked up relative to where the program was started.
     */
    private final String DictDir = Library.fixPath(System.getProperty("user.dir")) + "dict/word_tokens/";

    /**
     * The sets below are looked up with a one-character string, apart from Over, TimePrefix, Era,
     * Century and Week, which are matched against two or more characters with substring or
     * startsWith.
     */
    private final HashSet<String> Arabic = new HashSet<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
    private final HashSet<String> ArabicFull = new HashSet<>(Arrays.asList("０", "１", "２", "３", "４", "５", "６", "７", "８", "９"));
    private final HashSet<String> Alpha = new HashSet<>(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"));
    private final HashSet<String> AlphaCap = new HashSet<>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"));
    private final HashSet<String> AlphaFull = new HashSet<>(Arrays.asList("ａ", "ｂ", "ｃ", "ｄ", "ｅ", "ｆ", "ｇ", "ｈ", "ｉ", "ｊ", "ｋ", "ｌ", "ｍ", "ｎ", "ｏ", "ｐ", "ｑ", "ｒ", "ｓ", "ｔ", "ｕ", "ｖ", "ｗ", "ｘ", "ｙ", "ｚ"));
    private final HashSet<String> AlphaCapFull = new HashSet<>(Arrays.asList("Ａ", "Ｂ", "Ｃ", "Ｄ", "Ｅ", "Ｆ", "Ｇ", "Ｈ", "Ｉ", "Ｊ", "Ｋ", "Ｌ", "Ｍ", "Ｎ", "Ｏ", "Ｐ", "Ｑ", "Ｒ", "Ｓ", "Ｔ", "Ｕ", "Ｖ", "Ｗ", "Ｘ", "Ｙ", "Ｚ"));
    /**
     * matchDigitStr tests this set before HanDigitFormal, so 零, which is in both, always starts a
     * plain run: "零壹" gives 1.
     */
    private final HashSet<String> HanDigit = new HashSet<>(Arrays.asList("Ｏ", "○", "零", "一", "二", "三", "四", "五", "六", "七", "八", "九"));
    private final HashSet<String> HanDigitFormal = new HashSet<>(Arrays.asList("零", "壹", "貳", "參", "肆", "伍", "陸", "柒", "捌", "玖"));
    private final HashSet<String> AppxPrefix = new HashSet<>(Arrays.asList("幾", "數"));
    private final HashSet<String> AppxSuffix = new HashSet<>(Arrays.asList("幾", "多", "餘"));
    /**
     * Magnitude characters that matchIntStr accepts between or instead of digit runs, as in
     * "三千五百".
     */
    private final HashSet<String> TensDigit = new HashSet<>(Arrays.asList("十", "拾", "廿", "卅", "百", "佰", "千", "仟", "萬", "億", "兆"));
    /**
     * 點 is also in Hour, so "3點5" reads as a real number of length 3 while matchTimeStr reads
     * "3點5分" as length 4.
     */
    private final HashSet<String> Dot = new HashSet<>(Arrays.asList(".", "．", "點", "点"));
    private final HashSet<String> Slash = new HashSet<>(Arrays.asList("/", "／"));
    private final HashSet<String> Colon = new HashSet<>(Arrays.asList(":", "："));
    private final HashSet<String> Ampersand = new HashSet<>(Arrays.asList("&", "＆"));
    private final HashSet<String> HashTag = new HashSet<>(Arrays.asList("#", "＃"));
    private final HashSet<String> Semicolon = new HashSet<>(Arrays.asList(";", "；"));
    private final HashSet<String> Percent = new HashSet<>(Arrays.asList("%", "％", "﹪", "‰"));
    private final HashSet<String> LRP = new HashSet<>(Arrays.asList("(", "（"));
    private final HashSet<String> RRP = new HashSet<>(Arrays.asList(")", "）"));
    private final HashSet<String> Th = new HashSet<>(Collections.singleton("第"));
    /**
     * Signs read by matchIntStrPosNeg, matchFraction1, matchFraction2 and matchPercentageStr.
     */
    private final HashSet<String> PosNeg = new HashSet<>(Arrays.asList("正", "負", "+", "-"));
    private final HashSet<String> And = new HashSet<>(Collections.singleton("又"));
    private final HashSet<String> Over = new HashSet<>(Collections.singleton("分之"));
    /**
     * Every entry is two characters long, and matchTimeStr compares only the first two characters
     * of the word.
     */
    private final HashSet<String> TimePrefix = new HashSet<>(Arrays.asList("上午", "中午", "下午", "午後", "清晨", "凌晨", "傍晚", "午夜", "晚上"));
    private final HashSet<String> Hour = new HashSet<>(Arrays.asList("時", "點"));
    private final HashSet<String> Min = new HashSet<>(Collections.singleton("分"));
    private final HashSet<String> Sec = new HashSet<>(Collections.singleton("秒"));
    private final HashSet<String> TimeSuffix = new HashSet<>(Arrays.asList("整", "半", "多", "鐘", "正", "餘"));
    private final HashSet<String> Era = new HashSet<>(Arrays.asList("中華民國", "民國", "西元", "公元"));
    private final HashSet<String> EraSuffix = new HashSet<>(Arrays.asList("前", "後"));
    private final HashSet<String> YearSuffix = new HashSet<>(Arrays.asList("度", "代", "次", "份", "底"));
    private final HashSet<String> MonthSuffix = new HashSet<>(Arrays.asList("份", "分", "號", "底"));
    private final HashSet<String> First = new HashSet<>(Collections.singleton("元"));
    private final HashSet<String> Year = new HashSet<>(Collections.singleton("年"));
    private final HashSet<String> Month = new HashSet<>(Collections.singleton("月"));
    private final HashSet<String> Day = new HashSet<>(Arrays.asList("日", "號"));
    private final HashSet<String> Century = new HashSet<>(Arrays.asList("世紀", "學年度", "學年"));
    private final HashSet<String> Week = new HashSet<>(Arrays.asList("禮拜", "星期"));
    private final HashSet<String> More = new HashSet<>(Arrays.asList("餘", "多"));
    /**
     * Unit characters that close each integer in an address's trailing number sequence; matchPos
     * takes exactly one after an integer.
     */
    private final HashSet<String> Room = new HashSet<>(Arrays.asList("室", "段", "巷", "弄", "號", "樓", "厝", "之", "F", "f", "-"));
    /**
     * Filled in the constructor: AlNumSet is the union of NumberCharSet and EngCharSet, which join
     * the half- and full-width digit and letter sets.
     */
    private final HashSet<String> AlNumSet = new HashSet<>();
    private final HashSet<String> EngCharSet = new HashSet<>();
    private final HashSet<String> NumberCharSet = new HashSet<>();
    private final HashSet<String> AddressSetC = new HashSet<>();
    private final HashSet<String> AddressSetV = new HashSet<>();
    private final HashSet<String> AddressSetS = new HashSet<>();
    private final HashSet<String> CurrencySet = new HashSet<>();
    /**
     * Code-point ranges from foreign_word.txt, read only by matchForeignStr.
     */
    private final HashSet<ForeignWordRange> ForeignWordSet = new HashSet<>();

    /**
     * Each list file gives one entry per line once carriage returns are removed, so files with
     * either line ending yield the same entries; list_address_c, _t and _v fill AddressSetC,
     * AddressSetS and AddressSetV.
     */
    public SpecialWordValidator() {
        AddressSetC.addAll(Arrays.asList(Library.getFileToString(DictDir + "list_address_c.txt").replace("\r", "").split("\n")));
        AddressSetS.addAll(Arrays.asList(Library.getFileToString(DictDir + "list_address_t.txt").replace("\r", "").split("\n")));
        AddressSetV.addAll(Arrays.asList(Library.getFileToString(DictDir + "list_address_v.txt").replace("\r", "").split("\n")));
        CurrencySet.addAll(Arrays.asList(Library.getFileToString(DictDir + "list_money_u8.txt").replace("\r", "").split("\n")));
        // Each line of foreign_word.txt must hold a start and an end character separated by a tab;
        // a line with no tab makes split[1] throw ArrayIndexOutOfBoundsException and construction
        // fails.
        for (String set:Library.getFileToString(DictDir + "foreign_word.txt").replace("\r", "").split("\n")) {
            String[] split = set.split("\t");
            ForeignWordSet.add(new ForeignWordRange(split[0], split[1]));
        }
        // The combined sets are built here, after every field initializer has run, from the
        // literal sets above.
        EngCharSet.addAll(Alpha);
        EngCharSet.addAll(AlphaCap);
        EngCharSet.addAll(AlphaFull);
        EngCharSet.addAll(AlphaCapFull);
        NumberCharSet.addAll(Arabic);
        NumberCharSet.addAll(ArabicFull);
        AlNumSet.addAll(NumberCharSet);
        AlNumSet.addAll(EngCharSet);
    }

    /**
     * Inclusive code-point range taken from one line of foreign_word.txt; only the first code
     * point of each field is kept.
     */
    class ForeignWordRange {
        int startCharCode;
        int endCharCode;

        ForeignWordRange(String startChar, String endChar) {
            startCharCode = startChar.codePointAt(0);
            endCharCode = endChar.codePointAt(0);
        }

        /**
         * Only the first char of the argument is tested: for "ab" the code of 'a' is compared with
         * both bounds.
         */
        boolean isInRange(String word) {
            if (word.length() > 1) word = word.substring(0, 1);
            int code = word.codePointAt(0);
            return code >= startCharCode && code <= endCharCode;
        }

        /**
         * Equality and hash use both bounds, so a range listed twice in the file is stored once in
         * ForeignWordSet.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ForeignWordRange that = (ForeignWordRange) o;

            if (startCharCode != that.startCharCode) return false;
            return endCharCode == that.endCharCode;
        }

        @Override
        public int hashCode() {
            int result = startCharCode;
            result = 31 * result + endCharCode;
            return result;
        }
    }

    /**
     * Counts leading characters that fall into at least one range and stops at the first that
     * falls into none: with a single range from 'a' to 'z', "abc1" gives 3.
     */
    public int matchForeignStr(String word) {
        int len = 0;
        for (char ch : word.toCharArray()) {
            boolean inRange = false;
            for (ForeignWordRange range : ForeignWordSet) {
                if (range.isInRange(Character.toString(ch))) {
                    inRange = true;
                }
            }
            if (!inRange)
                return len;
            len++;
        }
        return len;
    }

    /**
     * Reads an address as a chain of optional parts, each the longest entry of its list found at
     * the current position: two rounds over AddressSetC, then AddressSetV, then AddressSetS, then
     * any run of number-and-unit pairs from matchPos. A part that is not found adds 0 and the next
     * part is tried at the same position, so the result is 0 only when no part matches. With no
     * listed names, "12號3樓" gives 3 + 2 = 5.
     */
    public int matchAddressStr(String word) {
        int len = 0, tmpLen = 0;
        String workStr = word;
        for (String country : AddressSetC) {
            if (workStr.startsWith(country)) {
                tmpLen = Math.max(country.length(), tmpLen);
            }
        }
        len += tmpLen;
        tmpLen = 0;
        workStr = word.substring(len);

        // The same list is tried a second time, so two AddressSetC entries may follow one another.
        for (String country : AddressSetC) {
            if (workStr.startsWith(country)) {
                tmpLen = Math.max(country.length(), tmpLen);
            }
        }
        len += tmpLen;
        tmpLen = 0;
        workStr = word.substring(len);

        for (String village : AddressSetV) {
            if (workStr.startsWith(village)) {
                tmpLen = Math.max(village.length(), tmpLen);
            }
        }
        len += tmpLen;
        tmpLen = 0;
        workStr = word.substring(len);

        for (String street : AddressSetS) {
            if (workStr.startsWith(street)) {
                tmpLen = Math.max(street.length(), tmpLen);
            }
        }
        len += tmpLen;
        tmpLen = 0;
        workStr = word.substring(len);

        // matchPos is repeated from the end of the last pair until it returns 0, and that final 0
        // adds nothing.
        do {
                tmpLen = matchPos(workStr);
                len += tmpLen;
                workStr = word.substring(len);
        } while (tmpLen > 0);
        return len;
    }

    /**
     * An integer followed by one Room character: "12樓" gives 3, and "12號3樓" gives 3 here and 2 on
     * the next pass.
     */
    private int matchPos(String word) {
        int len;
        // An integer that reaches the end of the text has no unit after it and gives 0; checking
        // this first keeps the next substring within bounds.
        if ((len = matchIntStr(word)) == 0 || word.length() == len) return 0;
        if (!Room.contains(word.substring(len, len + 1))) return 0;
        return len + 1;
    }

    /**
     * Both shapes need 多 or 餘 after the amount: matchCurrencyStr1 takes an optional leading unit
     * and needs a unit after the 多 or 餘, while matchCurrencyStr2 needs a leading unit and takes
     * the closing unit only when present.
     */
    public int matchCurrencyStr(String word) {
        return Math.max(matchCurrencyStr1(word), matchCurrencyStr2(word));
    }

    /**
     * If 美元 is listed and no entry starts the word, "三百多美元" gives 5: matchIntStr reads "三百多" as 3,
     * the 多 is stepped back to give 2, it is then taken as the More character to reach 3, and 美元
     * adds 2.
     */
    private int matchCurrencyStr1(String word) {
        int len = 0, tmpLen;
        // Longest listed unit at the start; len stays 0 when none matches, and the amount is then
        // read from position 0.
        for (String type : CurrencySet) {
            if (word.startsWith(type)) len = Math.max(type.length(), len);
        }
        String workStr = word.substring(len);
        // The amount is the longer of an integer and a decimal reading; no amount means no match.
        if ((tmpLen = Math.max(matchIntStr(workStr), matchRealNumberStr(workStr))) == 0) return 0;
        len += tmpLen;
        // matchIntStr counts a trailing 多 or 餘 in the number; it is tested here instead.
        if (More.contains(word.substring(len - 1, len))) len--;
        // Past the amount there must be a 多 or 餘 followed by at least two more characters;
        // otherwise the result is 0.
        if (word.length() <= len + 1 || !More.contains(word.substring(len, len + 1))) return 0;
        len++;
        if (word.length() <= len + 1) return 0;
        tmpLen = 0;
        // Longest unit starting right after 多 or 餘; finding none gives 0 in this shape.
        for (String type : CurrencySet) {
            if (word.startsWith(type, len)) tmpLen = Math.max(type.length(), tmpLen);
        }
        if (tmpLen == 0) return 0;
        return len + tmpLen;
    }

    /**
     * Same steps as matchCurrencyStr1, except that a leading unit must be found with text after
     * it, and the unit after 多 or 餘 only adds its length when one is present.
     */
    private int matchCurrencyStr2(String word) {
        int len = 0, tmpLen;
        for (String type : CurrencySet) {
            if (word.startsWith(type)) len = Math.max(type.length(), len);
        }
        if (len == 0 || word.length() == len) return 0;
        String workStr = word.substring(len);
        if ((tmpLen = Math.max(matchIntStr(workStr), matchRealNumberStr(workStr))) == 0) return 0;
        len += tmpLen;
        // matchIntStr counts a trailing 多 or 餘 in the number; it is tested here instead.
        if (More.contains(word.substring(len - 1, len))) len--;
        if (word.length() <= len + 1 || !More.contains(word.substring(len, len + 1))) return 0;
        len++;
        if (word.length() <= len + 1) return 0;
        tmpLen = 0;
        for (String type : CurrencySet) {
            if (word.startsWith(type, len)) tmpLen = Math.max(type.length(), tmpLen);
        }
        return len + tmpLen;
    }

    /**
     * Tries the 又 and 分之 form and the slash form and keeps the longer.
     */
    public int matchFractionStr(String word) {
        int len = 0;
        len = Math.max(matchFraction1(word), len);
        len = Math.max(matchFraction2(word), len);
        return len;
    }

    /**
     * Sign, whole number with 又, number, 分之 and a final number: "二又三分之一" gives 1 + 1 + 1 + 2 + 1 =
     * 6.
     */
    private int matchFraction1(String word) {
        int len = 0, tmp;

        if (PosNeg.contains(word.substring(0, 1))) len++;
        if ((tmp = matchNumberStr(word.substring(len))) > 0) {
            // When the number runs to the end of the word this substring throws, which
            // matchAllLongest treats as no match.
            if (!And.contains(word.substring(len + tmp, len + tmp + 1))) return 0;
            len += tmp + 1;
        }
        // Each len == word.length() check stops before reading a part that would start past the
        // end.
        if (len == word.length()) return 0;
        if ((tmp = matchNumberStr(word.substring(len))) != 0) {
            len += tmp;
        } else return 0;
        if (len == word.length()) return 0;
        // "分之" takes two characters
        if (len + 2 > word.length() || !Over.contains(word.substring(len, len + 2))) return 0;
        len += 2;
        if (len == word.length()) return 0;
        if ((tmp = matchNumberStr(word.substring(len))) != 0) {
            return len + tmp;
        }
        return 0;
    }

    /**
     * Sign, number, slash, number: "-1/2" gives 4 and "3／4" gives 3.
     */
    private int matchFraction2(String word) {
        int len = 0, tmp;

        if (PosNeg.contains(word.substring(0, 1))) len++;
        if ((tmp = matchNumberStr(word.substring(len))) != 0) {
            len += tmp;
        } else return 0;
        if (len == word.length()) return 0;
        if (!Slash.contains(word.substring(len, len + 1))) return 0;
        len++;
        if (len == word.length()) return 0;
        if ((tmp = matchNumberStr(word.substring(len))) != 0) {
            return len + tmp;
        }
        return 0;
    }

    /**
     * Keeps the longest of the year form and the four combined date forms.
     */
    public int matchDateStr(String word) {
        int len = 0;
        len = Math.max(matchDateYear(word), len);
        len = Math.max(matchDateStr1(word), len);
        len = Math.max(matchDateStr2(word), len);
        len = Math.max(matchDateStr3(word), len);
        len = Math.max(matchDateStr4(word), len);
        return len;
    }

    /**
     * Keeps the longest single part, a year, a month or a day, so "2020年3月" gives 5 here, for the
     * year alone.
     */
    public int matchDateStrSep(String word) {
        int len = 0;
        len = Math.max(matchDateYear(word), len);
        len = Math.max(matchDateMonth(word), len);
        len = Math.max(matchDateDay(word), len);
        return len;
    }

    /**
     * An integer followed by 年 and an optional YearSuffix character: "2020年度" gives 6. An integer
     * that fills the whole text counts as a year without 年, so "2020" gives 4.
     */
    private int matchDateYear(String word) {
        int len = matchIntStr(word);
        if (len == 0) return 0;
        if (len == word.length()) return len;
        if (!Year.contains(word.substring(len, len + 1))) return 0;
        if (len + 1 == word.length() || !YearSuffix.contains(word.substring(len + 1, len + 2))) return len + 1;
        return len + 2;
    }

    /**
     * 元月 gives 2, or 3 with a MonthSuffix character; otherwise an integer, 月 and an optional
     * suffix: "12月份" gives 4.
     */
    private int matchDateMonth(String word) {
        if (word.length() < 2) return 0;
        if (First.contains(word.substring(0, 1))) {
            if (Month.contains(word.substring(1, 2))) {
                if (word.length() < 3) return 2;
                if (MonthSuffix.contains(word.substring(2, 3))) {
                    return 3;
                }
                return 2;
            }
            else return 0;
        } else {
            // An integer that reaches the end makes the next substring throw
            // StringIndexOutOfBoundsException.
            int len = matchIntStr(word);
            if (len == 0) return 0;
            if (!Month.contains(word.substring(len, len + 1))) return 0;
            if (len + 2 > word.length() || !MonthSuffix.contains(word.substring(len + 1, len + 2))) return len + 1;
            return len + 2;
        }
    }

    /**
     * An integer followed by 日 or 號: "5號" gives 2.
     */
    private int matchDateDay(String word) {
        int len = matchIntStr(word);
        if (len == 0) return 0;
        if (!Day.contains(word.substring(len, len + 1))) return 0;
        return len + 1;
    }

    /**
     * Length of a leading era name plus an optional 前 or 後: "民國前10年" gives 3, and text with no era
     * name gives 0.
     */
    private int matchDatePrefix(String word) {
        String start = null;
        for (String era : Era) {
            if (word.startsWith(era)) {
                start = era;
            }
        }
        if (start == null) return 0;

        // Strips the era name so the suffix can be tested at the start of what remains.
        String workingStr = word.replace(start, "");

        for (String suf : EraSuffix) {
            if (workingStr.startsWith(suf)) {
                start += suf;
                break;
            }
        }

        return start.length();
    }

    /**
     * Era prefix, integer, 年 with an optional suffix, then an optional month and day: "民國108年3月5日"
     * gives 2 + 3 + 1 + 2 + 2 = 10.
     */
    private int matchDateStr1(String word) {
        int len, tmp;
        if ((len = matchDatePrefix(word)) == 0) return 0;
        if ((tmp = matchIntStr(word.substring(len))) == 0) return 0;
        len += tmp;
        // If the text ends at the integer or at 年, these substrings throw
        // StringIndexOutOfBoundsException.
        if (!Year.contains(word.substring(len, len + 1))) return 0;
        if (YearSuffix.contains(word.substring(len + 1, len + 2))) {
            len += 2;
        } else {
            len += 1;
        }
        if ((tmp = matchDateMonth(word.substring(len))) > 0) {
            len += tmp;
        }
        if ((tmp = matchDateDay(word.substring(len))) > 0) {
            len += tmp;
        }
        return len;
    }

    /**
     * Optional year, required month, optional day: "2020年3月5日" gives 9 and "3月5日" gives 4.
     */
    private int matchDateStr2(String word) {
        int len, tmp;
        // matchDateYear returns 0 when no year leads the text, so the month is then read from the
        // start.
        len = matchDateYear(word);
        if ((tmp = matchDateMonth(word.substring(len))) == 0) return 0;
        len += tmp;
        if ((tmp = matchDateDay(word.substring(len))) > 0) {
            len += tmp;
        }
        return len;
    }

    /**
     * 禮拜 or 星期 followed by an integer: "星期三" gives 3.
     */
    private int matchDateStr3(String word) {
        if (word.length() < 2) return 0;
        if (!Week.contains(word.substring(0, 2))) return 0;
        int len = matchIntStr(word.substring(2));
        if (len == 0) return 0;
        return len + 2;
    }

    /**
     * An integer followed by 世紀, 學年度 or 學年: "二十世紀" gives 4.
     */
    private int matchDateStr4(String word) {
        int len = matchIntStr(word);
        if (len == 0) return 0;
        String workStr = word.substring(len);
        for (String cent : Century) {
            if (workStr.startsWith(cent)) {
                return len + cent.length();
            }
        }
        return 0;
    }

    /**
     * State machine over an optional two-character prefix, then a number with 時 or 點, a number
     * with 分 and a number with 秒 in that order, where any unit may come first and a TimeSuffix
     * character right after a unit ends the match. "下午3點15分" gives 7 and "3點半" gives 3.
     */
    public int matchTimeStr(String word) {
        int state = 0, len = 0;
        String tok;
        for (int i = 0; i < word.length(); i++) {
            tok = Character.toString(word.toCharArray()[i]);
            switch (state) {
                case 0:
                    // The prefix test reads two characters, so a one-character word gives 0.
                    if (word.length() < 2) return 0;
                    if (TimePrefix.contains(word.substring(0, 2))) {
                        state = 1;
                        i++;
                    } else {
                        if ((len = matchIntStr(word)) > 0) {
                            state = 2;
                        } else return 0;
                    }
                    // After a prefix len is 0 and only the i++ above moves past its second
                    // character; after a number i moves to the number's last character and the
                    // loop's increment steps past it.
                    i += len > 0 ? len - 1 : 0;
                    break;
                case 1: //[Time Prefix]
                    if ((len = matchIntStr(word.substring(i))) > 0) {
                        state = 2;
                        i += len - 1;
                    } else return 0;
                    break;
                case 2: //[Numbers], expecting hour, minute or second
                    if (Hour.contains(tok)) state = 3;
                    else if (Min.contains(tok)) state = 5;
                    else if (Sec.contains(tok)) state = 7;
                    else return 0;
                    break;
                case 3: //[Numbers] [Hour]
                    // A suffix such as 半 closes the time right after the unit; with no number
                    // next, the match ends at the unit.
                    if (TimeSuffix.contains(tok)) return i + 1;
                    if ((len = matchIntStr(word.substring(i))) > 0) {
                        state = 4;
                        i += len - 1;
                    } else return i;
                    break;
                case 4: //[Numbers], expecting minute or second
                    // A number after the hour without 分 or 秒 is given back: "3點15號" gives 2, which
                    // is "3點".
                    if (Min.contains(tok)) state = 5;
                    else if (Sec.contains(tok)) state = 7;
                    else return i - len;
                    break;
                case 5: //[Numbers] [Minute]
                    if (TimeSuffix.contains(tok)) return i + 1;
                    if ((len = matchIntStr(word.substring(i))) > 0) {
                        state = 6;
                        i += len - 1;
                    } else return i;
                    break;
                case 6: //[Numbers], expecting second
                    if (Sec.contains(tok)) state = 7;
                    else return i - len;
                    break;
                case 7: //[Numbers] [Second]
                    if (TimeSuffix.contains(tok)) {
                        return i + 1;
                    }
                    return i;
            }
        }
        // The word ended inside the time: after a unit the whole word is taken, and a trailing
        // number without its unit is handed back.
        if (state == 3 || state == 5 || state == 7) return word.length();
        if (state == 4 || state == 6) return word.length() - len;
        return len == word.length() ? len : 0;
    }

    /**
     * Optional sign, a number, then a percent sign: "-3.5%" gives 5.
     */
    public int matchPercentageStr(String word) {
        int state = 0, len = 0;
        String tok;
        for (int i = 0; i < word.length(); i++) {
            tok = Character.toString(word.toCharArray()[i]);
            switch (state) {
                case 0:
                    if (PosNeg.contains(tok)) state = 1;
                    else {
                        if ((len = matchNumberStr(word)) > 0) {
                            state = 2;
                        } else return 0;
                    }
                    i += len > 0 ? len - 1 : 0;
                    break;
                case 1: //[Pos/Neg]
                    if ((len = matchNumberStr(word.substring(i))) > 0) {
                        state = 2;
                        i += len - 1;
                    } else return 0;
                    break;
                case 2: //[Numbers]
                    if (Percent.contains(tok)) return i + 1;
                    else return 0;
            }
        }
        // Reached only when the number ran to the end with no percent sign; it counts when it
        // fills the whole text, which a signed number never does, so "35" gives 2 and "-35" gives
        // 0.
        return len == word.length() ? len : 0;
    }

    /**
     * Longest of the decimal, digit-run and integer readings: for "三十五點六" matchIntStr gives 3 and
     * matchRealNumberStr gives 5.
     */
    public int matchNumberStr(String word) {
        int len = 0;
        len = Math.max(matchRealNumberStr(word), len);
        len = Math.max(matchDigitStr(word), len);
        len = Math.max(matchIntStr(word), len);
        return len;
    }

    /**
     * An integer in half- or full-width parentheses, "（3）" giving 3, or 第 and an integer, "第十二"
     * giving 3.
     */
    public int matchOrderNumberStr(String word) {
        int len;
        if (LRP.contains(word.substring(0, 1))) {
            if ((len = matchIntStr(word.substring(1))) == 0) return 0;
            if (!RRP.contains(word.substring(1 + len, 1 + len + 1))) return 0;
            return 1 + len + 1;
        }
        if (Th.contains(word.substring(0, 1))) {
            if ((len = matchIntStr(word.substring(1))) == 0) return 0;
            return 1 + len;
        }
        return 0;
    }

    /**
     * Signed or unsigned integer, a Dot character, then a digit run: "負3點5" and "3.14" both give
     * 4. The integer part may use magnitude characters, while the fraction part is read by
     * matchDigitStr, which takes none.
     */
    public int matchRealNumberStr(String word) {
        int len, len2;
        if ((len = matchIntStrPosNeg(word)) == 0) {
            if ((len = matchIntStr(word)) == 0) return 0;
        }
        if (len == word.length()) return 0;
        if (!Dot.contains(word.substring(len, len + 1))) return 0; // decimal point
        if ((len2 = matchDigitStr(word.substring(len+1))) == 0) return 0; // fractional digits
        return len + 1 + len2;
    }

    public int matchIntStrPosNeg(String word) {
        int len;
        if (word.length() < 1) return 0;
        if (!PosNeg.contains(word.substring(0, 1))) return 0; // sign: 正, 負, +, -
        if ((len = matchIntStr(word.substring(1))) == 0) return 0; // integer after the sign
        return len + 1;
    }

    /**
     * State machine: an optional 幾 or 數, any mix of digit runs and TensDigit characters, then an
     * optional 幾, 多 or 餘 counted in the length: "三千五百多" gives 5 and "幾百" gives 2. When the number
     * reaches the end of the text the whole length is returned, and an empty text gives 0.
     */
    public int matchIntStr(String word) {
        int state = 0, len = 0;
        String tok;
        for (int i = 0; i < word.length(); i++) {
            tok = Character.toString(word.toCharArray()[i]);
            switch (state) {
                case 0:
                    if (AppxPrefix.contains(tok)) state = 1;
                    else {
                        // At i == 0 the whole word is the text from the current position.
                        if ((len = matchDigitStr(word)) > 0 || TensDigit.contains(tok)) {
                            state = 2;
                        } else return 0;
                    }
                    // Moves i to the last character of a digit run; a TensDigit character leaves
                    // len 0 and moves nothing extra.
                    i += len > 0 ? len - 1 : 0;
                    break;
                case 1: //[Approximate Prefix]
                    if ((len = matchDigitStr(word.substring(i))) > 0 || TensDigit.contains(tok)) {
                        state = 2;
                        i += len > 0 ? len - 1 : 0;
                    } else return 0;
                    break;
                case 2: //[Digit Str][Tens Digit]
                    if ((len = matchDigitStr(word.substring(i))) > 0 || TensDigit.contains(tok)) {
                        state = 2;
                        i += len > 0 ? len - 1 : 0;
                    } else {
                        // The first character that is neither digit nor magnitude ends the number;
                        // a 幾, 多 or 餘 there is included.
                        if (AppxSuffix.contains(tok)) return i + 1;
                        else return i;
                    }
                    break;
            }
        }
        return word.length();
    }

    /**
     * Longest run of one digit kind: Arabic, full-width and plain Han digits may mix, as in "１2三"
     * giving 3, while formal Han digits only continue a formal run, so "壹貳3" gives 2.
     */
    public int matchDigitStr(String word) {
        int state = 0, len = 0;
        String tok;
        for (int i = 0; i < word.length(); i++) {
            tok = Character.toString(word.toCharArray()[i]);
            switch (state) {
                case 0:
                    if (NumberCharSet.contains(tok) || HanDigit.contains(tok)) {
                        state = 1;
                    } else if (HanDigitFormal.contains(tok)) state = 2;
                    else return 0;
                    // len marks the end of the run so far and stays 0 for an empty text.
                    len = i + 1;
                    break;
                case 1: //[Arabic Numbers] [Full Arabic Numbers] [Han Digits]
                    if (NumberCharSet.contains(tok) || HanDigit.contains(tok)) len = i + 1;
                    else return i;
                    break;
                case 2: //[Formal Han]
                    if (HanDigitFormal.contains(tok)) len = i + 1;
                    else return i;
                    break;
            }
        }
        return len;
    }

    /**
     * Numeric HTML reference: "&#169;" gives 6. The first character must be an ampersand, or the
     * result is 0.
     */
    public int matchHTMLNumberCode(String word) {
        int state = 0;
        String tok;
        for (int i = 0; i < word.length(); i++) {
            tok = Character.toString(word.toCharArray()[i]);
            switch (state) {
                case 0:
                    if (Ampersand.contains(tok)) {
                        state = 1;
                    } else return 0;
                    break;
                case 1: //'&' found
                    // Characters between the ampersand and '#' are skipped, and state 2 likewise
                    // skips characters until a digit.
                    if (HashTag.contains(tok))
                        state = 2;
                    break;
                case 2: //'#' found
                    if (NumberCharSet.contains(tok)) state = 3;
                    break;
                case 3: //digits read, ';' ends the code
                    if (Semicolon.contains(tok)) {
                        return i + 1;
                    }
                    // A character that is neither digit nor semicolon sends the scan back to state
                    // 0, where the next character must be another ampersand or the result is 0.
                    if (!NumberCharSet.contains(tok)) state = 0;
                    break;
            }
        }
        // Reaching the end without a closing semicolon gives 0.
        return 0;
    }

    /**
     * Named HTML reference: "&amp;" gives 5. The length covers the closing semicolon.
     */
    public int matchHTMLEntityCode(String word) {
        int state = 0;
        String tok;
        for (int i = 0; i < word.length(); i++) {
            tok = Character.toString(word.toCharArray()[i]);
            switch (state) {
                case 0:
                    if (Ampersand.contains(tok)) {
                        state = 1;
                    } else return 0;
                    break;
                case 1: //'&' found
                    // Characters after the ampersand are skipped until the first letter or digit
                    // of the name.
                    if (AlNumSet.contains(tok))
                        state = 2;
                    break;
                case 2: //name characters read, ';' ends the code
                    if (Semicolon.contains(tok)) {
                        return i + 1;
                    }
                    // As in matchHTMLNumberCode, another character resets to state 0, where only
                    // an ampersand lets the scan go on.
                    if (!AlNumSet.contains(tok)) state = 0;
                    break;
            }
        }
        return 0;
    }

    public int matchIPv4(String word) {
        int state = 0, len = 0;
        String tok;
        char[] arr = word.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            tok = Character.toString(arr[i]);
            switch (state) {
                case 0: //first number
                    if (NumberCharSet.contains(tok)) state = 0;
                    else if (Dot.contains(tok)) state = 1;
                    else return 0;
                    break;
                case 1: //second number
                    if (NumberCharSet.contains(tok)) state = 1;
                    else if (Dot.contains(tok)) state = 2;
                    else return 0;
                    break;
                case 2: //third number
                    if (NumberCharSet.contains(tok)) state = 2;
                    else if (Dot.contains(tok)) state = 3;
                    else return 0;
                    break;
                case 3: //last number
                    // Only digits of the last group move len; the first other character ends the
                    // match at its index.
                    if (NumberCharSet.contains(tok)) {
                        state = 3;
                        len = i + 1;
                    } else return i;
                    break;
            }
        }
        // Text that ends before the last group has a digit gives 0.
        return len;
    }

    public int matchDomainName(String word) {
        int state = 0, len = 0;
        String tok;
        char[] arr = word.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            tok = Character.toString(arr[i]);
            switch (state) {
                case 0:
                    if (EngCharSet.contains(tok)) state = 1;
                    else return 0;
                    break;
                case 1: //letters before the first dot
                    if (EngCharSet.contains(tok)) state = 1;
                    else if (Dot.contains(tok)) state = 2;
                    else return 0;
                    break;
                case 2: //after the first dot
                    if (EngCharSet.contains(tok) || Dot.contains(tok)) {
                        state = 2;
                        len = i + 1;
                    } else return i;
                    break;
            }
        }
        return len;
    }

    public int matchEmail(String word) {
        int state = 0, len = 0;
        String tok;
        for (int i = 0; i < word.length(); i++) {
            tok = Character.toString(word.toCharArray()[i]);
            switch (state) {
                case 0:
                    if (AlNumSet.contains(tok) || Dot.contains(tok)) state = 1;
                    else return 0;
                    break;
                case 1: //local part
                    if (tok.equals("@") || tok.equals("＠")) {
                        state = 2;
                        break;
                    }
                    // A letter, digit or dot keeps the local part going; any other character sends
                    // the scan back to state 0, where the next character must start a new local
                    // part or the result is 0.
                    if (AlNumSet.contains(tok) || Dot.contains(tok)) {}
                    else {
                        state = 0;
                    }
                    break;
                case 2: //domain part
                    if (AlNumSet.contains(tok) || Dot.contains(tok)) {
                        len = i + 1;
                    } else return i;
                    break;
            }
        }
        return len;
    }

    public int matchUrl(String word) {
        int state = 0, len = 0;
        String tok;
        for (int i = 0; i < word.length(); i++) {
            tok = Character.toString(word.toCharArray()[i]);
            switch (state) {
                case 0: //first char
                    if (EngCharSet.contains(tok)) state = 1;
                    else return 0;
                    break;
                case 1: //scheme, up to ':'
                    if (Colon.contains(tok)) state = 2;
                    break;
                case 2: //after ':'
                    if (Slash.contains(tok)) state = 3;
                    break;
                case 3: //after the first '/'
                    if (Slash.contains(tok)) state = 4;
                    break;
                case 4: //rest, up to a space
                    if (tok.equals(" ") || tok.equals("　")) return i;
                    else len = i + 1;
                    break;
            }
        }
        return len;
    }

}
