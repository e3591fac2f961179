package com.dalrator.views;

/**
 * Finds emoji in text typed by the user.
 */
public class EmojiFilter {

	/**
	 * True when text holds an emoji: a pictograph or symbol from the emoji blocks, or a zero width
	 * joiner, keycap or emoji variation selector that builds one.
	 */
	public static boolean containsEmoji(String text) {
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			int c = text.codePointAt(i);
			if (c >= 0x1F000 && c <= 0x1FAFF || c >= 0x2600 && c <= 0x27BF || c >= 0x2300 && c <= 0x23FF
					|| c >= 0x2B00 && c <= 0x2BFF || c == 0x200D || c == 0x20E3 || c == 0xFE0F
					|| c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299) {
				return true;
			}
		}
		return false;
	}
}
