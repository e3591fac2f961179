/*
 * Turns text into lower-case, toneless pinyin one char at a time through pinyin4j, giving either
 * the whole first reading of each character or only its first letter.
 */
package com.dalrator.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Lower-case pinyin without tones for searching by name. Characters that are not Chinese are kept
 * (lower-cased).
 */
public class PingYinUtil {

	/** "商品A" gives "shangpina". */
	public static String getPingYin(String src) {
		return convert(src, false);
	}

	/** "商品A" gives "spa". */
	public static String converterToFirstSpell(String src) {
		return convert(src, true);
	}

	private static String convert(String src, boolean firstOnly) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 comes out as "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pinyin = null;
			try {
				// pinyin4j yields null for a char with no reading, and the exception comes only
				// from an invalid format combination; both paths fall through to appending the
				// char itself.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin == null || pinyin.length == 0) {
				sb.append(Character.toLowerCase(c));
			} else {
				// Only the first reading of a character with several is used; in first-letter mode
				// "商" gives "shang", then "s".
				sb.append(firstOnly ? pinyin[0].substring(0, 1) : pinyin[0]);
			}
		}
		return sb.toString();
	}
}
