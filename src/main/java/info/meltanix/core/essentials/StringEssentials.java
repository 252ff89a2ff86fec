package info.meltanix.core.essentials;

import java.text.Normalizer;
import java.util.List;

/**
 * Static helpers that clean up, split, join and compare text.
 */
public class StringEssentials {

	/**
	 * Escapes the HTML special characters and turns line breaks into br tags.
	 */
	public static String toHTMLString(String text) {
		// & must go first. Replaced later, it would also hit the & of the entities just written,
		// giving "&amp;lt;".
		text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		// "\r\n" is replaced before the lone "\r" and "\n", so a CRLF gives one br, not two.
		return text.replace("\r\n", "<br />").replace("\r", "<br />").replace("\n", "<br />");
	}

	/**
	 * Wraps each line at spaces, so that lines stay within width wherever the words allow.
	 */
	public static String multiLine(String text, int width) {
		StringBuilder sb = new StringBuilder();
		// Existing line breaks are kept, and only over-long lines are broken further.
		for (String line : splitLines(text)) {
			if (sb.length() > 0)
				sb.append("\n");
			int length = 0;
			for (String word : line.split(" ")) {
				// A word longer than width is never split; it gets a line of its own. With width
				// 15, "Do you confirm" is 14 long, and 14 + 1 + 7 for "sending" exceeds 15, so the
				// break comes before "sending".
				if (length > 0 && length + 1 + word.length() > width) {
					sb.append("\n");
					length = 0;
				} else if (length > 0) {
					sb.append(" ");
					length++;
				}
				sb.append(word);
				length += word.length();
			}
		}
		return sb.toString();
	}

	public static String[] splitLines(String text) {
		// CRLF is tried before the single characters so it counts as one break. Trailing empty
		// lines are dropped, because String.split drops trailing empty strings.
		return text.split("\r\n|\r|\n");
	}

	/**
	 * Removes all whitespace.
	 */
	public static String removeBlanks(String text) {
		return text.replaceAll("\\s", "");
	}

	public static String removeControlCharacters(String text) {
		// \p{Cc} also covers tab, CR and LF, so line breaks are removed too.
		return text.replaceAll("\\p{Cc}", "");
	}

	/**
	 * An empty list gives "". A single part comes back without a separator.
	 */
	public static String glue(List<String> parts, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(parts.get(i));
		}
		return sb.toString();
	}

	public static String[] splitWords(String text) {
		// Trimmed first, otherwise leading whitespace would give an empty first word.
		// Whitespace-only text gives one empty string.
		return text.trim().split("\\s+");
	}

	/**
	 * Upper-cases the first character of every word.
	 */
	public static String capitalizeWords(String text) {
		// Only first letters change and the rest is kept as is, so "mARY" becomes "MARY". Words
		// start only after whitespace, not after hyphens or dots.
		StringBuilder sb = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char c : text.toCharArray()) {
			sb.append(wordStart ? Character.toUpperCase(c) : c);
			wordStart = Character.isWhitespace(c);
		}
		return sb.toString();
	}

	/**
	 * Cuts every run of one character that is longer than n down to n.
	 */
	public static String removeConsecutiveCharacters(String text, int n) {
		StringBuilder sb = new StringBuilder(text.length());
		int run = 0;
		for (int i = 0; i < text.length(); i++) {
			// The count restarts at 1 on each new character. With n = 2, "aaaab" becomes "aab".
			run = (i > 0 && text.charAt(i - 1) == text.charAt(i)) ? run + 1 : 1;
			if (run <= n)
				sb.append(text.charAt(i));
		}
		return sb.toString();
	}

	public static String removeNumbers(String text) {
		// \p{Nd} covers the decimal digits of every script, not just 0 to 9.
		return text.replaceAll("\\p{Nd}", "");
	}

	/**
	 * Keeps letters and spaces only.
	 */
	public static String removeNonTextCharacters(String text) {
		// Digits, punctuation, tabs and line breaks are all dropped; only the plain space
		// survives.
		return text.replaceAll("[^\\p{L} ]", "");
	}

	/**
	 * Drops every character that is outside the given block.
	 */
	public static String removeForeignChars(String text, Character.UnicodeBlock block) {
		StringBuilder sb = new StringBuilder(text.length());
		// Steps by code point, so a surrogate pair is tested and kept as one character.
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			int cp = text.codePointAt(i);
			if (Character.UnicodeBlock.of(cp) == block)
				sb.appendCodePoint(cp);
		}
		return sb.toString();
	}

	public static String removeDiacritics(String text) {
		// NFD splits a letter from its accents, which \p{M} then removes, so "ö" becomes "o".
		// Letters with no decomposition, such as dotless "ı", stay.
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/**
	 * 0 to 1: one less the Levenshtein distance over the longer length. Equal strings give 1.
	 */
	public static double getSimilarity(String a, String b) {
		int longer = Math.max(a.length(), b.length());
		// Two empty strings give 1, which also avoids dividing by zero.
		if (longer == 0)
			return 1;
		// Only two rows of the edit table are kept, so memory grows with b's length alone.
		int[] previous = new int[b.length() + 1];
		int[] current = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			previous[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			current[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
			}
			// After the swap, previous holds the last row computed, which is why the result reads
			// from previous.
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		// "kitten" against "sitting" has distance 3 and a longer length of 7, so the similarity is
		// 1 - 3/7, about 0.571.
		return 1 - (double) previous[b.length()] / longer;
	}
}
